/*
 * Stores one user's chat messages in an SQLite table named from the user id and answers the chat
 * screens' read, insert, update and delete calls on it. createUserMsgDataTable must run first,
 * because it sets the static USER_MSG_TABLE_NAME that every query uses and that all instances
 * share. The public synchronized methods bracket their work with openDataBase and closeDataBase,
 * which keep the shared ImHereDataBaseHelper.m_refNums counter in step while the handle stays
 * open. Query results are turned into MsgBaseInfo objects by the private cursor parsers, which
 * decode the content column according to the stored content-type code.
 */
package com.lanravik.imhere.msgs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanravik.imhere.ImHereDataBaseHelper;

import java.util.List;

public class MsgsDBOper {
	
	
	/**
	 * Empty until createUserMsgDataTable sets it to "imhere_user_" plus the user id; being static,
	 * the last call wins for every instance.
	 */
	public static String USER_MSG_TABLE_NAME = "";
	
	/**
	 * 表字段名
	 */
	public static final String ID ="_id";
	public static final String SRC = "src";
	public static final String SENDER = "sender";
	public static final String RECVERS = "recvers";
	public static final String MESSAGE_CONTENT = "content";
	public static final String READ_TIME = "read_time";
	public static final String TYPE = "type";
	public static final String MSG_SERIAL_NUM = "msg_serial_num";
	public static final String TIME = "time";
	public static final String RECV_TIME="recv_time";
	public static final String MESSAGE_CONTENT_TYPE = "message_content_type";
	public static final String READ_STATE = "read_state";
	public static final String CHAT_ID = "chat_id";
	public static final String SEND_TIME_FROME_SENDER = "send_time_from_sender";
	
	
	/**
	 * Leaves out SRC, so messages loaded through this projection never carry m_srcerId even though
	 * insertMsg writes it.
	 */
	public static final String[] LOAD_COLUMES = new String[] { ID,SENDER,RECVERS,MESSAGE_CONTENT,TYPE,TIME,SEND_TIME_FROME_SENDER,READ_TIME,MSG_SERIAL_NUM,
																CHAT_ID,MESSAGE_CONTENT_TYPE,READ_STATE};
	public static final String[] LOAD_COLUMES_MSG_SERIAL_NUM = new String[] { MSG_SERIAL_NUM};
	public static final String[] LOAD_COLUMES_READ_STATE = new String[] { READ_STATE};
	
	private static final String tag = "MsgsDBOper";
	/**
	 * Only handed to the helper; no other method reads it.
	 */
	Context m_context;
	ImHereDataBaseHelper m_dbHelper;
	
	/**
	 * Stays null until createUserMsgDataTable or openDataBase fetches a writable handle, and the
	 * same handle is reused afterwards.
	 */
	SQLiteDatabase m_db;
    
    public MsgsDBOper(Context context)
    {
    	m_context = context;   
    	// Building the helper opens nothing; the file is first touched when a writable database is
    	// requested.
    	m_dbHelper = new ImHereDataBaseHelper(m_context, "ImHere.db", null);
    }
    
