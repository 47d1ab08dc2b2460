/*
 * Sends account registration, verification-code, binding and profile requests through a
 * NetworkCenterProxy and turns each asynchronous reply into an Android Message for registered
 * Handlers. Callers get the shared instance, inject the proxy with setNetServiceProxyImpl, and
 * register Handlers for message codes with addHandleMsg. Each request method puts the caller's
 * activity name in a Bundle and calls the proxy. Most methods then use their INetServiceResponse
 * callback to choose the SUCC or FAIL code from the reply. The two sendMessage overloads look up
 * the Handlers for that code in m_mapHandleMsg and give each one its own copy of the message.
 * Without a proxy, every request fails at once on the calling thread with its FAIL code.
 */
package com.lanravik.imhere.register;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bravinix.aidl.INetServiceResponse;
import com.bravinix.aidl.NetworkCenterProxy;
import com.bravinix.protocol.Protocol_base;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.entity.CheckMobileNo;
import com.lanravik.imhere.entity.ClientUserDetailACK;
import com.lanravik.imhere.entity.PhoneRegisterInfo;
import com.lanravik.imhere.entity.UserDetail;
import com.lanravik.imhere.entity.ValidOuterAccountInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 该类不支持多线程
 */
public class RegisterManager {
	/**
	 * Message codes come in SUCC/FAIL pairs, one pair per request, and are the keys of
	 * m_mapHandleMsg. Each value must stay distinct from every other code here, because a Handler
	 * receives a result only if it is registered for that exact code.
	 */
	public static final int MSG_REGISTER_CHECK_MOBILENO_SUCC = 0x01;
	public static final int MSG_REGISTER_CHECK_MOBILENO_FAIL = 0x02;
	public static final int MSG_REGISTER_GET_VALIDCODE_SUCC = 0x03;
	public static final int MSG_REGISTER_GET_VALIDCODE_FAIL = 0x04;
	public static final int MSG_REGISTER_BY_PHONENUMBER_SUCC = 0x05;
	public static final int MSG_REGISTER_BY_PHONENUMBER_FAIL = 0x06;
	public static final int MSG_REGISTER_UPDATE_USERINFO_SUCC = 0x07;
	public static final int MSG_REGISTER_UPDATE_USERINFO_FAIL = 0x08;
	public static final int MSG_VAILDOUTERACCOUNT_SUCC = 0x09;
	public static final int MSG_VAILDOUTERACCOUNT_FAIL = 0x0A;
	public static final int MSG_UPDATEUSER_FORTYPE_SUCC = 0x0B;
	public static final int MSG_UPDATEUSER_FORTYPE_FAIL = 0x0C;
	public static final int MSG_REGISTER_GET_EMAIL_VALIDCODE_SUCC = 0x0E;
	public static final int MSG_REGISTER_GET_EMAIL_VALIDCODE_FAIL = 0x0F;
	public static final int MSG_REGISTER_BY_EMAIL_SUCC = 0x10;
	public static final int MSG_REGISTER_BY_EMAIL_FAIL = 0x11;
	public static final int MSG_SEARCH_PASSWORD_SUCC = 0x12;
	public static final int MSG_SEARCH_PASSWORD_FAIL = 0x13;
	public static final int MSG_BIND_CYHLU_USERINFO_SUCC = 0x14;
	public static final int MSG_BIND_CYHLU_USERINFO_FAIL = 0x15;
	public static final int MSG_BIND_ACTOUTER_ACCOUNT_SUCC = 0x16;
	public static final int MSG_BIND_ACTOUTER_ACCOUNT_FAIL = 0x17;
	public static final int MSG_UPLOAD_LOGINCONGIFINFO_SUCC = 0x18;
	public static final int MSG_UPLOAD_LOGINCONGIFINFO_FAIL = 0x19;
	public static final int MSG_GET_USERDETAIL_SUCC = 0x1A;
	public static final int MSG_GET_USERDETAIL_FAIL = 0x1B;
	
