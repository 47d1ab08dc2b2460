/*
 * Feeds a ListView with phone contacts, each ContactInfo showing its name and one action button. A
 * contact without a linked FriendInfo gets an invite button, which sends an invite to its first
 * phone number through FriendManager. A linked user who can still be added gets an add button,
 * handled by the hosting FriendFindOnlineActivity. getCount also refreshes the optional count
 * hint, and rows are recycled through a ViewHolder tag.
 */
package com.lanravik.imhere.friends;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.R;
import com.lanravik.imhere.imageview.AsyncImageLoader;
import com.lanravik.imhere.utils.CommonHelper;

import java.util.ArrayList;
import java.util.List;

public class FriendFindContactsAdapter extends BaseAdapter{
	private Context m_context;
	private FriendManager m_FriendManager;
	private TextView m_count_hint;
	private int m_nodata_hintId;
	private int m_data_hintFormatId;
	private boolean m_bCanShowCountHint = true;
	private AsyncImageLoader m_asyncImageLoader;
	private ListView m_listView;
	/**
	 * Null until setList, which getCount reports as 0.
	 */
	private List<ContactInfo> contactList;
	private LayoutInflater m_inflater;
	/**
	 * Type tags given to ItemButtonClickListener to choose between adding and inviting.
	 */
	private int ADD_FRIEND = 1;
	private int INVITE_FRIEND = 2;
	
	public FriendFindContactsAdapter(Context context, ListView listView){
		this.m_inflater = LayoutInflater.from(context);
		this.m_context = context;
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
		if (contactList != null)
			count = contactList.size();
	
		// Updated only when enabled and the list is shown; otherwise the hint view is hidden.
		if((m_bCanShowCountHint)&&(m_listView!=null)&&(m_listView.isShown()))
			CommonHelper.getInstance().showListCountHint(this.m_count_hint, count, this.m_nodata_hintId, this.m_data_hintFormatId);
		else if (this.m_count_hint != null)
	    		this.m_count_hint.setVisibility(View.INVISIBLE);
		return count;
	}

	@Override
	public Object getItem(int position) {
		return contactList.get(position);
	}
    
	/**
	 * Does not call notifyDataSetChanged.
	 */
	public void setList(List<ContactInfo> list, ListView listView){
    	this.contactList = list;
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
			convertView = m_inflater.inflate(R.layout.friends_lvi_find_contact, null);
			holder = new ViewHolder();
			holder.m_nameTv = (TextView) convertView
					.findViewById(R.id.fri_find_lvi_contact_name);
			holder.m_ind = (Button) convertView
					.findViewById(R.id.fri_find_lvi_contact_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions beyond the list leave the recycled row unchanged.
		if (contactList != null && contactList.size() > pos) {

			ContactInfo conInfo = contactList.get(pos);
			FriendInfo info = conInfo.friendInfo;
			holder.m_nameTv.setText(conInfo.m_name);
			// With no linked user account, the button switches to the invite background and label.
			if(info == null){
				holder.m_ind.setVisibility(View.VISIBLE);
				holder.m_ind.setBackgroundResource(R.drawable.friend_list_invite_btn_s);
				holder.m_ind.setText("邀请");
				
				holder.m_ind.setOnClickListener(new ItemButtonClickListener(pos,INVITE_FRIEND));
			}else if ((info.getIdInt() == m_FriendManager.getSelfInfo().getIdInt()) ||
					(info.m_state != FriendInfo.STAT_UNKNOWN && info.m_state != FriendInfo.STAT_NOTHING )
					&& info.m_state != FriendInfo.STAT_DELED) {
				// Reached for the user themself or for any state other than STAT_UNKNOWN,
				// STAT_NOTHING and STAT_DELED, e.g. STAT_NORMAL (0).
				holder.m_ind.setVisibility(View.INVISIBLE);
			} else {
				holder.m_ind.setVisibility(View.VISIBLE);
				// The background and label are reset here because a recycled row may still carry
				// the invite look.
				holder.m_ind.setOnClickListener(new ItemButtonClickListener(pos,ADD_FRIEND));
				holder.m_ind.setBackgroundResource(R.drawable.friend_list_add_btn_s);
				holder.m_ind.setText("添加");
			}
			
		}
		return convertView;
	}
	
	class ItemButtonClickListener implements View.OnClickListener {

		int m_pos;
		int m_type;

		public ItemButtonClickListener(int pos,int type) {
			this.m_pos = pos;
			this.m_type = type;
		}

		@Override
		public void onClick(View view) {
			// The contact is looked up again by m_pos at click time, so the list must not have
			// shifted since binding.
			if(this.m_type == ADD_FRIEND){
				ImHereDefine.LOGD(this, "add" + m_pos);
				((FriendFindOnlineActivity)m_context).addNewFriend(contactList.get(m_pos).friendInfo, contactList.get(m_pos).m_name);
			}else if(this.m_type == INVITE_FRIEND){
				// Needs at least one entry in m_phoneNums.
				m_FriendManager.sendInvite(m_context, contactList.get(m_pos).m_phoneNums.get(0).m_phoneNumber);
			}
		}

	}
	
	/**
	 * Wraps the linked friend at m_pos in a one-element list for requestAddOrDelFriend.
	 */
	class DialogOnclickListener implements  DialogInterface.OnClickListener{
		
		int m_pos;
        public DialogOnclickListener(int pos){
        	this.m_pos = pos;
        }
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
			list.add(contactList.get(m_pos).friendInfo);
			FriendManager.getInstance().requestAddOrDelFriend(list,
					0, (byte) 0);
		}
	}

	static class ViewHolder {
		TextView m_nameTv;
		Button m_ind;
	}

}