   /**
    * 根据用户id创建对应的用户消息数据表
	* @param userId
	* @throws Exception
	* @return void 
    */
    public synchronized void createUserMsgDataTable(String userId)throws Exception
    {
    	// A null or empty id would give a table name with no user part, so it is rejected with the
    	// reason attached as the cause.
    	if(userId == null || "".equals(userId))
    	{
    		Exception e = new Exception("MsgsDBOper use database create fail.");
        	Throwable t = new Throwable("user id is null");
        	e.initCause(t);
    		throw e;
    	}
    	
    	USER_MSG_TABLE_NAME = "";
    	USER_MSG_TABLE_NAME = "imhere_user_"+userId;
    	
    	if(m_dbHelper != null)
    	{
    		m_db = m_dbHelper.getWritableDatabase();
    		if(m_db != null)
    		{
    			// IF NOT EXISTS makes repeated calls for the same user harmless; READ_TIME is
    			// created but nothing shown writes or reads it.
    			m_db.execSQL("CREATE TABLE IF NOT EXISTS "+USER_MSG_TABLE_NAME+
    					" ("+
    					ID		+" INTEGER PRIMARY KEY,"+
    					SRC		+" TEXT,"+
    					SENDER	+" TEXT,"+
    					RECVERS	+" TEXT,"+
    					MESSAGE_CONTENT	+" TEXT,"+
    					READ_TIME	+" INTEGER,"+
    					TYPE	+" INTEGER,"+
    					MSG_SERIAL_NUM	+" INTEGER,"+
    					TIME	+" INTEGER,"+
    					SEND_TIME_FROME_SENDER	+" INTEGER,"+
    					MESSAGE_CONTENT_TYPE +" INTEGER,"+
    					READ_STATE 	+" INTEGER,"+
    					CHAT_ID	+" TEXT"+
						")");
    		}
    	}
    }
    
    
	/**
	 * 统计某个聊天的未读消息数
	 * @param chatId
	 */
	public synchronized int getUnreadNumber(String chatId)
	{
		// A null chat id or a database that cannot be opened both yield 0, not the -1 that
		// getAllUnreadNumber uses.
		int number = 0;
		if(chatId == null || !(openDataBase()))	
			return number;	
			
		// A READ_STATE of 1 is what counts as unread here, and only the row count is used.
		Cursor cursor = m_db.query(USER_MSG_TABLE_NAME, LOAD_COLUMES,CHAT_ID+" = ? AND "+READ_STATE+" = 1" , new String[]{String.valueOf(chatId)}, null,
				null, null);
		
		number = cursor.getCount(); 
		Log.i(tag, "getUnreadNumber number == "+number);
		
		if(cursor != null)
			cursor.close();
		closeDataBase();
	
		return number;
	}
	
    /**
     * 按id删除一条消息
	 * @param db
	 * @param id
	 * @return int 删除的行数
     */
	public int delMsg(SQLiteDatabase db, long id) {
		if (id > 0 && db != null && db.isOpen()){
			return db.delete(USER_MSG_TABLE_NAME, ID + " = " + id, null);
		}else
		return 0;
	}
	/**
	 * 加载消息记录
	 * 加载方式按照写入数据库从小id开始
	 * @param allMessageRecordList
	 */
	public synchronized void loadAllMessages(List<MsgBaseInfo> allMessageRecordList)
	{
		Log.i(tag, "loadAllMessages");
		// A null list or a failed open returns with the list unchanged.
		if(allMessageRecordList == null || !(openDataBase()))	
			return ;	
			
		// No ORDER BY is given, so rows come back in SQLite's scan order, which for this rowid
		// table is normally ascending _id.
		Cursor cursor = m_db.query(USER_MSG_TABLE_NAME, LOAD_COLUMES,
				null, null, null, null, null);
    
		parseMsgInfo(cursor,allMessageRecordList,0);
	
		if(cursor != null)
			cursor.close();
			
		closeDataBase();

		return ;
	}
	
