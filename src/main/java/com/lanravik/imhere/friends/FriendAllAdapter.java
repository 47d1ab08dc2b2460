/*
 * Backs a ListView of friends grouped into sections: list_list holds one sublist per group, group
 * i is labelled with LetterIndexView.LETTERS[i], and each non-empty group appears as one header
 * row followed by its friends. getCount, getRowColumnByPos and getPosByRowColumn map between flat
 * list positions and (group, index) points, where index 0 is the header and k is the k-th friend.
 * getView, isEnabled and the select methods all go through that mapping. m_flag picks the
 * all-friends layout (1) or the selection layout (2), whose checkboxes mirror list_selected, a
 * list the caller supplies and shares with this adapter.
 */
package com.lanravik.imhere.friends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.R;
import com.lanravik.imhere.imageview.AsyncImageLoader;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.utils.LetterIndexView;

import java.util.ArrayList;
import java.util.List;

public class FriendAllAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private int m_flag = 0; // 1:全部好友表 2:已选好友表

	/**
	 * Outer list of groups; empty or null groups produce no rows at all, not even a header.
	 */
	List<List<FriendInfo>> list_list = null;

	private FriendManager m_FriendManager;
	private ListView m_listView;
	private AsyncImageLoader m_asyncImageLoader;

	// 选中的项
	ArrayList<FriendInfo> list_selected;

	public static final int ADAPTER_TAG_FRIEND_ALL = 1; // adapter is from
	// all_friend
	public static final int ADAPTER_TAG_FRIEND_SEL = 2; // adapter is from
	// selected_friend

	private int m_lastPos = 0;
	/**
	 * Cache of the last position and point resolved by getRowColumnByPos1, so forward scans can
	 * continue from there instead of from the start.
	 */
	private Point m_lastRowColumn = null;

	private TextView m_count_hint;
	private int m_nodata_hintId;
	/**
	 * Last count computed by getCount; reported unchanged while m_bLock is set.
	 */
	private int m_preCount = 0;
	private boolean m_bLock = false;
	private boolean m_bCanShowCountHint = false;

	public FriendAllAdapter(Context context, int flag, ListView l) {
		mInflater = LayoutInflater.from(context);
		m_flag = flag;
		m_FriendManager = FriendManager.getInstance();
		m_listView = l;
		m_asyncImageLoader = m_FriendManager.getImageLoader();
		mContext = context;
	}

	/**
	 * While locked, getCount returns the previous count without rescanning list_list or touching
	 * the count hint.
	 */
	public void setLock(boolean bLock) {
		this.m_bLock = bLock;
	}

	@Override
	public int getCount() {
		if (m_bLock) {
			return m_preCount;
		}

		// Each non-empty group adds its size plus one header row, e.g. sizes [2, 0, 3] give 3 + 4
		// = 7.
		int ii = 0;
		if (list_list != null) {
			for (int i = 0; i < list_list.size(); i++) {
				List<FriendInfo> list = list_list.get(i);
				if (list != null && list.size() > 0) {
					ii += (list.size() + 1);
				}
			}
		}
		if (m_preCount != ii) {
			ImHereDefine.LOGD(this, "****count" + ii);
		}
		m_preCount = ii;

		// The hint is shown only when allowed, the list is on screen and there is at least one
		// row; otherwise it is hidden, so an empty list never shows a count.
		if (m_bCanShowCountHint && m_listView != null && m_listView.isShown() && ii>0) {
			CommonHelper.getInstance().showListCountHint(m_count_hint, ii,
					m_nodata_hintId, 0);

        }else if (m_count_hint != null) {
			m_count_hint.setVisibility(View.INVISIBLE);
		}

		return ii;
	}

	public void setCountHint(TextView countTV, int noDataHintId) {
		m_count_hint = countTV;
		m_nodata_hintId = noDataHintId;
	}

	public void setCanShowCountHint(boolean bCanShow) {
		m_bCanShowCountHint = bCanShow;
	}

	/**
	 * Replacing the list clears the previous outer list in place, so a caller still holding it
	 * sees it emptied; passing the same reference again does nothing and does not notify.
	 */
	public void setList(List<List<FriendInfo>> list) {
		if (list_list != list) {
			if (list_list != null) {
				list_list.clear();
			}
			list_list = list;
			notifyDataSetChanged();
		}
	}

	public List<?> getList() {
		return list_list;
	}

	/**
	 * Swaps one group, clearing the old sublist first; an out-of-range pos is ignored, and no
	 * notifyDataSetChanged is issued, so the caller must refresh the view.
	 */
	public void setSubList(int pos, List<FriendInfo> list) {
		if (list_list != null && list_list.size() > pos) {
			List<FriendInfo> listOri = list_list.get(pos);
			if (listOri != list) {
				if (listOri != null) {
					listOri.clear();
				}
				list_list.set(pos, list);
			}
		}
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public boolean isEnabled(int pos) {
		// Header rows (index 0 in their group) are not clickable; only friend rows are enabled.
		Point p = getRowColumnByPos(pos);
		if (p.y == 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled views keep the holder from the layout chosen by m_flag, which stays fixed for
		// the adapter's life.
		if (v == null) {
			if (1 == m_flag) {
				v = mInflater.inflate(R.layout.friends_lvi_all, null);
				holder = new ViewHolder();
				holder.m_headBtn = (ImageView) v
						.findViewById(R.id.fri_all_lvi_head);
				holder.m_nameTv = (TextView) v
						.findViewById(R.id.fri_all_lvi_name);
				holder.m_prefix = (TextView) v
						.findViewById(R.id.fri_all_lvi_prefix);
				holder.m_tV_signature = (TextView) v
						.findViewById(R.id.fri_all_lvi_signature);
				holder.m_ind = v.findViewById(R.id.fri_all_lvi_ind);
				holder.m_bodyLinear = (LinearLayout) v
						.findViewById(R.id.fri_all_lvi_body);
			} else {
				v = mInflater.inflate(R.layout.friends_lvi_select, null);
				holder = new ViewHolder();
				holder.m_headBtn = (ImageView) v
						.findViewById(R.id.fri_select_lvi_head);
				holder.m_nameTv = (TextView) v
						.findViewById(R.id.fri_select_lvi_name);
				holder.m_prefix = (TextView) v
						.findViewById(R.id.fri_select_lvi_prefix);
				holder.m_tV_signature= (TextView) v
						.findViewById(R.id.fri_all_lvi_signature);
				holder.m_ind = v.findViewById(R.id.fri_select_lvi_ind);
				holder.m_bodyLinear = (LinearLayout) v
						.findViewById(R.id.fri_select_lvi_body);
			}
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		FriendInfo info = null;
		String id = null;
		final String tag;
		Point p = getRowColumnByPos(pos);
		if (p.y != 0) {
			info = getFriendBaseInfoByRowColumn(p);
			// The row shows FriendManager's current record for this id, not the possibly stale
			// object stored in list_list.
			info = m_FriendManager.getFriendBaseInfoById(info.getId());
			holder.m_bodyLinear.setVisibility(View.VISIBLE);
			holder.m_prefix.setVisibility(View.GONE);
			holder.m_headBtn.setVisibility(View.VISIBLE);
			// The signature view may be absent from the inflated layout, so it is null-checked
			// here and below.
			if(holder.m_tV_signature!=null) {
				holder.m_tV_signature.setVisibility(View.VISIBLE);
			}
			if (m_flag == 2) {
				holder.m_ind.setVisibility(View.VISIBLE);
			} else {
				holder.m_ind.setVisibility(View.INVISIBLE);
			}

			holder.m_nameTv.setVisibility(View.VISIBLE);
			String nickName = info.m_nickName;
			// Blank or missing nicknames fall back to the friend id.
			if (nickName == null || nickName.trim().equals("")) {
				nickName = info.getId();
			}

			holder.m_nameTv.setText(nickName);
			// A non-blank signature is shown trimmed with two leading spaces; a null or blank one
			// hides the view, and the VISIBLE set above restores it on reuse.
			if (holder.m_tV_signature != null && info.m_baseInfo.m_base.wcsSignature != null && !"".equals(info.m_baseInfo.m_base.wcsSignature.trim())) {
				holder.m_tV_signature.setText("  " + info.m_baseInfo.m_base.wcsSignature.trim());
			}else if (holder.m_tV_signature != null) {
				holder.m_tV_signature.setVisibility(View.GONE);
			}
			// In selection mode m_ind is treated as a CheckBox and set from list_selected on every
			// bind, since recycled rows carry the previous friend's state.
			if (m_flag == 2) {
				if (isSelected(info)) {
					((CheckBox) holder.m_ind).setChecked(true);
				} else {

					((CheckBox) holder.m_ind).setChecked(false);
				}
			}

			String url = null;
			if (info.getHeadUri() == null) {
				url = null;

			} else {
				// The head URI gets a fixed ";80;80;5.0" suffix before being passed to the loader;
				// a null URI is passed through as null.
				url = info.getHeadUri() + ";" + 80 + ";" + 80 + ";" + 5 + ".0";
			}
			id = info.getId();

			tag = id;
			// Tagging the head view with the friend id lets the async callback find it later; if
			// the row was recycled for another friend its tag changed, so the late image is not
			// applied to the wrong row.
			holder.m_headBtn.setTag(tag);

			Bitmap bm = m_asyncImageLoader.loadBitmap(url,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) m_listView
									.findViewWithTag(tag);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageBitmap(imageDrawable);
							}
						}
					});

			// With no cached bitmap yet, the default header background shows behind a transparent
			// image until the callback sets the picture.
			if (bm == null) {
				holder.m_headBtn.setBackgroundResource(R.drawable.friend_list_default_header);
				holder.m_headBtn.setImageResource(R.color.transparent);
			} else {
				holder.m_headBtn.setBackgroundResource(R.drawable.message_chat_page_head_border);
				holder.m_headBtn.setImageBitmap(bm);
			}
		} else {
			// Header row: hides every friend view and shows only the group letter.
			holder.m_bodyLinear.setVisibility(View.GONE);
			holder.m_prefix.setVisibility(View.VISIBLE);
			holder.m_headBtn.setVisibility(View.GONE);
			holder.m_ind.setVisibility(View.GONE);
			holder.m_nameTv.setVisibility(View.GONE);
			if(holder.m_tV_signature!=null) {
				holder.m_tV_signature.setVisibility(View.GONE);
			}
			int row = p.x;
			// The group index is clamped into LETTERS, so groups past the last letter reuse the
			// last one.
			if (row < 0) {
				row = 0;
			}
			if (row >= LetterIndexView.LETTERS.length) {
				row = LetterIndexView.LETTERS.length - 1;
			}
			holder.m_prefix.setText(""
					+ LetterIndexView.LETTERS[row]);
		}

		return v;
	}

	/**
	 * Walks non-empty groups, subtracting size + 1 for each, and stops at the group where the
	 * remainder goes negative; the remainder before subtraction is the index, 0 for the header.
	 * Requires list_list to be set.
	 */
	public Point getRowColumnByPos(int pos) {
		int ii = pos;
		int index = 0;
		Point p = new Point(0, 0);
		for (int i = 0; i < list_list.size(); i++) {
			if (list_list.get(i) != null && list_list.get(i).size() > 0) {
				p.x = i;
				index = ii;
				ii -= list_list.get(i).size();
				ii--;
				// With sizes [2, 0, 3], pos 3 leaves ii = 0 after group 0, skips group 1, then
				// goes to -4 in group 2, giving (2, 0), its header; pos 4 gives (2, 1). A pos at
				// or past the row count ends the loop without setting y, so it yields (last
				// non-empty group, 0).
				if (ii < 0) {
					p.y = index;
					break;
				}
			}
		}
		return p;
	}

	/**
	 * Index is shifted down by one because index 0 is the header; p.y must therefore be at least
	 * 1.
	 */
	public FriendInfo getFriendBaseInfoByRowColumn(Point p) {
		return list_list.get(p.x).get(p.y - 1);
	}

	/**
	 * Incremental form of getRowColumnByPos that resumes from the cached last point when moving
	 * forward; with sizes [2, 3] positions 0 to 4 give (0,0), (0,1), (0,2), (1,0), (1,1), and a
	 * jump from 0 straight to 4 also gives (1,1).
	 */
	public Point getRowColumnByPos1(int pos) {
		Point p = new Point(0, 0);

		boolean bGet = false;
		int row = 0;
		int len = 0;
		// Position 0, a backward move or no cache restarts the scan from the top.
		if (pos == 0 || pos < m_lastPos || m_lastRowColumn == null) {
			m_lastPos = 0;
			m_lastRowColumn = new Point(0, 0);
		}
		row = m_lastRowColumn.x;
		int ii = pos - m_lastPos;

		if (ii > 0) {
			if (list_list.size() > m_lastRowColumn.x) {
				len = list_list.get(m_lastRowColumn.x).size()
						- m_lastRowColumn.y;
			}
			if (len >= ii) {
				p.x = m_lastRowColumn.x;
				p.y = m_lastRowColumn.y + ii;
				bGet = true;
			} else {
				ii -= len;
				row++;
			}
		} else if (ii == 0) {
			p.x = m_lastRowColumn.x;
			p.y = m_lastRowColumn.y;
			bGet = true;
		}

		if (!bGet) {
			while (ii > 0 && list_list.size() > row) {

				ii = ii - list_list.get(row).size();
				if (ii <= 0) {
					p.x = row;
					// A remainder of 0 or below locates the point inside this group; the extra
					// minus one accounts for the header row.
					p.y = ii + list_list.get(row).size() - 1; // minus 1 as it is the subtitle
					break;
				}
				row++;
				while (list_list.size() > row
						&& list_list.get(row).size() == 0) {
					row++;
				}
			}
		}

		m_lastPos = pos;
		m_lastRowColumn.set(p.x, p.y);

		return p;
	}

	/**
	 * 根据行列号获取在列表中的位置，并设置列表中列的数据
	 * 
	 * @param p
	 *            :行列号
	 * @return 位置
	 */
	public int getPosByRowColumn(Point p) {
		// The inverse of getRowColumnByPos over the adapter's own list: with sizes [2, 0, 3],
		// (2, 1) gives 3 + 1 = 4. p.y may be lowered in place.
		int pos = 0;
		List<FriendInfo> list = null;
		for (int i = 0; i < p.x && i < list_list.size(); i++) {
			list = list_list.get(i);
			if (list != null && list.size()>0) {
				pos += list.size() + 1;
			}
		}
		list = p.x < list_list.size() ? list_list.get(p.x) : null;
		if (list != null && p.y > list.size()) {
			p.y = list.size();
		}

		pos += p.y;
		return pos;
	}

	static class ViewHolder {
		ImageView m_headBtn;
		TextView m_nameTv;
		TextView m_tV_signature;
		TextView m_accountTv;
		TextView m_prefix;
		View m_ind; // when list is for selecting for removing, m_ind is checkbox; otherwise, m_ind is divider

		LinearLayout m_bodyLinear;
	}

	/**
	 * Empties the shared list in place, so it requires setSelectList to have been called first.
	 */
	public void resetSelectList() {
		list_selected.clear();
	}

	public void setSelectList(ArrayList<FriendInfo> list_selected) {
		this.list_selected = list_selected;
	}

	public ArrayList<FriendInfo> getSelectArrayList() {
		return list_selected;
	}

	/**
	 * Returns -1 when info or the shared list is null, 0 if a friend with the same m_id is already
	 * selected, and 1 after appending.
	 */
	public int addSelectArrayList(FriendInfo info) {
		if (info == null || list_selected == null) {
			return -1;
		}

		for (int i = 0; i < list_selected.size(); i++) {
			if (list_selected.get(i).m_id.equals(info.m_id)) {
				return 0;
			}
		}
		list_selected.add(info);
		return 1;
	}

	/**
	 * Removes only the first entry with a matching m_id and returns 0; returns -1 for null input,
	 * a missing list or no match.
	 */
	public int delSelectArrayList(FriendInfo info) {
		if (info == null || list_selected == null) {
			return -1;
		}

		for (int i = 0; i < list_selected.size(); i++) {
			if (list_selected.get(i).m_id.equals(info.m_id)) {
				list_selected.remove(i);

				return 0;
			}
		}

		return -1;
	}

	/**
	 * Selection is matched by m_id, not by object identity; info must be non-null when the list is
	 * set.
	 */
	public boolean isSelected(FriendInfo info) {
		if (list_selected != null) {
			for (int i = 0; i < list_selected.size(); i++) {

				if (list_selected.get(i).m_id.equals(info.m_id)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 根据位置获取好友信息
	 * 
	 * @param pos
	 * @return 好友信息
	 */
	public FriendInfo getFriendInfo(int pos) {
		Point p = getRowColumnByPos(pos);
		return getFriendBaseInfoByRowColumn(p);
	}

	/**
	 * 获取操作是否成功
	 * 
	 * @param pos
	 * @return
	 */
	public boolean selectByPos(int pos) {
		ImHereDefine.LOGD(this, "--------pos" + pos);
		// Returns true even when the friend was already selected, since addSelectArrayList's
		// result is ignored; the position must be a friend row, not a header.
		Point p = getRowColumnByPos(pos);
		FriendInfo info = getFriendBaseInfoByRowColumn(p);
		if (info != null) {
			addSelectArrayList(info);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 获取操作是否成功
	 * 
	 * @param pos
	 * @return
	 */
	public boolean unselectByPos(int pos) {
		// Returns true whether or not the friend was actually selected.
		Point p = getRowColumnByPos(pos);
		FriendInfo info = getFriendBaseInfoByRowColumn(p);
		if (info != null) {
			delSelectArrayList(info);
		} else {
			return false;
		}
		return true;
	}
}
