/*
 * Backs a ListView with a flat ArrayList of friends, one row per entry and no section headers.
 * m_flag 2 uses the selection layout, whose checkbox mirrors the caller-supplied list_selected
 * matched by m_id; any other value, including the 0 left by the two constructors that take no
 * flag, uses the all-friends layout with account and indicator views. Each row looks up the
 * friend's current record in FriendManager, then binds the name, signature and a head picture
 * loaded through the shared AsyncImageLoader.
 */
package com.lanravik.imhere.friends;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravik.imhere.R;
import com.lanravik.imhere.imageview.AsyncImageLoader;
import com.lanravik.imhere.utils.CommonHelper;

import java.util.ArrayList;

public class FriendArrayListAdapter extends BaseAdapter {

	private LayoutInflater m_inflater;
	private Context m_context;
	private int m_flag = 0; // 1:全部好友表 2:已选好友表
	private ArrayList<FriendInfo> m_list;
	private FriendManager m_FriendManager;
	private ListView m_listView;
	private AsyncImageLoader m_asyncImageLoader;

	// 选中的项
	ArrayList<FriendInfo> list_selected;

	private TextView m_count_hint;
	private int m_nodata_hintId;
	
	/**
	 * Defaults to true, so the count hint is updated without a setCanShowCountHint call.
	 */
	private boolean m_bCanShowCountHint = true;
	
	public FriendArrayListAdapter(Context context, int flag, ListView listView) {
		m_inflater = LayoutInflater.from(context);
		m_context = context;
		m_flag = flag;
		m_FriendManager = FriendManager.getInstance();
		m_listView = listView;
		m_asyncImageLoader = m_FriendManager.getImageLoader();
	}

	/**
	 * Leaves m_flag at 0 and m_list null until setList is called.
	 */
	public FriendArrayListAdapter(Context context, ListView listView) {
		m_inflater = LayoutInflater.from(context);
		m_context = context;
		m_FriendManager = FriendManager.getInstance();
		m_listView = listView;
		m_asyncImageLoader = m_FriendManager.getImageLoader();
	}

	public FriendArrayListAdapter(Context context, ArrayList<FriendInfo> list,
			ListView l) {
		m_inflater = LayoutInflater.from(context);
		m_context = context;
		m_list = list;
		m_FriendManager = FriendManager.getInstance();
		m_listView = l;
		m_asyncImageLoader = m_FriendManager.getImageLoader();
	}

	public void setCountHint(TextView countTV, int noDataHintId) {
		m_count_hint = countTV;
		m_nodata_hintId = noDataHintId;
	}
	
	public void setCanShowCountHint(boolean bCanShow) {
		m_bCanShowCountHint = bCanShow;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (m_list != null) {
			count = m_list.size();
		}
		// Unlike FriendAllAdapter, the hint helper is also called when the count is 0.
		if(m_bCanShowCountHint && m_listView!=null && m_listView.isShown()){
			CommonHelper.getInstance().showListCountHint(m_count_hint, count, m_nodata_hintId, 0);
		}else if (m_count_hint != null){
			m_count_hint.setVisibility(View.INVISIBLE);
		}
		return count;
	}

	/**
	 * Returns the FriendInfo itself; m_list must be set and pos in range.
	 */
	@Override
	public Object getItem(int pos) {
		return m_list.get(pos);
	}

	/**
	 * The old list is cleared in place before being replaced, and no notifyDataSetChanged is
	 * issued, so the caller must refresh the view.
	 */
	public void setList(ArrayList<FriendInfo> list, ListView l) {
		if (m_list != list) {
			if (m_list != null) {
				m_list.clear();
			}
			m_list = list;
		}
		if (m_listView != l) {
			m_listView = l;
		}
	}