	/**
	 * Appends one MsgBaseInfo per cursor row after skipping the first beggin rows, then closes the
	 * cursor and returns the list's total size, including any entries it held before.
	 */
	private int  parseMsgInfo(Cursor cursor,List<MsgBaseInfo> allMessageRecordList,int beggin)
	{	
		if(cursor == null || allMessageRecordList == null || beggin < 0)	
			return 0;	
		
		MsgBaseInfo msgInfo = null;
		int movePosition = -1;
		int contetnType = 0;
		while(cursor.moveToNext())
		{	
			movePosition++;
            if(movePosition < beggin) continue;
            msgInfo = new MsgBaseInfo();
           
            msgInfo.mId = cursor.getInt(cursor.getColumnIndex(ID));
            msgInfo.mSenderId = cursor.getString(cursor.getColumnIndex(SENDER));
            msgInfo.mRecversId = cursor.getString(cursor.getColumnIndex(RECVERS));
            String text = cursor.getString(cursor.getColumnIndex(MESSAGE_CONTENT));
            contetnType = cursor.getInt(cursor.getColumnIndex(MESSAGE_CONTENT_TYPE));
            // Only content-type codes 0, 2, 1 and 5 are decoded; any other code leaves mContent as
            // MsgBaseInfo builds it, including its type.
            if(contetnType == 0)//文本
            {
            	msgInfo.mContent.mType = contetnType;
            	msgInfo.mContent.mText = text;
            }else if(contetnType == 2)//录音
            {
            	msgInfo.mContent.mType = contetnType;
            	msgInfo.mContent.mRecordFile.parse(text);
            }else if(contetnType == 1)//图片
            {
            	msgInfo.mContent.mType = contetnType;
            	msgInfo.mContent.mPhotoFile.parse(text);
            }else if(contetnType == 5)//位置
            {
            	msgInfo.mContent.mType = contetnType;
            	msgInfo.mContent.mLocationInfo.parseLoactionInfoFromMsg(text);
            }
            msgInfo.mSendTimeFromSender = cursor.getLong(cursor.getColumnIndex(SEND_TIME_FROME_SENDER));
            msgInfo.mTime = cursor.getLong(cursor.getColumnIndex(TIME));
            msgInfo.mChatId = cursor.getString(cursor.getColumnIndex(CHAT_ID));
            msgInfo.mFromOrToType = cursor.getInt(cursor.getColumnIndex(TYPE));
            msgInfo.mReadState = cursor.getInt(cursor.getColumnIndex(READ_STATE));
            
            allMessageRecordList.add(msgInfo);    
		}
		cursor.close();
		return allMessageRecordList.size();
	}
	
	
    /**
     * 插入一条消息记录
     * @param db
     */
    public long insertMsg(SQLiteDatabase db, MsgBaseInfo msgInfo)
    {
    	long id = -1;
    	if(msgInfo == null || db == null || !db.isOpen())
    		return id;

    	Log.e("insertMsg",msgInfo.m_srcerId+":"+msgInfo.mSenderId+":"+msgInfo.mRecversId+":"+msgInfo.getContentText()+":"
    			            +msgInfo.getPhotoFile().toString()+":"+msgInfo.getRecordFile().toString()+":"+msgInfo.mTime+":"+msgInfo.mType+":"+
    			            msgInfo.mReadState+":"+msgInfo.mSenderId);
    	
    	
    	ContentValues cv = new ContentValues();
    	cv.put(SRC, msgInfo.m_srcerId);
    	cv.put(SENDER, msgInfo.mSenderId);
    	cv.put(RECVERS, msgInfo.mRecversId);  
    	cv.put(SEND_TIME_FROME_SENDER, msgInfo.mSendTimeFromSender);
    	// The content column is encoded per type with the matching parse method used when loading;
    	// any other type puts no content, so the column stays NULL.
    	if(msgInfo.mContent.mType == 0)
    		cv.put(MESSAGE_CONTENT, msgInfo.mContent.mText);
    	else if(msgInfo.mContent.mType == 2)
    		cv.put(MESSAGE_CONTENT, msgInfo.mContent.mRecordFile.getUriAndRecordTimeStr());
    	else if(msgInfo.mContent.mType == 1)
    		cv.put(MESSAGE_CONTENT, msgInfo.mContent.mPhotoFile.toString());
    	else if(msgInfo.mContent.mType == 5)
    		cv.put(MESSAGE_CONTENT, msgInfo.mContent.mLocationInfo.toLocationInfoString());
    	
    	cv.put(MSG_SERIAL_NUM, msgInfo.mMsgSerialNum);  	
    	
    	cv.put(TIME, msgInfo.mTime);  //the send or recver msg time 
    	cv.put(MESSAGE_CONTENT_TYPE, msgInfo.mContent.mType);

    	cv.put(TYPE, msgInfo.mFromOrToType);
    	cv.put(CHAT_ID, msgInfo.mChatId);
    	cv.put(READ_STATE, msgInfo.mReadState); 

    	// SQLiteDatabase.insert returns the new row id, or -1 on failure, so callers see -1 both
    	// here and for a closed handle.
    	id = db.insert(USER_MSG_TABLE_NAME, null, cv);
    	
    	return id;
    }
	
