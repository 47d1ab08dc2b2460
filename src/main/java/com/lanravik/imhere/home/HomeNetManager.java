/*
 * Wraps a network proxy's asynchronous calls and turns each reply into Android Messages, fanned
 * out to whichever Handlers registered for that message code. Request methods first check some
 * inputs or the proxy, then call the proxy with a callback. That callback packs the result into a
 * Bundle or into the message fields and ends in the five-argument sendMessage, which posts a copy
 * to each handler listed in m_mapHandleMsg. Handlers join per code with addHandleMsg and leave
 * with remHandleMsg or remHandle, all under the instance lock. setNetServiceProxyImpl must run
 * before any request that uses the proxy.
 */
package com.lanravik.imhere.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bravinix.aidl.INetServiceResponse;
import com.bravinix.aidl.NetworkCenterProxy;
import com.bravinix.protocol.Protocol_base;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.entity.AdListACK;
import com.lanravik.imhere.entity.FeedbackACK;
import com.lanravik.imhere.entity.FeedbackParam;
import com.lanravik.imhere.entity.HomepageListACK;
import com.lanravik.imhere.entity.ReqNewVersionACK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HomeNetManager {
	/**
	 * Null until setNetServiceProxyImpl is called; some request methods check for that and send
	 * their failure code instead.
	 */
	private NetworkCenterProxy netServiceProxyImpl;
	/**
	 * Created eagerly when the class loads, so getInstance needs no lock; after destroy clears it,
	 * getInstance returns null.
	 */
	private static HomeNetManager homeNetManager = new HomeNetManager();
	/**
	 * Message codes come in success/failure pairs from 1001 to 1014, odd for success and even for
	 * failure, and handlers subscribe to them by value.
	 */
	public static final int MSG_FEEDBACK_SUCC = 1001;
	public static final int MSG_FEEDBACK_FAIL = 1002;
	public static final int MSG_FINDHOMEPAGELIST_SUCC = 1003;
	public static final int MSG_FINDHOMEPAGELIST_FAIL = 1004;
	public static final int MSG_CHECKUPDATEVERSION_SUCC = 1005;
	public static final int MSG_CHECKUPDATEVERSION_FAIL = 1006;	
	public static final int MSG_UPDATE_APP_STATUS_SUCC = 1007;
	public static final int MSG_UPDATE_APP_STATUS_FAIL = 1008;
	public static final int MSG_FINDADVERTLIST_SUCC = 1009;
	public static final int MSG_FINDADVERTLIST_FAIL = 1010;
	public static final int MSG_FIND_DEFAULT_ADVERTLIST_SUCC = 1011;
	public static final int MSG_FIND_DEFAULT_ADVERTLIST_FAIL = 1012;
	public static final int MSG_GET_MERCHANTBUSINESSMOBLE_SUCC = 1013;
	public static final int MSG_GET_MERCHANTBUSINESSMOBLE_FAIL = 1014;
	/**
	 * Bundle key for the phone number string delivered by getMerchantBusinessMoblie.
	 */
	public static final String TAG_MERCHANTBUSINESSMOBLE ="MerchantBusinessMoble";
	/**
	 * Bundle key that carries the caller's activity name back in UpdateAppStatus and
	 * CheckUpdateVersion replies, so a handler shared by several screens can tell whose request
	 * finished.
	 */
	public static final String ACTIVITY_TAG ="activity_tag";
	/**
	 * 构造方法
	 */
	private HomeNetManager() {
		
	}
	
	public static HomeNetManager getInstance(){
		return homeNetManager;
	}
	
	/**
	 * 设置Context
	 */
	public void setContext(Context context) {

	}
	/**
	 * 初始化Manager
	 */
	public void init() {

	}
	/**
	 * Manager是否初始化完成
	 */
	public boolean isInited() {
		return false;
	}
	public void destroy() {
		homeNetManager = null;
	}
	
	public void setNetServiceProxyImpl(NetworkCenterProxy netProxy) {
		netServiceProxyImpl = netProxy;
	}
	
	/**
	 * 调用网络请求DEMO
	 */
	public void FeedbackDemo(FeedbackParam reqParams) {
		// A missing parameter or proxy is reported at once as MSG_FEEDBACK_FAIL, on the calling
		// thread and without any network call.
		if (reqParams == null || netServiceProxyImpl == null) {
			this.sendMessage(MSG_FEEDBACK_FAIL, null);
			return;
		}
		netServiceProxyImpl.FeedBack(reqParams, new INetServiceResponse() {
			@Override
			public void OnNetServiceResponse(int nRet, Object responseObject) {
				// A reply object is judged by its mnRet. Without one, network error and timeout
				// are forwarded using the Protocol_base codes themselves as message what values,
				// so only handlers registered for those codes receive them.
				if (responseObject != null) {
					FeedbackACK user = (FeedbackACK)responseObject;
					if (user.mnRet == Protocol_base.RET_SUCCESS) {
						sendMessage(MSG_FEEDBACK_SUCC, null);
					} else {
						sendMessage(MSG_FEEDBACK_FAIL, null);
					}
				} else if (nRet == Protocol_base.RET_NETWORK_ERROR) {
					sendMessage(Protocol_base.RET_NETWORK_ERROR, null);
				} else if (nRet == Protocol_base.RET_NETWORK_TIMEOUT) {
					sendMessage(Protocol_base.RET_NETWORK_TIMEOUT, null);
				} else {
					sendMessage(MSG_FEEDBACK_FAIL, null);
				}
			}
		}); 
	}
	
	/**
	 * 调用网络请求DEMO
	 */
	public void FindHomepageList(String userIdStr, String lastModifyTimeStr, final boolean ifLoadGuide) {
		// A null user id sends MSG_FEEDBACK_FAIL and makes no request.
		if (userIdStr == null) {
			sendMessage(MSG_FEEDBACK_FAIL, null);
			return;
		}
		netServiceProxyImpl.FindHomepageListAsync(userIdStr, lastModifyTimeStr, new INetServiceResponse() {
			@Override
			public void OnNetServiceResponse(int nRet, Object responseObject) {
				if (responseObject != null) {
					HomepageListACK user = (HomepageListACK)responseObject;
					if (user.mnRet == Protocol_base.RET_SUCCESS) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("HomepageListACK", user);
						// On both success and failure, arg1 and arg2 are -1 and obj carries
						// ifLoadGuide as a Boolean, so the handler knows which load this reply
						// answers; the ACK travels in the Bundle under HomepageListACK.
						sendMessage(MSG_FINDHOMEPAGELIST_SUCC,-1,-1,Boolean.valueOf(ifLoadGuide),bundle);
					} else {
						sendMessage(MSG_FINDHOMEPAGELIST_FAIL,-1,-1,Boolean.valueOf(ifLoadGuide),null);
					}
				} else {
					sendMessage(MSG_FINDHOMEPAGELIST_FAIL,-1,-1,Boolean.valueOf(ifLoadGuide),null);
				}
			}
		}); 
	}
	
	
	/**
	 * 上传更新信息
	 */
	public void UploadInstallAppInfo(String userIdStr, String appKeyStr, String versionKeyStr) {
		if (userIdStr == null) {
			sendMessage(MSG_FEEDBACK_FAIL, null);
			return;
		}
		// The callback ignores the reply, so no message is sent for this upload.
		netServiceProxyImpl.UploadInstallAppInfoAsync(userIdStr, appKeyStr, versionKeyStr, new INetServiceResponse() {
			@Override
			public void OnNetServiceResponse(int nRet, Object responseObject) {
			}
		});
	}
	
	/**
	 * 更新应用状态
	 */
	public void UpdateAppStatus(String userIdStr, String appSetIds, String status, final String activityName ) {
		// The bundle is built before the null check so that the early failure message also carries
		// the activity name.
		final Bundle bundle = new Bundle();
		bundle.putString(ACTIVITY_TAG, activityName);
		if (userIdStr == null) {
			sendMessage(MSG_UPDATE_APP_STATUS_FAIL, bundle);
			return;
		}
		netServiceProxyImpl.UpdateAppStatusAsync(userIdStr, appSetIds, status, new INetServiceResponse() {
			@Override
			public void OnNetServiceResponse(int nRet, Object responseObject) {
				if (responseObject != null) {
					// The reply's string form is parsed as an integer return code and compared
					// with Protocol_base.RET_SUCCESS.
					int ret = Integer.valueOf(responseObject.toString());
					if (ret == Protocol_base.RET_SUCCESS) {
						sendMessage(MSG_UPDATE_APP_STATUS_SUCC, bundle);
					} else {
						sendMessage(MSG_UPDATE_APP_STATUS_FAIL,bundle);
					}
				} else {
					sendMessage(MSG_UPDATE_APP_STATUS_FAIL,bundle);
				}
			}
		});
	}
	
	/**
	 * 排序
	 */
	public void SortUserApp(String userIdStr, String appListStr) {
		if (userIdStr == null) {
			sendMessage(MSG_FEEDBACK_FAIL, null);
			return;
		}
		// As with the install upload, the reply is dropped and no message follows.
		netServiceProxyImpl.SortUserAppAsync(userIdStr, appListStr, new INetServiceResponse() {
			@Override
			public void OnNetServiceResponse(int nRet, Object responseObject) {
			}
		});
	}

	/**
	 * 查询第三方应用
	 */
	public void FindUserPlugInList(String userIdStr, String lastModifyTimeStr) {
		if (userIdStr == null) {
			sendMessage(MSG_FEEDBACK_FAIL, null);
			return;
		}
		netServiceProxyImpl.FindUserPlugInListAsync(userIdStr, lastModifyTimeStr, new INetServiceResponse() {
			@Override
			public void OnNetServiceResponse(int nRet, Object responseObject) {
				if (responseObject != null) {
					HomepageListACK user = (HomepageListACK)responseObject;
					if (user.mnRet == Protocol_base.RET_SUCCESS) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("HomepageListACK", user);
						// Reuses the homepage-list codes and Bundle key but leaves arg1 and arg2
						// at 0 and obj null, so a handler cannot use obj to tell this reply from
						// one sent by FindHomepageList.
						sendMessage(MSG_FINDHOMEPAGELIST_SUCC,bundle);
					} else {
						sendMessage(MSG_FINDHOMEPAGELIST_FAIL,null);
					}
				} else {
					sendMessage(MSG_FINDHOMEPAGELIST_FAIL,null);
				}
			}
		});
	}
	
	public void CheckUpdateVersion(String userId , String versionCode ,final String activtityName) {
		// The early failure carries no Bundle and so no activity name, whereas replies from the
		// callback always carry it.
		if (userId == null || versionCode == null) {
			sendMessage(MSG_CHECKUPDATEVERSION_FAIL, null);
			return;
		}
		netServiceProxyImpl.CheckUpdateVersion(userId,versionCode,new INetServiceResponse() {
			@Override
			public void OnNetServiceResponse(int nRet, Object responseObject) {
				Bundle bundle = new Bundle();
				bundle.putString(ACTIVITY_TAG, activtityName);
				// Any non-null reply counts as success here; whether an update exists is left to
				// the ReqNewVersionACK, which the handler reads under reqNewVersionAck.
				if(responseObject != null) {
					ReqNewVersionACK reqNewVersionACK = (ReqNewVersionACK)responseObject;
					bundle.putSerializable("reqNewVersionAck", reqNewVersionACK);
					sendMessage(MSG_CHECKUPDATEVERSION_SUCC, bundle);
				} else {
					sendMessage(MSG_CHECKUPDATEVERSION_FAIL, bundle);
				}
			}
			
		});
	}
	
	public void findAdvertList(String userid , int page , int size ) {
		if(userid == null || netServiceProxyImpl == null) {
			sendMessage(MSG_FINDADVERTLIST_FAIL, null);
			return;
		}
		
		netServiceProxyImpl.FindAdvertList(userid, page, size, new INetServiceResponse() {
			@Override
			public void OnNetServiceResponse(int nRet, Object responseObject) {
				// Success here means only a non-null reply; the AdListACK's own return code is not
				// checked, and the handler reads the list under AdViewListACK.
				if(responseObject != null) {
					AdListACK ack = (AdListACK)responseObject;
					Bundle bundle = new Bundle();
					bundle.putSerializable("AdViewListACK", ack);
					sendMessage(MSG_FINDADVERTLIST_SUCC, bundle);				
				} else{
					sendMessage(MSG_FINDADVERTLIST_FAIL, null);
				}
			}
		});
	}
	
	/**
	 * Same flow as findAdvertList, with its own code pair and no user id; both store the list
	 * under the AdViewListACK key.
	 */
	public void findDefaultAdvertList(int page,int size) {
		if(netServiceProxyImpl == null) {
			sendMessage(MSG_FIND_DEFAULT_ADVERTLIST_FAIL, null);
		} else {
			netServiceProxyImpl.FindDefaultAdvertList(page, size, new INetServiceResponse() {
				
				@Override
				public void OnNetServiceResponse(int nRet, Object responseObject) {
					if(responseObject != null) {
						AdListACK ack = (AdListACK)responseObject;
						Bundle bundle = new Bundle();
						bundle.putSerializable("AdViewListACK", ack);
						sendMessage(MSG_FIND_DEFAULT_ADVERTLIST_SUCC, bundle);
					} else {
						sendMessage(MSG_FIND_DEFAULT_ADVERTLIST_FAIL, null);
					}
				}
			});
		}
	}
	
	public void getMerchantBusinessMoblie(String userId) {
		if(netServiceProxyImpl == null) {
			sendMessage(MSG_GET_MERCHANTBUSINESSMOBLE_FAIL, null);
		} else {
			netServiceProxyImpl.GetMerchantBusinessMoblie(userId, new INetServiceResponse() {
				@Override
				public void OnNetServiceResponse(int nRet, Object responseObject) {
					if(responseObject != null) {
						// The number is stored as the reply's string form.
						String tel = responseObject.toString();
						Bundle bundle = new Bundle();
						bundle.putSerializable(TAG_MERCHANTBUSINESSMOBLE, tel);
						sendMessage(MSG_GET_MERCHANTBUSINESSMOBLE_SUCC, bundle);
					} else {
						sendMessage(MSG_GET_MERCHANTBUSINESSMOBLE_FAIL, null);
					}
				}
			});
		}
	}

	public void sendMessage(int what,Bundle data) {
		this.sendMessage(what, 0, 0, null, data);
	}
	public void sendMessage(int what,int arg1) {
		this.sendMessage(what, arg1, 0, null, null);
	}
	public void sendMessage(int what,int arg1,int arg2) {
		this.sendMessage(what, arg1, arg2, null, null);
	}
	/**
	 * Builds one template Message and posts a copy made by Message.obtain to each registered
	 * handler, because a Message can be queued only once; codes with no registrations are dropped
	 * without notice. It is synchronized with the add and remove methods so a handler list is not
	 * changed mid-loop.
	 */
	public synchronized void sendMessage(int what,int arg1,int arg2, Object data,Bundle dataBundle){
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj  = data;
		if(null != dataBundle){
			msg.setData(dataBundle);
		}
		msg.what = what;
		if(m_mapHandleMsg.containsKey(what) == true){
			ArrayList<Handler> lstHandler = m_mapHandleMsg.get(what);
			if(lstHandler != null){
				for(int i = 0 ;i < lstHandler.size();i ++ ){
					ImHereDefine.LOGD(this, "sendMessage what="+what+",to:"+String.valueOf(lstHandler.get(i)));
					lstHandler.get(i).sendMessage(Message.obtain(msg));
				}
			}
		}
	}
	
	/**
	 * Registers handler for every code in msgs and creates a list on first use; a handler already
	 * present for a code is not added again, so it receives each message once.
	 */
	public synchronized void addHandleMsg(ArrayList<Integer> msgs , Handler handler){
		if(handler == null || msgs == null){
			return;
		}
		for(int i = 0;i < msgs.size(); i ++){		
			Integer what = msgs.get(i);
			if(m_mapHandleMsg.containsKey(what) == false){
				ArrayList<Handler> lstHandler = new ArrayList<Handler>();
				lstHandler.add(handler);
				m_mapHandleMsg.put(what, lstHandler);
			}else{
				ArrayList<Handler> lstHandler = m_mapHandleMsg.get(what);
				if(lstHandler.contains(handler) == false){
					lstHandler.add(handler);
				}
			}
		}
	}
	public synchronized void addHandleMsg(Integer what, Handler handler){
		if(handler == null || what == null){
			return;
		}
		if(m_mapHandleMsg.containsKey(what) == false){
			ArrayList<Handler> lstHandler = new ArrayList<Handler>();
			lstHandler.add(handler);
			m_mapHandleMsg.put(what, lstHandler);
		}else{
			ArrayList<Handler> lstHandler = m_mapHandleMsg.get(what);
			if(lstHandler.contains(handler) == false){
				lstHandler.add(handler);
			}
		}
	}
	/**
	 * Maps each message code to the handlers subscribed to it; lists may be left empty after
	 * removals.
	 */
	Map<Integer,ArrayList<Handler>> m_mapHandleMsg =new HashMap<Integer , ArrayList<Handler>>();
	/**
	 * Removes handler from only the listed codes, while remHandle drops it from all of them.
	 */
	public synchronized void remHandleMsg(ArrayList<Integer> msgs , Handler handler){
		if(null == msgs || msgs.size() ==0 || handler == null){
			return;
		}
		for(int i = 0;i < msgs.size() ;i ++){
			
			Integer what = msgs.get(i);
			if(m_mapHandleMsg.containsKey(what) == true){
				ArrayList<Handler> lstHandler = m_mapHandleMsg.get(what);
				if(lstHandler == null){
					continue;
				}
				lstHandler.remove(handler);
			}
		}
	}
	/*
	 * 因为handle可能加入过多个对象中, 根据handler删除所有对象
	 */
    public synchronized void remHandle(Handler handler){
    	Iterator<Map.Entry<Integer, ArrayList<Handler>>> iter = m_mapHandleMsg.entrySet().iterator();
    	while (iter.hasNext()) {  
    		Map.Entry<Integer, ArrayList<Handler>> entry = iter.next();
    		ArrayList<Handler> lstHandler = entry.getValue();
    		for(int i  = 0;i < lstHandler.size(); i ++){
    			Handler h = lstHandler.get(i);
    			// Stopping at the first match is enough because the add methods never store a
    			// handler twice under one code.
    			if(h == handler){
    				lstHandler.remove(i);
    				break;
    			}
    		}	    		
    	} 
    }
	
}