	public void setSelectList(ArrayList<FriendInfo> list_selected) {
		this.list_selected = list_selected;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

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

	@Override
	public View getView(final int pos, View v, ViewGroup parent) {
		ViewHolder holder = null;

		if (v == null) {
			// The layout is chosen only on inflation; recycled views keep the holder built for
			// this adapter's fixed m_flag.
			if (m_flag == 2) {
				v = m_inflater.inflate(R.layout.friends_lvi_select, null);
				holder = new ViewHolder();
				holder.m_prefix = (TextView) v
						.findViewById(R.id.fri_select_lvi_prefix);
				holder.m_headBtn = (ImageView) v
						.findViewById(R.id.fri_select_lvi_head);
				holder.m_nameTv = (TextView) v
						.findViewById(R.id.fri_select_lvi_name);
				holder.m_ind = v.findViewById(R.id.fri_select_lvi_ind);
				holder.m_signature = (TextView) v
						.findViewById(R.id.fri_all_lvi_signature);
			} else {
				v = m_inflater.inflate(R.layout.friends_lvi_all, null);
				holder = new ViewHolder();
				holder.m_headBtn = (ImageView) v
						.findViewById(R.id.fri_all_lvi_head);
				holder.m_nameTv = (TextView) v
						.findViewById(R.id.fri_all_lvi_name);
				holder.m_accountTv = (TextView) v
						.findViewById(R.id.fri_all_lvi_acount);
				holder.m_ind = v.findViewById(R.id.fri_select_lvi_ind);
				holder.m_signature = (TextView) v
						.findViewById(R.id.fri_all_lvi_signature);
				holder.m_indicator = (ImageView) v
						.findViewById(R.id.fri_all_lvi_ind);
			}

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		FriendInfo info = null;
		String id = null;
		final String tag;

		try {
			// A pos beyond the list leaves the recycled view with whatever it showed before.
			if (m_list != null && m_list.size() > pos) {
				info = m_list.get(pos);
				// The row shows FriendManager's current record for this id rather than the stored
				// entry.
				info = m_FriendManager.getFriendBaseInfoById(info.getId());

				String nickName = info.m_nickName;
				if (nickName == null || nickName.trim().equals("")) {
					nickName = info.getId();
				}

				holder.m_nameTv.setText(nickName);
				// In selection mode the prefix header is hidden and the checkbox is reset from
				// list_selected on each bind, since recycled rows carry the previous state.
				if (m_flag == 2) {
					holder.m_prefix.setVisibility(View.GONE);
					if (isSelected(info)) {
						((CheckBox) holder.m_ind).setChecked(true);
					} else {
						((CheckBox) holder.m_ind).setChecked(false);
					}
				} else {
					holder.m_accountTv.setText(info.m_id);
					holder.m_indicator.setVisibility(View.VISIBLE);
				}
				// A blank signature is made INVISIBLE, which keeps its space in the row; otherwise
				// it is shown trimmed with two leading spaces.
				if ("".equals(info.m_baseInfo.m_base.wcsSignature.trim())) {
					holder.m_signature.setVisibility(View.INVISIBLE);
				} else {
					holder.m_signature.setVisibility(View.VISIBLE);
					holder.m_signature.setText("  "
							+ info.m_baseInfo.m_base.wcsSignature.trim());
				}

				// The head URI gets the same fixed ";80;80;5.0" suffix as in FriendAllAdapter, so
				// both adapters request the same image key.
				String url = info.getHeadUri()
						+ ";"
						+ 80
						+ ";"
						+ 80
						+ ";5.0";

				id = info.getId();

				tag = id;
				// The friend id tag lets the async callback below find this row's head view; once
				// the row is recycled for another friend, the late image no longer matches its
				// tag.
				holder.m_headBtn.setTag(tag);

				Bitmap bm = m_asyncImageLoader.loadBitmap(url,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) m_listView
										.findViewWithTag(tag);
								if (imageViewByTag != null
										&& imageDrawable != null) {
									imageViewByTag
											.setImageBitmap(imageDrawable);
								}
							}
						});

				// Without a cached bitmap the default header background shows until the callback
				// sets the picture.
				if (bm == null) {
					holder.m_headBtn
							.setBackgroundResource(R.drawable.friend_list_default_header);
					holder.m_headBtn.setImageResource(R.color.transparent);
				} else {
					holder.m_headBtn
							.setBackgroundResource(R.drawable.message_chat_page_head_border);
					holder.m_headBtn.setImageBitmap(bm);
				}
			}
		} catch (Exception e) {
			// Exceptions thrown while binding are only printed, and the view is returned as bound
			// so far.
			e.printStackTrace();
		}

		return v;
	}

	static class ViewHolder {
		ImageView m_headBtn;
		TextView m_nameTv;
		TextView m_accountTv;
		TextView m_signature;
		TextView m_prefix;
		View m_ind; // when list is for selecting for removing, m_ind is
					// checkbox; otherwise, m_ind is divider
		ImageView m_indicator;
	}

}
