/*
 * Binds each cell, reusing old views, either as the fixed add cell or as a member's head and
 * nickname. Heads come from FriendManager's shared AsyncImageLoader. A cache hit is shown at once;
 * otherwise the default head is shown and the callback finds the cell again by its tag.
 */
package com.lanravik.imhere.msgs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravik.imhere.R;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.imageview.AsyncImageLoader;

import java.util.List;
import java.util.Map;

/**
 * MessageSet's member grid: each entry is a Map with "head_uri" and "nickname" (a member, "info" 0)
 * or the add-friend cell ("info" 1), which opens the friend selection.
 */
public class HeadNameAdapter extends BaseAdapter {
	/**
	 * Must be a MessageSet, because the add cell casts it to call switchFriendSelectPage.
	 */
	private Context m_context;
	private List<Map<String, Object>> m_data;
	private int m_resource;
	/**
	 * Searched by tag when a head picture arrives.
	 */
	private GridView m_gridView;
	private LayoutInflater m_inflater;

	public HeadNameAdapter(Context context, List<Map<String, Object>> data, int resource, GridView gridView) {
		m_context = context;
		m_data = data;
		m_resource = resource;
		m_gridView = gridView;
		m_inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return m_data.size();
	}

	@Override
	public Object getItem(int position) {
		return m_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A reused cell keeps its old listener and tag, so both branches below set them again.
		if (view == null) {
			view = m_inflater.inflate(m_resource, parent, false);
		}
		ImageView headView = (ImageView) view.findViewById(R.id.message_set_page_head);
		TextView nameView = (TextView) view.findViewById(R.id.message_set_page_name);
		Map<String, Object> item = m_data.get(position);
		Integer info = (Integer) item.get(MsgsConstantsSet.EXTRA_INFO);
		// A missing "info" value is treated as a member.
		if (info != null && info == 1) {
			// 添加好友
			headView.setTag(null);
			headView.setImageResource(R.drawable.message_set_add_src);
			nameView.setText("添加");
			headView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((MessageSet) m_context).switchFriendSelectPage();
				}
			});
		} else {
			headView.setOnClickListener(null);
			nameView.setText((String) item.get(MsgsConstantsSet.EXTRA_NICKNAME));
			// A null uri makes loadBitmap return null at once without a callback, so the default
			// head stays.
			final String headUri = (String) item.get(MsgsConstantsSet.EXTRA_HEAD_URI);
			// The callback finds the view by this tag, so a late picture never lands in a reused cell.
			headView.setTag(headUri);
			Bitmap bitmap = FriendManager.getInstance().getImageLoader().loadBitmap(headUri,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) m_gridView.findViewWithTag(headUri);
							// A failed load (null picture), or no cell still holding the tag,
							// leaves the cell as it is.
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageBitmap(imageDrawable);
							}
						}
					});
			if (bitmap != null) {
				headView.setImageBitmap(bitmap);
			} else {
				headView.setImageResource(R.drawable.friend_list_select_default_header);
			}
		}
		return view;
	}
}