	/**
	 * Bundle key holding the activityName passed to each request. Every Handler registered for a
	 * code receives every result for it, so this string is what lets a receiver tell which
	 * caller's request produced the message.
	 */
	public static final String ACTIVITY_TAG = "activity_tag";
	

	/**
	 * Lazily created by getInstance and set back to null by destory, after which a fresh instance
	 * is built on the next call.
	 */
	private static RegisterManager registerManager = null;
	/**
	 * Null until setNetServiceProxyImpl is called; every request method checks it first and
	 * reports failure instead of calling through.
	 */
	private NetworkCenterProxy netServiceProxyImpl;
	/**
	 * Maps a message code to the Handlers that receive it. addHandleMsg keeps each list free of
	 * duplicates. Lists emptied by removal stay in the map.
	 */
	Map<Integer, ArrayList<Handler>> m_mapHandleMsg = new HashMap<Integer, ArrayList<Handler>>();
	
	/**
	 * Check-then-create with no lock, so the first call decides the instance that later callers
	 * share.
	 */
	public static RegisterManager getInstance(){
		if (registerManager == null){
			registerManager = new RegisterManager();
		}
		return registerManager;
	}
	
	/**
	 * Affects only requests issued after this call; earlier requests keep the callbacks they
	 * already handed to the previous proxy.
	 */
	public void setNetServiceProxyImpl(NetworkCenterProxy netServiceProxyImpl) {
		this.netServiceProxyImpl = netServiceProxyImpl;
	}
	
	/**
	 * On success the CheckMobileNo reply travels as msg.obj; every failure path sends no obj. The
	 * final bundle is captured by the callback, so the reply message carries the same activity tag
	 * as the request.
	 */
	public void checkPhoneNamer(String uid,String mobileno,String activityName){
		final Bundle bundle = new Bundle();
		bundle.putString(ACTIVITY_TAG, activityName);
		if (netServiceProxyImpl == null){
			sendMessage(RegisterManager.MSG_REGISTER_CHECK_MOBILENO_FAIL, bundle);
			return;
		}
		netServiceProxyImpl.checkValidUserInfo(uid, mobileno, new INetServiceResponse(){
			@Override
			public void OnNetServiceResponse(int nRet, Object obj) {
				// A null reply counts as failure. For a non-null reply, its own mnRet decides the
				// outcome and the callback's nRet is not consulted.
				if (obj != null) {
					CheckMobileNo ack = (CheckMobileNo)obj;
					if (ack.mnRet == Protocol_base.RET_SUCCESS) {
						sendMessage(RegisterManager.MSG_REGISTER_CHECK_MOBILENO_SUCC, 0, 0, ack, bundle);
					}
					else {
						sendMessage(RegisterManager.MSG_REGISTER_CHECK_MOBILENO_FAIL, bundle);
					}
				}
				else
					sendMessage(RegisterManager.MSG_REGISTER_CHECK_MOBILENO_FAIL, bundle);
			}
		});
	}
	
	/**
	 * Same flow as checkPhoneNamer. The reply is also read as a CheckMobileNo, and storeid is
	 * forwarded unchanged.
	 */
	public void getValidcode(String uid,String mobileno,int storeid,String activityName){
		final Bundle bundle = new Bundle();
		bundle.putString(ACTIVITY_TAG, activityName);
		if (netServiceProxyImpl == null){
			sendMessage(RegisterManager.MSG_REGISTER_GET_VALIDCODE_FAIL, bundle);
			return;
		}
		netServiceProxyImpl.getValidcode(uid, mobileno, storeid, new INetServiceResponse(){
			@Override
			public void OnNetServiceResponse(int nRet, Object obj) {
				if (obj != null) {
					CheckMobileNo ack = (CheckMobileNo)obj;
					if (ack.mnRet == Protocol_base.RET_SUCCESS) {
						sendMessage(RegisterManager.MSG_REGISTER_GET_VALIDCODE_SUCC, 0, 0, ack, bundle);
					}
					else {
						sendMessage(RegisterManager.MSG_REGISTER_GET_VALIDCODE_FAIL, bundle);
					}
				}
				else
					sendMessage(RegisterManager.MSG_REGISTER_GET_VALIDCODE_FAIL, bundle);
			}
		});
	}
	
