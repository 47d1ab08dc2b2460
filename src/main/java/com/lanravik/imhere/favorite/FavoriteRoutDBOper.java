/*
 * Wraps SQLite access to the favorite route table. Each public operation opens the database
 * through the helper, runs one query, insert, delete or update, and then calls closeDataBase.
 * openDataBase and closeDataBase adjust the static count ImHereDataBaseHelper.m_refNums, but the
 * connection stays open until closeDataBaseForce. Rows map to FavoriteRouteInfo through
 * parseFavoriteRouteInfo, which can skip and cap rows for paging, and the FIELD_ bit flags choose
 * which columns an update writes. Deleting a route also deletes rows in the pass-by table whose
 * route_id matches it.
 */
package com.lanravik.imhere.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lanravik.imhere.ImHereDataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoriteRoutDBOper {
	//主题表常量定义;
		public static final String TABLE_NAME = "favorite_rout";	// 收藏路线表;
		public static final String ID = BaseColumns._ID;			// 收藏路线id;
		public static final String NAME = "name";					// 收藏路线名称;
		public static final String DSC = "description";				// 收藏路线描述;
		public static final String MLS = "miles";					// 收藏路线里程;
		
		//列数组常量定义;
		public static final String[] LOAD_COLUMES = 
		{
			ID, NAME, DSC, MLS
		};
		
		/**
		 * These are bit flags combined with | for updataFavoriteRoute; for example, FIELD_NAME |
		 * FIELD_MLS is 10 and writes only name and miles.
		 */
		public static final int FIELD_ID = 1;
		public static final int FIELD_NAME = 2;
		public static final int FIELD_DSC = 4;
		public static final int FIELD_MLS = 8;
		public static final int FIELD_PASS = 16;
		
	 	Context m_context;
	    ImHereDataBaseHelper m_dbHelper;
	    SQLiteDatabase m_db;
	    
	    public static final String PASSBY_TABLE = "rout_passby";
	    
		public FavoriteRoutDBOper(Context context)
		{
			super();
			m_context = context;
			// Only the helper is built here; the database itself is opened lazily by openDataBase.
			m_dbHelper = new ImHereDataBaseHelper(m_context, "ImHere.db", null);
		}
		
		 /**
	     * 打开数据库
	     * @return
	     */
		public synchronized boolean openDataBase() {
			// An already open connection is reused, and the shared count rises on every successful
			// call, even when no new connection was opened.
			if(!isOpen()){
                m_db = m_dbHelper.getWritableDatabase();
        	}
	        boolean res = isOpen();
	        if (res){
	        	ImHereDataBaseHelper.m_refNums++;
	        }
	        return res;
	    }
	    
	    public void closeDataBase() {
	    	if (m_db != null){
	    		// Only the shared count is lowered; the connection stays open, and only
	    		// closeDataBaseForce closes it.
	    		ImHereDataBaseHelper.m_refNums--;
                int nums = ImHereDataBaseHelper.m_refNums;
	    	}
	    }
	    
	    public void closeDataBaseForce() {
	    	if (m_db != null && m_db.isOpen()){
            	m_db.close();
	    	}
	    }

	    public boolean isOpen(){
	    	return (m_dbHelper != null && m_db != null) ? m_db.isOpen() : false;
	    }
	    
	    /*
	     * 加载收藏的路线
	     * @param list
	     */
	    public void loadFavoriteRoute(ArrayList<FavoriteRouteInfo> list, int page, int page_presave){
	    	// page is the zero-based row to start at and page_presave the most rows to add; for
	    	// example, page 20 with page_presave 10 appends rows 20 to 29 of the unordered query.
	    	if (list != null && openDataBase()){
	    		Cursor cursor = m_db.query(
	    				TABLE_NAME, LOAD_COLUMES, null, null, null, null, null);
	    		
	    		parseFavoriteRouteInfo(cursor, list, page, page_presave);
	    		
	    		// When its arguments pass its checks, parseFavoriteRouteInfo has already closed
	    		// the cursor; this close covers the case where it returned early.
	    		if (cursor != null){
	    			cursor.close();
	    		}
	    		
	    		closeDataBase();
	    	}
	    }
	    public void loadFavoriteRoute(ArrayList<FavoriteRouteInfo> list){
	    	if (list != null && openDataBase()){
	    		Cursor cursor = m_db.query(
	    				TABLE_NAME, LOAD_COLUMES, null, null, null, null, null);
	    		
	    		parseFavoriteRouteInfo(cursor, list);
	    		
	    		if (cursor != null){
	    			cursor.close();
	    		}
	    		
	    		closeDataBase();
	    	}
	    }
	  
	    /**
	     * 功能：根据数据库游标cursor读取路线数据
	     */
	    public int parseFavoriteRouteInfo(Cursor cursor, List<FavoriteRouteInfo> list){
	      return parseFavoriteRouteInfo(cursor, list, 0, Integer.MAX_VALUE);
	    }
	    /**
	     * Skips the first beggin rows, then appends up to count rows. It returns list.size(),
	     * which counts entries already in the list, or 0 when the cursor or list is null, beggin
	     * is negative or count is not positive.
	     */
	    private int parseFavoriteRouteInfo(Cursor cursor, List<FavoriteRouteInfo> list, int beggin, int count){
	    	int pos = -1;
            int len=0;
	    	if (cursor != null && list != null && beggin >= 0 && count > 0){
	    		FavoriteRouteInfo info;
	    		while(cursor.moveToNext()){
                    pos++;
                    if (pos < beggin){
                        continue;
                    }
                    info = new FavoriteRouteInfo();
	    			// Column indexes are looked up again for every row, by name, from
	    			// LOAD_COLUMES.
	    			info.m_id = cursor.getInt(cursor.getColumnIndex(ID));
	    			info.m_name = cursor.getString(cursor.getColumnIndex(NAME));
                    info.m_description = cursor.getString(cursor.getColumnIndex(DSC));
	    			info.m_miles = cursor.getInt(cursor.getColumnIndex(MLS));
	    			list.add(info);
                    len++;

                    if (len >= count){
                        break;
                    }
	    		}
	    		
	    		cursor.close();
	    		return list.size();
	    	}
	    	return 0;
	    }
	    
	    
	    /**
	     * Returns the new row id, or -1 when the database cannot be opened or the insert fails.
	     */
	    public long insertFavoriteRoute(FavoriteRouteInfo info){
	    	long res = -1;
	    	if (openDataBase()){
	    		res = insertFavoriteRoute(m_db, info);
	    		closeDataBase();
	    	}
	    	return res;
	    }
	    
	    private long insertFavoriteRoute(SQLiteDatabase db, 
				      						FavoriteRouteInfo info){
	    	long nRes = -1;
	    	if(info != null 
	 	       && db != null 
	 	       && db.isOpen())
	        {
	     	   ContentValues cv = new ContentValues();
	     	   // m_id is written as _id explicitly, so a route whose id already exists makes
	     	   // db.insert return -1.
	     	   cv.put(ID, info.m_id);
	     	   cv.put(NAME, info.m_name);
	     	   cv.put(DSC, info.m_description);
	     	   cv.put(MLS, info.m_miles);
	     	   
	     	   nRes = db.insert(TABLE_NAME, null, cv);
	        }
	    	return nRes;
	    }
	    
	  
	    /**
	     * 删除收藏路线信息
	     * @param loc
	     * @return 
	     */
	    public int delFavoriteRoute(FavoriteRouteInfo loc){
	    	int res =0;
	    	// A null route still opens and closes the database; the private overload then returns
	    	// 0.
	    	if (loc == null){
	    		res = 0;
	    	}
	    	if (openDataBase()){
	    		res = delFavoriteRoute(m_db, loc);
	    		closeDataBase();
	    	}
	    	return res;
	    }
	    private int delFavoriteRoute(SQLiteDatabase db, 
				      				FavoriteRouteInfo loc)
	    {
	    	int nRes = 0;
	    	// Only positive ids are deleted; pass-by rows go first, and the result counts only
	    	// rows removed from the route table.
	    	if(loc != null && loc.m_id > 0
	 	       && db != null 
	 	       && db.isOpen())
	    	{
	    		 db.delete(PASSBY_TABLE, "route_id = " + loc.m_id, null);
	    		 nRes = db.delete(TABLE_NAME, ID+" = "+loc.m_id, null);
	    		
	    	}
	    	return nRes;
	    }
	 	
	    /**
	     * 更新数据库中记录
	     * @param 	field
	     * @return 
	     */
	    public int updataFavoriteRoute(FavoriteRouteInfo info, int field)
		{
	    	int nRet = -1;
	    	if (openDataBase()){
	    		nRet = updataFavoriteRoute(m_db, info, field);
	    		closeDataBase();
	    	}
	    	
	    	return nRet;
		}
	    /**
	     * Returns the number of rows updated, 0 when no flag matched a column, or -1 when info is
	     * null or the database cannot open. Example: field 3 (FIELD_ID | FIELD_NAME) writes _id
	     * and name on the row whose _id equals info.m_id.
	     */
	    public int updataFavoriteRoute(SQLiteDatabase db, FavoriteRouteInfo info, int field )
		{
			int nRet = 0;
		
			if(info != null && openDataBase())
			{
				
				
				ContentValues cv = new ContentValues();
				if((field & FIELD_ID) != 0)
					
				cv.put(ID, info.m_id);
				
				if((field & FIELD_NAME) != 0)
				cv.put(NAME, info.m_name);
				
				if((field & FIELD_DSC) != 0)
				cv.put(DSC, info.m_description);
				
				if((field & FIELD_MLS) != 0)
				cv.put(MLS, info.m_miles);
				
				
				// An update with no values is skipped, leaving nRet at 0.
				if (cv.size() > 0){
					nRet = db.update(TABLE_NAME, cv, ID+" = "+info.m_id, null);
				}
				closeDataBase();
			}
			else {
				nRet = -1;
			}
			return nRet;
		}
	    /**
	     * where is a raw selection clause, or null to count every row.
	     */
	    public int getCount(String where){
	    	int count = 0;
	    	
	    	if (openDataBase()){
	    		Cursor cursor = m_db.query(
	    				TABLE_NAME, LOAD_COLUMES, where, null, null, null, null);

	    		if (cursor != null){
	                count = cursor.getCount();
	    			cursor.close();
	    		}
	    		
	    		closeDataBase();
	    	}
	        return count;
		}
	    
}
