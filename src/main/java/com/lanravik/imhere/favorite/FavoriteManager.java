/*
 * Coordinates favorite points, favorite routes and pass-by points between local database helpers,
 * a network proxy and UI Handlers. A single shared instance comes from getInstance. setContext
 * must run before any load, insert, update or delete, because it creates the three database
 * helpers. setNetProxy must run before the network calls. Handlers register for message ids
 * through addHandleMsg, and sendMessage delivers each result to the Handlers registered under its
 * id, whether it comes from a background paging thread or a network callback. destroy closes the
 * databases and drops the shared instance, so the next getInstance starts with an empty registry
 * and no helpers.
 */
package com.lanravik.imhere.favorite;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bravinix.aidl.INetServiceResponse;
import com.bravinix.aidl.NetworkCenterProxy;
import com.bravinix.protocol.Protocol_base;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.entity.DelPOIParam;
import com.lanravik.imhere.entity.MyFavoriteListACK;
import com.lanravik.imhere.entity.MyFavoriteListParam;
import com.lanravik.imhere.friends.FriendInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FavoriteManager {

	public static final String ACTIVITY_TAG = "tag_activity";

	// 定义Handler Msg Id
	public static final int MSG_RESULT_SUCC = 1;
	public static final int MSG_RESULT_FAIL = 2;

	public static final int MSG_LOAD_START = 1;
	public static final int MSG_LOAD_END = 2;

	public static final int MSG_LOAD_FPT_LIST = 1;
	public static final int MSG_LOAD_FRT_LIST = 2;
	public static final int MSG_LOAD_PSB_LIST = 3;

	public static final int MSG_DEL_FPT = 4;
	public static final int MSG_DEL_FRT = 5;
	public static final int MSG_DEL_PSB = 6;

	public static final int MSG_LOAD_FPT_LIST_BY_PAGE = 10;
	public static final int MSG_LOAD_FRT_LIST_BY_PAGE = 20;
	public static final int MSG_LOAD_PSB_LIST_BY_PAGE = 30;
	public static final int MSG_GET_MYFAVORITELIST_SUCC = 31;
	public static final int MSG_GET_MYFAVORITELIST_FAIL = 32;
	public static final int MSG_GETPAVLIST_FAILSE = 33;
	public static final int MSG_GETPAVLIST_TIMEOUT = 34;
	/**
	 * Shares the value 10 with the favorite-point page load, so a Handler registered for either id
	 * receives both kinds of message.
	 */
	public static final int MSG_CALC_SPEC_COUNT = MSG_LOAD_FPT_LIST_BY_PAGE;

	public static final int MSG_NET_UPLOAD_FILE = 100;

	/**
	 * Keys of the Bundle posted with every paging result. The result list under
	 * BUNDLE_DATA_RES_LIST is null when the requested page lies outside the available range.
	 */
	public static final String BUNDLE_DATA_CUR_PAGE = "curPage";
	public static final String BUNDLE_DATA_TOT_PAGE = "totPage";
	public static final String BUNDLE_DATA_TOT_COUNT = "totCount";
	public static final String BUNDLE_DATA_RES_LIST = "resList";

	/**
	 * Page size used when a delete triggers a reload of the first page.
	 */
	public static final int PAGE_NUM = 6;

	public final static int UPLOAD_STATE_NORMAL = 0;
	public final static int UPLOAD_STATE_ING = 1;
	public final static int UPLOAD_STATE_SUCC = 2;
	public final static int UPLOAD_STATE_FAIL = 3;

	public static final int TAG_RECV_LIST = 1;
	public static final int TAG_SEND_LIST = 2;
	public static final int TAG_DEL_MSG = 3;
	public static final int TAG_SEND_MSG = 4;
	public static final int TAG_NUMS = 4;

	/**
	 * Created lazily in getInstance and reset to null by destroy.
	 */
	private static FavoriteManager m_manager = null;

	ArrayList<FavoritePointInfo> m_favPtList = new ArrayList<FavoritePointInfo>();
	ArrayList<FavoriteRouteInfo> m_favRtList = new ArrayList<FavoriteRouteInfo>();
	ArrayList<PassbyInfo> m_passbyList = new ArrayList<PassbyInfo>();

	/**
	 * Maps a message id to the Handlers that want it. Each list holds a given Handler at most
	 * once, because both addHandleMsg overloads check contains before adding.
	 */
	Map<Integer, ArrayList<Handler>> m_mapHandleMsg = new HashMap<Integer, ArrayList<Handler>>();// 句柄-
																									// 消息
																									// 映射
																									// MAP

	private boolean m_bInited = false;
	private Context m_context = null;
	private FavoritePointDBOper m_favPtDbOper = null;
	private FavoriteRoutDBOper m_favRtDBOper = null;
	private PassbyDBOper m_passbyDbOper = null;

	FriendInfo m_selfInfo = null;
	private NetworkCenterProxy mNetProxy = null;

	/**
	 * 单模
	 */
	public static FavoriteManager getInstance() {
		if (m_manager == null) {
			m_manager = new FavoriteManager();
		}
		return m_manager;
	}

	private FavoriteManager() {
		m_bInited = true;
	}

	/**
	 * Force-closes each helper whose database is still open, whatever its open count is, then
	 * forgets the shared instance. A caller that still holds the old reference can go on using it,
	 * because later operations reopen the database on demand.
	 */
	public void destroy() {
		if (m_favPtDbOper != null && m_favPtDbOper.isOpen()) {
			m_favPtDbOper.closeDataBaseForce();
		}
		if (m_favRtDBOper != null && m_favRtDBOper.isOpen()) {
			m_favRtDBOper.closeDataBaseForce();
		}
		if (m_passbyDbOper != null && m_passbyDbOper.isOpen()) {
			m_passbyDbOper.closeDataBaseForce();
		}

		m_manager = null;
	}

	public boolean isInited() {
		return m_bInited;
	}

	public void init() {
		m_bInited = true;
	}

	/**
	 * Each call replaces the three database helpers with new ones bound to this context. The
	 * previous helpers are not closed here.
	 */
	public void setContext(Context context) {
		m_context = context;
		m_favPtDbOper = new FavoritePointDBOper(m_context);
		m_favRtDBOper = new FavoriteRoutDBOper(m_context);
		m_passbyDbOper = new PassbyDBOper(m_context);
	}

	public void setNetProxy(NetworkCenterProxy mNetProxy) {
		this.mNetProxy = mNetProxy;
	}

	/**
	 * Requests the messages left while offline, but only when the user's own info is known.
	 * mNetProxy must already be set.
	 */
	public void getOfflineMsg() {
		if (m_selfInfo != null) {
			mNetProxy.GetLoginOffMsgAsync(m_selfInfo.getIdInt());
		}
	}

	/**
	 * Registers one Handler for several ids. Null arguments are ignored, and an id seen for the
	 * first time gets a new list.
	 */
	public synchronized void addHandleMsg(ArrayList<Integer> listId, Handler handle) {
		if (handle == null || listId == null) {
			return;
		}

		for (int i = 0; i < listId.size(); i++) {
			Integer id = listId.get(i);
			if (!(m_mapHandleMsg.containsKey(id))) {
				ArrayList<Handler> handleList = new ArrayList<Handler>();
				handleList.add(handle);
				m_mapHandleMsg.put(id, handleList);
			} else {
				ArrayList<Handler> handleList = m_mapHandleMsg.get(id);
				if (!handleList.contains(handle)) {
					handleList.add(handle);
				}
			}
		}
	}

	public synchronized void addHandleMsg(Integer id, Handler handle) {
		if (handle == null || id == null) {
			return;
		}

		if (!(m_mapHandleMsg.containsKey(id))) {
			ArrayList<Handler> handleList = new ArrayList<Handler>();
			handleList.add(handle);
			m_mapHandleMsg.put(id, handleList);
		} else {
			ArrayList<Handler> handleList = m_mapHandleMsg.get(id);
			if (!handleList.contains(handle)) {
				handleList.add(handle);
			}
		}
	}

	/**
	 * Removes the Handler from the listed ids only. Emptied lists stay in the map, and sendMessage
	 * then finds no receivers for them.
	 */
	public synchronized void remHandleMsg(ArrayList<Integer> listId, Handler handle) {
		if (listId == null || listId.size() == 0 || handle == null) {
			return;
		}

		for (int i = 0; i < listId.size(); i++) {
			Integer id = listId.get(i);

			if (!(m_mapHandleMsg.containsKey(id))) {
				continue;
			}

			ArrayList<Handler> handleList = m_mapHandleMsg.get(id);
			if (handleList != null) {
				handleList.remove(handle);
			}
		}
	}

	/**
	 * Removes the Handler from every id, comparing by reference. Breaking after the first match is
	 * enough, because registration never stores the same Handler twice in one list.
	 */
	public synchronized void remHandle(Handler handle) {
		Iterator<Map.Entry<Integer, ArrayList<Handler>>> iter = m_mapHandleMsg
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, ArrayList<Handler>> entry = iter.next();

			ArrayList<Handler> listHandler = entry.getValue();
			for (int i = 0; i < listHandler.size(); i++) {
				Handler tmpHandle = listHandler.get(i);
				if (tmpHandle == handle) {
					listHandler.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Loads one page of favorite points on a new thread and posts it as MSG_LOAD_FPT_LIST_BY_PAGE
	 * with arg1 set to MSG_LOAD_END. The call returns before any data is read.
	 */
	public void loadFavPtList(final int pageIndex, final int pageNum) {
		Thread threadFetch = new Thread(new Runnable() {
			@Override
			public void run() {

				ArrayList<FavoritePointInfo> resList = null;

				int totCount = m_favPtDbOper.getCount(null);
				// Ceiling division with a floor of one page, so pageNum must be positive. For
				// example, 13 rows with pageNum 6 give (13 + 5) / 6 = 3 pages, and 0 rows still
				// give 1 page.
				int totPage = Math.max(1, (totCount + pageNum - 1) / pageNum);
				// An out-of-range page leaves resList null, while page 0 of an empty table yields
				// an empty list.
				if (pageIndex >= 0 && pageIndex < totPage) {
					resList = new ArrayList<FavoritePointInfo>();
					m_favPtDbOper.loadFavoritePoint(resList, pageIndex
							* pageNum, pageNum);
				}

				Bundle bundle = new Bundle();
				bundle.putInt(BUNDLE_DATA_CUR_PAGE, pageIndex);
				bundle.putInt(BUNDLE_DATA_TOT_PAGE, totPage);
				bundle.putInt(BUNDLE_DATA_TOT_COUNT, totCount);
				bundle.putParcelableArrayList(BUNDLE_DATA_RES_LIST, resList);
				// The fourth argument becomes Message.obj as an autoboxed Integer 0.
				sendMessage(MSG_LOAD_FPT_LIST_BY_PAGE, MSG_LOAD_END, 0, 0,
						bundle);
			}
		});

		threadFetch.start();
	}

	/**
	 * Works like loadFavPtList, but for favorite routes, and posts the result as
	 * MSG_LOAD_FRT_LIST_BY_PAGE.
	 */
	public void loadFavRtList(final int pageIndex, final int pageNum) {
		Thread threadFetch = new Thread(new Runnable() {
			@Override
			public void run() {

				ArrayList<FavoriteRouteInfo> resList = null;

				int totCount = m_favRtDBOper.getCount(null);
				int totPage = Math.max(1, (totCount + pageNum - 1) / pageNum);
				if (pageIndex >= 0 && pageIndex < totPage) {
					resList = new ArrayList<FavoriteRouteInfo>();
					m_favRtDBOper.loadFavoriteRoute(resList,
							pageIndex * pageNum, pageNum);
				}

				Bundle bundle = new Bundle();
				bundle.putInt(BUNDLE_DATA_CUR_PAGE, pageIndex);
				bundle.putInt(BUNDLE_DATA_TOT_PAGE, totPage);
				bundle.putInt(BUNDLE_DATA_TOT_COUNT, totCount);
				bundle.putParcelableArrayList(BUNDLE_DATA_RES_LIST, resList);
				sendMessage(MSG_LOAD_FRT_LIST_BY_PAGE, MSG_LOAD_END, 0, 0,
						bundle);
			}
		});

		threadFetch.start();
	}

	/**
	 * Same paging rules as loadFavPtList, over the pass-by points of route routId, posted as
	 * MSG_LOAD_PSB_LIST_BY_PAGE.
	 */
	public void loadPassbyList(final int routId, final int pageIndex,
			final int pageNum) {
		Thread threadFetch = new Thread(new Runnable() {
			@Override
			public void run() {

				ArrayList<PassbyInfo> resList = null;

				// Counts only rows whose RID column equals routId, so totPage reflects this
				// route's pass-by points alone.
				int totCount = m_passbyDbOper.getCount(PassbyDBOper.RID + " = ?",
						new String[] { String.valueOf(routId) });
				int totPage = Math.max(1, (totCount + pageNum - 1) / pageNum);
				if (pageIndex >= 0 && pageIndex < totPage) {
					resList = new ArrayList<PassbyInfo>();
					m_passbyDbOper.loadPassby(resList, routId, pageIndex * pageNum,
							pageNum);
				}

				Bundle bundle = new Bundle();
				bundle.putInt(BUNDLE_DATA_CUR_PAGE, pageIndex);
				bundle.putInt(BUNDLE_DATA_TOT_PAGE, totPage);
				bundle.putInt(BUNDLE_DATA_TOT_COUNT, totCount);
				bundle.putParcelableArrayList(BUNDLE_DATA_RES_LIST, resList);
				sendMessage(MSG_LOAD_PSB_LIST_BY_PAGE, MSG_LOAD_END, 0, 0,
						bundle);
			}
		});

		threadFetch.start();
	}

	/**
	 * 删除POI，结果不做处理
	 */
	public void DelPOIDemo(DelPOIParam reqParams, int count) {
		if (reqParams == null || mNetProxy == null) {
			return;
		}
		mNetProxy.DelPOI(reqParams, new INetServiceResponse() {

			@Override
			public void OnNetServiceResponse(int nRet, Object pInfo) {
			}
		});
	}

	/**
	 * 获取收藏点列表
	 */
	public void GetMyFavoriteListDemo(MyFavoriteListParam reqParams,
			final int dotType, final String activity) {
		// Without a request or a proxy, the failure is reported at once as MSG_GETPAVLIST_FAILSE.
		// It carries the caller's activity tag so Handlers can tell whose request failed.
		if (reqParams == null || mNetProxy == null) {
			Bundle bundle = new Bundle();
			bundle.putString(ACTIVITY_TAG, activity);
			sendMessage(MSG_GETPAVLIST_FAILSE, bundle);
			return;
		}
		// Captured before the asynchronous call so that the callback can pass it on as the
		// intentType argument of handleGetMyFavoriteList.
		final int maxid = reqParams.maxid;
		mNetProxy.GetMyFavoriteList(reqParams, new INetServiceResponse() {

			@Override
			public void OnNetServiceResponse(int nRet, Object pInfo) {
				if (pInfo != null) {
					MyFavoriteListACK myAck = (MyFavoriteListACK) pInfo;
					handleGetMyFavoriteList(myAck, dotType, maxid, activity);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString(ACTIVITY_TAG, activity);
					if (nRet == Protocol_base.RET_NETWORK_ERROR) {
						sendMessage(MSG_GETPAVLIST_FAILSE, bundle);
					} else if (nRet == Protocol_base.RET_NETWORK_TIMEOUT) {
						sendMessage(MSG_GETPAVLIST_TIMEOUT, bundle);
					}
				}

			}
		});
	}

	/**
	 * Posts MSG_GET_MYFAVORITELIST_SUCC with the whole ack and dotType when mnRet is RET_SUCCESS,
	 * and MSG_GET_MYFAVORITELIST_FAIL otherwise. Both messages carry the activity tag, and myAck
	 * must not be null.
	 */
	public void handleGetMyFavoriteList(MyFavoriteListACK myAck, int dotType,
			int intentType, String activity) {
		if (myAck.mnRet == Protocol_base.RET_SUCCESS) {

			Bundle bundle = new Bundle();
			bundle.putInt("dotType", dotType);
			bundle.putSerializable("MyFavoriteListACK", myAck);

			// Only a value of exactly 200 adds intentType 1 to the bundle. For any other value the
			// key is absent, so readers must supply their own default.
			if (intentType == 200) {
				int typeValue = 1;
				bundle.putInt("intentType", typeValue);
			}
			bundle.putString(ACTIVITY_TAG, activity);
			
			sendMessage(MSG_GET_MYFAVORITELIST_SUCC, bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString(ACTIVITY_TAG, activity);
			sendMessage(MSG_GET_MYFAVORITELIST_FAIL, bundle);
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
	 * Builds one template Message and gives each registered Handler its own copy from
	 * Message.obtain, because an Android Message can sit in only one queue at a time. Ids with no
	 * registered Handler are dropped without notice. The method is synchronized with the registry
	 * methods, so a list cannot change while it is being walked.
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
			ArrayList<Handler> listHandler = m_mapHandleMsg.get(what);
			if (listHandler != null) {
				for (int i = 0; i < listHandler.size(); i++) {
					ImHereDefine.LOGD(this, "sendMessage what=" + what + ",to:"
							+ listHandler.get(i));
					listHandler.get(i).sendMessage(Message.obtain(msg));
				}
			}
		}
	}

	/**
	 * Returns null instead of throwing when index is at or past the end of the cached list.
	 */
	public FavoritePointInfo getFavorPoint(int index) {
		return m_favPtList.size() > index ? m_favPtList.get(index) : null;
	}

	public FavoriteRouteInfo getFavorRout(int index) {
		return m_favRtList.size() > index ? m_favRtList.get(index) : null;

	}

	public PassbyInfo getPassby(int index) {
		return m_passbyList.size() > index ? m_passbyList.get(index) : null;

	}

	/**
	 * 删除条目
	 */
	public int delFavorPoint(FavoritePointInfo FavoritePoint) {
		int rc = 0;
		m_favPtDbOper.delFavoritePoint(FavoritePoint);
		sendMessage(MSG_DEL_FPT, MSG_RESULT_SUCC);

		// m_favPtList is assigned a list at construction and never set to null in this class, so
		// the reload runs after each delete.
		if (m_favPtList != null)
			loadFavPtList(0, PAGE_NUM);

		return rc;
	}

	/**
	 * 删除条目
	 */
	public int delFavorRoute(FavoriteRouteInfo info) {
		int rc = 0;

		m_favRtDBOper.delFavoriteRoute(info);
		sendMessage(MSG_DEL_FRT, MSG_RESULT_SUCC);

		if (m_favRtList != null)
			loadFavRtList(0, PAGE_NUM);

		return rc;
	}

	/**
	 * Returns the new row id, or -1 when the database cannot be opened or the insert fails.
	 */
	public long insertFavorPoint(FavoritePointInfo info) {
		return m_favPtDbOper.insertFavoritePoint(info);
	}

	public long insertFavorRoute(FavoriteRouteInfo info) {
		return m_favRtDBOper.insertFavoriteRoute(info);
	}

	public long insertPassby(PassbyInfo info) {
		return m_passbyDbOper.insertPassby(info);
	}

	/**
	 * field is a bit mask of FavoritePointDBOper.FIELD_* flags that chooses which columns are
	 * written. Returns the number of rows updated, or -1 if the database cannot be opened.
	 */
	public int updataFavorPoint(FavoritePointInfo info, int field) {
		return m_favPtDbOper.updataFavoritePoint(info, field);
	}

	public int updataFavorRoute(FavoriteRouteInfo info, int field) {
		return m_favRtDBOper.updataFavoriteRoute(info, field);
	}
}
