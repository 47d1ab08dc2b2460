/*
 * Reads and writes FriendInfo rows in the SQLite "friends" table, scoped to one owning user. Each
 * synchronized public operation calls openDataBase, which bumps a shared reference count in
 * ImHereDataBaseHelper, runs its query and then calls closeDataBase, which only decrements that
 * count. setOwner should run first: it builds the owner filter that most queries append and resets
 * self-exclusion. paserFriendBaseInfo maps cursor rows to FriendInfo objects whose sub-objects are
 * stored as text through their toString and parse methods. Partial updates select columns through
 * the FIELD_ bitmask.
 */
package com.lanravik.imhere.friends;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanravik.imhere.ImHereDataBaseHelper;
import com.lanravik.imhere.ImHereDefine;

import java.util.ArrayList;
import java.util.List;

public class FriendDBOper {
	public static final String TABLE_NAME="friends";
	
	/**
	 * 数据表中的字段定义
	 */
	public static final String ID="_id";
	/*User Id*/
	public static final String USER_ID="userId";
	public static final String NICK_NAME="nickName";
	/*最近一次联系的时间*/
	public static final String NEAREST_TIME="nearestTime";
	/*好友基本信息：年龄、性别、签名等*/
	public static final String BASE_INFO="baseInfo";
	/*携带GEO信息*/
	public static final String GEO_POINT="geoPoint";
	/*头像url*/
	public static final String HEAD_URI="faceUri";
	/*车辆信息*/
	public static final String CAR_INFO="carInfo";
	/*联系人状态*/
	public static final String STATE="state";
	/*最近一次同步的时间*/
	public static final String ASYNC_TIME="asyncTime";
	/*排序大关键字*/
	public static final String SORT_KEY="sortKey";
	/*所属好友，即联系人的主人（拥有该联系人的用户）*/
	public static final String OWNER="owner";
	
	/*更新时使用的字段掩码*/
	public static final int FIELD_ID=1;
	public static final int FIELD_NAME=1<<1;
	/**
	 * Value 3 has the same bits as FIELD_ID | FIELD_NAME. updataFriend has no separate test for
	 * it, so passing it writes USER_ID, NICK_NAME, BASE_INFO and SORT_KEY.
	 */
	public static final int FIELD_BASEINFO=1<<1 | 1<<0;
	public static final int FIELD_GEOPOINT=1<<6;
	public static final int FIELD_HEADURI=1<<7;
	public static final int FIELD_CARINFO=1<<8;
	public static final int FIELD_NEARESTTIME=1<<10;
	public static final int FIELD_STATE=1<<11;
	public static final int FIELD_SORTKEY=1<<12;
	public static final int FIELD_OWNER=1<<13;
	public static final int FIELD_AYSNCTIME=1<<14;
    /**
     * Bits 0 to 15, covering every mask above.
     */
    public static final int FIELD_ALL=0xFFFF;
    
	/**
	 * SORT_KEY and OWNER are not loaded; paserFriendBaseInfo looks up each column by name within
	 * this set.
	 */
	public static final String [] LOAD_COLUMES=new String[]
			{ID,USER_ID,NICK_NAME,NEAREST_TIME,BASE_INFO,GEO_POINT,HEAD_URI,CAR_INFO,STATE,ASYNC_TIME};
	
	ImHereDataBaseHelper m_dbHelper;
	SQLiteDatabase m_db;
	Context m_context;
	
	String m_ownerId;
	/**
	 * Stays empty until setOwner runs, and queries that use it are then not limited to one owner.
	 */
	String m_ownerWhereSelect="";
	boolean m_bIncludeSelf=false;
	/**
	 * When non-empty, removes the owner's own row from list queries.
	 */
	String m_includeSelfSelect="";
	/**
	 * A null id is ignored. Self-exclusion is reset to false here, so setIncludeSelf(true) must be
	 * called after setOwner.
	 */
	public void setOwner(String ownerId) {
		if (ownerId==null) return;
		this.m_ownerId=ownerId;
		this.m_ownerWhereSelect=" and owner = "+quote(this.m_ownerId);
		setIncludeSelf(false);
	}

