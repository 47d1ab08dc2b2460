/*
 * Stores and reads the pass-by points of routes in the "rout_passby" SQLite table, turning rows
 * into PassbyInfo objects and back. Each public operation first calls openDataBase, which opens
 * the writable database if needed and raises the shared reference count in ImHereDataBaseHelper.
 * It then queries, inserts, deletes or updates, and calls closeDataBase, which only lowers that
 * count; the connection itself is closed only by closeDataBaseForce. The geopoint column holds
 * "longitude;latitude" text that is written from, and parsed by, PassbyInfo. The FIELD_ bit flags
 * pick which columns an update writes.
 */
package com.lanravik.imhere.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanravik.imhere.ImHereDataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class PassbyDBOper {
	public static final String TABLE_NAME = "rout_passby";
	public static final String ID = "_id";
	public static final String GEO = "geopoint";
	public static final String NAME = "name";
	public static final String ADDR = "address";
	public static final String RID = "route_id";
	/**
	 * Every query here reads these columns, and parsePassbyInfo looks each one up by name.
	 */
	public static final String[] LOAD_COLUMES = new String[]{ID, GEO, NAME, ADDR, RID};
	/**
	 * The flags are distinct bits, so they combine with |; for example FIELD_NAME | FIELD_ADDR =
	 * 12 updates only name and address.
	 */
	public static final int FIELD_ID 	= 1;
	public static final int FIELD_GEO 	= 2;
	public static final int FIELD_NAME 	= 4;
	public static final int FIELD_ADDR 	= 8;
	public static final int FIELD_RID 	= 16;
	Context m_context;
    SQLiteDatabase m_db;
    ImHereDataBaseHelper m_dbHelper;
    public PassbyDBOper(Context context) {
        m_context = context;
        m_dbHelper = new ImHereDataBaseHelper(m_context, "ImHere.db",
                null);
    }
    
    /**
     * Synchronized so the open check and the counter increment happen together. The count rises
     * only when the database really is open, so each true result should be matched by one
     * closeDataBase.
     */
    public synchronized boolean openDataBase() {
        if(!isOpen()) {
            m_db = m_dbHelper.getWritableDatabase();
           
        }
        boolean res = isOpen();
        if(res) {
        	ImHereDataBaseHelper.m_refNums++;
        }
        return res;
    }
    
    /**
     * Only lowers the shared count and leaves m_db open, so later calls reuse the connection.
     */
    public void closeDataBase() {
        if(m_db != null) {
        	ImHereDataBaseHelper.m_refNums--;
        }
    }
    
    /**
     * Really closes the connection; afterwards isOpen is false and the next openDataBase reopens
     * it through the helper.
     */
    public void closeDataBaseForce() {
        if(m_db != null && m_db.isOpen()) {
            m_db.close();
        }
    }
    
    public boolean isOpen() {
        boolean res = false;
        if(m_dbHelper != null && m_db != null) {
            res = m_db.isOpen();
        }
        
        return res;
    }
    
    /**
     * Appends at most nums rows of the route, starting at its zero-based row begin. For
     * example, begin 10 and nums 5 add rows 10 to 14. A null list reads nothing.
     */
    public void loadPassby(ArrayList<PassbyInfo> pass_infos, int routId, int begin, int nums) {
    	Cursor pass_cursor = null;
    	if (null != pass_infos && openDataBase()) {
    		// The route id is a bound argument. No ordering is given, so begin counts rows in the
    		// order SQLite returns them.
    		pass_cursor = m_db.query(TABLE_NAME, LOAD_COLUMES, RID + " = ?", new String[] { String.valueOf(routId) }, null, null, null);
    		parsePassbyInfo(pass_cursor, pass_infos, begin, nums);
    		if (pass_cursor != null) {
    			pass_cursor.close();
    	    }
    		closeDataBase();
    	}
    }
    
    public void loadPassby(ArrayList<PassbyInfo> pass_infos){
    	Cursor pass_cursor = null;
    	if (null != pass_infos && openDataBase()) {
    		// No selection, so rows of every route are appended.
    		pass_cursor = m_db.query(TABLE_NAME, LOAD_COLUMES, null, null, null, null, null);
    		parsePassbyInfo(pass_cursor, pass_infos);
    		if (pass_cursor != null) {
    			pass_cursor.close();
    	    }
    		closeDataBase();
    	}
    }
    
    /**
     * Returns the list size after appending, not the number added, so rows already in the list are
     * counted too.
     */
    public int parsePassbyInfo(Cursor pass_cursor, List<PassbyInfo> pass_infos){
    	return parsePassbyInfo(pass_cursor, pass_infos, 0, Integer.MAX_VALUE);
    }
    
    private int parsePassbyInfo(Cursor pass_cursor, List<PassbyInfo> pass_infos,
							    int begin, int nums){
    	// A negative begin or a nums of zero or less reads nothing and returns 0, not the list
    	// size.
    	if(pass_cursor == null || pass_infos == null
    			|| begin < 0 || nums <= 0){
    		return 0;
    	}
    	PassbyInfo pi;
    	String geo;
    	int index = -1;
    	int sum = 0;
		while(pass_cursor.moveToNext()) {
			 // index is the zero-based row number. For begin 2 and nums 3, rows 0 and 1 are
			 // skipped, rows 2 to 4 are added, and the loop stops once sum reaches 3.
			 if (++index < begin) {
				 continue;
			 }
			 pi = new PassbyInfo();
			 pi.m_id = pass_cursor.getInt(pass_cursor.getColumnIndex(ID));
		     geo = pass_cursor.getString(pass_cursor.getColumnIndex(GEO));
		     // If the text has no ";" or does not parse, m_geo stays null.
		     pi.parseGeo(geo);
		     pi.m_name = pass_cursor.getString(pass_cursor.getColumnIndex(NAME));
		     pi.m_addr = pass_cursor.getString(pass_cursor.getColumnIndex(ADDR));
		     pi.m_rout_id = pass_cursor.getInt(pass_cursor.getColumnIndex(RID));
		     pass_infos.add(pi);
		     ++sum;
		     if (sum >= nums) {
		    	 break;
		     }
		}
		// The cursor passed in is closed here, so callers cannot read from it afterwards.
		if (pass_cursor != null) {
	    	pass_cursor.close();
	    }
    	return pass_infos.size();
    }
    
    /**
     * insert a Passby to DB.
     */
    public long insertPassby(PassbyInfo pass) {
        long result = -1;
        if(openDataBase()) {
            result = insertPassby(m_db, pass);
            closeDataBase();
        }
        
        return result;
    }
    private long insertPassby(SQLiteDatabase db, PassbyInfo pass) {
        long rst = -1;
        if(pass == null || db == null || !db.isOpen()) {
            return rst;
        }

        ContentValues values = new ContentValues();
        // The caller's id is written as the row id. insert returns the new row id, or -1 on
        // failure.
        values.put(ID, pass.m_id);
        // Longitude comes first, as in "116.39;39.9", which matches parseGeo reading the first
        // part as longitude.
        values.put(GEO, pass.getLong()+ PassbyInfo.DIVIDE + pass.getLat());
        values.put(NAME, pass.m_name);
        values.put(ADDR, pass.m_addr);
        values.put(RID, pass.m_rout_id);
        rst = db.insert(TABLE_NAME, null, values);

        return rst;
    }
    
    /**
     * Returns the number of rows deleted, or 0 for null input or a database that cannot be opened.
     */
    public int delPassby(PassbyInfo pi){
    	if (null == pi) {
    		return 0;
    	}
    	int ret = 0;
    	if (openDataBase()) {
    		ret = delPassby(m_db, pi);
    		closeDataBase();
    	}
    	return ret;
    }
    
    private int delPassby(SQLiteDatabase db, PassbyInfo pi){
    	int ret = 0;
    	// Only positive ids are matched; a PassbyInfo with id 0 deletes nothing.
    	if (pi.m_id > 0 && db != null && db.isOpen()) {
    		ret = db.delete(TABLE_NAME, ID + " = " + pi.m_id, null);
    	}
    	return ret;
    }

    /**
     * Returns -1 if the database cannot be opened, 0 if no flag selects a column, and otherwise
     * the number of rows updated.
     */
    public int updataPassby(PassbyInfo pi, int fileds){
    	int ret = -1;
    	if (openDataBase()) {
    		ret = updataPassby(m_db, pi, fileds);
    		closeDataBase();
    	}
    	return ret;
    }
    
    /**
     * Calls openDataBase and closeDataBase itself, so through the wrapper above the count rises
     * twice and falls twice. The rows are changed through db.
     */
    public int updataPassby(SQLiteDatabase db, PassbyInfo pi, int fileds){
    	int ret = -1;
    	if (pi != null && openDataBase()) {
    		ret = 0;
    		ContentValues cv = new ContentValues();
    		if ((fileds & FIELD_ID) != 0) {
    			cv.put(ID, pi.m_id);
    		}
    		if ((fileds & FIELD_GEO) != 0) {
    			cv.put(GEO, pi.getLong()+ PassbyInfo.DIVIDE + pi.getLat());
    		}
    		if ((fileds & FIELD_NAME) != 0) {
    			cv.put(NAME, pi.m_name);
    		}
    		if ((fileds & FIELD_ADDR) != 0) {
    			cv.put(ADDR, pi.m_addr);
    		}
    		if ((fileds & FIELD_RID) != 0) {
    			cv.put(RID, pi.m_rout_id);
    		}
    		// An empty set of values skips the update and returns 0.
    		if (cv.size() > 0) {
    			// Rows are matched by pi.m_id, so when FIELD_ID is set the id written equals the
    			// one matched.
    			ret = db.update(TABLE_NAME, cv, ID + " = " + pi.m_id, null);
    		}
    		
    		closeDataBase();
    	}
    	
    	return ret;
    }
    
    /**
     * where is an SQL selection whose ? take whereArgs; null counts every row. Returns 0 if the
     * database cannot be opened.
     */
    public int getCount(String where, String[] whereArgs) {
    	int ret = 0;
    	Cursor cursor = null;
    	if (openDataBase()) {
    		// Counts rows by running a full query and reading the cursor's count.
    		cursor = m_db.query(TABLE_NAME, LOAD_COLUMES, where, whereArgs, null, null, null);
    		if (cursor != null) {
    			ret = cursor.getCount();
    			cursor.close();
    		}
    		closeDataBase();
    	}
    	
    	return ret;
    }
    
    
}
