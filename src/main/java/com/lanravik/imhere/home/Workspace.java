package com.lanravik.imhere.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.lanravik.imhere.R;
import com.lanravik.imhere.home.CellLayout.CellInfo;
import com.lanravik.imhere.plugincenter.PluginCenterDBOper;

/**
 * 主页的工作空间：横向翻页的多屏CellLayout
 * 
 * Pages sit side by side, each as wide as the workspace; a swipe or a drag at the screen edge
 * turns the page. It places tiles in cells (the slot rules below), drags them through the
 * DragController and drops them on a free cell of the shown page, saving the place in table
 * PluginInfo under the user id set with setUserId.
 */
public class Workspace extends ViewGroup implements DropTarget, DragSource,
		DragScroller, DragController.DragListener {
	// 翻页的最小速度(像素/秒)
	private static final int SNAP_VELOCITY = 600;

	private int mDefaultScreen;
	private int mCurrentScreen;
	private boolean mFirstLayout = true;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private int mTouchSlop;
	private boolean mScrolling = false;

	private View.OnLongClickListener mLongClickListener;
	private DragController mDragger;
	private PageListener mPageListener;
	private MainActivity mHomeActivity;
	private String mUserId = "0";
	// 正在拖动的图标
	private CellInfo mDragInfo;

	private final View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mHomeActivity != null) {
				mHomeActivity.homeItemClickHandler(v);
			}
		}
	};

	public Workspace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Workspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Workspace, defStyle, 0);
		mDefaultScreen = a.getInt(R.styleable.Workspace_defaultScreen, 0);
		mCurrentScreen = mDefaultScreen;
		a.recycle();
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setHomeActivity(MainActivity homeActivity) {
		mHomeActivity = homeActivity;
	}

	public void setDragger(DragController dragger) {
		mDragger = dragger;
	}

	public void setPageListener(PageListener pageListener) {
		mPageListener = pageListener;
	}

	/**
	 * The user whose plugins the workspace shows ("0" when none is logged in); positions and
	 * status changes are stored and sent under this id.
	 */
	public void setUserId(String userId) {
		mUserId = userId;
	}

	/**
	 * Given to every page and tile, so a long press reaches it with the tile or page.
	 */
	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {
		mLongClickListener = l;
		for (int i = 0; i < getChildCount(); i++) {
			ViewGroup group = (ViewGroup) getChildAt(i);
			group.setOnLongClickListener(l);
			for (int j = 0; j < group.getChildCount(); j++) {
				group.getChildAt(j).setOnLongClickListener(l);
			}
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (mLongClickListener != null) {
			child.setOnLongClickListener(mLongClickListener);
		}
	}

	/**
	 * 判断插件是否已在主页上
	 */
	public boolean checkHasedApp(int id) {
		for (int i = 0; i < getChildCount(); i++) {
			ViewGroup group = (ViewGroup) getChildAt(i);
			for (int j = 0; j < group.getChildCount(); j++) {
				Object tag = group.getChildAt(j).getTag();
				if (tag instanceof CellInfo && ((CellInfo) tag).id == id) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 找该屏第一个空的单元格(按行)，找到时写入cellInfo.cellX、cellY
	 */
	public boolean findSingleSlot(CellInfo cellInfo, CellLayout group) {
		return findSlot(cellInfo, group, 1, 1);
	}

	/**
	 * 找该屏第一处上下相连的两个空单元格，找到时写入cellInfo.cellX、cellY(上面的一格)
	 */
	public boolean findDoubleSlot(CellInfo cellInfo, CellLayout group) {
		return findSlot(cellInfo, group, 1, 2);
	}

	private boolean findSlot(CellInfo cellInfo, CellLayout group, int spanX, int spanY) {
		int[] cell = new int[2];
		if (group == null || !group.findVacantCell(cell, spanX, spanY)) {
			return false;
		}
		cellInfo.cellX = cell[0];
		cellInfo.cellY = cell[1];
		return true;
	}

	/**
	 * Takes out the single tile just below, or else just above, the free cell (cellX, cellY) of
	 * the screen, so the two cells make a double slot. Returns that tile's CellInfo for the caller
	 * to place again, or null when neither neighbour is a single tile.
	 */
	public CellInfo moveASingleCell(int screen, int cellX, int cellY) {
		CellLayout group = (CellLayout) getChildAt(screen);
		if (group == null) {
			return null;
		}
		CellInfo info = getSingleCell(group, cellX, cellY + 1);
		if (info == null) {
			info = getSingleCell(group, cellX, cellY - 1);
		}
		if (info != null) {
			group.removeView(info.cell);
		}
		return info;
	}

	private CellInfo getSingleCell(CellLayout group, int cellX, int cellY) {
		CellInfo info = group.getChildViewInfo(cellX, cellY);
		if (info != null && info.spanX == 1 && info.spanY == 1) {
			return info;
		}
		return null;
	}

	/**
	 * Adds cellInfo.cell to screen cellInfo.screen at (cellX, cellY) with its spans; insert puts
	 * it first among the page's children. The tile gets cellInfo as its tag, the click that opens
	 * the plugin and the long click.
	 */
	public void addInScreen(CellInfo cellInfo, boolean insert) {
		CellLayout group = (CellLayout) getChildAt(cellInfo.screen);
		View child = cellInfo.cell;
		if (group == null || child == null) {
			return;
		}
		CellLayout.LayoutParams lp = new CellLayout.LayoutParams(cellInfo.cellX,
				cellInfo.cellY, Math.max(1, cellInfo.spanX), Math.max(1, cellInfo.spanY));
		child.setTag(cellInfo);
		child.setOnClickListener(mItemClickListener);
		if (mLongClickListener != null) {
			child.setOnLongClickListener(mLongClickListener);
		}
		group.addView(child, insert ? 0 : -1, lp);
	}

	/**
	 * Removes the tile at (cellX, cellY) of the screen and marks its plugin unused in PluginInfo.
	 * type 0: the user closed it on the home screen, and a logged-in user's server is told too;
	 * type 1: the plugin center switched it off and has told the server already.
	 */
	public void deleteInScreen(int screen, int cellX, int cellY, int type) {
		CellLayout group = (CellLayout) getChildAt(screen);
		if (group == null) {
			return;
		}
		CellInfo info = group.getChildViewInfo(cellX, cellY);
		if (info == null) {
			return;
		}
		group.removeView(info.cell);
		try {
			PluginCenterDBOper.getInstance(getContext()).updataPluginStatus(
					mUserId, info.id, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 只有登录用户的改动才发给服务器
		if (type == 0 && MainActivity.isLogin && mHomeActivity != null) {
			mHomeActivity.updatStatusToService(mUserId, info.sortId, "0");
		}
	}

	/**
	 * 长按图标开始拖动
	 */
	public void startDrag(CellInfo cellInfo) {
		if (cellInfo.cell == null || mDragger == null) {
			return;
		}
		mDragInfo = cellInfo;
		mDragger.startDrag(cellInfo.cell, this, cellInfo,
				DragController.DRAG_ACTION_MOVE);
	}

	// DragListener: the tile stays hidden in its cell while its image follows the finger.
	public void onDragStart(View dragSource, DragSource dragObject,
			Object dragInfo, int dragAction) {
		dragSource.setVisibility(View.INVISIBLE);
	}

	public void onDragEnd() {
		if (mDragInfo != null) {
			mDragInfo.cell.setVisibility(View.VISIBLE);
			mDragInfo = null;
		}
	}

	// DragSource: onDrop has already moved the tile.
	public void onDropCompleted(View target, boolean success) {
	}

	// DropTarget. x and y are relative to the workspace's top left, the offsets are where the
	// finger holds the tile; the tile's top left corner picks the nearest free cell.
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
	}

	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
	}

	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
	}

	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		return findDropCell(x, y, xOffset, yOffset, (CellInfo) dragInfo) != null;
	}

	private int[] findDropCell(int x, int y, int xOffset, int yOffset, CellInfo info) {
		CellLayout group = (CellLayout) getChildAt(mCurrentScreen);
		if (group == null) {
			return null;
		}
		// 当前屏正好铺满工作空间
		return group.findNearestVacantArea(x - xOffset, y - yOffset,
				Math.max(1, info.spanX), Math.max(1, info.spanY), info.cell);
	}

	/**
	 * Moves the tile to the free cell of the shown page nearest the drop, stores the new place
	 * and, for a logged-in user, sends the new order (MainActivity.sortUserApp).
	 */
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		CellInfo info = (CellInfo) dragInfo;
		int[] cell = findDropCell(x, y, xOffset, yOffset, info);
		if (cell == null || (info.screen == mCurrentScreen
				&& info.cellX == cell[0] && info.cellY == cell[1])) {
			return;
		}
		CellLayout group = (CellLayout) getChildAt(mCurrentScreen);
		View child = info.cell;
		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
		lp.cellX = cell[0];
		lp.cellY = cell[1];
		if (child.getParent() != group) {
			((ViewGroup) child.getParent()).removeView(child);
			group.addView(child, lp);
		} else {
			child.requestLayout();
		}
		info.screen = mCurrentScreen;
		info.cellX = cell[0];
		info.cellY = cell[1];
		try {
			PluginCenterDBOper.getInstance(getContext()).updataPluginPostions(
					mUserId, info.id, info.cellX, info.cellY, info.screen);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (MainActivity.isLogin && mHomeActivity != null) {
			mHomeActivity.sortUserApp(mUserId);
		}
	}

	// DragScroller: the drag layer turns the page when the tile is held at the screen's edge.
	public void scrollLeft() {
		if (mCurrentScreen > 0) {
			snapToScreen(mCurrentScreen - 1);
		}
	}

	public void scrollRight() {
		if (mCurrentScreen < getChildCount() - 1) {
			snapToScreen(mCurrentScreen + 1);
		}
	}

	/**
	 * Shows page whichScreen; a new page is told to MainActivity.setScreen and the PageListener
	 * (1-based page, page count).
	 */
	void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		boolean changed = whichScreen != mCurrentScreen;
		mCurrentScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
		if (changed) {
			MainActivity.setScreen(mCurrentScreen);
			if (mPageListener != null) {
				mPageListener.page(mCurrentScreen + 1, getChildCount());
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mScrolling = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScrolling && Math.abs(x - mLastMotionX) > mTouchSlop) {
				mScrolling = true;
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mScrolling = false;
			break;
		}
		return mScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int maxScrollX = Math.max(0, (getChildCount() - 1) * getWidth());
			int scrollX = getScrollX() + (int) (mLastMotionX - x);
			scrollTo(Math.max(0, Math.min(scrollX, maxScrollX)), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapToScreen(mCurrentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY
					&& mCurrentScreen < getChildCount() - 1) {
				snapToScreen(mCurrentScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mScrolling = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mScrolling = false;
			break;
		}
		return true;
	}

	private void snapToDestination() {
		int width = Math.max(1, getWidth());
		snapToScreen((getScrollX() + width / 2) / width);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// 首次布局(及重新加载)时直接显示当前屏
		if (mFirstLayout) {
			mCurrentScreen = Math.max(0, Math.min(mCurrentScreen, getChildCount() - 1));
			scrollTo(mCurrentScreen * width, 0);
			mFirstLayout = false;
		}
	}

	/**
	 * The home screen empties the workspace to load it again; it then shows the default screen.
	 */
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		mScroller.forceFinished(true);
		mFirstLayout = true;
		if (mCurrentScreen != mDefaultScreen) {
			mCurrentScreen = mDefaultScreen;
			MainActivity.setScreen(mCurrentScreen);
		}
	}
}