	/**
	 * sqlEscapeString wraps the value in single quotes and doubles inner quotes, so "O'Neil"
	 * becomes 'O''Neil'. String.valueOf turns null into the text "null".
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	public void setIncludeSelf(boolean bInclude) {
		this.m_bIncludeSelf=bInclude;
		// An empty clause is used when including self or when no owner is set.
		if ((!m_bIncludeSelf) && (m_ownerId !=null) && (m_ownerId.length()>0))
			this.m_includeSelfSelect=" and userId !="+quote(m_ownerId);
		else this.m_includeSelfSelect="";
	}
	
	/**
	 * Reuses the open connection if there is one. The count is raised only when the database ends
	 * up open, so closeDataBase must be called only after this returned true.
	 */
	public synchronized boolean openDataBase() {
		// The empty block waits until any other thread holding the monitor of the ASYNC_TIME
		// string constant releases it.
		synchronized (FriendDBOper.ASYNC_TIME) {
		}
		if (!isOpen()) {
			m_db=m_dbHelper.getWritableDatabase();	
		}
		boolean res=isOpen();
		if (res) 
			ImHereDataBaseHelper.m_refNums++;
		return res;
	}
	
	/**
	 * Decrements the shared count but leaves the connection open; closeDataBaseForce closes it
	 * without touching the count.
	 */
	public void closeDataBase() {
		if (m_db !=null) {
			ImHereDataBaseHelper.m_refNums--;
		}
	}

	public void closeDataBaseForce() {
		if ((m_db !=null) && (m_db.isOpen())) {
			m_db.close();
		}
	}
	
	public FriendDBOper(Context g) {
		this.m_context=g;
		this.m_dbHelper=new ImHereDataBaseHelper(m_context, "ImHere.db", null);
	}
	
	public boolean isOpen() {		
		if ((m_dbHelper !=null) && (m_db !=null))
			return m_db.isOpen();
		else return false;
	}

	/**
	 * Filters by m_ownerId directly rather than by m_ownerWhereSelect, so it returns the owner's
	 * own row and rows in every state. Rows are sorted by sort key and appended to the list.
	 */
	public synchronized void loadAllFriend(List<FriendInfo> list) {
		if ((list == null) || (!openDataBase()))
			return;
		Cursor cursor=m_db.query(TABLE_NAME, FriendDBOper.LOAD_COLUMES, 
				OWNER+" = "+quote(this.m_ownerId), null, null, null, SORT_KEY+ " ASC");
		paserFriendBaseInfo(cursor, list);
		if (cursor !=null) cursor.close();

		closeDataBase();
	}
	
	public synchronized void loadNearestFriend(List<FriendInfo> list) {
		if ((list == null) || (!openDataBase()))
			return;
		// Keeps contacts with a recorded contact time whose state is neither 1 nor 2.
		String equals=NEAREST_TIME+" != 0 and "+STATE+" != 1 and "+STATE+" != 2"+
				m_ownerWhereSelect+m_includeSelfSelect;
		// Returns distinct rows, newest contact first, capped at 40 rows.
		Cursor cursor=m_db.queryWithFactory(null, true, 
					TABLE_NAME, FriendDBOper.LOAD_COLUMES, equals, null, null, null, NEAREST_TIME+" DESC", "40");
		paserFriendBaseInfo(cursor, list);
		if (cursor !=null) cursor.close();

		closeDataBase();
	}	
	
	public synchronized void loadDirtyFriend(List<FriendInfo> list) {
		if ((list == null) || (!openDataBase()))
			return;
		// State 1 rows, newest contact first.
		Cursor cursor=m_db.query(TABLE_NAME, FriendDBOper.LOAD_COLUMES, 
				STATE+" = 1"+m_ownerWhereSelect+m_includeSelfSelect, 
				null, null, null, NEAREST_TIME+" DESC");
		paserFriendBaseInfo(cursor, list);
		if (cursor !=null) cursor.close();

		closeDataBase();
	}	
	
	public synchronized void loadAllFriends(List<FriendInfo> list,String condition,String orderBy) {

		if (!openDataBase()) return;
		// State 2 is what removeUnAysncFriend sets, so those rows are hidden.
		String externWhere=STATE+" != 2";
		loadFriends(m_db,list,externWhere,condition,orderBy);

		closeDataBase();
	}
	