	/**
	 * Email counterpart of getValidcode, reporting through the EMAIL_VALIDCODE codes with the same
	 * reply type and rules.
	 */
	public void getEmailValidcode(String uid,String email,int storeid,String activityName){
		final Bundle bundle = new Bundle();
		bundle.putString(ACTIVITY_TAG, activityName);
		if (netServiceProxyImpl == null){
			sendMessage(RegisterManager.MSG_REGISTER_GET_EMAIL_VALIDCODE_FAIL, bundle);
			return;
		}
		netServiceProxyImpl.getEmailValidcode(uid, email, storeid, new INetServiceResponse(){
			@Override
			public void OnNetServiceResponse(int nRet, Object obj) {
				if (obj != null) {
					CheckMobileNo ack = (CheckMobileNo)obj;
					if (ack.mnRet == Protocol_base.RET_SUCCESS) {
						sendMessage(RegisterManager.MSG_REGISTER_GET_EMAIL_VALIDCODE_SUCC, 0, 0, ack, bundle);
					}
					else {
						sendMessage(RegisterManager.MSG_REGISTER_GET_EMAIL_VALIDCODE_FAIL, bundle);
					}
				}
				else
					sendMessage(RegisterManager.MSG_REGISTER_GET_EMAIL_VALIDCODE_FAIL, bundle);
			}
		});
	}
	
	/**
	 * Unlike the check methods, a server-side failure also carries the PhoneRegisterInfo reply as
	 * obj so receivers can read its mnRet. A null reply or missing proxy sends FAIL with obj null,
	 * so FAIL receivers must handle both cases.
	 */
	public void reqisterByPhoneNumber(String uid,String mobileno,String phoneonetimecode, String releasePwd,String activityName){
		final Bundle bundle = new Bundle();
		bundle.putString(ACTIVITY_TAG, activityName);
		if (netServiceProxyImpl == null){
			sendMessage(RegisterManager.MSG_REGISTER_BY_PHONENUMBER_FAIL, bundle);
			return;
		}
		netServiceProxyImpl.registerByPhone(uid, mobileno, phoneonetimecode, releasePwd, new INetServiceResponse(){
			@Override
			public void OnNetServiceResponse(int nRet, Object obj) {
				if (obj != null) {
					PhoneRegisterInfo ack = (PhoneRegisterInfo)obj;
					if (ack.mnRet == Protocol_base.RET_SUCCESS) {
						sendMessage(RegisterManager.MSG_REGISTER_BY_PHONENUMBER_SUCC, 0, 0, ack, bundle);
					}
					else {
						sendMessage(RegisterManager.MSG_REGISTER_BY_PHONENUMBER_FAIL, 0, 0, ack, bundle);
					}
				}
				else
					sendMessage(RegisterManager.MSG_REGISTER_BY_PHONENUMBER_FAIL, bundle);
			}
		});
	}
	
	/**
	 * Same shape as reqisterByPhoneNumber: the four strings are forwarded in order to
	 * registerByEmail, and a non-null failure reply is passed on as obj.
	 */
	public void reqisterByEmail(String uid,String mobileno,String releasePwd, String password,String activityName){
		final Bundle bundle = new Bundle();
		bundle.putString(ACTIVITY_TAG, activityName);
		if (netServiceProxyImpl == null){
			sendMessage(RegisterManager.MSG_REGISTER_BY_EMAIL_FAIL, bundle);
			return;
		}
		netServiceProxyImpl.registerByEmail(uid, mobileno, releasePwd, password, new INetServiceResponse(){
			@Override
			public void OnNetServiceResponse(int nRet, Object obj) {
				if (obj != null) {
					PhoneRegisterInfo ack = (PhoneRegisterInfo)obj;
					if (ack.mnRet == Protocol_base.RET_SUCCESS) {
						sendMessage(RegisterManager.MSG_REGISTER_BY_EMAIL_SUCC, 0, 0, ack, bundle);
					}
					else {
						sendMessage(RegisterManager.MSG_REGISTER_BY_EMAIL_FAIL, 0, 0, ack, bundle);
					}
				}
				else
					sendMessage(RegisterManager.MSG_REGISTER_BY_EMAIL_FAIL, bundle);
			}
		});
	}
	
