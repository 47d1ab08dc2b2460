/*
 * Backs a ListView of favorite points. setList supplies the ArrayList, and getView binds each
 * FavoritePointInfo's name, address and formatted creation date into a recycled row; edit mode
 * swaps the row indicator for a checkbox that follows the select-all flag. getCount also refreshes
 * the count hint TextView, and while locked it reports m_preCount instead of the list size.
 * delFpItem sends one server delete per selected position through FavoriteManager, then removes
 * those positions from the list from highest to lowest and notifies the view.
 */
package com.lanravik.imhere.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.ClientLogin;
import com.lanravik.imhere.entity.DelPOIParam;
import com.lanravik.imhere.utils.CommonHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * 功能：收藏夹地点列表适配器
 */
public class FavoritePointListAdapter extends BaseAdapter {

    private LayoutInflater m_inflater;

    private ArrayList<FavoritePointInfo> m_list;
    private boolean m_bEditMode = false;		//删除状态时item前带显“☑☐”;
    private boolean m_allSelect = false;
    private TextView		m_count_hint;
    private int				m_nodata_hintId;
    private int				m_preCount = 0;
    /**
     * When true, getCount returns m_preCount and does not touch the count hint at all.
     */
    private boolean			m_bLock = false;
    /**
     * The hint also needs m_listView to be non-null and shown before it is drawn.
     */
    private boolean			m_bCanShowCountHint = true;
    private ListView m_listView;

    public FavoritePointListAdapter(Context context, ListView listView) {
        m_inflater = LayoutInflater.from(context);
        m_listView = listView;
    }

    public void setCountHint(TextView tv, int nodataHintId){
        m_count_hint = tv;
        m_nodata_hintId = nodataHintId;
    }

    public void setCanShowCountHint(boolean bCanShow){
        m_bCanShowCountHint = bCanShow;
    }

    public void setLock(boolean bLock){
        m_bLock = bLock;
    }
    
	public void setSelectMap(Map<Integer, Boolean> selectMaps) {

	}
	
	@Override
	public int getCount() {
		int count = 0;
		// Locking skips both the list size and the hint refresh, so the hint keeps whatever state
		// it last had.
		if (m_bLock){
		    count = m_preCount;
		}else{
		    if(null != m_list)
		        count = m_list.size();

	         // The hint is drawn only while the list view is on screen; otherwise it is set
	         // INVISIBLE rather than GONE, so it keeps its layout space.
	         if (m_bCanShowCountHint && m_listView != null && m_listView.isShown()){
	                CommonHelper.getInstance().showListCountHint(m_count_hint, count, m_nodata_hintId, 0);
	          } else {
	                if (m_count_hint != null){
	                    m_count_hint.setVisibility(View.INVISIBLE);
	                }
	            }
		}
	      
        return count;
	}

	@Override
	public Object getItem(int position) {
		return m_list.get(position);
	}

	  /**
	   * Swapping in a different list clears the old ArrayList first, so anyone else holding that
	   * same object sees it emptied; passing the current list again leaves it intact.
	   */
	  public void setList(ArrayList<FavoritePointInfo> list, ListView listView){
	        if (m_list != list){
	            if (m_list != null)
	                m_list.clear();
	            m_list = list;
	        }
	        if (m_listView != listView){
	            m_listView = listView;
	            }
	    }
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (view == null) {
			// Rows are inflated only when no recycled view is offered; the holder stored as the
			// tag spares repeated findViewById calls on reuse.
			view = m_inflater.inflate(R.layout.faroute_point_array_list, null);
			holder = new ViewHolder();
			holder.m_nameTv = (TextView) view.findViewById(R.id.fri_all_lvi_name);    // 收藏点名称
			holder.m_addrTv = (TextView) view.findViewById(R.id.fri_all_lvi_acount);         // 地址
			holder.m_checkBox = (CheckBox) view.findViewById(R.id.fri_lvi_checkBox);	//checkbox
            holder.m_indicator = (ImageView)view.findViewById(R.id.fri_lvi_indicator);
            holder.m_dateTv = (TextView)view.findViewById(R.id.more_fav_lv_item_tv_date);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}

		// 底层使用了缓存技术，已经看不到的item对象仍然在，但是有些属性（如开关状态等）需要手动修改。
		if(null != m_list && m_list.size() > pos) {
			// The size check means a position past the end keeps the recycled row's old texts,
			// while the mode and checkbox below are still applied.
			FavoritePointInfo info = m_list.get(pos);
			holder.m_nameTv.setText(info.m_name);
			holder.m_addrTv.setText(info.m_addr);
			String date = longToFormatedDate(info.createDate);
			holder.m_dateTv.setText(date);
		}
        if (m_bEditMode){
            holder.m_checkBox.setVisibility(View.VISIBLE);
            holder.m_indicator.setVisibility(View.GONE);
        }else{
            holder.m_checkBox.setVisibility(View.GONE);
            holder.m_indicator.setVisibility(View.VISIBLE);
        }
        // Every bind resets the checkbox from m_allSelect alone, so a per-row check on a recycled
        // view is replaced whenever that row is rebound.
        holder.m_checkBox.setChecked(m_allSelect);
		return view;
	}

  public void setAllSelect(boolean allSelect){
        m_allSelect = allSelect;
        notifyDataSetInvalidated();
    }
    public void setMode(boolean bEditMode){
        m_bEditMode = bEditMode;
        notifyDataSetInvalidated();
    }

    /**
     * Each position read from the iterator is also removed from its source collection, emptying
     * the caller's selection as it goes. Positions must be valid m_list indices, because all
     * lookups happen before any removal.
     */
    public void delFpItem(Iterator<Integer> iterator, FavoriteManager mapNetManager){
        ArrayList<Integer> list_for_sort = new ArrayList<Integer>();
        DelPOIParam info;
        while (iterator.hasNext()){
            int pos = iterator.next();
            list_for_sort.add(pos);

            iterator.remove();

            // 向服务器发送删除请求
            info = new DelPOIParam();
            info.userid = ClientLogin.mnUserID;
            info.poitype = 3;
            info.isVisitCount = 1;
            info.poiid =m_list.get(pos).m_id;
            // The size passed here is the list size before any removal.
            mapNetManager.DelPOIDemo(info,m_list.size());
        }
        // 从后往前删除，避免位置错乱
        Collections.sort(list_for_sort);
        // Example: positions {4,1,2} sort to [1,2,4] and are removed as 4, 2, then 1, so no
        // removal shifts an index that is still pending.
        for (int i=list_for_sort.size()-1; i>=0; i--){
            // The int cast selects remove(int index) rather than remove(Object), which would look
            // for an equal Integer element.
            m_list.remove((int)list_for_sort.get(i));
        }
        this.notifyDataSetChanged();

    }

	static class ViewHolder { // 自定义控件集合
	TextView m_nameTv;
	TextView m_addrTv;
	CheckBox m_checkBox;
    ImageView m_indicator;
    TextView m_dateTv;
	}

	/**
	 * 根据long型时间得到表示时间的字符串
	 * @param longDate
	 * @return
	 */
    private static String longToFormatedDate(long longDate) {
    	Date date = new Date(longDate);
    	// A new formatter is built on each call and uses the default time zone and locale.
    	SimpleDateFormat sDateFormat = new SimpleDateFormat(
    			"yyyy-MM-dd HH:mm:ss");
    	return sDateFormat.format(date);
    }
    
}