	public synchronized void loadNormalFriends(List<FriendInfo> list,String condition,String orderBy) {
		if (!openDataBase()) return;

		String externWhere=STATE+" == 0";
		loadFriends(m_db,list,externWhere,condition,orderBy);

		closeDataBase();
	}

	/**
	 * Prefix match on the sort key: condition "zh" gives sortKey like 'zh%'. A null condition
	 * becomes "null%". A null orderBy leaves the row order to SQLite. Rows are appended to the
	 * list.
	 */
	public void loadFriends(SQLiteDatabase db, List<FriendInfo> list,String externWhere,String condition,String orderBy) {
		if ((db == null) || (list==null)) return;
		if (TextUtils.isEmpty(externWhere))
			externWhere="";
		else externWhere = " and "+externWhere;
		
		Cursor cursor=db.query(TABLE_NAME, FriendDBOper.LOAD_COLUMES, 
				SORT_KEY+" like "+quote(condition+"%")+externWhere+m_ownerWhereSelect+m_includeSelfSelect, 
				null, null, null, orderBy);
		paserFriendBaseInfo(cursor, list);
		if (cursor !=null) cursor.close();
	}

	public synchronized FriendInfo loadFriend(String userId) { 
		FriendInfo res=null;
		// Returns null for a null or empty id, when the database cannot be opened, or when no row
		// matches. Only the first row is used, and the owner's own row is not excluded.
		if ((userId != null) && (userId.length()>0) && (openDataBase())) {
			Cursor cursor=m_db.query(TABLE_NAME, FriendDBOper.LOAD_COLUMES, USER_ID+" = "+quote(userId)+m_ownerWhereSelect,
					null, null, null, null);
			ArrayList<FriendInfo> list=new ArrayList<FriendInfo>();
			paserFriendBaseInfo(cursor, list);
			if (cursor !=null) cursor.close();

			closeDataBase();
			if (list.size()>=1) {
				res=list.get(0);
				list.clear();
			}
		}
		return res;
	}

	/**
	 * Appends to the list and returns the list's total size, not the number of rows added by this
	 * call.
	 */
	public int paserFriendBaseInfo(Cursor cursor, List<FriendInfo> list) { 
		if ((cursor==null) || (list==null)) return 0;
		FriendInfo info;
		while (cursor.moveToNext()) {
			info=new FriendInfo();

			info.m_id=cursor.getString(cursor.getColumnIndex(USER_ID));
			info.m_nickName=cursor.getString(cursor.getColumnIndex(NICK_NAME));
			// The nickname is also restored inside the base-info record from its own text.
			info.getBaseInfo().parse(cursor.getString(cursor.getColumnIndex(BASE_INFO)));
			info.m_head.parse(cursor.getString(cursor.getColumnIndex(HEAD_URI)));
			info.m_state=cursor.getInt(cursor.getColumnIndex(STATE));
			info.m_nearestTime=cursor.getLong(cursor.getColumnIndex(NEAREST_TIME));
			info.m_aysncTime=cursor.getLong(cursor.getColumnIndex(ASYNC_TIME));
			info.m_position.parse(cursor.getString(cursor.getColumnIndex(GEO_POINT)));
			info.m_carInfo.parse(cursor.getString(cursor.getColumnIndex(CAR_INFO)));
			list.add(info);
		}
		return  list.size();
	}

	/**
	 * SQLiteDatabase.insert returns the new row id or -1 on error; the id is cast to int here.
	 * GEO_POINT is not written on insert, and OWNER comes from the current owner id.
	 */
	public int insertFriend(SQLiteDatabase db,FriendInfo friendBaseInfo) {
		if ((db == null) || (friendBaseInfo == null)) return -1;
		ContentValues cv=new ContentValues();
		cv.put(USER_ID, friendBaseInfo.m_id);
		cv.put(NICK_NAME, friendBaseInfo.m_nickName);
		cv.put(BASE_INFO, friendBaseInfo.getBaseInfo().toString());
		cv.put(HEAD_URI, friendBaseInfo.m_head.toString());
		cv.put(CAR_INFO, friendBaseInfo.m_carInfo.toString());
		cv.put(NEAREST_TIME, friendBaseInfo.m_nearestTime);
		cv.put(ASYNC_TIME, friendBaseInfo.m_aysncTime);
		cv.put(STATE, friendBaseInfo.m_state);
		cv.put(SORT_KEY, friendBaseInfo.createSortKey());
		cv.put(OWNER, this.m_ownerId);
		int res=(int) db.insert(TABLE_NAME, null, cv);
		
		return res;
	}
	
