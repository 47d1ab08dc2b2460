/*
 * Keeps the signed-in user's friend lists in memory, fills them from a local friend database, and
 * sends login, registration, friend, blacklist, version-check and profile requests through a
 * network proxy. Every outcome is reported as an android Message: sendMessage finds the Handlers
 * registered for that code through addHandleMsg and posts a copy to each one. Most work runs on
 * new threads, and network callbacks often start one more thread before they touch the database.
 * Callers are expected to run getInstance, then setContext (which opens the databases, loads the
 * response prompts and registers the internal handler), then setNetProxy, then Login or
 * requestLogin. After a successful login, handleLogin sets the database owner and starts a paged
 * friend download that ends by reloading the lists. The class also builds storage paths and loads
 * images into ImageViews asynchronously.
 */
package com.lanravik.imhere.friends;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.widget.ImageView;

import com.bravinix.aidl.INetServiceResponse;
import com.bravinix.aidl.NetworkCenterProxy;
import com.bravinix.network.PublicEnum;
import com.bravinix.protocol.Protocol_base;
import com.bravinix.protocol.PublicType;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.MsgsSettingInfo;
import com.lanravik.imhere.R;
import com.lanravik.imhere.SettingDBOper;
import com.lanravik.imhere.SettingInfo;
import com.lanravik.imhere.SoftSetting;
import com.lanravik.imhere.entity.AttentionUserRecord;
import com.lanravik.imhere.entity.CheckUserIDAck;
import com.lanravik.imhere.entity.ClientADOperate;
import com.lanravik.imhere.entity.ClientAttentionUser;
import com.lanravik.imhere.entity.ClientAttentionUserAck;
import com.lanravik.imhere.entity.ClientFDFriendACK;
import com.lanravik.imhere.entity.ClientFindFriend;
import com.lanravik.imhere.entity.ClientLogin;
import com.lanravik.imhere.entity.ClientLoginACK;
import com.lanravik.imhere.entity.ClientModifyUserInfo;
import com.lanravik.imhere.entity.ClientUserDetailACK;
import com.lanravik.imhere.entity.ClientUserRegister;
import com.lanravik.imhere.entity.ClientUserRegisterACK;
import com.lanravik.imhere.entity.ReqNewVersionACK;
import com.lanravik.imhere.entity.ReqNewVersionParam;
import com.lanravik.imhere.home.MainActivity;
import com.lanravik.imhere.imageview.AsyncImageLoader;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.msgs.MsgsManager;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.utils.DataTimeUtils;
import com.lanravik.imhere.utils.LetterIndexView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FriendManager {

	public static final String TAG = "FriendManager";
	public static final String DB_NAME = "ImHere.db";
	/**
	 * Singleton instance. getInstance creates it lazily and destroy clears it.
	 */
	static FriendManager m_manager = null;
	public static final String PREFERENCE_KEY_ADDED = "key_friend_added";
	public static final int MSG_LOGIN = 6;
	public static final int MSG_LOGIN_OUT = 7;
	public static final int MSG_CMD_SEND = 4;
	public static final int MSG_LOAD_ALL_START = 100;
	public static final int MSG_FRIEND_INFO_UPDATAED = 100;
	public static final int MSG_HEAD_UPDATAED = 101;
	public static final int MSG_NET_GET_FRI_DETAIL = 200;
	public static final int MSG_MY_POSITION_UPDATAED = 60;
	public static final int MSG_NEED_MYPOSITION = 50;
	public static final int MSG_USERDETIALINFO_SUCC = 1001;
	public static final int MSG_CHECK_USERINFO = 131;// 检查userID是否唯一
	public static final String ACTIVITY_TAG = "activity_tag";
	public static final int MSG_NET_FRIENDS_INOROUT = 211;
	public static final int MSG_RESULT_SUCC = 1;// 返回结果处理成功
	public static final int MSG_RESULT_FAIL = 2;// 返回结果处理失败
	public static final int MSG_RESULT_NET_ERRO = 3;// 返回网络出错
	public static final int MSG_RESULT_SUCC_OF_REMOVE_FROM_DIRTY = 5;
	public static final int MSG_RESULT_FAIL_OF_REMOVE_FROM_DIRTY = 6;
	public static final int MSG_RESULT_SUCC_OF_DEL_FRI = 7;
	public static final int MSG_RESULT_FAIL_OF_DEL_FRI = 8;
	public static final int MSG_RESULT_SUCC_OF_ADD_FRI = 9;
	public static final int MSG_RESULT_FAIL_OF_ADD_FRI = 10;
	public static final int MSG_RESULT_SUCC_OF_ADD_DIRTY = 11;
	public static final int MSG_RESULT_FAIL_OF_ADD_DIRTY = 12;
	public static final int ADD_DIRTY_OK = 1;
	public static final int ADD_DIRTY_FAIL = -1;
	public static final int REMOVE_FROM_DIRTY_OK = 2;
	public static final int REMOVE_FROM_DIRTY_FAIL = -2;
	public static final int ADD_FRI_OK = 3;
	public static final int ADD_FRI_FAIL = -3;
	public static final int REMOVING_FROM_DIRTY = 22;
	public static final int ADDING_FRI = 33;
	public static final int start_ADD_DIRTY = 11;
	// 重新登陆显示dialog
	public static final int MSG_SHOW_LOGIN_ACTIVITY = 8;
	public static final int MSG_REGISTER = 9;
	public static final int MSG_NET_AUTO_MATCH = 201;
	public static final int MSG_NET_FIND = 202;
	public static final int MSG_NET_DIRTYLIST = 210;
	public static final int MSG_NET_MODIFY_FRIEND_INFO = 212;
	public static final int MSG_NET_GET_FRIEND_LIST = 213;
	public static final String BUNDLE_DATA_USERID = "bundle_data_userid";
	/** 在线获取用户列表*/
	public static final String BUNDLE_DATA_CUR_PAGE = "bundle-data-curpage";
	public static final String BUNDLE_DATA_TOT_PAGE = "bundle-data-totpage";
	/** 在线获取用户列表*/
	public static final byte GET_FRIENDS_PAGESIZE = 20;
	public static final String BUNDLE_DATA_SEARCH_LOCAL = "serch-local";
	public static final int GET_NEW_VERSION_SUCC = 1212;
	/** 获取最新版本  */
	public static final int GET_NEW_VERSION_FAIL = 2121;
	/**
	 * Set to true on a successful login reply and on every logout reply.
	 */
	public static boolean isShowDialog = true;
	private SettingInfo m_curSettingInfo;
	private boolean m_bRemberPwd = true;
	public ArrayList<SettingInfo> m_settingInfoList = new ArrayList<SettingInfo>();

    public static String guest_register = "";
	private boolean m_bLogined = false;
	public static FriendInfo m_selfInfo;
	private boolean m_bInited = false;
	private FriendInfo m_registerInfo;
	private AsyncImageLoader m_imageLoader = new AsyncImageLoader();
	public static final String BUNDLE_DATA_UPDATA_TYPE = "updata-type";
	public static final String BUNDLE_DATA_UPDATA_CUR_PAGE = "updata-cur-page";
	public static final String BUNDLE_DATA_UPDATA_TOT_PAGE = "updata-tot-page";
	public static final int MSG_LOAD_START = 1;
	public static final int MSG_LOAD_END = 2;
	public static final int MSG_LOAD_ALL = 10;
	public static final int MSG_LOAD_SPEC_INDEX = 11;
	public static final int MSG_LOAD_NEAREST = 20;
	public static final int MSG_LOAD_DIRTY = 30;
	public static final int MSG_SEARCH_LOCAL = 40;
	public static final int MSG_NO_SDCARD = 70;
	/**
	 * The list tags are bit flags that updataFriendList tests with a bitwise AND. TAG_NORMAL_LIST
	 * (35 = 32 + 2 + 1) therefore carries the TAG_ALL_LIST and TAG_NEAREST_LIST bits as well.
	 */
	public static final int TAG_ALL_LIST = 1;
	public static final int TAG_NEAREST_LIST = 2;
	public static final int TAG_DIRTY_LIST = 4;
	public static final int TAG_FIND_LIST = 8;
	public static final int TAG_NORMAL_LIST = 35;
	public static final int TAG_SEARCH_LOCAL_FRIENDS = 16;
	/**
	 * Size of m_bLoaded. getLoadedIndex maps each tag that has a slot to an index from 0 to 4.
	 */
	public static final int TAG_NUMS = 5;
	public static String m_user_filesPathExtern;
	public static String m_app_cachePath;
	public static String m_user_filesPathSystem;
	/**
	 * Maps each message code to the Handlers that receive it. Every method that reads or changes
	 * it is synchronized on this manager.
	 */
	Map<Integer, ArrayList<Handler>> m_mapHandleMsg = new HashMap<Integer, ArrayList<Handler>>();
	/**
	 * Cache of friends keyed by string id. It is filled by the list loaders, by
	 * getFriendBaseInfoById and by the network updates, and it only holds entries whose integer id
	 * is not negative.
	 */
	Map<String, FriendInfo> m_mapFriends = new HashMap<String, FriendInfo>();
	List<FriendInfo> m_friendsOri = new ArrayList<FriendInfo>();
	/**
	 * One inner list per letter of LetterIndexView.LETTERS, in the same order, so outer index i
	 * holds the friends filed under letter i. Reloads assign a new outer list instead of changing
	 * the old one.
	 */
	List<List<FriendInfo>> m_friendsAllMap = new ArrayList<List<FriendInfo>>();
	List<List<FriendInfo>> m_friendsNormalMap = new ArrayList<List<FriendInfo>>();
	List<FriendInfo> m_friendsDirtyMap = new ArrayList<FriendInfo>();
	List<FriendInfo> m_friendsNearestMap = new ArrayList<FriendInfo>();
	/**
	 * Request code sent with contact searches. m_handler only reacts to MSG_NET_FIND replies whose
	 * arg2 equals it, and it stays 0 within this class.
	 */
	int m_phoneSearchRequestCode = 0;
	ArrayList<FriendInfo> m_friendSearch = new ArrayList<FriendInfo>();
	ArrayList<FriendInfo> m_friendsFind = new ArrayList<FriendInfo>();
	private Context m_context;
	FriendDBOper m_friDBOper = null;
	SettingDBOper m_setDBOper = null;
	private NetworkCenterProxy mNetProxy = null;
	/**
	 * Lets only one loadAllFriends or loadNormalFriends worker rebuild its letter lists at a time.
	 */
	private Object m_all_lock = new Object();
	private Activity mMainActivity; 
	/**
	 * Set while a relogin is pending so that reqestRelogin refuses to start a second one.
	 */
	public boolean m_relogining = false;

	// stores the phone search results once the find request has finished
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only a finished MSG_NET_FIND reply carrying the phone-search request code gets
			// through. The database write, the reload and the MSG_NET_AUTO_MATCH report with the
			// row count then run on a worker thread, off the looper thread.
			switch (msg.what) {
			case MSG_NET_FIND:
				if (msg.arg1 == MSG_LOAD_END
						&& msg.arg2 == m_phoneSearchRequestCode) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							int count = m_friDBOper.updataOrInsertFriends(
									m_friendSearch, 64511);
							ImHereDefine.LOGD(FriendManager.this,
									"insert database complited,count=" + count);
							loadAllFriends();
							FriendManager.this.sendMessage(MSG_NET_AUTO_MATCH,
									MSG_LOAD_END, count);
						}
					}).start();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// private method ,singlton
	private FriendManager() {

	}

	public void setMainActivity(Activity activity) {
		mMainActivity= activity;
	}
	
	public Activity getMainActivity() {
		return mMainActivity;
	}
	
	/**
	 * Creation is lazy and not synchronized. The first call should come from a thread with a
	 * Looper, because the m_handler field initializer creates a Handler bound to the current
	 * thread's Looper.
	 */
	public static FriendManager getInstance() {
		if (m_manager == null) {
			m_manager = new FriendManager();
		}
		return m_manager;
	}

	/**
	 * Closes both databases if they are open and drops the singleton, so the next getInstance
	 * builds a fresh manager. Static fields such as m_selfInfo and the cached paths keep their
	 * values.
	 */
	public void destroy() {
		if (m_friDBOper != null && m_friDBOper.isOpen()) {
			m_friDBOper.closeDataBaseForce();
		}
		if (m_setDBOper != null && m_setDBOper.isOpen()) {
			m_setDBOper.closeDataBaseForce();
		}
		m_manager = null;
	}

	/**
	 * Creates the external app folder and its .nomedia marker through checkAppData, then marks the
	 * manager as initialized.
	 */
	public void init() {
		checkAppData();
		m_bInited = true;
	}

	public boolean isInited() {
		return m_bInited;
	}

	/**
	 * Must run before anything that reads the databases, resources or prompts. A friend database
	 * that is still open is closed before a new FriendDBOper replaces it.
	 */
	public void setContext(Context context) {
		m_context = context;
		if (m_friDBOper != null && m_friDBOper.isOpen()) {
			m_friDBOper.closeDataBase();
		}
		m_friDBOper = new FriendDBOper(m_context);
		m_setDBOper = new SettingDBOper(m_context);
		m_app_cachePath = m_context.getApplicationContext().getCacheDir().getAbsolutePath();
		ArrayList<Integer> msgs = new ArrayList<Integer>();
		msgs.add(MSG_NET_FIND);
		// addHandleMsg skips a handler that is already registered, so calling setContext again
		// does not register m_handler twice.
		addHandleMsg(msgs, m_handler);
		// handleResponseRet indexes this array by the server result code when it writes its log
		// lines.
		m_netRetPrompt = m_context.getResources().getStringArray(R.array.netResponseRet);
	}
	public void setNetProxy(NetworkCenterProxy proxy)
	{
		mNetProxy = proxy;
	}
	public AsyncImageLoader getImageLoader() {
		return m_imageLoader;
	}

	/**
	 * Null arguments are ignored. A handler is stored at most once per code, so registering it
	 * again is a no-op and it still receives each message once.
	 */
	public synchronized void addHandleMsg(ArrayList<Integer> msgs, Handler handler) {
		if (handler == null || msgs == null) {
			return;
		}
		for (int i = 0; i < msgs.size(); i++) {
			Integer msg = msgs.get(i);
			if (!m_mapHandleMsg.containsKey(msg)) {
				ArrayList<Handler> list = new ArrayList<Handler>();
				list.add(handler);
				m_mapHandleMsg.put(msg, list);
			} else {
				ArrayList<Handler> list = m_mapHandleMsg.get(msg);
				if (list.contains(handler)) {
					continue;
				}
				list.add(handler);
			}
		}
	}

	public synchronized void addHandleMsg(Integer msg, Handler handler) {
		if (handler == null || msg == null) {
			return;
		}
		if (!m_mapHandleMsg.containsKey(msg)) {
			ArrayList<Handler> list = new ArrayList<Handler>();
			list.add(handler);
			m_mapHandleMsg.put(msg, list);
		} else {
			ArrayList<Handler> list = m_mapHandleMsg.get(msg);
			if (list.contains(handler)) {
				return;
			}
			list.add(handler);
		}
	}

	/**
	 * Removes the handler only from the listed codes. A list left empty stays in the map, and
	 * sendMessage then simply has no receivers for that code.
	 */
	public synchronized void remHandleMsg(ArrayList<Integer> msgs, Handler handler) {
		if (msgs == null || msgs.size() == 0 || handler == null) {
			return;
		}
		for (int i = 0; i < msgs.size(); i++) {
			Integer msg = msgs.get(i);
			if (!m_mapHandleMsg.containsKey(msg)) {
				continue;
			}
			ArrayList<Handler> list = m_mapHandleMsg.get(msg);
			if (list != null) {
				list.remove(handler);
			}
		}
	}

	/**
	 * Removes the handler from every code. The loop stops at the first match in each list, which
	 * is enough because addHandleMsg never stores duplicates.
	 */
	public synchronized void remHandle(Handler handler) {
		Iterator<Map.Entry<Integer, ArrayList<Handler>>> iter = m_mapHandleMsg
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, ArrayList<Handler>> entry = iter.next();
			ArrayList<Handler> list = entry.getValue();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == handler) {
					list.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Returns 0 at once. The real completion signal is MSG_LOAD_ALL with arg1 MSG_LOAD_END, which
	 * is posted after the rebuild, still inside m_all_lock.
	 */
	public int loadAllFriends() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (m_all_lock) {
					loadAllListFromDB();
					// Sets the loaded flag before the end message goes out, so a receiver that
					// calls isLoaded(TAG_ALL_LIST) sees true.
					m_bLoaded[getLoadedIndex(TAG_ALL_LIST)] = true;
					sendMessage(MSG_LOAD_ALL, MSG_LOAD_END);
				}
			}
		}).start();
		return 0;
	}
	
	/**
	 * Reports on the same code, MSG_LOAD_ALL, as loadAllFriends, so a receiver cannot tell from
	 * the message which list finished. It sets no loaded flag, since TAG_NORMAL_LIST has no slot
	 * in getLoadedIndex.
	 */
	public int loadNormalFriends() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (m_all_lock) {
					loadNormalListFromDB();
					sendMessage(MSG_LOAD_ALL, MSG_LOAD_END);
				}
			}
		}).start();
		return 0;
	}

	/**
	 * Assigns the new outer list before filling it, one database query per letter sorted by
	 * sortKey. While the loop runs, readers can see fewer letter lists than LETTERS has, and
	 * getCount returns 0 for the missing indexes.
	 */
	public int loadAllListFromDB() {
		m_friendsAllMap = new ArrayList<List<FriendInfo>>();
		for (int i = 0; i < LetterIndexView.LETTERS.length; i++) {
			List<FriendInfo> list = new ArrayList<FriendInfo>();
			// When no database is open, an empty list is still added for this letter so the
			// positions keep matching LETTERS.
			if (m_friDBOper != null) {
				m_friDBOper.loadAllFriends(list, 
						LetterIndexView.LETTERS[i], 
						"sortKey ASC");
			}
			ImHereDefine.LOGD(this, "Load sort key = " + LetterIndexView.LETTERS[i] 
					+ "count = " + list.size());		
			m_friendsAllMap.add(list);
			updataFriendHashMap((ArrayList<FriendInfo>)list);
		}
		return 0;
	}
	
	/**
	 * Works like loadAllListFromDB but uses the database's normal-friend query and fills
	 * m_friendsNormalMap.
	 */
	public int loadNormalListFromDB() {
		m_friendsNormalMap = new ArrayList<List<FriendInfo>>();
		for (int i = 0; i < LetterIndexView.LETTERS.length; i++) {
			List<FriendInfo> list = new ArrayList<FriendInfo>();
			if (m_friDBOper != null) {
				m_friDBOper.loadNormalFriends(list, 
						LetterIndexView.LETTERS[i], 
						"sortKey ASC");
			}
			ImHereDefine.LOGD(this, "Load sort key = " + LetterIndexView.LETTERS[i] 
					+ "count = " + list.size());		
			m_friendsNormalMap.add(list);
			updataFriendHashMap((ArrayList<FriendInfo>)list);
		}
		return 0;
	}
	
	
	/**
	 * Posts MSG_LOAD_NEAREST with MSG_LOAD_START before the query and MSG_LOAD_END after it. This
	 * loader does not take m_all_lock.
	 */
	public int loadNearestList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				m_friendsNearestMap = new ArrayList<FriendInfo>();
				sendMessage(MSG_LOAD_NEAREST, MSG_LOAD_START);
				m_friDBOper.loadNearestFriend(m_friendsNearestMap);
				m_bLoaded[getLoadedIndex(TAG_NEAREST_LIST)] = true;
				updataFriendHashMap((ArrayList<FriendInfo>)m_friendsNearestMap);

				sendMessage(MSG_LOAD_NEAREST, MSG_LOAD_END);
			}
		}).start();
		return 0;
	}

	/**
	 * The friend from the latest requestDirtyList call. loadBlackList only logs whether it appears
	 * in the reloaded blacklist.
	 */
	private FriendInfo mInfo;

	/**
	 * Same pattern as loadNearestList, using the database's dirty-friend query, the MSG_LOAD_DIRTY
	 * code and the TAG_DIRTY_LIST loaded slot.
	 */
	public int loadBlackList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				m_friendsDirtyMap = new ArrayList<FriendInfo>();
				sendMessage(MSG_LOAD_DIRTY, MSG_LOAD_START);
				m_friDBOper.loadDirtyFriend(m_friendsDirtyMap);
				m_bLoaded[getLoadedIndex(TAG_DIRTY_LIST)] = true;
				updataFriendHashMap((ArrayList<FriendInfo>)m_friendsDirtyMap);
				Log.i("FM"," add to dirty later,the new info exist? "+ m_friendsDirtyMap.contains(mInfo));
				sendMessage(MSG_LOAD_DIRTY, MSG_LOAD_END);
			}
		}).start();
		return 0;
	}

	/**
	 * Each group whose bit is set reloads on its own thread, and the method returns before any of
	 * them finish. Worked example: tags = 1 gives 1 & 1 = 1 and 1 & 35 = 1 but 1 & 2 = 0 and 1 & 4
	 * = 0, so the all and normal lists reload. TAG_NORMAL_LIST | TAG_DIRTY_LIST (39) starts all
	 * four loaders.
	 */
	public int updataFriendList(FriendInfo info, int tags) {
	    if ((tags&TAG_ALL_LIST)!=0) {
	    	 loadAllFriends();
        }

	    if ((tags&TAG_NORMAL_LIST)!=0) {
	    	 loadNormalFriends();
       }


       if ((tags&TAG_NEAREST_LIST)!=0) {	       
    	   loadNearestList();
        }

		if ((tags&TAG_DIRTY_LIST)!=0) {			
			loadBlackList();
		}
		return 0;
	}

	/**
	 * Returns null while the index is past the loaded letters, including before any load. A
	 * negative index passes the size check and List.get then throws IndexOutOfBoundsException.
	 */
	public List<FriendInfo> getSpecIndexListFromAllList(int index) {
		if (m_friendsAllMap.size() > index) {
			return m_friendsAllMap.get(index);
		}
		return null;
	}

	/**
	 * Looks in the in-memory cache first, then falls back to the database and caches what it
	 * finds. Returns null when neither has the id.
	 */
	public FriendInfo getFriendBaseInfoById(String id) {
		FriendInfo info = null;
		if (m_mapFriends.containsKey(id)) {
			info = m_mapFriends.get(id);
		} else {
			info  = null;
		    if (m_friDBOper != null) {
		    	info = m_friDBOper.loadFriend(id);
		    }
		    if (info!=null) {
		    	updataFriendHashMap(info);
		    }
		}
		return info;
	}
	
	public FriendInfo getFriendBaseInfoByName(String name) {		
		return null;
	}	

	/**
	 * Reads the device contacts. Only contacts with at least one phone number are kept; each of
	 * those goes into the returned list and into found under its contact id. Returns null when
	 * setContext has not run or the provider returns no cursor.
	 */
	public List<ContactInfo> getContacts(Map<String, ContactInfo> found) {
		if (m_context == null) {
			return null;
		}
		List<ContactInfo> list = null;
		ContentResolver resolver = m_context.getContentResolver();
		Cursor cursor = resolver.query(Contacts.CONTENT_URI, null, null, null,
				null);
		if (cursor != null) {
			list = new ArrayList<ContactInfo>();
			while (cursor.moveToNext()) {
				ContactInfo contactInfo = new ContactInfo();
				int idColumn = cursor.getColumnIndex(Contacts._ID);
				int displayNameColumn = cursor
						.getColumnIndex(Contacts.DISPLAY_NAME);
				String contactId = cursor.getString(idColumn);
				String disPlayName = cursor.getString(displayNameColumn);
				contactInfo.m_name = disPlayName;
				contactInfo.m_contactId = contactId;
				int phoneCount = cursor.getInt(cursor
						.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
				if (phoneCount > 0) {
					// Phone rows are selected by placing the contact id straight into the
					// selection string.
					Cursor phones = m_context.getContentResolver().query(
							Phone.CONTENT_URI,
							null,
							Phone.CONTACT_ID + " = " + contactId,
							null,
							null);
					while (phones.moveToNext()) {
						String phoneNumber = phones.getString(phones
								.getColumnIndex(Phone.NUMBER));
						String phoneType = phones.getString(phones
								.getColumnIndex(Phone.TYPE));
						PhoneInfo phoneInfo = new PhoneInfo();
						// Removes dashes, spaces and every "+86" from the number so it can be
						// matched with the server's phone numbers. For example "+86 139-1234-5678"
						// becomes "13912345678".
						phoneInfo.m_phoneNumber = phoneNumber.replace("-", "")
								.replace(" ", "").replace("+86", "");
						phoneInfo.m_type = phoneType;
						contactInfo.m_phoneNums.add(phoneInfo);
					}
					phones.close();
					found.put(contactId, contactInfo);
					list.add(contactInfo);
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Runs the same contact scan as getContacts, but keeps each number exactly as stored and fills
	 * no map.
	 */
	public List<ContactInfo> scanContacts() {
		if (m_context == null) {
			return null;
		}
		List<ContactInfo> list = null;
		ContentResolver resolver = m_context.getContentResolver();
		Cursor cursor = resolver.query(Contacts.CONTENT_URI, null, null, null,
				null);
		if (cursor != null) {
			list = new ArrayList<ContactInfo>();
			while (cursor.moveToNext()) {
				ContactInfo contactInfo = new ContactInfo();
				int idColumn = cursor.getColumnIndex(Contacts._ID);
				int displayNameColumn = cursor
						.getColumnIndex(Contacts.DISPLAY_NAME);
				String contactId = cursor.getString(idColumn);
				String disPlayName = cursor.getString(displayNameColumn);
				contactInfo.m_name = disPlayName;
				contactInfo.m_contactId = contactId;
				int phoneCount = cursor.getInt(cursor
						.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
				if (phoneCount > 0) {
					Cursor phones = m_context.getContentResolver().query(
							Phone.CONTENT_URI,
							null,
							Phone.CONTACT_ID + " = " + contactId,
							null,
							null);
					while (phones.moveToNext()) {
						String phoneNumber = phones.getString(phones
								.getColumnIndex(Phone.NUMBER));
						String phoneType = phones.getString(phones
								.getColumnIndex(Phone.TYPE));
						PhoneInfo phoneInfo = new PhoneInfo();
						phoneInfo.m_phoneNumber = phoneNumber;
						phoneInfo.m_type = phoneType;
						contactInfo.m_phoneNums.add(phoneInfo);
					}
					phones.close();
					list.add(contactInfo);
				}
			}
			cursor.close();
		}
		return list;
	}

	public int createDataBase() {
		return 0;
	}

	/**
	 * Runs on a worker thread. It sets state 2, writes the friend with field mask 2048 and reloads
	 * the lists, then reports on MSG_NET_FRIENDS_INOROUT whether the database update touched more
	 * than zero rows.
	 */
	public int delFriend(final FriendInfo info) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				info.m_state = 2;
				int reuslt = m_friDBOper.updataFriend(info, 2048);
				updataFriendList(info, TAG_NORMAL_LIST|TAG_DIRTY_LIST);
				if (reuslt > 0) {
					sendMessage(MSG_NET_FRIENDS_INOROUT,
							MSG_RESULT_SUCC_OF_DEL_FRI);
				} else {
					sendMessage(MSG_NET_FRIENDS_INOROUT,
							MSG_RESULT_FAIL_OF_DEL_FRI);
				}
			}
		}).start();
		return 0;
	}

	/**
	 * Starts the write and does not return its result.
	 */
	public void updataFriendToDBNewThread(final FriendInfo info,
			final int fields) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				updataFriendToDB(info, fields);
			}
		}).start();
	}


	/** 异步更新 */
	public void updataFriendsToDBNewThread(final ArrayList<FriendInfo> infos,
			final int fields) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				updataFriendsToDB(infos, fields);
			}
		}).start();
	}
	

	/**
	 * Synchronous, and returns the database operation's result. setContext must have run, or
	 * m_friDBOper is null and the call throws NullPointerException.
	 */
	public int updataFriendToDB(FriendInfo info, int fields) {
		return m_friDBOper.updataFriend(info, fields);
	}
	
	public int updataFriendsToDB(ArrayList<FriendInfo> infos, int fields) {
		return m_friDBOper.updataFriends(infos, fields);
	}

	/**
	 * 通过通讯录找朋友
	 */

	public void requestFindFriendsByContacts(
			final Map<String, ContactInfo> contactMap, ClientFindFriend FindFriend,int requestCode,final List<ContactInfo> list) {
		// Without a proxy the caller gets MSG_NET_FIND with MSG_RESULT_FAIL and the request code
		// in arg2. Otherwise the reply is handled on its own thread: found users are matched to
		// phone contacts, matched contacts go into contactMap, and MSG_NET_FIND with MSG_LOAD_END
		// is posted with the page numbers in the bundle.
		final ClientFindFriend FindFriendInfo = FindFriend;
		final int code = requestCode;
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mNetProxy==null) {
					sendMessage(MSG_NET_FIND, MSG_RESULT_FAIL,code);
					return;
				} 
				mNetProxy.FindFriendAsync(FindFriendInfo,
						new INetServiceResponse() {
							@Override
							public void OnNetServiceResponse(final int nRet,
									final Object obj) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										// Casting null does not throw, and ack is only read after
										// handleResponseRet has confirmed a non-null successful
										// reply.
										ClientFDFriendACK ack = (ClientFDFriendACK) obj;
										if (handleResponseRet(obj, nRet,MSG_NET_FIND,"requestFindFriends")) {
										    byte curPage = ack.mbCurPageIndex;
											byte totPage = ack.mbPageCount;
											ImHereDefine.LOGD(m_manager, 
													"FindFriend---curPage="	+ (int) curPage + ",totPage=" + (int) totPage
													+ "curCount=" + ack.mList.size());
											int size = ack.mList.size();
											if (size > 0) {
												Map<String, FriendInfo> friendsMap = new HashMap<String, FriendInfo>();
												List<String> telList = new ArrayList<String>();

												// A non-blank phone number seen before is skipped,
												// so the first user with that number wins. Users
												// with a null or blank phone number are still
												// converted and stored under that key, each
												// overwriting the previous one.
												for (int i = 0; i < size; i++) {
													String tel =  ack.mList.get(i).m_phone;
													if (tel != null&& !tel.trim().equals("")) {
														if (telList.contains(tel)) {
															continue;
														} else {
															telList.add(tel);
														}
													}
													PublicType.UserBaseInfo userBaseInfo = 
															ack.mList.get(i).mUserBase;
													FriendInfo info = new FriendInfo();
													info.parese(userBaseInfo);
													info.getHead().setNetUri(userBaseInfo.photoUrl);
													ImHereDefine.LOGD(
															FriendManager.this,"faceUrl" + userBaseInfo.photoUrl);
													info.updateHeadFile(userBaseInfo.photoUrl);

													// Copies the local relationship state from the
													// stored record. -1 marks a user that is not in the
													// local database.
													FriendInfo existFrind = m_friDBOper.loadFriend(info.getId());
													
													if (existFrind != null) {
														info.m_state = existFrind.m_state;
													} else {
														info.m_state = -1;
													}
													friendsMap.put(tel,info);
												}

												// Only the first number of each contact that matches
												// a found user counts, because the inner loop breaks
												// after the match.
												for (int i = 0; i < list.size(); i++) {
													ContactInfo contacts = list.get(i);

													for (int j = 0; j < contacts.m_phoneNums.size(); j++) {
														String phoneNum = contacts.m_phoneNums.get(j).m_phoneNumber;
														if (friendsMap.containsKey(phoneNum)) {
															contacts.friendInfo = friendsMap.get(phoneNum);
															contactMap.put(contacts.m_contactId, contacts);
															break;
														}

													}
												}
											}
											Bundle bundle = new Bundle();
											bundle.putInt(BUNDLE_DATA_CUR_PAGE,
													curPage);
											bundle.putInt(BUNDLE_DATA_TOT_PAGE,
													totPage);
											sendMessage(MSG_NET_FIND,
													MSG_LOAD_END, code,
													null, bundle);
										} else if (null != obj) {
											sendMessage(MSG_NET_FIND,
													MSG_RESULT_FAIL, code);
										}
									}
								}).start();
							}
						});

			}
		}).start();
	}

	public void requestFindFriends(
			final ArrayList<FriendInfo> foundFriends,
			ClientFindFriend FindFriend, 
			final int requestCode) {
		// Follows the same request and reply path as requestFindFriendsByContacts, but appends
		// every returned user to foundFriends with no phone matching and no duplicate check.
		final ClientFindFriend FindFriendInfo = FindFriend;
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mNetProxy==null) {
					sendMessage(MSG_NET_FIND, MSG_RESULT_FAIL,requestCode);
					return;
				} 
				mNetProxy.FindFriendAsync(FindFriendInfo,new INetServiceResponse() {
							@Override
							public void OnNetServiceResponse(final int nRet,final Object obj) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										ClientFDFriendACK ack = (ClientFDFriendACK) obj;
										if (handleResponseRet(obj, nRet,MSG_NET_FIND,"requestFindFriends")) {
											byte curPage = ack.mbCurPageIndex;
											byte totPage = ack.mbPageCount;
											ImHereDefine.LOGD(
													m_manager,"FindFriend---curPage=" + (int) curPage
													+ ",totPage="+ (int) totPage
													+ "curCount="+ ack.mList.size());
											// Each entry gets the local state, or -1 when the user
											// is not stored, just as in the contact-based search.
											for (int i = 0; i < ack.mList.size(); i++) {
												PublicType.UserBaseInfo userBaseInfo = 
														ack.mList.get(i).mUserBase;
												FriendInfo info = new FriendInfo();
												info.parese(userBaseInfo);
												info.getHead().setNetUri(userBaseInfo.photoUrl);
												ImHereDefine.LOGD(
														FriendManager.this,"faceUrl" + userBaseInfo.photoUrl);
												info.updateHeadFile(userBaseInfo.photoUrl);
												FriendInfo existFrind = m_friDBOper.loadFriend(info.getId());
												if (existFrind!=null) {
													info.m_state = existFrind.m_state;
												} else {
													info.m_state = -1;
												}
												foundFriends.add(info);
											}
											Bundle bundle = new Bundle();
											bundle.putInt(BUNDLE_DATA_CUR_PAGE,
													curPage);
											bundle.putInt(BUNDLE_DATA_TOT_PAGE,
													totPage);
									        sendMessage(MSG_NET_FIND,
													MSG_LOAD_END, requestCode,
													null, bundle);
										} else if (null != obj) {
											sendMessage(MSG_NET_FIND,MSG_RESULT_FAIL, requestCode);
										}
									}
								}).start();
							}
						});
			}
		}).start();
	}

	/** 检查新版本 */
	public void requestCheckNewVersion(final ReqNewVersionParam version,
			final boolean isauto) {
		// Every outcome posts exactly one message. GET_NEW_VERSION_SUCC carries "version",
		// "newVersionUrl" and "isauto" in its bundle. Any failure, including a missing proxy or a
		// non-success result inside the reply, posts GET_NEW_VERSION_FAIL with no bundle.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mNetProxy == null) {
					sendMessage(GET_NEW_VERSION_FAIL, null);
				} else {
					mNetProxy.CheckNewVersion(version,
							new INetServiceResponse() {
								@Override
								public void OnNetServiceResponse(int nRet,
										Object backObj) {
									// failWhat is 0, so handleResponseRet posts nothing itself and
									// this callback is the only one to report.
									if (handleResponseRet(backObj, nRet,
											0,
											"requestCheckNewVersion")) {
										if (backObj != null) {
											ReqNewVersionACK ack = (ReqNewVersionACK) backObj;
											if (ack.mnRet == Protocol_base.RET_SUCCESS) {
												Bundle bundle = new Bundle();
												bundle.putString("version",
														ack.strNewVersion);
												bundle.putString(
														"newVersionUrl",
														ack.strNewVersionUrl);
												bundle.putBoolean("isauto",
														isauto);
												sendMessage(GET_NEW_VERSION_SUCC,
														bundle);
											} else {
												sendMessage(
														GET_NEW_VERSION_FAIL,
														null);
											}
										} else {
											sendMessage(GET_NEW_VERSION_FAIL,
													null);
										}
									} else {
										sendMessage(GET_NEW_VERSION_FAIL, null);
									}
								}
							});
				}
			}
		}).start();
	}

	/**
	 * Sends the ids in batches of at most 15, starting at start. Each successful reply requests
	 * the next batch. Worked example: with 40 friends the batches start at 0, 15 and 30; after the
	 * third, 30 + 15 = 45 >= 40, so the summary is sent. Action 0 adds friends and any other value
	 * deletes them.
	 */
	public void requestAddOrDelFriend(final ArrayList<FriendInfo> list,
			final int start, final byte action) {
		// A null list, or a start at or past the end, ends the chain without posting anything.
		if (list == null || start >= list.size()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mNetProxy == null) {
					sendMessage(MSG_NET_FRIENDS_INOROUT,
							action == 0 ? MSG_RESULT_FAIL_OF_ADD_FRI : MSG_RESULT_FAIL_OF_DEL_FRI, action, null, null);
				} else {
					ClientADOperate ADAttention = new ClientADOperate();
					ADAttention.mbAction = action;
					// Uses the signed-in user's id, or the static ClientLogin id when no self info
					// exists yet.
					if (m_selfInfo != null) {
						ADAttention.mnUserID = m_selfInfo.getIdInt();
					} else {
						ADAttention.mnUserID = ClientLogin.mnUserID;
					}
					for (int i = start; (i - start) < 15 && i < list.size(); i++) {
						ADAttention.mList.add(list.get(i).getIdInt());
					}
					mNetProxy.AddReduceAttentionUserAsync(
							ADAttention, new INetServiceResponse() {
								@Override
								public void OnNetServiceResponse(int nRet,
										Object obj) {
									if (handleResponseRet(obj, nRet,
											MSG_NET_FRIENDS_INOROUT,
											"requestAddOrDelFriend")) {
										// netResult stays -1 for adds and becomes 1 for deletes.
										// Deletes therefore send no summary here, because
										// delFriend posts its own result for each friend.
										int netResult = -1;
										int localResult = -1;
										// Local state changes for the entries of each batch. Only
										// the final batch reports a summary; earlier batches chain
										// the next request.
										for (int i = start; (i - start) < 15 && i < list.size(); i++) {
												// An added friend gets state 0 and a fresh sync time
												// and is upserted with field mask 65535. Every
												// updataFriendList call with tags 39 starts four
												// loader threads, so a full batch of 15 starts 60 of
												// them.
												FriendInfo info = list.get(i);
												if (action == 0) {
													info.m_state = 0;
													info.m_aysncTime = DataTimeUtils
															.getCurTimeMillis();
													localResult = m_friDBOper
															.updataOrInsertFriends(
																	info,
																	65535);
													updataFriendList(list.get(i), TAG_NORMAL_LIST|TAG_DIRTY_LIST);
												} else {
													delFriend(info);
													netResult = 1;
												}
											}
										// For adds the summary depends only on localResult, which
										// holds the upsert result for the last friend of the final
										// batch. The message carries the action in arg2.
										if ((start + 15) >= list.size()) {
											if (netResult < 0) {
												if (localResult > 0) {
													sendMessage(
															MSG_NET_FRIENDS_INOROUT,
															MSG_RESULT_SUCC_OF_ADD_FRI,
															action, null, null);
												} else {
													sendMessage(
															MSG_NET_FRIENDS_INOROUT,
															MSG_RESULT_FAIL_OF_ADD_FRI,
															action, null, null);
												}
											}
										} else {
											// more than 15 friends: request the next batch
											requestAddOrDelFriend(list, start
													+ 15, action);
										}
									} else {
										// As in the other requests, a null reply has already been
										// reported as a network error by handleResponseRet.
										if (null != obj) {
											sendMessage(
													MSG_NET_FRIENDS_INOROUT,
													action == 0 ? MSG_RESULT_FAIL_OF_ADD_FRI : MSG_RESULT_FAIL_OF_DEL_FRI, action, null,
													null);
										}
									}
								}
							});
				}
			}
		}).start();
	}

	/**
	 * Action 0 adds the friend to the blacklist (state 1) and any other value removes it (state
	 * 0). After a successful reply, the new state is written with field mask 2048 and the lists
	 * reload. The MSG_NET_DIRTYLIST result then says whether the database update touched at least
	 * one row.
	 */
	public int requestDirtyList(final FriendInfo info, final byte action) {
		mInfo = info;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mNetProxy == null) {
					sendMessage(MSG_NET_DIRTYLIST, MSG_RESULT_FAIL);
				} else {
					ClientADOperate ADAttention = new ClientADOperate();
					if (m_selfInfo != null) {
						ADAttention.mnUserID = m_selfInfo.getIdInt();
					} else {
						ADAttention.mnUserID = ClientLogin.mnUserID;
					}
					ADAttention.mbAction = action;
					ADAttention.mList.add(info.getIdInt());
					mNetProxy.AddReduceBlackListAsync(ADAttention,
							new INetServiceResponse() {
								@Override
								public void OnNetServiceResponse(int nRet,
										Object obj) {
									if (handleResponseRet(obj, nRet,
											MSG_NET_DIRTYLIST,
											"requestDirtyList")) {
										// The state is chosen from the action only after the
										// server has accepted the change, so a rejected request
										// leaves the local record as it was.
										if (action == 0) {
											info.m_state = 1;
										} else {
											info.m_state = 0;
										}
										int res = m_friDBOper.updataFriend(info, 2048);
										updataFriendList(info, TAG_NORMAL_LIST|TAG_DIRTY_LIST);
										Log.i("FM", "doing add dirty or leave dirty ");
										if (res >= 1) {
											if (info.m_state == 1) {
												Log.i("FM", "add2 dirty ok");
												sendMessage(MSG_NET_DIRTYLIST, ADD_DIRTY_OK);
											} else {
												Log.i("FM", "remove from dirty ok");
												sendMessage(MSG_NET_DIRTYLIST, REMOVE_FROM_DIRTY_OK);
											}
										} else if (info.m_state == 1) {
											Log.i("testsw", "add2 dirty fail");
											sendMessage(MSG_NET_DIRTYLIST, MSG_RESULT_FAIL_OF_ADD_DIRTY);
										} else {
											Log.i("testsw", "remove from dirty fail");
											sendMessage(MSG_NET_DIRTYLIST, REMOVE_FROM_DIRTY_FAIL);
										}
									} else if (obj != null) {
										sendMessage(MSG_NET_DIRTYLIST, MSG_RESULT_FAIL);
									}
								}
							});
				}
			}
		}).start();
		return 0;
	}

	/**
	 * Returns the live backing list, or null for TAG_SEARCH_LOCAL_FRIENDS and unknown tags. The
	 * loaders replace these fields, so a reference kept by the caller goes stale after the next
	 * reload.
	 */
	public List<?> getList(int tag) {
		List<?> list = null;
		switch (tag) {
		case TAG_ALL_LIST:
			list = m_friendsAllMap;
			break;
		case TAG_DIRTY_LIST:
			list = m_friendsDirtyMap;
			break;
		case TAG_NEAREST_LIST:
			list = m_friendsNearestMap;
			break;
		case TAG_FIND_LIST:
			list = m_friendsFind;
			break;
		case TAG_NORMAL_LIST:
			list = m_friendsNormalMap;
			break;
		default:
			break;
		}
		return list;
	}

	/**
	 * For the letter-grouped lists, this is true when any letter holds at least one friend. Flat
	 * lists count as empty when they are null or have no entries.
	 */
	public boolean haveData(int tag) {
		if (tag == TAG_ALL_LIST || tag == TAG_NORMAL_LIST) {
			List<List<FriendInfo>> map = (List<List<FriendInfo>>) getList(tag);
			for (int i = 0; i < map.size(); i++) {
				if (map.get(i).size() > 0) {
					return true;
				}
			}
			return false;
		}

		List<?> list = getList(tag);
		if (list == null || list.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Only TAG_ALL_LIST, TAG_NEAREST_LIST, TAG_DIRTY_LIST, TAG_FIND_LIST and
	 * TAG_SEARCH_LOCAL_FRIENDS have slots. Any other tag, TAG_NORMAL_LIST included, gives -1.
	 */
	private int getLoadedIndex(int tag) {
		int index = -1;
		switch (tag) {
		case TAG_ALL_LIST:
			index = 0;
			break;
		case TAG_NEAREST_LIST:
			index = 1;
			break;
		case TAG_DIRTY_LIST:
			index = 2;
			break;
		case TAG_FIND_LIST:
			index = 3;
			break;
		case TAG_SEARCH_LOCAL_FRIENDS:
			index = 4;
			break;
		default:
			break;
		}
		return index;
	}

	/**
	 * exitLogin replaces this array with a new one, which clears every flag.
	 */
	private boolean[] m_bLoaded = new boolean[TAG_NUMS];

	/**
	 * Returns false for any tag without a slot, so isLoaded(TAG_NORMAL_LIST) is always false.
	 */
	public boolean isLoaded(int tag) {
		int index = getLoadedIndex(tag);
		if (index != -1) {
			return m_bLoaded[index];
		} else {
			return false;
		}
	}
	
	public void sendMessage(int what, Bundle bundle) {
		sendMessage(what, 0, 0, null, bundle);
	}

	public void sendMessage(int what, int arg1) {
		sendMessage(what, arg1, 0, null, null);
	}

	public void sendMessage(int what, int arg1, int arg2) {
		sendMessage(what, arg1, arg2, null, null);
	}

	/**
	 * Builds one template message and posts Message.obtain(msg) to each handler, because a single
	 * Message object can only be queued once. When no handler is registered for the code, the
	 * message is dropped. Being synchronized, the loop does not run while handlers are added or
	 * removed.
	 */
	public synchronized void sendMessage(int what, int arg1, int arg2, Object obj,
			Bundle bundle) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		if (bundle != null) {
			msg.setData(bundle);
		}
		msg.what = what;
		if (m_mapHandleMsg.containsKey(what)) {
			ArrayList<Handler> list = m_mapHandleMsg.get(what);
			if (list == null) {
				return;
			}
			for (int i = 0; i < list.size(); i++) {
				ImHereDefine.LOGD(this, "sendMessage what=" + what + ",to:"
						+ list.get(i));
				list.get(i).sendMessage(Message.obtain(msg));
			}
		}
	}

	/**
	 * Runs on a worker thread. It posts MSG_NET_AUTO_MATCH with MSG_RESULT_SUCC as the start
	 * signal, reads the contacts into found, and puts every distinct normalized number into a find
	 * request with action 4 and page 0. setContext must have run, because the list from
	 * getContacts is used without a null check.
	 */
	public void autoAddFriendByContact(final Map<String, ContactInfo> found) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendMessage(MSG_NET_AUTO_MATCH, MSG_RESULT_SUCC);
				List<ContactInfo> list = getContacts(found);
				ClientFindFriend findFriend = new ClientFindFriend();
				findFriend.mbAction = 4;
				if (m_selfInfo != null) {
					findFriend.mnUserID = m_selfInfo.getIdInt();
				} else {
					findFriend.mnUserID = ClientLogin.mnUserID;
				}
				findFriend.mbPageIndex = 0;
				// A number shared by several contacts is sent only once. The contact list itself
				// is passed on, so the reply can still be matched to every contact.
				for (int i = 0; i < list.size(); i++) {
					ContactInfo contacts = list.get(i);
					for (int j = 0; j < contacts.m_phoneNums.size(); j++) {
						String phoneNum = contacts.m_phoneNums.get(j).m_phoneNumber;
						if (findFriend.mList.contains(phoneNum)) {
							continue;
						}
						findFriend.mList.add(phoneNum);
						ImHereDefine.LOGD(this, "scan contact add new phone:"+ phoneNum);
					}
				}
				ImHereDefine.LOGD(this, "scan contact phone size="+ findFriend.mList.size());
				requestFindFriendsByContacts(found,findFriend,m_phoneSearchRequestCode,list);
			}
		}).start();
	}

	/**
	 * Posts the same start signal as autoAddFriendByContact and builds an action-4 find request
	 * for page 0. It passes found to requestFindFriends, so the results are appended to the
	 * caller's list. The search list holds only the single entry added below.
	 */
	public void autoAddFriend(final ArrayList<FriendInfo> found) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendMessage(MSG_NET_AUTO_MATCH, MSG_RESULT_SUCC);
				scanContacts();
				ClientFindFriend findFriend = new ClientFindFriend();
				findFriend.mbAction = 4;
				if (m_selfInfo != null) {
					findFriend.mnUserID = m_selfInfo.getIdInt();
				} else {
					findFriend.mnUserID = ClientLogin.mnUserID;
				}
				findFriend.mbPageIndex = 0;
				String testTel = "13000000000";
				findFriend.mList.add(testTel);
				ImHereDefine.LOGD(this, "scan contact phone size="	+ findFriend.mList.size());
				requestFindFriends(found,findFriend,m_phoneSearchRequestCode);
			}
		}).start();
	}
	
	/**
	 * Tags for letter-grouped lists return the size of the letter at index, or 0 when index is
	 * past the loaded letters. Other tags return the size of the flat list and ignore index.
	 */
	public int getCount(int tag, int index) {
		if (tag == TAG_ALL_LIST || tag == TAG_NORMAL_LIST) {
			List<List<FriendInfo>> map = (List<List<FriendInfo>>) getList(tag);
			if (index < map.size()) {
				return map.get(index).size();
			} else {
				return 0;
			}
		}
		// tag must be one getList knows.
		return getList(tag).size();
	}
	
	/**
	 * Queries the database on a worker thread with the extra condition state = 0. The results go
	 * back as a parcelable list under BUNDLE_DATA_SEARCH_LOCAL on MSG_SEARCH_LOCAL with
	 * MSG_LOAD_END.
	 */
	public void searchLocalNormalFriend (final String key) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
				m_friDBOper.findLocalFriends(list, key, 
						" and (state = 0)");
				Bundle bundle =new Bundle();
				bundle.putParcelableArrayList(BUNDLE_DATA_SEARCH_LOCAL, list);
				sendMessage(MSG_SEARCH_LOCAL, MSG_LOAD_END, 0, null, bundle);
				ImHereDefine.LOGD(this, "friend size = "+list.size());
			}
		}).start();
	}
	/**
	 * Same as searchLocalNormalFriend, but the condition also lets state 1 through, which is the
	 * state requestDirtyList gives blacklisted friends.
	 */
	public void searchLocalFriend (final String key) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
				m_friDBOper.findLocalFriends(list, key,
						" and (state = 1 or state = 0)");
				Bundle bundle =new Bundle();
				bundle.putParcelableArrayList(BUNDLE_DATA_SEARCH_LOCAL, list);
				sendMessage(MSG_SEARCH_LOCAL, MSG_LOAD_END, 0, null, bundle);
				ImHereDefine.LOGD(this, "friend size = "+list.size());
			}
		}).start();
	}

	/** 根据点击的字母定位 **/
	public FriendInfo getFriendBaseInfoFromAllList(Point rowColme) {
		FriendInfo info = null;
		if (rowColme != null && rowColme.x >= 0
				&& rowColme.x < m_friendsAllMap.size()) {
			List<FriendInfo> list = m_friendsAllMap.get(rowColme.x);
			if (list != null && list.size() > (rowColme.y - 1)) {
				info = list.get(rowColme.y - 1);
			}
		}
		return info;
	}

	public FriendInfo getSelfInfo() {
		return m_selfInfo;
	}

	/**
	 * The path is computed once per login and kept in a static field, using the id of m_selfInfo
	 * at the first call, so m_selfInfo must be set by then. It returns null if the directory can neither
	 * be found nor created.
	 */
	public String getUserFilePath() {
		String filePath;
		// On the internal-storage branch the self id is appended to the files directory with no
		// separator. A files directory "/x/files" and id "55" give "/x/files55".
		if (Environment.getExternalStorageDirectory() == null) {
			if (m_user_filesPathSystem == null) {
				m_user_filesPathSystem = m_context.getApplicationContext()
						.getFilesDir().getAbsolutePath()
						+ m_selfInfo.m_id;
			}
			filePath = m_user_filesPathSystem;
		} else {
			// External form: the storage root + "/data/com.lanravik.imhere/" + self id + "/".
			// handleLogin resets both cached paths, so the next call uses the new user's id.
			if (m_user_filesPathExtern == null) {
				m_user_filesPathExtern = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/data/com.lanravik.imhere/"
						+ m_selfInfo.getId()
						+ "/";
			}
			filePath = m_user_filesPathExtern;
		}
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists() || file.mkdirs()) {
				return filePath;
			}
		}
		return null;
	}

	/**
	 * Returns the app folder on external storage with a trailing slash, creating it when needed.
	 * When it cannot be determined or created, MSG_NO_SDCARD is posted and null is returned.
	 */
	public String getExternRootPath() {
		String root_extern = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (root_extern == null) {
			sendMessage(MSG_NO_SDCARD, 0);
			return null;
		}
		root_extern += "/data/com.lanravik.imhere/";
		File file = new File(root_extern);
		if (file.exists()) {
			return root_extern;
		}
		if (file.mkdirs()) {
			return root_extern;
		}
		sendMessage(MSG_NO_SDCARD, 0);
		return null;
	}
	
	/**
	 * Always returns true. A missing root, or a marker file that cannot be created, only leads to
	 * a message or a printed stack trace.
	 */
	public boolean checkAppData() {
		String root_extern = getExternRootPath();
		if (root_extern == null) {
			return true;
		}		
		// A ".nomedia" file makes the Android media scanner skip this folder, so saved pictures
		// and recordings stay out of the gallery.
		File file = new File(root_extern + ".nomedia");
		if (!file.exists())
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return true;
	}

	/**
	 * Creates one folder level for the friend with mkdir. The parent already exists because
	 * getUserFilePath has created it.
	 */
	public String getFriendDataPath(String id) {
		String filePath = getUserFilePath();
		if (filePath != null) {
			filePath += id + "/";
			File file = new File(filePath);
			if (file.exists()) {
				return filePath;
			}
			if (file.mkdir()) {
				return filePath;
			}
		}
		return null;
	}
	public String getAppFilesPath() {
		return m_context.getApplicationContext().getFilesDir().getAbsolutePath();
	}
	
	public String getAppCachePath() {
		return m_app_cachePath;
	}
	
	/**
	 * Prefers the external cache folder and falls back to the internal cache path saved by
	 * setContext.
	 */
	public String getCachPath() {
		String filePath = getExternCachePath();
		if (filePath == null) {
			filePath = getAppCachePath();
		}
		return filePath;
	}
	
	public String getExternCachePath() {
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (filePath != null) {
			filePath += "/data/com.lanravik.imhere/cache/";
			File file = new File(filePath);
			if (file.exists()) {
				return filePath;
			}
			if (file.mkdirs()) {
				return filePath;
			}
		}
		return null;
	}

	/**
	 * Returns the "picture/" folder inside the friend's data folder, creating it when needed, or
	 * null when any level is unavailable.
	 */
	public String getFriendPictureFileDir(String id) {
		String filePath = getFriendDataPath(id);
		if (filePath != null) {
			filePath += "picture/";
			File file = new File(filePath);
			if (file.exists()) {
				return filePath;
			}
			if (file.mkdir()) {
				return filePath;
			}
		}
		return null;
	}

	public String getFriendPictureFileSend(String id) {
		String filePath = getFriendPictureFileDir(id);
		if (filePath != null) {
			// File names come from the current time in milliseconds, so two calls in the same
			// millisecond return the same path. The file itself is not created.
			filePath += "send_" + DataTimeUtils.getCurTimeMillis() + ".jpg";
		}
		return filePath;
	}

	public String getFriendPictureFileRecv(String id) {
		String filePath = getFriendPictureFileDir(id);
		if (filePath != null) {
			filePath += "recv_" + DataTimeUtils.getCurTimeMillis() + ".jpg";
		}
		return filePath;
	}

	public String getFriendRecordFileDir(String id) {
		String filePath = getFriendDataPath(id);
		if (filePath != null) {
			filePath += "record/";
			File file = new File(filePath);
			if (file.exists()) {
				return filePath;
			}
			if (file.mkdir()) {
				return filePath;
			}
		}
		return null;
	}

	public String getFriendRecordFileSend(String id) {
		String filePath = getFriendRecordFileDir(id);
		if (filePath != null) {
			filePath += "send_" + DataTimeUtils.getCurTimeMillis() + ".wav";
		}
		return filePath;
	}

	public String getFriendRecordFileRecv(String id) {
		String filePath = getFriendRecordFileDir(id);
		if (filePath != null) {
			filePath += "recv_" + DataTimeUtils.getCurTimeMillis() + ".wav";
		}
		return filePath;
	}

	/**
	 * Returns the shared "face/" folder under the external app root, or null when it cannot be
	 * found or created.
	 */
	public String getFaceFileDir() {
		String root_extern = getExternRootPath();
		if (root_extern == null) {
			return null;
		}
		String filePath = root_extern + "face/";
		File file = new File(filePath);
		if (file.exists()) {
			return filePath;
		}
		if (file.mkdir()) {
			return filePath;
		}
		return null;
	}
	
	public String getWallpaperFileDir() {
		String root_extern = getExternRootPath();
		if (root_extern == null) {
			return null;
		}
		String filePath = root_extern + "wallpaper/";
		File file = new File(filePath);
		if (file.exists()) {
			return filePath;
		}
		if (file.mkdir()) {
			return filePath;
		}
		return null;
	}

	/**
	 * Returns a path inside the "image/" folder and creates only the folder, not the file. An
	 * empty or null name gives null.
	 */
	public String getImageFilePath(String fileName) {
		if (fileName == null || fileName.length() <= 0)
			return null;
		String root_extern = getExternRootPath();
		if (root_extern == null) {
			return null;
		}
		String filePath = root_extern + "image/";
		File file = new File(filePath);
		if (file.exists() || file.mkdir()) {
			return filePath + fileName;

		}

		return null;
	}

	public String getRecordFilePath(String fileName) {
		if (fileName == null || fileName.length() <= 0)
			return null;
		String root_extern = getExternRootPath();
		if (root_extern == null) {
			return null;
		}
		String filePath = root_extern + "record/";
		File file = new File(filePath);
		if (file.exists() || file.mkdir()) {
			return filePath + fileName;
		}
		return null;
	}

	/**
	 * Builds "face_" + friend id + ".jpg" inside the face folder. Returns null when the folder is
	 * unavailable.
	 */
	public String getFriendFaceFilePath(String friendId) {
		String filePath = getFaceFileDir();
		if (filePath != null) {
			filePath += "face_" + friendId + ".jpg";
		}
		return filePath;
	}

	/**
	 * Marks the user as logged out. It then either asks the server to log out, which reports on
	 * MSG_LOGIN_OUT, or just drops the connections.
	 */
	public void exitLogin(boolean needRequestServer) {
		m_bLogined = false;
		if (needRequestServer) {
			requestLoginOut();
		} else {
			cleanNetConnection();
		}
		// Clears the all, dirty and nearest lists, the friend cache and every loaded flag.
		// m_selfInfo keeps its value.
		m_friendsAllMap.clear();
		m_friendsDirtyMap.clear();
		m_friendsNearestMap.clear();
		m_mapFriends.clear();
		m_bLoaded = new boolean[TAG_NUMS];
	}

	/**
	 * Runs on a worker thread. If a login is already active it only reports MSG_LOGIN success.
	 * Otherwise the first stored login becomes the current setting.
	 */
	public void Login(final boolean netEnable) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				if(isLogined() == false){
				  m_setDBOper.loadLoginInfos(m_settingInfoList);
				  if (m_settingInfoList.size() > 0) {
						m_curSettingInfo = m_settingInfoList.get(0);
					}
					// first check if need show guide page
					boolean needShowGuide = false;
					SoftSetting setting = new SoftSetting(m_context);
					// When the guide must be shown, the version code is recorded first so the
					// guide appears only once, then message code 13 is posted.
					if (setting.needShowGuide()) {
						needShowGuide = true;
						setting.updataVersionCode();
						sendMessage(13, null);
					}
					if (m_curSettingInfo == null) {
						m_curSettingInfo = new SettingInfo();
						m_curSettingInfo.m_bAutoLogin = false;
						m_curSettingInfo.m_bRememberPwd = true;
					}
					// Auto-login only happens when no guide is due, the stored setting allows it
					// and the caller says the network is usable. In every other case the login
					// screen is requested with MSG_SHOW_LOGIN_ACTIVITY.
					if (!needShowGuide
							&& isAutoLogin(m_curSettingInfo) && netEnable) {
						requestLogin(m_curSettingInfo.m_id, m_curSettingInfo.m_pwd,true);
					} else {
						sendMessage(MSG_SHOW_LOGIN_ACTIVITY, null);
					}
				} else {
					sendMessage(MSG_LOGIN, MSG_RESULT_SUCC);					
				}
			}
		}).start();
	}
	
	public SettingInfo getCurSettingInfo() {
		return m_curSettingInfo;
	}

	public boolean isLogined() {
		return m_bLogined;
	}

	/**
	 * True only when auto-login and remember-password are both set and both the id and the
	 * password are non-empty. A null setting gives false.
	 */
	public boolean isAutoLogin(SettingInfo info) {
		return !(info == null || info.m_bAutoLogin == false
				|| info.m_id == null || info.m_id.length() <= 0
				|| info.m_bRememberPwd == false || info.m_pwd == null || info.m_pwd
				.length() <= 0);
	}

	/**
	 * Replaces m_selfInfo with a new object that holds only the id and password. handleLogin
	 * relies on it being set and later swaps it for the stored record.
	 */
	public void requestLogin(String id, String pwd, boolean bRemPwd) {
		m_bRemberPwd = bRemPwd;
		m_selfInfo = new FriendInfo();
		m_selfInfo.m_id = id;
		m_selfInfo.m_pwd = pwd;
		ImHereDefine.LOGD(this, "login:id=" + id);
		UserLoginRequest(id, pwd);
	}

	/**
	 * 登出
	 */
	public void requestLoginOut() {
		// Without a proxy only a failure is posted. Otherwise MSG_CMD_SEND goes out first as a
		// progress signal. failWhat is 0, so the callback's success or failure is the only result
		// message.
		if (mNetProxy == null) {
			sendMessage(MSG_LOGIN_OUT, MSG_RESULT_FAIL);
		} else {
			sendMessage(MSG_LOGIN_OUT, MSG_CMD_SEND);
			int top = -1;
			if (m_selfInfo != null) {
				top = m_selfInfo.getIdInt();
			} else {
				top = ClientLogin.mnUserID;
			}
			mNetProxy.UserLoginOutAsync(top, (byte) 3,
					new INetServiceResponse() {
						@Override
						public void OnNetServiceResponse(int nRet, Object obj) {
							isShowDialog = true;
							if (handleResponseRet(obj, nRet, 0,
									"requestLoginOut")) {
								sendMessage(MSG_LOGIN_OUT, MSG_RESULT_SUCC);
							} else {
								sendMessage(MSG_LOGIN_OUT, MSG_RESULT_FAIL);
							}
							ImHereDefine.LOGD(this,
									"============>> login out close socket!!!!!");
						}
					});
		}
	}

	/** 获取注册返回的用户数据 */
	public FriendInfo getRegisterInfo() {
		return m_registerInfo;
	}

	/**
	 * 注册
	 *
	 * @param strEmail
	 * @param strNickName
	 * @param strPwd
	 */
	public void UserRegisterRequest(String strEmail, String strNickName,
			String strPwd) {
		// The nickname and password are stored in m_registerInfo before the request goes out. A
		// successful reply adds the new id, and handleLogin later uses the nickname when no local
		// self record exists.
		if (mNetProxy == null) {
			sendMessage(MSG_REGISTER, MSG_RESULT_FAIL);
		} else {
			final ClientUserRegister clientUserRegister = new ClientUserRegister();
			clientUserRegister.mstrEmail = strEmail;
			clientUserRegister.mstrNickName = strNickName;
			clientUserRegister.mstrPwd = strPwd;
			// m_registerInfo is replaced on every attempt, so it always describes the latest
			// registration.
			m_registerInfo = new FriendInfo();
			m_registerInfo.m_nickName = strNickName;
			m_registerInfo.m_pwd = strPwd;
			mNetProxy.UserRegisterAsyn(clientUserRegister,
					new INetServiceResponse() {

						@Override
						public void OnNetServiceResponse(int nRet, Object obj) {
							ClientUserRegisterACK ackData = (ClientUserRegisterACK) obj;
							if (handleResponseRet(obj, nRet, 0,
									"UserRegisterRequest")) {
								String userID = ackData.strUserID;
								m_registerInfo.m_id = userID;
								Bundle bundle = new Bundle();
								bundle.putString(BUNDLE_DATA_USERID, userID);
								sendMessage(MSG_REGISTER, MSG_RESULT_SUCC, 0,
										null, bundle);
							} else {
								sendMessage(MSG_REGISTER, MSG_RESULT_FAIL);
							}
						}
					});
		}
	}

	public void checkUserInfo(String strUserID, final int type,
			final String activityName) {
		// The bundle carries the caller's activity name, so screens sharing MSG_CHECK_USERINFO can
		// tell whose reply this is. arg2 carries type, and obj carries the ack when one came back.
		final Bundle bundle = new Bundle();
		bundle.putString(ACTIVITY_TAG, activityName);
		if (mNetProxy == null) {
			sendMessage(MSG_CHECK_USERINFO, MSG_RESULT_FAIL, type, null, bundle);
		} else {
			mNetProxy.CheckOnlyUserIDAysnc(strUserID, type,
					new INetServiceResponse() {
						@Override
						public void OnNetServiceResponse(int nRet, Object obj) {
							if (null == obj) {
								sendMessage(MSG_CHECK_USERINFO,MSG_RESULT_FAIL, type, null, bundle);
							} else {
								CheckUserIDAck ack = (CheckUserIDAck) obj;
								if (handleResponseRet(obj, nRet, 0,"checkUserInfo")) {
									sendMessage(MSG_CHECK_USERINFO,MSG_RESULT_SUCC, type, ack, bundle);
								} else {
									sendMessage(MSG_CHECK_USERINFO,MSG_RESULT_FAIL, type, ack, bundle);	
								}
							}
						}
					});
		}
	}
	/**
	 * Reports a registration result the same way as the UserRegisterRequest callback, for an ack
	 * obtained elsewhere. m_registerInfo must already be set.
	 */
	public void handleRegister(ClientUserRegister info, ClientUserRegisterACK ackdata) {
		if (ackdata.mnRet == Protocol_base.RET_SUCCESS) {
			String userID = ackdata.strUserID;
			m_registerInfo.m_id = userID;
			Bundle bundle = new Bundle();
			bundle.putString(BUNDLE_DATA_USERID, userID);
			sendMessage(MSG_REGISTER, MSG_RESULT_SUCC, 0, null, bundle);
		} else {
			sendMessage(MSG_REGISTER, MSG_RESULT_FAIL);
		}
	}

	/** 登录 */
	private void UserLoginRequest(final String userName, final String password) {
		// When no proxy is set, nothing is sent and no message is posted.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mNetProxy != null) {
						ImHereDefine
								.LOGD(this, "============>> login !!!!!!!!!!!!!!");
						ClientLogin userInfo = new ClientLogin();
						try {
							// An all-digit name that is 11 characters long and starts with "1" is
							// sent as a phone number with login type 1. Any other all-digit name
							// becomes the numeric user id with type 0; for example "12345" sets
							// the id to 12345.
							if (CommonHelper.isNumer(userName)) {
								if (userName.length() == 11
										&& userName.startsWith("1")) {// 判断是手机号码
									userInfo.phoneNumber = userName;
									userInfo.loginType = 1;
								} else {
									ClientLogin.mnUserID = Integer.parseInt(userName);
									ClientLogin.mnUserID = Integer.parseInt(userName);
									userInfo.loginType = 0;
								}
							} else {
								// A non-numeric name containing "@" is sent as an email with the
								// id set to 0. Other names set no identifier at all.
								if (userName.contains("@")) {// 判断是邮箱
									userInfo.mstrEmail = userName;
									userInfo.loginType = 0;
									ClientLogin.mnUserID = 0;
								}
							}
						} catch (Exception e) {
							// parseInt fails on digit strings too large for an int, such as 12
							// digits. The exception lands here and the login reports failure.
							sendMessage(MSG_LOGIN, MSG_RESULT_FAIL);
							return;
						}
						userInfo.mstrPWD = password;
						userInfo.mbState = 0;
						userInfo.mbSystemType = 3;
						userInfo.mStrCurVision =CommonHelper.getInstance().getAppVersionName(m_context,"");
						mNetProxy.UserLoginAsync(userInfo,new INetServiceResponse() {
									@Override
									public void OnNetServiceResponse(int nRet, Object obj) {
										ImHereDefine.LOGD(
												this,"============>> login !!!!!!!!!!!!!!");
										ClientLoginACK ack = (ClientLoginACK) obj;
										if (handleResponseRet(obj, nRet, MSG_LOGIN,"UserLoginRequest")) {
											ImHereDefine.LOGD(FriendManager.this,
													"******Login Succ: "+ String.valueOf(ack.mnUserID));
											isShowDialog = true;
											handleLogin(ack);
										} else {
											if (obj != null) {
												sendMessage(MSG_LOGIN,
														MSG_RESULT_FAIL, nRet);
											}
										}
									}
								});
				}
			}
		}).start();
	}

	/**
	 * The order matters: the id and the database owner must be set before any friend lookup, and
	 * the list resets post empty end messages before the download refills them. m_selfInfo must
	 * have been set by requestLogin, since it is used first.
	 */
	public void handleLogin(ClientLoginACK loginAck) {
		if (loginAck.mnRet != Protocol_base.RET_SUCCESS) {
			sendMessage(MSG_LOGIN, MSG_RESULT_FAIL);
		} else {
			m_selfInfo.setId(loginAck.mnUserID);
			ClientLogin.mnUserID = loginAck.mnUserID;
			// Clearing the cached paths makes getUserFilePath recompute them for the user who just
			// logged in.
			m_user_filesPathExtern = null;
			m_user_filesPathSystem = null;
			resetAllList();
			resetDirtyList();
			resetNearestList();
			m_bLogined = true;
			m_friDBOper.setOwner(m_selfInfo.m_id);
			MsgsManager.getInstance().createUserMsgDataTable(m_selfInfo);
			// The stored setting for this id is updated with field mask 526, or a new setting with
			// default message options is inserted. Either way it becomes the current setting, and
			// its last-login time later serves as the sync threshold in requestGetFriendsList.
			SettingInfo info = findExistSettingInfo(m_selfInfo.m_id);
			if (info != null) {
				info.m_bAutoLogin = true;
				info.m_lastLogin = DataTimeUtils.getCurTimeMillis();
				info.m_bRememberPwd = m_bRemberPwd;
				info.m_pwd = m_selfInfo.m_pwd;				
				m_setDBOper.updataSettingInfo(info, 526);
			} else {
				info = new SettingInfo();
				info.m_msgSetting.defaultSetting();
				info.m_id = m_selfInfo.m_id;	
				info.m_pwd = m_selfInfo.m_pwd;
				info.m_bAutoLogin = true;
				info.m_bRememberPwd = m_bRemberPwd;
				info.m_lastLogin = DataTimeUtils.getCurTimeMillis();
				m_setDBOper.insertSettingInfo(info);

			}
			m_curSettingInfo = info;
			// A stored self record replaces m_selfInfo and keeps the password just used. With no
			// stored record, the current object is inserted instead.
			if (m_selfInfo != null && m_selfInfo.m_id.length() > 0) {
				FriendInfo selfinfo = m_friDBOper.loadFriend(m_selfInfo.m_id);
				if (selfinfo != null) {
					selfinfo.m_pwd = m_selfInfo.m_pwd;
					m_selfInfo = selfinfo;
				} else {
					// The registration nickname is only used when m_registerInfo has an id, which
					// means a registration succeeded in this session.
					if (m_registerInfo != null && m_registerInfo.m_id != null && m_registerInfo.m_id.length() > 0) {
						m_selfInfo.m_nickName = m_registerInfo.m_nickName;							
					}
					m_friDBOper.insertFriend(m_selfInfo);
				}
				m_selfInfo.getPosition().parsePostionName("");
			}
			// Success is announced before the profile and friend-list requests are sent. Those
			// requests report on their own codes later.
			sendMessage(MSG_LOGIN, MSG_RESULT_SUCC);
			
			requestFriendDetail(m_selfInfo);
			requestGetFriendsList(m_selfInfo, (byte)0,(byte)0);//获取所有好友
			MainActivity.m_handler.sendEmptyMessage(MainActivity.INIT_WORKSPCE_ICON_FROM_SERVER);
		}
	}

	/**
	 * Reloads m_settingInfoList from the database, clearing it first, and returns the first entry
	 * whose id equals id. Returns null when there is no database, when id is empty or when nothing
	 * matches.
	 */
	public SettingInfo findExistSettingInfo(String id) {
		if (m_setDBOper != null) {
			m_settingInfoList.clear();
			m_setDBOper.loadLoginInfos(m_settingInfoList);
			if (id != null && id.length() > 0){
				if (m_settingInfoList != null) {
    				for (int i = 0; i < m_settingInfoList.size(); i++) {
    					SettingInfo info = m_settingInfoList.get(i);
    					if (info.m_id.equals(id)) {
    						return info;
    					}
    				}
				}
			}
		}
		return null;
	}

	public void updataSettingInfo(SettingInfo info, int field) {
		if (info != null) {
			m_setDBOper.updataSettingInfo(info, field);
		}
	}

	public void updataFriendInfo(FriendInfo info, int fields) {
		m_friDBOper.updataFriend(info, fields);
	}

	/***
	 * 获取用户详细信息
	 * 
	 * @param info
	 */
	public void requestFriendDetail(final FriendInfo info) {
		// Returns silently when no proxy is set or the id is empty, so callers get no message in
		// these cases.
		if (mNetProxy == null) {
			return;
		}
		if (info == null || info.m_id == null || info.m_id.length() <= 0) {
			ImHereDefine.LOGE(this,"requestFriendDetail id= "+ (info !=null ? info.m_id : "info is null"));
			return;
		}
		mNetProxy.UserDetialInfoApiAsync(info.m_id,new INetServiceResponse() {
			@Override
			public void OnNetServiceResponse(int nRet, Object obj) {
				ClientUserDetailACK ack = (ClientUserDetailACK) obj;
				if (handleResponseRet(obj, nRet, MSG_NET_GET_FRI_DETAIL,
						"requestFriendDetail")) {
					// After parsing, the known network face uri is kept. When the server's photo
					// url changes the head file, the old local bitmap is dropped from the face
					// cache so the new picture gets loaded.
					info.parse(ack);
					FriendInfo existFriend = getFriendBaseInfoById(info.getId());
					if (existFriend !=null) {
						info.getHead().setNetUri(existFriend.getFaceNetUri());
						if (info.updateHeadFile(ack.mUserBase.photoUrl)) {
							clearFaceImageBitmap(existFriend.getHeadUri());
						}
					}
					updataFriendHashMap(info);
					// The check compares object identity with m_selfInfo. The user's own object
					// reports MSG_USERDETIALINFO_SUCC with arg1 -1, while any other object, even
					// one with the same id, reports MSG_NET_GET_FRI_DETAIL.
					FriendManager.this.sendMessage(info == m_selfInfo ? MSG_USERDETIALINFO_SUCC : MSG_NET_GET_FRI_DETAIL,
							info == m_selfInfo ? -1 : MSG_RESULT_SUCC);
				}
			}
		});
	}

	/**
	 * web获取联系人列表
	 * 
	 * @param iPageIndex
	 */
	public void requestGetFriendsList(final FriendInfo info,
			final byte type, final byte iPageIndex) {
		// Requests one page of up to GET_FRIENDS_PAGESIZE (20) records. Each successful reply
		// upserts its records and then asks for the next page until the last page arrives.
		if (mNetProxy == null) {
			return;
		}
		ClientAttentionUser attentionUser = new ClientAttentionUser();
		attentionUser.mnUserID = info.getIdInt();
		attentionUser.mbPageIndex = iPageIndex;
		attentionUser.mbUserType = type;
		attentionUser.mbPerPageCount = GET_FRIENDS_PAGESIZE;
		mNetProxy.GetAttentionUserAsync(attentionUser,
				new INetServiceResponse() {
					@Override
					public void OnNetServiceResponse(final int nRet, final Object obj) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								ClientAttentionUserAck ack = (ClientAttentionUserAck) obj;
								if (handleResponseRet(obj, nRet,MSG_NET_GET_FRIEND_LIST,"requestGetFriendsList")) {
									byte getAllTotalPages = ack.mbPageCount;
									byte getAllCurPageIndex = ack.mbPageIndex;
									updataOrInsertFriends(ack.mList);
									Log.d("test", "GetFriendsList size="
											+ ack.mList.size() + "count="
											+ ack.mbPageCount + ";index="
											+ ack.mbPageIndex);
									final Bundle bundle = new Bundle();
									
									// Worked example: with 3 pages the requests go for pages 0, 1
									// and 2; after page 2, 2 < 3 - 1 is false, so cleanup runs. A
									// page count of 0 also ends at once, since 0 < -1 is false.
									// The bundle reports the index of the next page requested.
									if (getAllCurPageIndex < getAllTotalPages - 1) {
										getAllCurPageIndex++;
										requestGetFriendsList(info, type, getAllCurPageIndex);
									} else {
										// The threshold is the login time set in handleLogin.
										// Every record upserted from these pages was stamped with
										// a later time by updataOrInsertFriends.
										m_friDBOper.removeUnAysncFriend(
												m_curSettingInfo.m_lastLogin);
										loadAllFriends();
										loadNormalFriends();
									}

									bundle.putInt(
											BUNDLE_DATA_UPDATA_CUR_PAGE,
											getAllCurPageIndex);
									bundle.putInt(
											BUNDLE_DATA_UPDATA_TOT_PAGE,
											getAllTotalPages);
									sendMessage(MSG_NET_GET_FRIEND_LIST,
											MSG_RESULT_SUCC, type, null, bundle);
								} else {
									// Even when the download fails, the lists reload from the
									// database so the screen shows the stored friends.
									loadAllFriends();
									loadNormalFriends();
									if (null != obj) {
										sendMessage(MSG_NET_GET_FRIEND_LIST,
												MSG_RESULT_FAIL, type, null, null);
									}
								}
							}
						}).start();
					}
				});
	}

	/**
	 * The new value str travels as obj in every result message and requestCode as arg2, so the
	 * receiver knows which edit finished.
	 */
	public void requestModifyFriendInfo(byte type, final String str, final int requestCode) {
		if (mNetProxy == null) {
			sendMessage(MSG_NET_MODIFY_FRIEND_INFO, MSG_RESULT_FAIL, requestCode,
					str, null);
		} else {
			ClientModifyUserInfo ModifyInfo = new ClientModifyUserInfo();
			if (m_selfInfo != null) {
				ModifyInfo.mnUserID = m_selfInfo.getIdInt();
			} else {
				ModifyInfo.mnUserID = ClientLogin.mnUserID;
			}
			ModifyInfo.mbModifyType = type;
			ModifyInfo.mstrNewValue = str;
			ImHereDefine.LOGD(this, "test...."+ ModifyInfo.mstrNewValue);
			mNetProxy.ModifyUserInfoAsync(ModifyInfo,
					new INetServiceResponse() {
						@Override
						public void OnNetServiceResponse(int nRet, Object obj) {
							if (handleResponseRet(obj, nRet,
									MSG_NET_MODIFY_FRIEND_INFO,
									"requestModifyFriendInfo")) {
								sendMessage(MSG_NET_MODIFY_FRIEND_INFO,
										MSG_RESULT_SUCC, requestCode, str, null);
							} else {
								if (null != obj) {
									sendMessage(MSG_NET_MODIFY_FRIEND_INFO,
											MSG_RESULT_FAIL, requestCode, str, null);
								}
							}
						}
					});
		}
	}

	/**
	 * User type 0 becomes state 0 and any other type becomes state 1. Returns null for a null
	 * record.
	 */
	public FriendInfo transToFriendInfo(AttentionUserRecord info) {
		if (info == null) {
			return null;
		}
		FriendInfo res = new FriendInfo();
		res.setNickName(info.mstrNickname);
		res.parese(info.mUserInfo);
		// This mapping decides whether a downloaded record counts as a normal friend or as
		// blacklisted in the local queries.
		res.m_state = info.mUserType == 0 ? 0 : 1;
		res.m_category = info.mstrCategory;
		res.getFaceFile().setNetUri(info.mUserInfo.photoUrl);		
		return res;
	}

	/**
	 * Converts the records, stamps each with the current sync time, and writes them in one
	 * synchronous batch with field mask 64511. Nothing is written when the list is null or empty.
	 */
	public void updataFriends(final List<AttentionUserRecord> list) {
		if (list != null) {
			ArrayList<FriendInfo> friendList = new ArrayList<FriendInfo>();
			for (int i = 0; i < list.size(); i++) {
				FriendInfo friend = transToFriendInfo(list.get(i));
				if (friend != null) {
					friend.m_aysncTime = DataTimeUtils.getCurTimeMillis();
					friendList.add(friend);
				}
			}
			if (friendList.size() > 0) {
				updataFriendsToDB(friendList,
						64511);
			}
		}
	}

	/**
	 * Each record is stamped, looked up and sorted into new or existing. The new ones are inserted
	 * and the existing ones updated with field mask 64511, each group in one batch.
	 */
	public void updataOrInsertFriends(List<AttentionUserRecord> list) {
		if (list != null) {
			ArrayList<FriendInfo> newList = new ArrayList<FriendInfo>();
			ArrayList<FriendInfo> existList = new ArrayList<FriendInfo>();
			for (int i = 0; i < list.size(); i++) {
				AttentionUserRecord record = list.get(i);
				FriendInfo friend = transToFriendInfo(record);
				if (friend != null) {
                    friend.m_aysncTime = DataTimeUtils.getCurTimeMillis();
					// An existing friend keeps its known network and local head uris, so
					// updateHeadFile can tell whether the photo url changed.
					FriendInfo existFriend =  getFriendBaseInfoById(friend.getId());
					if (existFriend!=null) {
						 friend.getHead().setNetUri(existFriend.getFaceNetUri());
						 friend.getHead().setLocalUri(existFriend.getHeadUri());
						 existList.add(friend);
						 ImHereDefine.LOGD(this,"exist friend:"+ friend.getNickName() + " id:"+ friend.getId());
					} else {
						newList.add(friend);
						ImHereDefine.LOGD(this,"new friend:" + friend.getNickName() + " id:"+ friend.getId());
					}
					if (friend.updateHeadFile(record.mUserInfo.photoUrl)) {
						clearFaceImageBitmap(friend.getHeadUri());
					}
					updataFriendHashMap(friend);
				}
			}
			if (newList.size()>0) {
				m_friDBOper.insertFriends(newList);
			}
			if(existList.size()>0){
				m_friDBOper.updataFriends(existList,64511);
			}
			return;
		}
	}

	/** 异步加载 */
	public Bitmap setImageBitmap(final ImageView view, String uri,
			int defaultDrawable) {
		// Returns the bitmap when the loader already has it, and sets it on the view right away.
		// Otherwise the callback sets it later. Until then the view shows defaultDrawable when it
		// is positive, or the built-in avatar.
		Bitmap bmp = getImageLoader().loadBitmap(uri,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							view.setImageBitmap(imageDrawable);
						}
					}
				});
		if (bmp != null) {
			view.setImageBitmap(bmp);
		} else if (defaultDrawable > 0 && m_context != null) {
			view.setImageDrawable(m_context.getResources().getDrawable(
					defaultDrawable));
		}
		if (bmp == null && defaultDrawable <= 0) {
			view.setImageDrawable(m_context.getResources().getDrawable(
					R.drawable.friend_bigavator));
		}
		return bmp;
	}

	/**
	 * 将头像加载转换成圆形头像
	 * 
	 * @param view
	 * @param uri
	 * @param defaultDrawable
	 * @return
	 */
	public Bitmap setImage2RoundBitmap(final ImageView view, String uri,
			int defaultDrawable) {
		// The view always gets a round bitmap at once: the cached image, else defaultDrawable,
		// else the built-in avatar. A later callback replaces it with a round version of the
		// loaded image.
		Bitmap bmp = getImageLoader().loadBitmap(uri,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							Bitmap bmp = PhotoFile
									.toRoundBitmap2(imageDrawable);
							view.setImageBitmap(bmp);
						}
					}
				});
		if (bmp == null && defaultDrawable > 0 && m_context != null) {
			bmp = ((BitmapDrawable) m_context.getResources().getDrawable(
					defaultDrawable)).getBitmap();
		}
		if (bmp == null && m_context != null) {
			bmp = ((BitmapDrawable) m_context.getResources().getDrawable(
					R.drawable.friend_bigavator)).getBitmap();
		}
		bmp = PhotoFile.toRoundBitmap2(bmp);
		view.setImageBitmap(bmp);
		return bmp;
	}

	/**
	 * 朋友信息头像与圆形头像背景结合
	 * 
	 * @param view
	 * @param uri
	 * @param defaultDrawable
	 */
	public void setFriendInfoHead2RoundBitmap(final ImageView view, String uri,
			int backgroudDrawable, int defaultDrawable) {
		// With a cached image, the rounded bitmap is shown over backgroudDrawable. Without one,
		// only defaultDrawable is set, as the background, until the callback sets the loaded
		// image.
		Bitmap bmp = getImageLoader().loadBitmap(uri,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							view.setImageBitmap(imageDrawable);
						}
					}
				});
		if (bmp != null) {
			bmp = PhotoFile.toRoundBitmap2(bmp);
			view.setBackgroundResource(backgroudDrawable);
			view.setImageBitmap(bmp);
		} else if (defaultDrawable > 0 && m_context != null) {
			view.setBackgroundResource(defaultDrawable);
		}
	}

	/*** 根据url清楚内存中无用的图片缓存 */
	public void clearImagBitmap(String uri) {
		if (uri == null || uri.length() <= 0) {
			return;
		}
		getImageLoader().clearBitmap(uri);
	}

	/**
	 * Same as clearImagBitmap, but for the loader's face cache.
	 */
	public void clearFaceImageBitmap(String uri) {
		if (uri == null || uri.length() <= 0) {
			return;
		}
		getImageLoader().clearFaceBitmap(uri);
	}

	/**
	 * Returns true only for a non-null reply whose code is RET_SUCCESS. A null reply with a
	 * positive failWhat posts failWhat with MSG_RESULT_NET_ERRO in arg1 and the code in arg2, so
	 * callers only report the non-null failures themselves.
	 */
	public boolean handleResponseRet(Object obj, int nRec,
			int failWhat,String RequestMethode) {
		// For code -16 while logged in, what 10 goes to MainActivity's handler with a text chosen
		// by whether the network is available, and false is returned without posting failWhat.
		if (nRec == -16 && m_bLogined) {
			Message msg = new Message();
			msg.what = 10;
			if (CommonHelper.getInstance().checkNetwork(m_context)) {
				msg.obj = m_context.getResources().getString(
						R.string.disconnect);
			} else {
				msg.obj = m_context.getResources().getString(
						R.string.network_err);
			}
			MainActivity.m_handler.sendMessage(msg);
		} else {
			if (obj == null) {
				Log.e("net response", "net response:obj is null"
						+ "nRec:" + nRec +";RequestMethode="+RequestMethode);
				if (failWhat > 0) {
					sendMessage(failWhat, MSG_RESULT_NET_ERRO, nRec);
				}
				return false;
			} else {
					if (nRec == Protocol_base.RET_SUCCESS) {// 服务器返回成功
						if (m_netRetPrompt.length>1) {
							Log.i("net response","net response:" + m_netRetPrompt[0]
									+ ";rec=" + nRec
									+";RequestMethode="+RequestMethode);
						}
						return true;
					} else if (nRec > 0 && m_netRetPrompt.length > nRec) {
						Log.e("net response","net response:" + m_netRetPrompt[nRec] 
								+ ";ret=" + nRec+ ";RequestMethode="+RequestMethode);

					} else {
						Log.e("net response","net response:" + m_netRetPrompt[m_netRetPrompt.length-1] 
								+ ";ret=" + nRec+ ";RequestMethode="+RequestMethode);
					}
			}
		}
		return false;
	}

	/**
	 * Filled by setContext from the netResponseRet string array and indexed by server result code.
	 */
	public static String m_netRetPrompt[] = null;// 保存Array文件里的所有信息。

	/**
	 * For an unknown sender, the sender is stored with state 3 and null is returned. For a known
	 * one, the stored state is copied onto info and the stored record is returned.
	 */
	public FriendInfo judgeMsgSender(FriendInfo info) {
		FriendInfo reuslt = getFriendBaseInfoById(info.getId());
		if (reuslt == null) {
			info.m_state = 3;
			m_friDBOper.insertFriend(info);
			reuslt = null;
		}else {
			info.m_state = reuslt.m_state;
		}
		return reuslt;
	}

	public SettingInfo getSettingInfo() {
		return m_curSettingInfo;
	}

	/**
	 * With no current setting, a new default MsgsSettingInfo is returned on every call. Changes to
	 * it are not stored.
	 */
	public MsgsSettingInfo getMsgsSettingInfo() {
		MsgsSettingInfo ms = null;
		if (m_curSettingInfo !=null) {
			ms = m_curSettingInfo.m_msgSetting;
		} else {
			ms = new MsgsSettingInfo();
			ms.defaultSetting();
		}
		return  ms;
	}
	
	/**
	 * 重新登录的方法
	 * @param sleeps 等待时间
	 */
	public void reqestRelogin(final long sleeps) {
		// Only one relogin can be pending. The flag is set here before the thread starts and
		// cleared when the server replies.
		if (!m_relogining) {
			m_relogining = true;
		} else {
			 return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (sleeps>0) {
					ImHereDefine.LOGD(FriendManager.this, sleeps + "ms later will relogin!");
					try {
						Thread.sleep(sleeps);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// m_selfInfo and mNetProxy must both be set, since the password and the proxy are
				// used without null checks. The id goes out through the static ClientLogin field.
				ClientLogin userInfo = new ClientLogin();
				if (m_selfInfo != null) {
					ClientLogin.mnUserID = m_selfInfo.getIdInt();
				} else {
					ClientLogin.mnUserID = ClientLogin.mnUserID;
				}
				userInfo.mstrPWD = m_selfInfo.m_pwd;
				userInfo.mbState = 0;
				userInfo.mbSystemType = 3;
				userInfo.mStrCurVision = CommonHelper.getInstance().getAppVersionName(m_context, "");
				ImHereDefine.LOGD(FriendManager.this, "userId:"+ClientLogin.mnUserID +" begin relogin");
				mNetProxy.UserLoginAsync(userInfo,
						new INetServiceResponse() {
							@Override
							public void OnNetServiceResponse(final int nRet, Object obj) {
										// The flag is cleared first so that the retry below is
										// accepted. When the network is available a new attempt is
										// scheduled 30 * 1000 = 30000 ms later. Success posts code
										// -112 and failure posts code -111.
										m_relogining = false;
										if (nRet == Protocol_base.RET_SUCCESS) {
											sendMessage(-112, null);
										} else {
											if (CommonHelper.getInstance().checkNetwork(m_context)) {
												reqestRelogin(30*1000);
											}
											sendMessage(-111, null);
										}
									}
						});
			}
		}).start();
	}

	/**
	 * 重置所有好友是数据
	 */
	public void resetAllList(){
		// Posting the end message right after the reset lets screens show the empty list before
		// the download refills it.
		m_friendsAllMap = new ArrayList<List<FriendInfo>>();
		sendMessage(MSG_LOAD_ALL, MSG_LOAD_END);
	}
	/**
	 * 重置在该附件数据
	 */
	public void resetNearestList(){
		m_friendsNearestMap = new ArrayList<FriendInfo>();
		sendMessage(MSG_LOAD_NEAREST, MSG_LOAD_END);
	}
	/**
	 * 重置黑名单数据
	 */
	public void resetDirtyList(){
		m_friendsDirtyMap = new ArrayList<FriendInfo>();
		sendMessage(MSG_LOAD_DIRTY, MSG_LOAD_END);
	}
	/**
	 * 检查当前网络是否正确
	 */
	public boolean checkNetConnection() {
		// True only for the two connected-service states. A missing proxy counts as not connected.
		PublicEnum.NETWORK_STATUS status = null;
		if (mNetProxy != null) {
			status = mNetProxy.GetNetworkState();
		}
		if (status == PublicEnum.NETWORK_STATUS.CON_BSERVICE_SUCCESS
				|| status == PublicEnum.NETWORK_STATUS.CON_CSERVICE_SUCCESS) {
			return true;
		}
		return false;
	}

	/**
	 * 更新朋友缓存数据
	 * @param list
	 */
	public void updataFriendHashMap(ArrayList<FriendInfo> list) {
		// Null entries and entries with a negative integer id are skipped. A later entry with the
		// same id replaces the earlier one.
		for (int i = 0; i < list.size(); i++) {
            FriendInfo info = list.get(i);
			if (info!=null && info.getIdInt()>=0) { 
              m_mapFriends.put(info.getId(),
            		        info);
			}
		}
	}
	
	public void updataFriendHashMap(FriendInfo info) {
		if (info!=null && info.getIdInt()>=0) { 
            m_mapFriends.put(info.getId(),
          		        info);
		}
	}
	
	/**
	 * Does nothing when no proxy is set.
	 */
	public void cleanNetConnection() {
		if (mNetProxy != null) {
			mNetProxy.CleanConnections();
		}
	}

	/**
	 * Opens the SMS composer for tel with the invite text, which contains the user's own id, so
	 * the user sends it. m_selfInfo must be set.
	 */
	public void sendInvite(Context context, String tel) {
		String userid = m_selfInfo.getId();
		String contentStr  = String.format(context.getResources().getString(R.string.friend_invite_content_message), userid);
		Uri uri = Uri.parse("smsto:" + tel);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", contentStr);
		context.startActivity(intent);
	}

	class KeyInfo {
		int m_index;
		String m_remark;
	}
}
