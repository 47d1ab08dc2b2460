/*
 * Feeds a list of PassbyInfo to a ListView, showing each point's name and address in an inflated
 * row, and keeps an optional count-hint TextView in step. On each getCount call, it either asks
 * CommonHelper to show the hint with the current count and the stored resource id, or hides it.
 * The hint is shown only when hints are allowed and the list view is on screen. setList swaps in a
 * new list and clears the old one.
 */
package com.lanravik.imhere.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravik.imhere.R;
import com.lanravik.imhere.utils.CommonHelper;

import java.util.ArrayList;

/**
 * 列表适配器，同时绑定了UI组件
 * 
 */

public class PassbyListAdapter extends BaseAdapter{

	private LayoutInflater m_inflater;
	private ArrayList<PassbyInfo> m_list;
    private boolean m_bCanShowCountHint = true;
    private TextView m_count_hint;
    private int m_nodata_hintId;
    private ListView m_listView;
       
	/**
	 * The list stays null until setList is called; getCount then returns 0.
	 */
	public PassbyListAdapter(Context context,  ListView lv){
    	m_inflater = LayoutInflater.from(context);
    	m_listView = lv;
	}
	
	public PassbyListAdapter(Context context, ArrayList<PassbyInfo> list,  ListView lv){
    	m_inflater = LayoutInflater.from(context);
    	m_list = list;
    	m_listView = lv;
	}
	
	public void setCountHint(TextView tv, int resId){
		m_count_hint = tv;
		m_nodata_hintId = resId;
	}
   
	public void setCanShowCountHint(boolean bCanShow){
	    m_bCanShowCountHint = bCanShow;
	}
   
    @Override
	public int getCount() {
    	int count = 0;
    	if (m_list != null) {
    		count = m_list.size();
    	}
		// ListView calls getCount whenever it lays out, so the hint is refreshed as a side effect.
		if(m_bCanShowCountHint && m_listView != null && m_listView.isShown()){
			CommonHelper.getInstance().showListCountHint(m_count_hint, count, m_nodata_hintId,0);
		}else{
			if(m_count_hint != null){
			  // INVISIBLE hides the hint but keeps its space in the layout.
			  m_count_hint.setVisibility(View.INVISIBLE);
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// No range or null check; position must index the current list.
		return m_list.get(position);
	}
	
	public void setList(ArrayList<PassbyInfo> list, ListView lv){
		// Passing the same list keeps its contents. A different list makes the old one be cleared,
		// so anyone still holding the old list sees it empty.
		if (m_list != list) {
			if (m_list != null) {
				m_list.clear();
			}
			m_list = list;
		}
        if(m_listView != lv){
        	m_listView = lv;
        }
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The holder is stored as the view's tag, so recycled rows skip the findViewById
			// lookups.
			convertView = m_inflater.inflate(R.layout.friends_lvi_array, null);
			holder = new ViewHolder();
			holder.m_seqBadge = (ImageView) convertView.findViewById(R.id.fri_all_lvi_head);
			holder.m_nameTv = (TextView)convertView.findViewById(R.id.fri_all_lvi_name);
			holder.m_addrTv = (TextView)convertView.findViewById(R.id.fri_all_lvi_acount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Guards against positions past the end after the list shrinks; such a row keeps its old
		// text.
		if (m_list != null && m_list.size() > position) {
			PassbyInfo pi = m_list.get(position);
			holder.m_nameTv.setText(pi.m_name);
			holder.m_addrTv.setText(pi.m_addr);
		}
		return convertView;
	}

	static class ViewHolder{
		ImageView 	m_seqBadge;
		TextView 	m_addrTv;
		TextView 	m_nameTv;
	}
}