	public synchronized int insertFriend(FriendInfo info) {
		int res=-1;
		if ((info == null) || (!openDataBase()))
			return res;
		res=insertFriend(m_db,info);
		closeDataBase();
		
		return res;
	}

	/**
	 * Counts only the inserts that did not return -1; a failed insert does not stop the loop.
	 */
	public synchronized int insertFriends(List<FriendInfo> list) {
		if (list == null)
			return 0;
		int res=0;
		if (!openDataBase()) return res;
		
		FriendInfo friendBaseInfo;
		for(int i=0;i<list.size();i++) {
			friendBaseInfo=list.get(i);
			int index=insertFriend(m_db, friendBaseInfo);
			if (index !=-1)
				res++;
		}
		closeDataBase();
		return res;
	}
	
	/**
	 * Spaces in the key become % wildcards, so "li na" matches 'li%na', and quotes are doubled.
	 * ext is appended as is and must start with its own " and ". The owner's row is always
	 * excluded, and the method returns 0 on every path. A null key throws at trim.
	 */
	public synchronized int findLocalFriends(List<FriendInfo> out, String key,String ext) { // 在本地通讯录中查找这个字符串，建立相关的信息集
		if (out == null) return 0;
		if (ext==null)
			ext="";
		if (!openDataBase()) return 0;
		key=key.trim();
		key=key.replace(' ', '%');
		key=key.replace("'", "''");
		String slectionString =
			"("+FriendDBOper.USER_ID + " like '%"+key+"%'" +
			" or " + FriendDBOper.SORT_KEY + " like '%"+key+"%'" +
			" or " + FriendDBOper.NICK_NAME + " like '%"+key+"%'" + 
			" or " + FriendDBOper.USER_ID + " = '"+key+"'" +
			" or " + FriendDBOper.SORT_KEY + " = '"+key+"'" +
			" or " + FriendDBOper.NICK_NAME + " = '"+key+"')"+ext+m_ownerWhereSelect+ " and "+FriendDBOper.USER_ID+" != "+quote(this.m_ownerId);
					
		Cursor cursor=	m_db.query(TABLE_NAME, FriendDBOper.LOAD_COLUMES, 
			   		slectionString, null, null, null, SORT_KEY+" ASC");
		ImHereDefine.LOGD(this, slectionString+"***"+cursor.getCount());
		paserFriendBaseInfo(cursor, out);
		if (cursor !=null) cursor.close();

		closeDataBase();
		return 0;

	}

	public synchronized int delFriend(FriendInfo info) {
		int res=-1;
		if ((info == null) || (!openDataBase()))
			return res;
		// Returns the number of rows deleted in the owner's scope.
		res=m_db.delete(TABLE_NAME, USER_ID+" = "+quote(info.m_id)+m_ownerWhereSelect, null);
		closeDataBase();
		return res;
	}

	/**
	 * Builds only the columns whose bits are set in field. Returns the number of rows updated, or
	 * -1 when input is null, the database is closed or no column was selected.
	 */
	public int updataFriend(SQLiteDatabase db, FriendInfo info,int field) {
		if ((info == null) || (db==null) || (!db.isOpen()))
			return -1;
		int res=-1;
		ContentValues cv=new ContentValues();
		
		if ((field & FriendDBOper.FIELD_ID) != 0)
			cv.put(USER_ID, info.m_id);
		
		if ((field & FriendDBOper.FIELD_NAME) != 0) {
			cv.put(NICK_NAME, info.m_nickName);
			// The sort key is derived from the name, so a name change also refreshes SORT_KEY.
			field |= FIELD_SORTKEY;
		}
		// BASE_INFO is written under the FIELD_NAME bit, which FIELD_BASEINFO also contains.
		if ((field & FriendDBOper.FIELD_NAME) != 0) {
			cv.put(BASE_INFO, info.getBaseInfo().toString());			
		}		
		if ((field & FriendDBOper.FIELD_GEOPOINT) != 0) {
			cv.put(GEO_POINT, info.m_position.toString());
		}		
		if ((field & FriendDBOper.FIELD_HEADURI) != 0) {
			cv.put(HEAD_URI, info.m_head.toString());
		}				
		if ((field & FriendDBOper.FIELD_CARINFO) != 0) {
			cv.put(CAR_INFO, info.m_carInfo.toString());
		}					
		if ((field & FriendDBOper.FIELD_NEARESTTIME) != 0) {
			cv.put(NEAREST_TIME, info.m_nearestTime);
		}			
		if ((field & FriendDBOper.FIELD_AYSNCTIME) != 0) {
			cv.put(ASYNC_TIME, info.m_aysncTime);
		}			
		if ((field & FriendDBOper.FIELD_STATE) != 0) {
			cv.put(STATE, info.m_state);
		}	
		if ((field & FriendDBOper.FIELD_SORTKEY) != 0)
			cv.put(SORT_KEY, info.createSortKey());
		if ((cv.size()>0) && (db!=null) && (info !=null)) {
			res=db.update(TABLE_NAME, cv, USER_ID+" = "+quote(info.m_id)+m_ownerWhereSelect, null);
		}
		return res;
	}	
	
