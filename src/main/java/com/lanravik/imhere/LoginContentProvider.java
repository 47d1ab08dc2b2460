/*
 * Exposes the LoginInfo table of ImHere.db to other components through the ContentProvider
 * interface. Every operation ignores the Uri and works on that one table, reaching the database
 * through ImHereDataBaseHelper. The methods are synchronized, so calls on this provider instance
 * run one at a time.
 */
package com.lanravik.imhere;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class LoginContentProvider extends ContentProvider {

	public static final String USER_ID = "userId";
	public static final String ID = "_id";
	public static final String TABLE_NAME = "LoginInfo";
	public static final String PASSWORD = "password";
	public static final String ISLOGIN = "islogin";
	public static final String TYPE = "type";
	
	ImHereDataBaseHelper m_dbHelper;
	
	@Override
	public boolean onCreate() {
		m_dbHelper = new ImHereDataBaseHelper(getContext(),"ImHere.db", null);
		return true;
	}

	@Override
	public String getType(Uri uri) {
		
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = m_dbHelper.getWritableDatabase();
		// _id is passed as the null-column hack, so empty values still insert a row with _id NULL.
		// The new row id is discarded and null is returned.
		db.insert(TABLE_NAME, ID, values);
		return null;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = m_dbHelper.getWritableDatabase();
		// Returns the number of rows removed; a null selection deletes every row.
		int i = db.delete(TABLE_NAME, selection, selectionArgs);
		if(i==0){
			i = 0;
		}
		return i;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = m_dbHelper.getWritableDatabase();
		// No grouping or having clause is used; the selection and sort order pass straight to
		// SQLite.
		return db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = m_dbHelper.getWritableDatabase();
		int id = db.update(TABLE_NAME, values, selection, selectionArgs);
		if(id==0){
			id = 0;
		}
		return id;
	}

}
