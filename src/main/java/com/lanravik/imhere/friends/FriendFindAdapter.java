/*
 * Feeds a ListView with found users, one row per FriendInfo showing a display name, the account
 * id, a head image and an add button. Rows are recycled through a ViewHolder kept in each row
 * view's tag. Head images come from FriendManager's shared AsyncImageLoader, and an image that
 * arrives late is matched to its row through an ImageView tag equal to the user id. getCount also
 * refreshes an optional count-hint TextView, so setCountHint should be called before the list
 * first asks for its count. The add button hands the chosen user to the hosting
 * FriendFindOnlineActivity.
 */
package com.lanravik.imhere.friends;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.R;
import com.lanravik.imhere.imageview.AsyncImageLoader;
import com.lanravik.imhere.utils.CommonHelper;

import java.util.ArrayList;

public class FriendFindAdapter extends BaseAdapter{
	private Context m_context;
	private FriendManager m_FriendManager;
	/**
	 * Backing rows; may stay null until setList, in which case getCount reports 0 and getView
	 * leaves rows unfilled.
	 */
	private ArrayList<FriendInfo> m_list;
	private LayoutInflater m_inflater;
	private TextView m_count_hint;
	/**
	 * String resource ids passed with the row count to CommonHelper.showListCountHint.
	 */
	private int m_nodata_hintId;
	private int m_data_hintFormatId;
	/**
	 * When false, getCount hides the hint view instead of updating it.
	 */
	private boolean m_bCanShowCountHint = true;
	private AsyncImageLoader m_asyncImageLoader;
	private ListView m_listView;
	
	/**
	 * Leaves the list null; setList supplies it later.
	 */
	public FriendFindAdapter(Context context, ListView listView){
		this.m_inflater = LayoutInflater.from(context);
		this.m_context = context;
		this.m_FriendManager = FriendManager.getInstance();
		this.m_listView = listView;
		this.m_asyncImageLoader = m_FriendManager.getImageLoader();
	}
	public FriendFindAdapter(Context context, ArrayList<FriendInfo> list, ListView listView){
		this.m_inflater = LayoutInflater.from(context);
		this.m_context = context;
		this.m_list = list;
		this.m_FriendManager = FriendManager.getInstance();
		this.m_listView = listView;
		this.m_asyncImageLoader = m_FriendManager.getImageLoader();
	}
	
	public void setCountHint(TextView tv, int nodataHintId, int data_hintFormatId){
		this.m_count_hint = tv;
		this.m_nodata_hintId = nodataHintId;
		this.m_data_hintFormatId = data_hintFormatId;
	}
	
	public void setCanShowCountHint(boolean bCanShow){
		this.m_bCanShowCountHint = bCanShow;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (m_list != null)
			count = m_list.size();
	
		// The hint is updated only while enabled and the list is shown, otherwise hidden; e.g. a
		// shown list of 3 friends passes count 3 to the helper.
		if((m_bCanShowCountHint)&&(m_listView!=null)&&(m_listView.isShown()))
			CommonHelper.getInstance().showListCountHint(this.m_count_hint, count, this.m_nodata_hintId, this.m_data_hintFormatId);
		else if (this.m_count_hint != null)
	    		this.m_count_hint.setVisibility(View.INVISIBLE);
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Expects a non-null list that holds this position.
		return m_list.get(position);
	}
    