 	/**
 	 * 按id删除一条记录
 	 * @param id
 	 */
 	public synchronized void clearDataById(long id)
 	{
 		// Removes the same row as deleteMsgRecordById but reports nothing, not even whether the
 		// open failed.
 		if(openDataBase())
    	{
 			SQLiteDatabase db = m_db;		
    		db.delete(USER_MSG_TABLE_NAME, ID+" = "+id, null);
    		closeDataBase();
    	}
 	
 	}
 	
 	/**
 	 * 获得最近插入数据的id，无数据返回-1
 	 * @return
 	 */
 	public synchronized int getNearestId()
 	{
 		int id = -1;
 		if(openDataBase())
    	{
 			// An aggregate query returns a single row whose value is NULL on an empty table, so -1
 			// is kept when the database cannot be opened or the table holds no rows.
 			String nearestIdSql = "select max(_id) as id2 from "+USER_MSG_TABLE_NAME+";";
 			Cursor cursor = m_db.rawQuery(nearestIdSql,null);
 			
 			if(cursor != null && cursor.getCount() > 0 && cursor.moveToNext())
 			{
 				int id2 = cursor.getColumnIndex("id2");
 				if(!cursor.isNull(id2))
 	            	id = cursor.getInt(id2);
 			}
 			if(cursor != null)
 				cursor.close();
 			closeDataBase();
    	}
 		return id;
 	}
 	
 	
 	/**
 	 * Reuses the current handle when it is open and fetches a writable one only otherwise; the
 	 * counter rises only when an open handle results, so each true return needs one closeDataBase.
 	 */
 	public synchronized boolean openDataBase()
 	{
 		if(!isOpen())
 		{
 			m_db = m_dbHelper.getWritableDatabase();
 		}
 		boolean res = isOpen();
 	
 		if(res)
 		{
 			ImHereDataBaseHelper.m_refNums++;
 		}
 		return res;
 	}
 	
 	/**
 	 * Decrements whenever a handle has ever been obtained, even a closed one, so it must be called
 	 * only after a successful openDataBase.
 	 */
 	public void closeDataBase() //只减少引用计数，不真正关闭数据库
 	{
 		if(m_db != null)
 		{
 			ImHereDataBaseHelper.m_refNums--;
 		}
 	}
 	
 	/**
 	 * Really closes the handle but leaves m_refNums as it is; the next openDataBase fetches a new
 	 * handle.
 	 */
 	public void closeDataBaseForce()
 	{
 		if(m_db != null)
 		{
 			if(m_db.isOpen())
 				m_db.close();
 		}
 	}
 	
 	/**
 	 * False until a handle has been obtained, and false after closeDataBaseForce.
 	 */
 	public boolean isOpen()
 	{
 		boolean res = false;
 		if(m_dbHelper != null && m_db != null)
 		{
 			res = m_db.isOpen();
 		}
 		return res;
 	}
 	
    /**
     * 检测当前用户的消息表是否存在，存在返回true，否则返回false。库也同时被打开
     * @return
     */
    public synchronized boolean tableIsExist()
    {
    	boolean res = false;
    	
    	// Before createUserMsgDataTable the name is empty, so this returns false without opening
    	// anything.
    	if(USER_MSG_TABLE_NAME == null || "".equals(USER_MSG_TABLE_NAME))
    		return res;
    	
    	if(openDataBase())
    	{   							
            Cursor cursor = null;  
            try {  
                // sqlite_master lists every table, so count(*) is 1 for an existing table and 0
                // otherwise; the one-row result is read by position 0.
                String sql = "select count(*) as c from Sqlite_master where type ='table' and name =? ";  
                if(m_db != null)
               		cursor = m_db.rawQuery(sql, new String[]{USER_MSG_TABLE_NAME});  
                
                if(cursor != null && cursor.moveToNext())
                {  
                	int columnIndex = 0;
                	
                    int count = cursor.getInt(columnIndex);  
                    if(count > 0)  
                    {  
                    	res = true;  
                    }  
                }  
            } catch (Exception e) {  
                // Returns before the cursor is closed and before closeDataBase runs.
                return false;  
            } 
            if(null != cursor)
            {  
               cursor.close(); 
            } 
            // Only the counter drops here, which is why the handle is still open after this
            // method, as its doc comment says.
            closeDataBase(); 
    	}
    	return res;
    }  
	