	/**
	 * The success message carries the UserDetail that was sent, not the server reply, which is why
	 * info is final. The reply is only checked for mnRet.
	 */
	public void updateUserInfo(final UserDetail info,String activityName){
		final Bundle bundle = new Bundle();
		bundle.putString(ACTIVITY_TAG, activityName);
		if (netServiceProxyImpl == null){
			sendMessage(RegisterManager.MSG_REGISTER_UPDATE_USERINFO_FAIL, bundle);
			return;
		}
		netServiceProxyImpl.updateUserInfo(info, new INetServiceResponse(){
			@Override
			public void OnNetServiceResponse(int nRet, Object obj) {
				if (obj != null) {
					CheckMobileNo ack = (CheckMobileNo)obj;
					if (ack.mnRet == Protocol_base.RET_SUCCESS) {
						sendMessage(RegisterManager.MSG_REGISTER_UPDATE_USERINFO_SUCC, 0, 0, info, bundle);
					}
					else {
						sendMessage(RegisterManager.MSG_REGISTER_UPDATE_USERINFO_FAIL, bundle);
					}
				}
				else
					sendMessage(RegisterManager.MSG_REGISTER_UPDATE_USERINFO_FAIL, bundle);
			}
		});
	}
	
	/**
	 * The reply is a ValidOuterAccountInfo and is attached only on success. storetype is forwarded
	 * unchanged.
	 */
	public void validOuterAccount(String uid,String account,int storetype,String activityName){
		final Bundle bundle = new Bundle();
		bundle.putString(ACTIVITY_TAG, activityName);
		if (netServiceProxyImpl == null){
			sendMessage(RegisterManager.MSG_VAILDOUTERACCOUNT_FAIL, bundle);
			return;
		}
		netServiceProxyImpl.validOuterAccount(uid, account, storetype, new INetServiceResponse(){
			@Override
			public void OnNetServiceResponse(int nRet, Object obj) {
				if (obj != null) {
					ValidOuterAccountInfo ack = (ValidOuterAccountInfo)obj;
					if (ack.mnRet == Protocol_base.RET_SUCCESS) {
						sendMessage(RegisterManager.MSG_VAILDOUTERACCOUNT_SUCC, 0, 0, ack, bundle);
					}
					else {
						sendMessage(RegisterManager.MSG_VAILDOUTERACCOUNT_FAIL, bundle);
					}
				}
				else
					sendMessage(RegisterManager.MSG_VAILDOUTERACCOUNT_FAIL, bundle);
			}
		});
	}
	
