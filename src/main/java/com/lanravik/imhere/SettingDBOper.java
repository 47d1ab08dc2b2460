/*
 * Reads and writes the saved-login rows of table SetInfo in ImHere.db through an
 * ImHereDataBaseHelper. Each data method opens the database with openDataBase, which raises the
 * shared static count ImHereDataBaseHelper.m_refNums. Once that open has succeeded, the method
 * always calls closeDataBase, which lowers the count but leaves the connection open; only
 * closeDataBaseForce closes it. The two flags are stored as 1/0. The map and message settings are
 * stored as their toString text and read back with paserSettingInfo.
 */
package com.lanravik.imhere;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Table SetInfo: the saved logins and their settings, one row per user id.
 */
public class SettingDBOper {
	public static final String TABLE_NAME = "SetInfo";

	public static final String USER_ID = "userId";
	public static final String PASSWORD = "password";
	public static final String AUTO_LOGIN = "autoLogin";
	public static final String REMEMBER = "remember";
	public static final String LAST_LOGIN = "lastLogin";
	public static final String MAP_SETTING = "mapSetting";
	public static final String MSG_SETTING = "msgSetting";

	/* 更新时使用的字段掩码 */
	public static final int FIELD_PWD = 1 << 1;
	public static final int FIELD_AUTOLOGIN = 1 << 2;
	public static final int FIELD_REMEMBER = 1 << 3;
	public static final int FIELD_MAPSETTING = 1 << 4;
	public static final int FIELD_MSGSETTING = 1 << 7;
	public static final int FIELD_LASTLOGIN = 1 << 9;

	/**
	 * loadLoginInfos reads the cursor by index 0 to 6, so this order has to match those reads.
	 */
	public static final String[] LOAD_COLUMES = new String[] { USER_ID,
			PASSWORD, AUTO_LOGIN, REMEMBER, LAST_LOGIN, MAP_SETTING, MSG_SETTING };

	ImHereDataBaseHelper m_dbHelper;
	SQLiteDatabase m_db;
	Context m_context;

	public SettingDBOper(Context g) {
		this.m_context = g;
		this.m_dbHelper = new ImHereDataBaseHelper(m_context, "ImHere.db", null);
	}

	/**
	 * Reuses an open connection. The count rises on every true return, so each true return needs
	 * exactly one closeDataBase.
	 */
	public synchronized boolean openDataBase() {
		if (!isOpen()) {
			m_db = m_dbHelper.getWritableDatabase();
		}
		boolean res = isOpen();
		if (res)
			ImHereDataBaseHelper.m_refNums++;
		return res;
	}

	/**
	 * Lowers the shared count only; m_db stays open for the next openDataBase.
	 */
	public void closeDataBase() {
		if (m_db != null) {
			ImHereDataBaseHelper.m_refNums--;
		}
	}

	/**
	 * After this, isOpen is false and the next openDataBase gets a new writable database.
	 */
	public void closeDataBaseForce() {
		if ((m_db != null) && (m_db.isOpen())) {
			m_db.close();
		}
	}

	public boolean isOpen() {
		if ((m_dbHelper != null) && (m_db != null))
			return m_db.isOpen();
		else
			return false;
	}

	/**
	 * Replaces the list's content with every saved login, the last one logged in first.
	 */
	public synchronized void loadLoginInfos(ArrayList<SettingInfo> list) {
		if ((list == null) || (!openDataBase()))
			return;
		// The list is cleared only after the open succeeds, so on failure the caller's list keeps
		// its old content.
		list.clear();
		Cursor cursor = m_db.query(TABLE_NAME, LOAD_COLUMES, null, null, null,
				null, LAST_LOGIN + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				SettingInfo info = new SettingInfo();
				info.m_id = cursor.getString(0);
				info.m_pwd = cursor.getString(1);
				// Any nonzero stored value reads as true.
				info.m_bAutoLogin = cursor.getInt(2) != 0;
				info.m_bRememberPwd = cursor.getInt(3) != 0;
				info.m_lastLogin = cursor.getLong(4);
				info.m_mapSetting.paserSettingInfo(cursor.getString(5));
				info.m_msgSetting.paserSettingInfo(cursor.getString(6));
				list.add(info);
			}
			cursor.close();
		}
		closeDataBase();
	}

	public synchronized long insertSettingInfo(SettingInfo info) {
		long res = -1;
		if ((info == null) || (!openDataBase()))
			return res;
		ContentValues cv = new ContentValues();
		cv.put(USER_ID, info.m_id);
		cv.put(PASSWORD, info.m_pwd);
		cv.put(AUTO_LOGIN, info.m_bAutoLogin ? 1 : 0);
		cv.put(REMEMBER, info.m_bRememberPwd ? 1 : 0);
		cv.put(LAST_LOGIN, info.m_lastLogin);
		cv.put(MAP_SETTING, info.m_mapSetting.toString());
		cv.put(MSG_SETTING, info.m_msgSetting.toString());
		// Returns the new row id, or -1 when the insert fails.
		res = m_db.insert(TABLE_NAME, null, cv);
		closeDataBase();
		return res;
	}

	/**
	 * Writes the parts that field names (FIELD_* bits) to the row of info.m_id; returns the number
	 * of rows changed, or -1.
	 */
	public synchronized int updataSettingInfo(SettingInfo info, int field) {
		int res = -1;
		if ((info == null) || (info.m_id == null) || (!openDataBase()))
			return res;
		ContentValues cv = new ContentValues();
		// For example, field = FIELD_PWD | FIELD_LASTLOGIN = 2 | 512 = 514 writes only the
		// password and lastLogin.
		if ((field & FIELD_PWD) != 0)
			cv.put(PASSWORD, info.m_pwd);
		if ((field & FIELD_AUTOLOGIN) != 0)
			cv.put(AUTO_LOGIN, info.m_bAutoLogin ? 1 : 0);
		if ((field & FIELD_REMEMBER) != 0)
			cv.put(REMEMBER, info.m_bRememberPwd ? 1 : 0);
		if ((field & FIELD_MAPSETTING) != 0)
			cv.put(MAP_SETTING, info.m_mapSetting.toString());
		if ((field & FIELD_MSGSETTING) != 0)
			cv.put(MSG_SETTING, info.m_msgSetting.toString());
		if ((field & FIELD_LASTLOGIN) != 0)
			cv.put(LAST_LOGIN, info.m_lastLogin);
		// When no known bit is set, nothing is written and -1 comes back; closeDataBase still runs
		// to balance the open.
		if (cv.size() > 0) {
			// Returns 0 when no row has this user id.
			res = m_db.update(TABLE_NAME, cv, USER_ID + " = ?",
					new String[] { info.m_id });
		}
		closeDataBase();
		return res;
	}
}
