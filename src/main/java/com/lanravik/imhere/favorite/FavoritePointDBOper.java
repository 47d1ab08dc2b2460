/*
 * Reads and writes rows of the favorite_point table through a shared database helper. Each public
 * operation opens the database, which increments a reference count kept in ImHereDataBaseHelper,
 * then does its work and calls closeDataBase. closeDataBase only decrements that count; the
 * connection itself stays open until closeDataBaseForce. Paged reads fetch the whole table and
 * skip rows in memory. The geopoint column stores the coordinates as one "longitude;latitude"
 * string.
 */
package com.lanravik.imhere.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanravik.imhere.ImHereDataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoritePointDBOper {

	public static final String TABLE_NAME = "favorite_point";
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String ADDR = "address";
	public static final String GEO = "geopoint";

	/**
	 * Bit flags for updataFavoritePoint, combined with OR. For example, FIELD_NAME | FIELD_GEO = 6
	 * writes the name and geopoint columns.
	 */
	public static final int FIELD_ID = 1;
	public static final int FIELD_NAME = 2;
	public static final int FIELD_ADDR = 8;
	public static final int FIELD_GEO = 4;

	public static final String[] LOAD_COLUMES = new String[] { ID, NAME, ADDR,	GEO };

	Context m_context = null;
	ImHereDataBaseHelper m_dbHelper = null;
	SQLiteDatabase m_db = null;

	public FavoritePointDBOper(Context context) {
		m_context = context;
		m_dbHelper = new ImHereDataBaseHelper(m_context, "ImHere.db", null);
	}

	/**
	 * Reuses a connection that is already open. The count grows only when the database really is
	 * open, so callers call closeDataBase only after a true return.
	 */
	public synchronized boolean openDataBase() {
		if (this.isOpen() == false) {
			m_db = m_dbHelper.getWritableDatabase();
		}

		boolean bIsOpen = this.isOpen();
		if (bIsOpen) {
			ImHereDataBaseHelper.m_refNums += 1;
		}

		return bIsOpen;
	}

	public void closeDataBase() {
		if (m_db != null) {
			ImHereDataBaseHelper.m_refNums--;
		}
	}

	public void closeDataBaseForce() {
		if (m_db != null) {
			if (m_db.isOpen()) {
				m_db.close();
			}
		}
	}

	public boolean isOpen() {
		if (m_dbHelper == null || m_db == null) {
			return false;
		}

		return m_db.isOpen();
	}

	/**
	 * Appends to fptLoad the rows in query order (no ORDER BY), starting at position beggin and
	 * taking at most count of them.
	 */
	public synchronized void loadFavoritePoint(
			ArrayList<FavoritePointInfo> fptLoad, int beggin, int count) {
		if (fptLoad != null) {
			if (openDataBase()) {
				Cursor cursor = m_db.query(TABLE_NAME, LOAD_COLUMES, null, null, null, null, null);
				this.parseFavoritePointInfo(cursor, fptLoad, beggin, count);
				if (cursor != null) {
					cursor.close();
				}
				closeDataBase();
			}
		}
	}

	public synchronized void loadFavoritePoint(
			ArrayList<FavoritePointInfo> fptLoad) {
		if (fptLoad != null) {
			if (openDataBase()) {
				Cursor cursor = m_db.query(TABLE_NAME, LOAD_COLUMES, null, null, null, null, null);
				this.parseFavoritePointInfo(cursor, fptLoad);
				if (cursor != null) {
					cursor.close();
				}
				closeDataBase();
			}
		}
	}

	public int parseFavoritePointInfo(Cursor cursor,
			List<FavoritePointInfo> data) {
		return parseFavoritePointInfo(cursor, data, 0, Integer.MAX_VALUE);
	}

	private int parseFavoritePointInfo(Cursor cursor,
			List<FavoritePointInfo> data, int beggin, int count) {

		// A negative start or a non-positive count adds nothing and returns 0.
		if (cursor == null || data == null || beggin < 0 || count <= 0) {
			return 0;
		}

		// iPos counts cursor rows from 0. With beggin 6 and count 6, the rows at positions 6
		// through 11 are added, and the loop stops after the sixth one.
		int iPos = -1;
		int iRet = 0;

		while (cursor.moveToNext()) {
			if (++iPos < beggin) {
				continue;
			}
			FavoritePointInfo favoritePointInfo = new FavoritePointInfo();
			favoritePointInfo.m_id = cursor.getInt(cursor.getColumnIndex(ID));
			favoritePointInfo.m_name = cursor.getString(cursor.getColumnIndex(NAME));
			favoritePointInfo.m_addr = cursor.getString(cursor.getColumnIndex(ADDR));
			String szGeo = cursor.getString(cursor.getColumnIndex(GEO));
			favoritePointInfo.parseGeo(szGeo);
			data.add(favoritePointInfo);
			iRet = iRet + 1;
			if (iRet >= count) {
				break;
			}
		}
		cursor.close();

		// Returns the list's total size, which includes any entries it held before this call.
		return data.size();
	}

	public synchronized long insertFavoritePoint(FavoritePointInfo info) {
		long lRet = -1;
		if (openDataBase()) {
			lRet = insertFavoritePoint(m_db, info);
			closeDataBase();
		}
		return lRet;
	}

	private long insertFavoritePoint(SQLiteDatabase db, FavoritePointInfo info) {
		if (info == null) {
			return -1;
		}

		if (db == null || db.isOpen() == false) {
			return -1;
		}

		ContentValues values = new ContentValues();
		values.put(NAME, info.m_name);
		values.put(ADDR, info.m_addr);
		// Longitude comes first and latitude second, the order parseGeo expects when reading the
		// value back.
		String szGeo = new StringBuilder().append(info.getLong()).append(";").append(info.getLat()).toString();
		values.put(GEO, szGeo);

		return db.insert(TABLE_NAME, null, values);
	}

	/**
	 * 删除条目
	 * 
	 * @param info
	 * @return 删除的条数
	 */
	public synchronized int delFavoritePoint(FavoritePointInfo info) {
		int iRet = 0;
		if (info == null) {
			return 0;
		}
		
		if(openDataBase()){
			iRet = delFavoritePoint(m_db,info);
			closeDataBase();
		}
		
		return iRet;
	}

	/**
	 * Only positive ids are deleted, so an info that was never stored (id 0) removes nothing.
	 */
	private int delFavoritePoint(SQLiteDatabase db, FavoritePointInfo info) {
		if (info.m_id > 0 && db != null && db.isOpen()) {
			return db.delete(TABLE_NAME, ID + " = " + info.m_id, null);
		}
		return 0;
	}

	public synchronized int updataFavoritePoint(FavoritePointInfo info,
			int field) {
		int iRet = -1;
		if (openDataBase()) {
			iRet = this.updataFavoritePoint(m_db, info, field);
			closeDataBase();
		}
		return iRet;
	}

	public int updataFavoritePoint(SQLiteDatabase db, FavoritePointInfo info,
			int field) {
		// Opens the database a second time. The closeDataBase at the end balances this extra open,
		// so the count returns to where the public overload left it.
		if (info == null || openDataBase() == false) {
			return -1;
		}

		int iRet = 0;

		ContentValues values = new ContentValues();

		if ((field & FIELD_ID) != 0) {
			values.put(ID, info.m_id);
		}
		if ((field & FIELD_NAME) != 0) {
			values.put(NAME, info.m_name);
		}
		if ((field & FIELD_ADDR) != 0) {
			values.put(ADDR, info.m_addr);
		}
		if ((field & FIELD_GEO) != 0) {
			String szGeo = new StringBuilder().append(info.getLong()).append(";").append(info.getLat()).toString();
			values.put(GEO, szGeo);
		}

		// A mask that selects no known flag leaves values empty, and the method returns 0 without
		// touching the table.
		if (values.size() > 0) {
			iRet = db.update(TABLE_NAME, values, ID + " = " + info.m_id, null);
		}

		closeDataBase();

		return iRet;
	}

	/**
	 * where is a raw selection with no arguments. The count comes from fetching the matching rows
	 * and reading the cursor's size.
	 */
	public synchronized int getCount(String where) {
		int iRet = 0;
		if (openDataBase()) {
			Cursor cursor = m_db.query(TABLE_NAME, LOAD_COLUMES, where, null, null, null, null);
			if (cursor != null) {
				iRet = cursor.getCount();
				cursor.close();
				cursor = null;
			}
			closeDataBase();
		}
		return iRet;
	}

}
