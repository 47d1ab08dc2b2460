/*
 * Runs a four-state machine (DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING) driven by
 * onTouchEvent. The header is hidden with a top padding of minus its measured height, and that
 * padding follows the finger while pulling. changeHeaderViewByState sets the arrow, progress bar
 * and text from m_state, and sets the padding for DONE and REFRESHING. The owner must call
 * onRefreshComplete to leave REFRESHING. Every touch is still passed on to ListView, so normal
 * scrolling keeps working.
 */
package com.lanravik.imhere.msgs;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravik.imhere.R;

/**
 * Chat's message list. Pulling it down from the top shows the header; letting go once the whole
 * header shows calls OnRefreshListener.onRefresh (Chat loads older messages), and the header stays
 * until onRefreshComplete.
 */
public class ChatPullDownRefreshLv extends ListView {
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与header移动距离之比 */
	private static final int RATIO = 2;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener m_refreshListener;
	private LinearLayout m_headView;
	private ImageView m_arrowImageView;
	private ProgressBar m_progressBar;
	private TextView m_tipsTextView;
	private TextView m_lastUpdatedTextView;
	private int m_headHeight;
	private int m_state = DONE;
	/**
	 * True once the current gesture has a start point taken at the top of the list. m_startY is
	 * where measuring began.
	 */
	private boolean m_isRecored;
	private int m_startY;

	public ChatPullDownRefreshLv(Context context) {
		super(context);
		init(context);
	}

	public ChatPullDownRefreshLv(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		m_headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.msg_pull_down_lv_header, null);
		m_arrowImageView = (ImageView) m_headView.findViewById(R.id.head_arrowImageView);
		m_progressBar = (ProgressBar) m_headView.findViewById(R.id.head_progressBar);
		m_tipsTextView = (TextView) m_headView.findViewById(R.id.head_tipsTextView);
		m_lastUpdatedTextView = (TextView) m_headView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is measured with UNSPECIFIED specs before it is attached, so its height is
		// known in time to hide it.
		m_headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		m_headHeight = m_headView.getMeasuredHeight();
		// The header is added with selectable set to false.
		addHeaderView(m_headView, null, false);
		// The initial DONE state sets the padding that hides the header.
		changeHeaderViewByState();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		m_refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		m_state = DONE;
		// The time of this refresh, in 24-hour format.
		m_lastUpdatedTextView.setText(DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis()));
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A start point is taken only when the first visible row is position 0, which is the
			// header.
			if (getFirstVisiblePosition() == 0) {
				m_isRecored = true;
				m_startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// If the gesture began lower in the list, the start point is taken once the list
			// reaches the top, so the pull is measured from there.
			if (!m_isRecored && getFirstVisiblePosition() == 0) {
				m_isRecored = true;
				m_startY = y;
			}
			// Nothing changes while REFRESHING, so the header stays pinned.
			if (m_isRecored && m_state != REFRESHING) {
				// Example with a 60 px header: a 150 px drag gives offset 75 and
				// RELEASE_TO_REFRESH, with padding 15. An 80 px drag gives 40 and PULL_TO_REFRESH,
				// with padding -20. Dragging upward gives DONE.
				int offset = (y - m_startY) / RATIO;
				int state = offset >= m_headHeight ? RELEASE_TO_REFRESH : (offset > 0 ? PULL_TO_REFRESH : DONE);
				if (state != m_state) {
					m_state = state;
					changeHeaderViewByState();
				}
				if (m_state != DONE) {
					m_headView.setPadding(0, offset - m_headHeight, 0, 0);
					// Keeps the list at its top while the header grows.
					setSelection(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Releasing past the threshold starts the refresh. Releasing short of it hides the
			// header again. Clearing m_isRecored makes the next gesture take a new start point.
			if (m_state == RELEASE_TO_REFRESH) {
				m_state = REFRESHING;
				changeHeaderViewByState();
				if (m_refreshListener != null) {
					m_refreshListener.onRefresh();
				}
			} else if (m_state == PULL_TO_REFRESH) {
				m_state = DONE;
				changeHeaderViewByState();
			}
			m_isRecored = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture drops a pull in progress but leaves a running refresh alone.
			if (m_state == PULL_TO_REFRESH || m_state == RELEASE_TO_REFRESH) {
				m_state = DONE;
				changeHeaderViewByState();
			}
			m_isRecored = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (m_state) {
		case PULL_TO_REFRESH:
			m_arrowImageView.setVisibility(View.VISIBLE);
			m_arrowImageView.setImageResource(R.drawable.refresh_arrow_down);
			m_progressBar.setVisibility(View.GONE);
			m_tipsTextView.setText(R.string.drop_down_list_header_pull_text);
			break;
		case RELEASE_TO_REFRESH:
			m_arrowImageView.setVisibility(View.VISIBLE);
			m_arrowImageView.setImageResource(R.drawable.refresh_arrow_up);
			m_progressBar.setVisibility(View.GONE);
			m_tipsTextView.setText(R.string.drop_down_list_header_release_text);
			break;
		case REFRESHING:
			// Padding 0 keeps the whole header visible until onRefreshComplete. The pull states
			// leave padding to onTouchEvent.
			m_headView.setPadding(0, 0, 0, 0);
			m_arrowImageView.setVisibility(View.GONE);
			m_progressBar.setVisibility(View.VISIBLE);
			m_tipsTextView.setText(R.string.drop_down_list_header_loading_text);
			break;
		default:
			m_headView.setPadding(0, -m_headHeight, 0, 0);
			m_arrowImageView.setVisibility(View.VISIBLE);
			m_arrowImageView.setImageResource(R.drawable.refresh_arrow_down);
			m_progressBar.setVisibility(View.GONE);
			m_tipsTextView.setText(R.string.drop_down_list_header_default_text);
			break;
		}
	}
}