    /**
     * 得到未读数记录总数，没有返回-1
     * @return
     */
    public synchronized int getAllUnreadNumber()
    {
    	int number = -1;
    			
    	// tableIsExist opens and closes on its own, so this second open is a fresh pair; a missing
    	// table yields -1 rather than 0.
    	if(tableIsExist() && (openDataBase()))
    	{    		                
    		String select = READ_STATE+" = '1'";
    		
    		Cursor cursor = m_db.query(USER_MSG_TABLE_NAME, LOAD_COLUMES_READ_STATE,
    				select, null, null, null, null);
    		number = cursor.getCount();
    
    		
    		if(cursor != null)
    			cursor.close();
    		
    		closeDataBase();
    		
    	}
    	return number;
    }	
    
    /**
     * Returns null when the database cannot be opened, otherwise whatever
     * parseChatDBInfoForGetChatId finds, which is "" when no row matches.
     */
    public synchronized String getChatId(String senderId,String recversId)
	{
		String chatId = null;
		
		if(!(openDataBase()))	
			return chatId;	

		// The two bracketed conditions match messages in either direction between the pair;
		// String.valueOf turns a null id into the text "null", which is then matched literally.
		Cursor cursor = m_db.query(USER_MSG_TABLE_NAME, LOAD_COLUMES,
				                     "("+RECVERS+" = ? AND "+SENDER+" = ?) OR ("+
				                         SENDER+" = ? AND "+RECVERS+" = ?)",
				                     new String[]{String.valueOf(recversId), String.valueOf(senderId), String.valueOf(recversId), String.valueOf(senderId)}, null,null, null);
    
		Log.i(tag, "getChatId  cursor count == "+cursor.getCount());
		
		chatId = parseChatDBInfoForGetChatId(cursor,0);

		if(cursor != null)
			cursor.close();
			
		closeDataBase();

		return chatId;
	}
    
    /**
     * Wraps the handle-based insertMsg with a counted open and close, returning -1 when the open
     * fails.
     */
    public synchronized long insertMsg(MsgBaseInfo msgInfo)
    {	
    	long id = -1;
    	
    	if(openDataBase())
    	{    
    		id = insertMsg(m_db,msgInfo);
    		closeDataBase();
    	}
    	return id;	
    }
    
    /**
     * 按照id删除一条记录
     * @param id
     * @return 删除的行数，数据库打开失败返回-1
     */
    public synchronized int deleteMsgRecordById(long id)
    {
    	int deleteNum = -1;
    	if(openDataBase())
    	{
    		deleteNum = m_db.delete(USER_MSG_TABLE_NAME, ID+" = "+id, null);
    		closeDataBase();
    	}
    	return deleteNum;
    }
    
    /**
     * 按照聊天id删除记录
     * @param chatId
     * @return
     */
    public synchronized int deleteMsgRecordByChatId(String chatId)
    {
    	int deleteNum = -1;
    	if(openDataBase())
    	{
    		// Returns the number of rows deleted, 0 when the chat has none, or -1 if the open
    		// fails.
    		deleteNum = m_db.delete(USER_MSG_TABLE_NAME, CHAT_ID+" = ?", new String[]{String.valueOf(chatId)});
    		closeDataBase();
    	}
    	return deleteNum;
    }
    
