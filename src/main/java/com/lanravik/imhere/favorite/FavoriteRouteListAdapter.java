/*
 * Adapter for a favorite route list with the same list swapping, count hint, edit mode and delete
 * flow as the point adapter. getView hands back the view it receives and binds no data.
 * parseRouteData turns a route's data string into a "start->end" label.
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

import com.lanravik.imhere.entity.ClientLogin;
import com.lanravik.imhere.entity.DelPOIParam;
import com.lanravik.imhere.utils.CommonHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

/**
 * 功能：收藏夹路线列表适配器
 */
public class FavoriteRouteListAdapter extends BaseAdapter {

    private LayoutInflater m_inflater;

    private ArrayList<FavoriteRouteInfo> m_list;
    private boolean m_bEditMode = false;		//删除状态时item前带显“☑☐”;
    private boolean m_allSelect = false;
    private TextView		m_count_hint;
    private int				m_nodata_hintId;
    private boolean			m_bCanShowCountHint = true;
    private ListView m_listView;

    public FavoriteRouteListAdapter(Context context, ListView listView) {
        m_inflater = LayoutInflater.from(context);
        m_listView = listView;
    }
	/**
	 * The list is kept by reference, and a later setList with a different list clears it.
	 */
	public FavoriteRouteListAdapter(Context context, ArrayList<FavoriteRouteInfo> list,  ListView listView) {
		m_inflater = LayoutInflater.from(context);
		m_list = list;
		m_listView = listView;
	}

    public void setCountHint(TextView tv, int nodataHintId){
        m_count_hint = tv;
        m_nodata_hintId = nodataHintId;
    }


    public void setAllSelect(boolean allSelect){
        m_allSelect = allSelect;
        notifyDataSetInvalidated();
    }


    public void delFpItem(Iterator<Integer> iterator, FavoriteManager mapNetManager){
        ArrayList<Integer> list_for_sort = new ArrayList<Integer>();
        DelPOIParam info;
        while (iterator.hasNext()){
            int pos = iterator.next();
            list_for_sort.add(pos);

            // Removing through the iterator empties the caller's selection while its positions are
            // collected.
            iterator.remove();

            // 向服务器发送删除请求
            info = new DelPOIParam();
            info.userid = ClientLogin.mnUserID;
            info.poitype = 3;
            info.isVisitCount = 1;
            info.poiid =m_list.get(pos).m_id;
            // The size passed is taken before any local removal.
            mapNetManager.DelPOIDemo(info,m_list.size());
        }
        // 从后往前删除，避免位置错乱
        Collections.sort(list_for_sort);
        for (int i=list_for_sort.size()-1; i>=0; i--){
            // Removing from the highest sorted index down keeps pending indices valid; the int
            // cast selects remove by index.
            m_list.remove((int)list_for_sort.get(i));
        }
        this.notifyDataSetChanged();

    }

    public void setMode(boolean bEditMode){
        m_bEditMode = bEditMode;
        notifyDataSetInvalidated();
    }

	public void setCanShowCountHint(boolean bCanShow){
	    m_bCanShowCountHint = bCanShow;
	}

	
	@Override
	public int getCount() {
		int count = 0;
		if(null != m_list)
			count = m_list.size();

		 // The hint is refreshed on every getCount call and is hidden while the list view is not
		 // shown.
		 if (m_bCanShowCountHint && m_listView != null && m_listView.isShown()){
                CommonHelper.getInstance().showListCountHint(m_count_hint, count, m_nodata_hintId, 0);
          } else {
                if (m_count_hint != null){
                    m_count_hint.setVisibility(View.INVISIBLE);
                }
            }
        return count;
	}

	@Override
	public Object getItem(int position) {
		return m_list.get(position);
	}

	  public void setList(ArrayList<FavoriteRouteInfo> list, ListView listView){
	        // Passing a different list clears the old one in place before the swap.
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
	public View getView(final int pos, View view, ViewGroup viewGroup) {
		return view;
	}
	
	static class ViewHolder { // 自定义控件集合
		TextView m_nameTv;
		TextView m_addressTv;
		TextView m_dateTv;
		CheckBox m_checkBox;
	    ImageView m_indicator;
	}

	/**
	 * 根据long型时间得到表示时间的字符串
	 * @param longDate
	 * @return
	 */
    private static String longToFormatedDate(long longDate) {
    	Date date = new Date(longDate);
    	SimpleDateFormat sDateFormat = new SimpleDateFormat(
    			"yyyy-MM-dd HH:mm:ss");
    	return sDateFormat.format(date);
    }
    
    /**
	 * 解析路线data字段;
	 * @param datas 以"|"分隔的路线点，每个点以","分隔各字段
	 * @return "起点->终点"
	 * 提取以1和0开头的两个点的第5个字段;
	 */
	private String parseRouteData(String datas){
		StringBuffer sBuffer = new StringBuffer();
		String[] data;
		String startString = "";
		String endString = "";
		
		// split takes a regex, so the pipe must be escaped to split on a literal "|".
		data = datas.split("\\|");
		
		for(String str : data){
			// A later matching point overwrites an earlier one. A matching point with fewer than
			// five fields throws ArrayIndexOutOfBoundsException.
			if(str.startsWith("1,")){
				startString = str.split(",")[4];
			}
			if(str.startsWith("0,")){
				endString = str.split(",")[4];
			}
		}
		// Example: "1,a,b,c,Home|0,x,y,z,Work" gives "Home->Work"; with no end point the result is
		// "Home->".
		sBuffer.append(startString).append("->").append(endString);
		return sBuffer.toString();
	}
    
}