	/**
	 * The response callback does nothing, so from this code only the null-proxy path posts a
	 * message. MSG_UPLOAD_LOGINCONGIFINFO_SUCC is not sent here.
	 */
	public void upLoadLoginConfigInfo(String uid,String platformName,String appName,String versionNo,int recordSource,String activityName){
		final Bundle bundle = new Bundle();
		bundle.putString(ACTIVITY_TAG, activityName);
		if (netServiceProxyImpl == null){
			sendMessage(RegisterManager.MSG_UPLOAD_LOGINCONGIFINFO_FAIL, bundle);
			return;
		}
		netServiceProxyImpl.UpLoadLoginConfigInfo(uid, platformName, appName, versionNo, recordSource, new INetServiceResponse(){
			@Override
			public void OnNetServiceResponse(int nRet, Object obj) {
			}
		});
	}
	/**
	 * Goes through updateCYHLUserPwd. As with registration, a non-null failure reply is attached
	 * as obj, while a null reply fails with no obj.
	 */
	public void searchPassword(String uuid,String pwd,String mobileno,String email,String storeid,String activityName){
		final Bundle bundle = new Bundle();
		bundle.putString(ACTIVITY_TAG, activityName);
		if (netServiceProxyImpl == null){
			sendMessage(RegisterManager.MSG_SEARCH_PASSWORD_FAIL, bundle);
			return;
		}
		netServiceProxyImpl.updateCYHLUserPwd(uuid, pwd, mobileno, email, storeid, new INetServiceResponse(){
			@Override
			public void OnNetServiceResponse(int nRet, Object obj) {
				if (obj != null) {
					CheckMobileNo ack = (CheckMobileNo)obj;
					if (ack.mnRet == Protocol_base.RET_SUCCESS) {
						sendMessage(RegisterManager.MSG_SEARCH_PASSWORD_SUCC, 0, 0, ack, bundle);
					}
					else {
						sendMessage(RegisterManager.MSG_SEARCH_PASSWORD_FAIL, 0, 0, ack, bundle);
					}
				}
				else
					sendMessage(RegisterManager.MSG_SEARCH_PASSWORD_FAIL, bundle);
			}
		});
	}
	
	/**
	 * Success is decided by the callback's nRet rather than by a field of the reply, but the reply
	 * must still be non-null. Success carries no obj; a failure passes the raw reply, uncast, as
	 * obj.
	 */
	public void bindCYHLUserInfo(String uuid,String phonenum,String email,String storeid,String activityName){
		final Bundle bundle = new Bundle();
		bundle.putString(ACTIVITY_TAG, activityName);
		if (netServiceProxyImpl == null){
			sendMessage(RegisterManager.MSG_BIND_CYHLU_USERINFO_FAIL, bundle);
			return;
		}
		netServiceProxyImpl.bindCYHLUserInfo(uuid, phonenum, email, storeid, new INetServiceResponse(){
			@Override
			public void OnNetServiceResponse(int nRet, Object obj) {
				if (obj != null) {
					if (nRet == Protocol_base.RET_SUCCESS) {
						sendMessage(RegisterManager.MSG_BIND_CYHLU_USERINFO_SUCC, bundle);
					}
					else {
						sendMessage(RegisterManager.MSG_BIND_CYHLU_USERINFO_FAIL, 0, 0, obj, bundle);
					}
				}
				else
					sendMessage(RegisterManager.MSG_BIND_CYHLU_USERINFO_FAIL, bundle);
			}
		});
	}
	/**
	 * Every message from here puts recordsource parsed as an int in arg1, the callback's nRet in
	 * arg2 (0 when there is no proxy) and actionFlag in obj. For example, recordsource "3" with
	 * nRet 0 gives arg1=3, arg2=0. recordsource must be a decimal integer string, or
	 * Integer.valueOf throws NumberFormatException.
	 */
	public void bindActOuterAccount(String uuid,String account,final String recordsource,final String actionFlag,String activityName){
		final Bundle bundle = new Bundle();
		bundle.putString(ACTIVITY_TAG, activityName);
		if (netServiceProxyImpl == null){
			// The parse happens even on this early-exit path, so a non-numeric recordsource throws
			// here rather than producing a FAIL message.
			sendMessage(RegisterManager.MSG_BIND_ACTOUTER_ACCOUNT_FAIL, Integer.valueOf(recordsource).intValue(), 0, actionFlag,bundle);
			return;
		}
		netServiceProxyImpl.bindActOuterAccount(uuid, account, recordsource, actionFlag, new INetServiceResponse(){
			@Override
			public void OnNetServiceResponse(int nRet, Object obj) {
				if (obj != null) {
					// As in bindCYHLUserInfo, nRet decides the outcome, and a null reply is
					// reported as failure whatever nRet is.
					if (nRet == Protocol_base.RET_SUCCESS) {
						sendMessage(RegisterManager.MSG_BIND_ACTOUTER_ACCOUNT_SUCC, Integer.valueOf(recordsource).intValue(), nRet,actionFlag,bundle);
					}
					else {
						sendMessage(RegisterManager.MSG_BIND_ACTOUTER_ACCOUNT_FAIL, Integer.valueOf(recordsource).intValue(), nRet,actionFlag ,bundle);
					}
				}
				else
					sendMessage(RegisterManager.MSG_BIND_ACTOUTER_ACCOUNT_FAIL, Integer.valueOf(recordsource).intValue(), nRet,actionFlag, bundle);
			}
		});
	}
	
