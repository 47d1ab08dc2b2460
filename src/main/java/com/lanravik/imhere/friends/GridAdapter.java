/*
 * Shows the currently selected friends as avatars in the horizontal grid of the select page.
 * setData() makes the adapter hold the caller's list itself rather than a copy, and setItem()
 * edits that held list directly. Each cell shows a returned bitmap or a default header. The image
 * loader's callback then finds the cell again by the friend's id tag, so a late image lands only
 * in a view still tagged with that friend.
 */
package com.lanravik.imhere.friends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanravik.imhere.R;
import com.lanravik.imhere.imageview.AsyncImageLoader;
import com.lanravik.imhere.imageview.PhotoFile;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {

	private ArrayList<FriendInfo> selecteds;
	private AsyncImageLoader m_asyncImageLoader;// 用于异步加载头像
	private Context context;
	private GridView m_gridView;
	private FriendManager m_FriendManager;
	private FriendInfo friend;
	private Bitmap defaultBitmap;
		
	public GridAdapter(Context context, GridView gridView) {
		this.context = context;
		this.m_gridView = gridView;
		this.m_FriendManager = FriendManager.getInstance();
		this.m_asyncImageLoader = m_FriendManager
				.getImageLoader();
		selecteds=new ArrayList<FriendInfo>();
		defaultBitmap = PhotoFile.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.friend_avator));
	}
	
	/**
	 * falg true appends the friend and false removes the first equal entry. Duplicates are not
	 * checked, so adding the same friend twice shows two cells.
	 */
	public void setItem(FriendInfo selectInfo,boolean falg) {
		if (selecteds == null) {
			selecteds = new ArrayList<FriendInfo>();
		}
		if(falg){
			selecteds.add(selectInfo);
		}else{
			selecteds.remove(selectInfo);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return selecteds == null ? 0 : selecteds.size();
	}
	
	/**
	 * Stores the reference as given. A null list makes getCount() return 0.
	 */
	public void setData(ArrayList<FriendInfo> list){
		this.selecteds=list;
		notifyDataSetInvalidated();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendInfo friend = selecteds.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.friends_select_gridview_item, null);
			holder.test_img = (ImageView) convertView.findViewById(R.id.avatar_grid_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The loader key is the head URI followed by the 80x80 size, for example "uri;80;80".
		String url = friend.getHeadUri() + ";" + 80 + ";" + 80;

		if (url != null && !"".equals(url)) {
			final String tag = friend.getId();
			// Tagging the ImageView with the friend id lets the callback find the cell later. A
			// recycled view takes the new friend's id, so an image arriving for the old friend
			// skips it.
			holder.test_img.setTag(tag);

			Bitmap d = this.m_asyncImageLoader.loadBitmap(url,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) m_gridView
									.findViewWithTag(tag);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageBitmap(imageDrawable);
							}
						}
					});
			// A bitmap returned right away is shown at once. Otherwise the default header shows
			// until the callback sets the image.
			if (d == null) {
				holder.test_img
						.setImageResource(R.drawable.friend_list_select_default_header);
			} else {
				holder.test_img.setImageBitmap(d);
			}

		}


		return convertView;
	}

	final class ViewHolder {
		private ImageView test_img;
	}
}