	public synchronized int updataFriend(FriendInfo info,int field) {
		int res=-1;
		if (!openDataBase()) return res;
		res=updataFriend(m_db,info,field);
		closeDataBase();
		return res;
	}

	/**
	 * Returns the list size whatever each update returned.
	 */
	public synchronized int updataFriends(ArrayList<FriendInfo> list,int field) {
		if ((list == null) || (!openDataBase()))
			return 0;
		int res=0;		
		for(res=0;res<list.size();res++) {
			updataFriend(m_db,list.get(res),field);
		}
		closeDataBase();
		return res;
	}
	
	/**
	 * 更新好友，如果好友不存在，则插入好友
	 */
	public synchronized int updataOrInsertFriends(FriendInfo info,int field) {
		// Returns 1 after an update, 2 after an insert, and 0 for null input or when the database
		// cannot be opened. The update and insert results themselves are not checked.
		if ((info == null) || (!openDataBase()))
			return 0;
		int ret=0;
		if (friendIsExist(m_db,info.getId())) {
			this.updataFriend(m_db,info,field);
			ret=1;
		} else {
			this.insertFriend(m_db,info);
			ret=2;
		}
		closeDataBase();
		return ret;
	}

	/**
	 * 批量更新入库，如果好友信息不存在，则加入新的好友
	 */
	public synchronized int updataOrInsertFriends(ArrayList<FriendInfo> list,int field) {
		// Returns the list size; each item is updated if its id exists in the owner's scope and
		// inserted otherwise.
		if ((list == null) || (!openDataBase()))
			return 0;
		int res=0;		
		FriendInfo friendInfo;
		for(res=0;res<list.size();res++) {
			friendInfo=list.get(res);
			if (friendIsExist(m_db,friendInfo.getId())) {
				updataFriend(m_db,friendInfo,field);
			} else insertFriend(m_db,friendInfo);
		}
		closeDataBase();
		return res;
	}
	
	/**
	 * 查询对应的好友信息是否存在表中
	 */
	public boolean friendIsExist(SQLiteDatabase db,String userId) {
		// Looks up the user id in the owner's scope and returns false if the database is closed.
		if (db.isOpen()) {
			Cursor cursor=db.query(TABLE_NAME, FriendDBOper.LOAD_COLUMES, 
					USER_ID+" = "+quote(userId)+m_ownerWhereSelect, null, null, null, null);
			if (cursor.getCount()>0) {
				if (cursor !=null) cursor.close();
				return true;
			} else {
				if (cursor !=null) cursor.close();
				return false;
			}
		} else return false;
	}
	
	/**
	 * Marks as state 2 every row last synced before mLastLogin. With mLastLogin 1000, a row with
	 * asyncTime 900 is marked and one with 1000 is not. loadAllFriends, loadNearestFriend and
	 * loadNormalFriends then skip these rows.
	 */
	public synchronized void removeUnAysncFriend(long mLastLogin) {
		if (!openDataBase()) return;
		ContentValues cv=new ContentValues();
		cv.put(FriendDBOper.STATE, 2);
		m_db.update(FriendDBOper.TABLE_NAME, cv, 
				   ASYNC_TIME+" < "+mLastLogin+m_ownerWhereSelect, null);		
		closeDataBase();
	}
}