    /**
     * 清空所有聊天
     * @return
     */
    public synchronized int deteleAllChatRecord()
    {
    	int deleteNum = -1;
    	if(openDataBase())
    	{
    		// A null where clause deletes every row in the user's table, and the row count is
    		// returned.
    		deleteNum = m_db.delete(USER_MSG_TABLE_NAME, null, null);
    		closeDataBase();
    	}
    	return deleteNum;
    }
    
    /**
     * 获取聊天数据,按照聊天id
     * @param chatId
     * @return
     */
    public synchronized MsgBaseInfo[] getChatRecord(String chatId)
    {	
    	MsgBaseInfo[] chatRecordInfo = null;
    	
    	if(openDataBase())
    	{
    		String select = CHAT_ID+" = ?";
    		
    		Cursor cursor = m_db.query(USER_MSG_TABLE_NAME, LOAD_COLUMES,
    				select, new String[]{String.valueOf(chatId)}, null, null, null);
    		chatRecordInfo = getChatRecordInfo(cursor,0);

    		if(cursor != null)
    			cursor.close();

    		closeDataBase();
    	}

    	return chatRecordInfo;	
    }
    
    /**
     * 获取聊天数据
     * @param senderId
     * @param recverId
     * @return
     */
    public synchronized MsgBaseInfo[] getChatRecord(String senderId,String recverId)
    {	
    	MsgBaseInfo[] chatRecordInfo = null;
    	
    	if(openDataBase())
    	{
    		
    		Cursor cursor = m_db.query(USER_MSG_TABLE_NAME, LOAD_COLUMES,
    				"("+RECVERS+" = ? AND "+SENDER+" = ?) OR ("+
    					SENDER+" = ? AND "+RECVERS+" = ?)",
    				new String[]{String.valueOf(recverId), String.valueOf(senderId), String.valueOf(recverId), String.valueOf(senderId)}, null,
    					null, null);
    		chatRecordInfo = getChatRecordInfo(cursor,0);

    		if(cursor != null)
    			cursor.close();

    		closeDataBase();
    	}

    	return chatRecordInfo;	
    }
    
 
    
    /**
     * 从游标解析聊天记录，并按时间排序；无记录返回null
     * @param cursor
     * @param beggin
     * @return
     */
    private MsgBaseInfo[] getChatRecordInfo(Cursor cursor,int beggin)
	{	
		Log.i(tag, "getChatRecordInfo");
		if(cursor == null || beggin < 0)	
			return null;	
		MsgBaseInfo chatRecordInfo[] = null;
		int cursorNum = cursor.getCount();
		if(cursorNum <= 0)
			return null;
		
		chatRecordInfo = new MsgBaseInfo[cursorNum];
		int i = 0;
		int movePosition = -1;
		int tempMsgType;
		
		while(cursor.moveToNext())
		{	
			movePosition++;
            if(movePosition < beggin) continue;
            
            MsgBaseInfo crInfo = new MsgBaseInfo();
            crInfo.mId = cursor.getInt(cursor.getColumnIndex(ID));
            crInfo.mSenderId = cursor.getString(cursor.getColumnIndex(SENDER));
            crInfo.mRecversId = cursor.getString(cursor.getColumnIndex(RECVERS));
            // Unlike parseMsgInfo, this parser also reads the serial number.
            crInfo.mMsgSerialNum = cursor.getInt(cursor.getColumnIndex(MSG_SERIAL_NUM));
            crInfo.mTime = cursor.getLong(cursor.getColumnIndex(TIME));
            String text = cursor.getString(cursor.getColumnIndex(MESSAGE_CONTENT));
            crInfo.mChatId = cursor.getString(cursor.getColumnIndex(CHAT_ID));
            crInfo.mFromOrToType = cursor.getInt(cursor.getColumnIndex(TYPE));
            tempMsgType = cursor.getInt(cursor.getColumnIndex(MESSAGE_CONTENT_TYPE));
            if(tempMsgType == 0)//文本
            {
            	crInfo.mContent.mType = tempMsgType;
            	crInfo.mContent.mText = text;
            }else if(tempMsgType == 2)//录音
            {
            	crInfo.mContent.mType = tempMsgType;
            	crInfo.mContent.mRecordFile.parse(text);
            }else if(tempMsgType == 1)//图片
            {
            	crInfo.mContent.mType = tempMsgType;
            	crInfo.mContent.mPhotoFile.parse(text);
            }else if(tempMsgType == 5)//位置
            {
            	crInfo.mContent.mType = tempMsgType;
            	crInfo.mContent.mLocationInfo.parseLoactionInfoFromMsg(text);
            }
            crInfo.mSendTimeFromSender = cursor.getLong(cursor.getColumnIndex(SEND_TIME_FROME_SENDER));
            crInfo.mReadState = cursor.getInt(cursor.getColumnIndex(READ_STATE));
            chatRecordInfo[i++] = crInfo;    
		}
		
		// Sorts the array in place before returning it.
		sortCharRecordList(chatRecordInfo);
		return chatRecordInfo;
	}
	