	/**
	 * modifyType and modifyInfo are forwarded unchanged. The reply is read as a CheckMobileNo and
	 * attached only on success.
	 */
	public void updateUserForType(String uid,String modifyInfo,int modifyType,String activityName){
		final Bundle bundle = new Bundle();
		bundle.putString(ACTIVITY_TAG, activityName);
		if (netServiceProxyImpl == null){
			sendMessage(RegisterManager.MSG_UPDATEUSER_FORTYPE_FAIL, bundle);
			return;
		}
		netServiceProxyImpl.updateUserInfoForType(uid, modifyInfo, modifyType, new INetServiceResponse(){
			@Override
			public void OnNetServiceResponse(int nRet, Object obj) {
				if (obj != null) {
					CheckMobileNo ack = (CheckMobileNo)obj;
					if (ack.mnRet == Protocol_base.RET_SUCCESS) {
						sendMessage(RegisterManager.MSG_UPDATEUSER_FORTYPE_SUCC, 0, 0, ack, bundle);
					}
					else {
						sendMessage(RegisterManager.MSG_UPDATEUSER_FORTYPE_FAIL, bundle);
					}
				}
				else
					sendMessage(RegisterManager.MSG_UPDATEUSER_FORTYPE_FAIL, bundle);
			}
		});
	}
	/**
	 * On success the ClientUserDetailACK reply is passed as obj; any failure carries no obj.
	 */
	public void getUserDetail(String uid, String activityName){
		final Bundle bundle = new Bundle();
		bundle.putString(ACTIVITY_TAG, activityName);
		if (netServiceProxyImpl == null){
			sendMessage(RegisterManager.MSG_GET_USERDETAIL_FAIL, bundle);
			return;
		}
		netServiceProxyImpl.UserDetialInfoApiAsync(uid, new INetServiceResponse(){
			@Override
			public void OnNetServiceResponse(int nRet, Object obj) {
				if (obj != null) {
					ClientUserDetailACK ack = (ClientUserDetailACK)obj;
					if (ack.mnRet == Protocol_base.RET_SUCCESS) {
						sendMessage(RegisterManager.MSG_GET_USERDETAIL_SUCC, 0, 0, ack, bundle);
					}
					else {
						sendMessage(RegisterManager.MSG_GET_USERDETAIL_FAIL, bundle);
					}
				}
				else
					sendMessage(RegisterManager.MSG_GET_USERDETAIL_FAIL, bundle);
			}
		});
	}
	
	/**
	 * Only clears the static reference. Pending callbacks still hold the old instance and dispatch
	 * to its handler map. The next getInstance starts with no proxy and no registrations, so both
	 * must be set up again.
	 */
	public void destory(){
		registerManager = null;
	}

	/**
	 * Registers one Handler for several codes. A code's list is created on first use, and the same
	 * Handler is never added twice to one list.
	 */
	public synchronized void addHandleMsg(ArrayList<Integer> arrMsg, Handler handle){
		if (handle == null || arrMsg == null)
			return;
		
		int size = arrMsg.size();
		for (int i=0;i<size;i++){
			Integer msg = arrMsg.get(i);
			if (m_mapHandleMsg.containsKey(msg) == false){
				ArrayList<Handler> arrHandle = new ArrayList<Handler>();
				arrHandle.add(handle);
				m_mapHandleMsg.put(msg, arrHandle);
			}
			else {
				ArrayList<Handler> arrHandle = m_mapHandleMsg.get(msg);
				if (arrHandle.contains(handle) == false)
					arrHandle.add(handle);
			}
		}
	}
	