	/**
	 * Also replaces the ListView used for tag lookups; it does not call notifyDataSetChanged.
	 */
	public void setList(ArrayList<FriendInfo> list, ListView listView){
    	this.m_list = list;
    	this.m_listView = listView;
    }
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Subviews are looked up once per new row view and reused through the holder stored in
			// the tag.
			convertView = m_inflater.inflate(R.layout.friends_lvi_find, null);
			holder = new ViewHolder();
			holder.m_headBtn = (ImageView) convertView
					.findViewById(R.id.fri_find_lvi_head);
			holder.m_nameTv = (TextView) convertView
					.findViewById(R.id.fri_find_lvi_name);
			holder.m_accountTv = (TextView) convertView
                    .findViewById(R.id.fri_find_lvi_acount);
			holder.m_ind = (Button) convertView
					.findViewById(R.id.fri_find_lvi_add);
			holder.m_signatureTv = (TextView) convertView
                    .findViewById(R.id.fri_all_lvi_signature);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A position beyond the list leaves a recycled row showing its old content.
		if (m_list != null && m_list.size() > pos) {
			FriendInfo info = m_list.get(pos);
			
			String nickName = info.m_nickName;
			// An empty or blank nickname falls back to the id, so a user whose nickname is "  "
			// shows as its id.
			if(nickName == null ||nickName.trim().equals("")){
				nickName = info.getId();
			}
			holder.m_nameTv.setText(nickName);
			holder.m_accountTv.setText(info.m_id);
			
			String imageUrl = info.getHeadUri()+";"+80+";"+80;
			final String tag = info.getId();
			// Retagging with the current id means a callback for a user whose row was since
			// recycled finds no matching view and is dropped.
			holder.m_headBtn.setTag(tag);
			Bitmap bmp = m_asyncImageLoader.loadBitmap(imageUrl, new AsyncImageLoader.ImageCallback() {  
                @Override  
                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {  
                    ImageView imageViewByTag = (ImageView) m_listView.findViewWithTag(tag);  
                    if (imageViewByTag != null && imageDrawable != null) {  
                        imageViewByTag.setImageBitmap(imageDrawable); 
                    }  
                }  
            }); 
            // Null means the bitmap is not ready yet, so the default header shows until the
            // callback sets the image.
            if(bmp==null){
            	holder.m_headBtn.setBackgroundResource(R.drawable.friend_list_default_header);
            	holder.m_headBtn.setImageResource(R.color.transparent);
            }else{
            	holder.m_headBtn.setBackgroundResource(R.drawable.message_chat_page_head_border);
                holder.m_headBtn.setImageBitmap(bmp);
            }
			// Hidden for the user themself or when m_state is none of STAT_UNKNOWN, STAT_NOTHING
			// or STAT_DELED; && binds tighter than ||, so e.g. a STAT_DELED friend (2) gets the
			// button back.
			if (info.getIdInt() == m_FriendManager.getSelfInfo().getIdInt() ||
					(info.m_state != FriendInfo.STAT_UNKNOWN && info.m_state != FriendInfo.STAT_NOTHING) && info.m_state != FriendInfo.STAT_DELED) {
				holder.m_ind.setVisibility(View.INVISIBLE);
			} else {
				holder.m_ind.setVisibility(View.VISIBLE);
				// A new listener on each bind ties the button to the row's current position.
				holder.m_ind.setOnClickListener(new ItemButtonClickListener(pos));
			}
		}
		return convertView;
	}
	
	/**
	 * The friend is read from m_list at click time, and m_context must be a
	 * FriendFindOnlineActivity for the cast to succeed.
	 */
	class ItemButtonClickListener implements View.OnClickListener {

		int m_pos;

		public ItemButtonClickListener(int pos) {
			this.m_pos = pos;
		}

		@Override
		public void onClick(View view) {
			ImHereDefine.LOGD(this, "add" + m_pos);
			((FriendFindOnlineActivity)m_context).addNewFriend(m_list.get(m_pos), m_list.get(m_pos).m_nickName);
		}

	}
	
	/**
	 * Wraps the friend at m_pos in a one-element list for FriendManager.requestAddOrDelFriend with
	 * arguments 0 and 0.
	 */
	class DialogOnclickListener implements  DialogInterface.OnClickListener{
		
		int m_pos;
        public DialogOnclickListener(int pos){
        	this.m_pos = pos;
        }
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
			list.add(m_list.get(m_pos));
			FriendManager.getInstance().requestAddOrDelFriend(list,
					0, (byte) 0);
		}
	}

	static class ViewHolder {
		ImageView m_headBtn;
		TextView m_nameTv;
		TextView m_accountTv;
		TextView m_signatureTv;
		Button m_ind;
	}

}