	/**
	 * 修改数据库msg的chatid、序列号和接收者
	 * @param joinerAndRecversStr
	 * @param serialNum
	 * @param chatId
	 * @param id
	 * @return
	 */
	public synchronized int updataMsg(String joinerAndRecversStr, int serialNum,String chatId,long id)
	{
		int updataNum = -1;
		if(openDataBase())
    	{
			updataNum = updataMsg(m_db,joinerAndRecversStr, serialNum, chatId, id);
			closeDataBase();
    	}
		return updataNum;
	}
	
	/**
	 * Replaces chat id, serial number and receivers of the row with this _id, returning the rows
	 * changed, 0 if none match, or -1 if openDataBase fails.
	 */
	public int updataMsg(SQLiteDatabase db, String joinerAndRecversStr, int serialNum,String chatId,long id)
	{
		int updataNum = 0;  	
		int index = 0;
		// The open is checked even though the caller supplies db, and the update then runs on that
		// db and not on m_db.
		if(openDataBase())
    	{
			ContentValues cv = new ContentValues();
		      
			// 如果有修改，则更新内容
			cv.put(CHAT_ID, chatId);
			cv.put(MSG_SERIAL_NUM, serialNum);
			cv.put(RECVERS, joinerAndRecversStr);
			
			if (cv.size() > index)
				updataNum = db.update(USER_MSG_TABLE_NAME, cv,ID+" = "+id,null);
			
			closeDataBase();
    	}else
    		updataNum = -1;
		return updataNum;
	}
    
    /**
     * 只改已读状态
     * @return
     */
    public synchronized int updateReadState(long id,int readState)
    {
    int updataNum = 0;
    int index = 0;
    if(openDataBase())
          {
          SQLiteDatabase db = m_db;
          ContentValues cv = new ContentValues();
          cv.put(READ_STATE, readState);
          if (cv.size() > index)
        	  updataNum = db.update(USER_MSG_TABLE_NAME, cv,ID+" = "+id,null);
          closeDataBase();
          }else
        	  updataNum = -1;
    return updataNum;
    }
    
    
    /**
     * 更该消息的内容
     * @return
     */
    public synchronized int updateMessageContent(long id,String content)
    {
    int updataNum = 0;
    int index = 0;
    if(openDataBase())
          {
          SQLiteDatabase db = m_db;
          ContentValues cv = new ContentValues();
          cv.put(MESSAGE_CONTENT, content);
          if (cv.size() > index)
        	  updataNum = db.update(USER_MSG_TABLE_NAME, cv,ID+" = "+id,null);
          closeDataBase();
          }else
        	  updataNum = -1;
    return updataNum;
    }
	    