	/**
	 * Single-code form of the method above. A null msg or handle is ignored.
	 */
	public synchronized void addHandleMsg(Integer msg, Handler handle){
		if (handle == null || msg == null)
			return;
		if (m_mapHandleMsg.containsKey(msg) == false){
			ArrayList<Handler> arrHandle = new ArrayList<Handler>();
			arrHandle.add(handle);
			m_mapHandleMsg.put(msg, arrHandle);
		}
		else {
			ArrayList<Handler> arrHandle = m_mapHandleMsg.get(msg);
			if (arrHandle.contains(handle) == false)
				arrHandle.add(handle);
		}
	}
	
	/**
	 * Removes the Handler only from the listed codes. Codes it is not registered for are skipped,
	 * and lists left empty stay in the map.
	 */
	public synchronized void remHandleMsg(ArrayList<Integer> arrMsg, Handler handle){
		if (arrMsg == null || arrMsg.size() == 0 || handle == null)
			return;
		
		int size = arrMsg.size();
		
		for(int i=0;i<size;i++){
			Integer msg = arrMsg.get(i);
			if (m_mapHandleMsg.containsKey(msg)){
				ArrayList<Handler> arrHandle = m_mapHandleMsg.get(msg);
				if (arrHandle != null)
					arrHandle.remove(handle);
			}
		}
	}
	
	/**
	 * Removes the Handler from every code's list. Stopping at the first match is enough because
	 * addHandleMsg never stores a Handler twice in one list; it also keeps the loop from running
	 * past the shortened list.
	 */
	public synchronized void remHandle(Handler handle){
		Iterator<Map.Entry<Integer, ArrayList<Handler>>> iter = m_mapHandleMsg.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, ArrayList<Handler>> entry = iter.next();
			ArrayList<Handler> list = entry.getValue();
			int size = list.size();
			for (int i=0;i<size;i++){
				if (list.get(i) == handle){
					list.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Synchronized with the add and remove methods, so the Handler list cannot change while it is
	 * being walked. Proxy callbacks may call this from another thread. If no Handler is registered
	 * for the code, the message is dropped.
	 */
	public synchronized void sendMessage(int what, Bundle bundle){
		Message msg = new Message();
		msg.what = what;
		if (bundle != null)
			msg.setData(bundle);
		msg.what = what;
		if (m_mapHandleMsg.containsKey(what)){
			ArrayList<Handler> list = m_mapHandleMsg.get(what);
			if (list != null){
				int size = list.size();
				for (int i=0;i<size;i++){
					ImHereDefine.LOGD(this, "notify complite!!!!!!!!!!what="+what+",to:"+String.valueOf(list.get(i)));
					// Each Handler gets its own copy through Message.obtain, because one Message
					// instance cannot be queued more than once. Handler.sendMessage queues the
					// copy, so receivers run later on their own looper thread.
					list.get(i).sendMessage(Message.obtain(msg));
				}
			}
		}
	}
	
	/**
	 * Same dispatch as the two-argument overload, but the template also carries arg1, arg2 and
	 * obj, so every registered Handler sees the same obj reference.
	 */
	public synchronized void sendMessage(int what, int arg1, int arg2, Object obj, Bundle bundle){
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		if (bundle != null)
			msg.setData(bundle);
		msg.what = what;
		if (m_mapHandleMsg.containsKey(what)){
			ArrayList<Handler> list = m_mapHandleMsg.get(what);
			if (list != null){
				int size = list.size();
				for (int i=0;i<size;i++){
					ImHereDefine.LOGD(this, "sendMessage what="+what+",to:"+String.valueOf(list.get(i)));
					list.get(i).sendMessage(Message.obtain(msg));
				}
			}
		}
	}
}