	/**
	 * 按时间排序
	 * @param chatRecordLists
	 */
	private void sortCharRecordList(MsgBaseInfo[] chatRecordLists)
	{
		int MsgsNumber = chatRecordLists.length;
		for(int i = 0;i < MsgsNumber-1;i++)
		{
			long tempCirMsTime = chatRecordLists[i].mTime;
			int n = -1;
			for(int j = i+1;j < MsgsNumber;j++)//选择排序
			{	
				// Strict less-than means equal times are not swapped past each other, though
				// selection sort can still reorder equal entries when it swaps.
				if(chatRecordLists[j].mTime < tempCirMsTime)
				{
					tempCirMsTime = chatRecordLists[j].mTime;
					n = j;
				}
			}
			if(n != -1)//交换位置
			{
				MsgBaseInfo tempCir = chatRecordLists[i];
				chatRecordLists[i] = chatRecordLists[n];
				chatRecordLists[n] = tempCir;
			}
		}
	}
	
	/**
	 * 获取聊天id对应的下一个可用消息序列号
	 * @param chatId
	 * @return 消息序列号，数据库打开失败返回-1
	 */
	public synchronized int getUseableSerialNumByChatId(String chatId)
	{
		int useableSerialNum = -1;
    	if(openDataBase())
    	{
    		Cursor cursor = m_db.query(USER_MSG_TABLE_NAME, LOAD_COLUMES_MSG_SERIAL_NUM ,
    				                     CHAT_ID+" = ?", new String[]{String.valueOf(chatId)}, null,null, null);

    		useableSerialNum = parseUseableSerialNum(cursor,0);
    		if(cursor != null)
    			cursor.close();

    		closeDataBase();
    	}
		return useableSerialNum;
	}
	
	/**
	 * 对于发送或接受的用户名，查询两个联系人的数据库
	 * @param senderId
	 * @param recvers
	 * @return
	 */
	public synchronized int getUseableSerialNumByChatId(String senderId,String recvers)
	{
		int useableSerialNum = -1;
    	if(openDataBase())
    	{
    		Cursor cursor = m_db.query(USER_MSG_TABLE_NAME, LOAD_COLUMES,
    				                     "("+RECVERS+" = ? AND "+SENDER+" = ?) OR ("+
    					                     SENDER+" = ? AND "+RECVERS+" = ?)",
    				                     new String[]{String.valueOf(recvers), String.valueOf(senderId), String.valueOf(recvers), String.valueOf(senderId)},null, null,null);
  
    		useableSerialNum = parseUseableSerialNum(cursor,0);
    		if(cursor != null)
    			cursor.close();

    		closeDataBase();
    	}
		return useableSerialNum;
	}
	
	

	/**
	 * With stored serial numbers 0, 3 and 2 the maximum 3 gives 4; with no rows movePosition stays
	 * -1 and 0 is returned; rows that are all negative give 1, since the maximum starts at 0.
	 */
	private  int  parseUseableSerialNum(Cursor cursor,int beggin)
	{	
		int useableSerialNum = 0;//默认从0开始
		if(cursor == null  || beggin < 0)	
			return useableSerialNum;	
		
		int movePosition = -1;

		while(cursor.moveToNext())
		{	 
			movePosition++;
            if(movePosition < beggin) continue;
            
    		int msSeNum = cursor.getInt(cursor.getColumnIndex(MSG_SERIAL_NUM));
    		if(msSeNum >= useableSerialNum)//寻找最大的消息序列号
    			useableSerialNum = msSeNum;
		}
		//加1实现递增
		if(movePosition != -1)
			useableSerialNum++;
		
		// Closing here means the callers' own close acts on a cursor this method already closed.
		cursor.close();
		return useableSerialNum;
	}
	
	
	/**
	 * 解析出chatId
	 * @param cursor
	 * @param beggin
	 * @return chatId
	 */
	private  String  parseChatDBInfoForGetChatId(Cursor cursor,int beggin)
	{	
		String chatId = "";
		if(cursor == null || beggin < 0)	
			return chatId;	
		
		int movePosition = -1;
		
		while(cursor.moveToNext())
		{	 
			movePosition++;
            if(movePosition < beggin) continue;
           
    		 chatId = cursor.getString(cursor.getColumnIndex(CHAT_ID));
    		 if(chatId != null && !(chatId.equals("")))
    		 {
    			 break;
    		 }
		}
		
		cursor.close();
	
		return chatId;
	}
	
}
