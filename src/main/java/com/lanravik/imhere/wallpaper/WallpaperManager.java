/*
 * Keeps a registry that maps integer message codes to Android Handlers, and turns asynchronous
 * wallpaper network calls into messages posted to those handlers. Callers register handlers with
 * addHandleMsg, install the network proxy with setNetServiceProxyImpl, and then call a request
 * method. Most requests pass an INetServiceResponse callback to the proxy; the callback maps the
 * return code or ack to a MSG_ constant and fans it out through sendMessage. Registry access is
 * guarded by synchronizing those methods on the instance. The situation-fortification request
 * reports its result as a broadcast Intent instead.
 */
package com.lanravik.imhere.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bravinix.aidl.INetServiceResponse;
import com.bravinix.aidl.NetworkCenterProxy;
import com.bravinix.protocol.Protocol_base;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.entity.ClientLogin;
import com.lanravik.imhere.entity.ClientSituFortification;
import com.lanravik.imhere.entity.ReqUploadFile;
import com.lanravik.imhere.entity.SaveWallpaperParam;
import com.lanravik.imhere.entity.UploadFileAck;
import com.lanravik.imhere.entity.WallpaperMessage;
import com.lanravik.imhere.wallpaper.aidl.WallPaperAck;
import com.lanravik.imhere.wallpaper.aidl.WallpaperInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperManager {
	
	/**
	 * Maps each message code to the handlers that want it. Both addHandleMsg overloads check
	 * contains before adding, so a handler appears at most once per list. Lists are never taken
	 * out of the map, so a code can end up mapped to an empty list.
	 */
	Map<Integer, ArrayList<Handler>> m_mapHandleMsg = new HashMap<Integer, ArrayList<Handler>>();
	private Context m_context = null;
	
	public void setContext(Context context) {
		this.m_context = context;
	}

	/**
	 * Registers one handler for every code in arrayMsg and creates a code's list the first time
	 * that code is seen. Null arguments are ignored, and a code listed twice adds the handler only
	 * once. Example: on an empty map, codes [3, 4] with handler h give {3:[h], 4:[h]}.
	 */
	public synchronized void addHandleMsg(ArrayList<Integer> arrayMsg, Handler handler)
	{
		if(handler == null || arrayMsg == null)
			return;
		
		int nCount = arrayMsg.size();
		for(int i = 0;i < nCount; i++)
		{
			Integer what = arrayMsg.get(i);
			if(m_mapHandleMsg.containsKey(what) == false)
			{
				ArrayList<Handler> arrayHandle = new ArrayList<Handler>();
				arrayHandle.add(handler);
				m_mapHandleMsg.put(what, arrayHandle);
			}
			else //m_mapHandleMsg.containsKey == TRUE;
			{
				ArrayList<Handler> arrayHandle = m_mapHandleMsg.get(what);
				if(arrayHandle.contains(handler) == false)
					arrayHandle.add(handler);
			}
		}
	}

	/**
	 * Single-code form of the overload above, with the same create-or-append and no-duplicate
	 * rule.
	 */
	public synchronized void addHandleMsg(Integer what, Handler handler)
	{
		if(handler == null || what == null)
			return;
		
		if(m_mapHandleMsg.containsKey(what) == false)
		{
			ArrayList<Handler> arrayHandle = new ArrayList<Handler>();
			arrayHandle.add(handler);
			m_mapHandleMsg.put(what, arrayHandle);
		}
		else //m_mapHandleMsg.containsKey == TRUE;
		{
			ArrayList<Handler> arrayHandle = m_mapHandleMsg.get(what);
			if(arrayHandle.contains(handler) == false)
				arrayHandle.add(handler);
		}
	}

	/**
	 * Drops the handler from each listed code and skips codes that were never registered.
	 * ArrayList.remove(Object) takes out the first equal entry, which is the only one given the
	 * no-duplicate rule.
	 */
	public synchronized void remHandleMsg(ArrayList<Integer> arrayMsg, Handler handler)
	{
		if(arrayMsg == null || arrayMsg.size() == 0 || handler == null)
			return;
		
		int nCount = arrayMsg.size();
		for(int i = 0;i < nCount; i++)
		{
			Integer what = arrayMsg.get(i);
			if(m_mapHandleMsg.containsKey(what) == false)
			{
			}
			else //m_mapHandleMsg.containsKey == TRUE;
			{
				ArrayList<Handler> arrayHandle = m_mapHandleMsg.get(what);
				if(arrayHandle != null)
					arrayHandle.remove(handler);
			}
		}
	}

	/**
	 * Removes the handler from every code's list, comparing by reference.
	 */
	public synchronized void remHandle(Handler handler)
	{
		Iterator<Map.Entry<Integer, ArrayList<Handler>>> iter = m_mapHandleMsg.entrySet().iterator();   
		while (iter.hasNext()) { 
			   Map.Entry<Integer,ArrayList<Handler>> entry = iter.next(); 
			   ArrayList<Handler> handles = entry.getValue();
			   int count = handles.size();
			   // Each list holds at most one match, so the loop stops right after removing it.
			   // Going on would step over the shifted elements while still using the old count.
			   for (int i=0;i<count;i++)//对于每一个消息，遍历所有的消息监听者
			   {
				   Handler handler1 = handles.get(i);//取第i个要监听这个消息的监听者
				   if (handler1 == handler)// 如果监听者相同
				   {
					   handles.remove(i);//把它从handlers中remove掉
					   break;
				   }
			   }
		}
			
	}
	
	/**
	 * Posts a message with the given code and optional bundle to each handler registered for that
	 * code. If no handler is registered for the code, nothing is sent.
	 */
	public synchronized void sendMessage(int what, Bundle bundle) {
		Message message = new Message();
		message.what = what;
		if(bundle != null)
			message.setData(bundle);
		message.what = what;
		if(m_mapHandleMsg.containsKey(what) == false) 
			return;
		ArrayList<Handler> arrayHandle = m_mapHandleMsg.get(what);
		if(arrayHandle == null)
			return;
		int nCount = arrayHandle.size();
		for(int i = 0;i < nCount;i++)
		{
			ImHereDefine.LOGD(this, "notify complite!!!!!!!!!!what=" + what + ",to:" + String.valueOf(arrayHandle.get(i)));
			// Message.obtain(message) gives each handler its own copy, because a single Message
			// instance cannot sit in more than one handler's queue at once.
			arrayHandle.get(i).sendMessage(Message.obtain(message));
		}
	}
	
	/**
	 * Same fan-out as the overload above, but it also carries arg1, arg2 and obj. uploadFileDemo
	 * uses obj to pass the uploaded file's URL.
	 */
	public synchronized void sendMessage(int what, int arg1, int arg2, Object obj, Bundle bundle) {
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = obj;
		if(bundle != null)
			message.setData(bundle);
		
		message.what = what;
		if(m_mapHandleMsg.containsKey(what) == false) 
		{
			return;
		}
		ArrayList<Handler> arrayHandle = m_mapHandleMsg.get(what);
		if(arrayHandle == null)
			return;
		int nCount = arrayHandle.size();
		for(int i = 0;i < nCount;i++)
		{
			ImHereDefine.LOGD(this, "sendMessage what=" + what + ",to:" + String.valueOf(arrayHandle.get(i)));
			arrayHandle.get(i).sendMessage(Message.obtain(message));
		}
	}
	
	/**
	 * Codes posted to registered handlers. Code 1 is sent when the proxy is missing in the
	 * handler-based request methods, and 1 or 2 reports a network error or timeout in the list,
	 * save and delete callbacks. The other codes pair a success and a failure per operation, and
	 * 15 and 16 travel in a broadcast extra instead.
	 */
	public static final int MSG_SAVEPAV_FAIL = 1;
	public static final int MSG_SAVEPAV_TIMEOUT = 2;
	public static final int MSG_GETRECOMWALLPAPERLIST_SUCC = 3;
	public static final int MSG_GETRECOMWALLPAPERLIST_FAIL = 4;
	public static final int MSG_SENDWALLPAPER_SUCC = 5;
	public static final int MSG_SENDWALLPAPER_FAIL = 6;
	
	public static final int MSG_SAVEWALLPAPER_SUCC = 7;
	public static final int MSG_SAVEWALLPAPER_FAIL = 8;

	public static final int UPLOAD_ROUTE_PIC_SUC = 9;
	public static final int UPLOAD_ROUTE_PIC_FAIL = 10;
	
	public static final int MSG_DELETEWALLPAPER_SUCC = 11;
	public static final int MSG_DELETEWALLPAPER_FAIL = 12;
	
	public static final int MSG_GETMYWALLPAPERLIST_SUCC = 13;
	public static final int MSG_GETMYWALLPAPERLIST_FAIL = 14;
	public static final int MSG_SAVE_SITUFORTIFICATION_SUCC = 15;
	public static final int MSG_SAVE_SITUFORTIFICATION_FAIL = 16;
	
	public WallpaperManager()
	{}
	
	private static WallpaperManager wallpaperManager = null;

	private NetworkCenterProxy netServiceProxyImpl;

	/**
	 * Lazily creates the shared instance on first use. After destory() clears it, the next call
	 * builds a fresh instance with an empty registry and no proxy or context.
	 */
	public static WallpaperManager getInstance() {
		if (wallpaperManager == null) {
			wallpaperManager = new WallpaperManager();			
		}
		return wallpaperManager;
	}
	
	/**
	 * 设置nerServiceProxyImpl.
	 * @param netProxy
	 */
	public void setNetServiceProxyImpl(NetworkCenterProxy netProxy) {
		// Each request method checks this field first and reports failure at once when it is null.
		netServiceProxyImpl = netProxy;
	}
	
	/**
	 * Requests one page of recommended wallpapers. The callback hands a non-null WallPaperAck to
	 * handleGetRecomWallpaperList; with a null result, only the network-error and timeout return
	 * codes post a message.
	 */
	public void getRecomWallpaperList(int userid, int page, int pageSize, int isVisitCount) {
		if (netServiceProxyImpl == null) {
			sendMessage(MSG_SAVEPAV_FAIL, null);
			return;
		}
		
		 netServiceProxyImpl.GetRecomWallpaperList(userid, page, pageSize, isVisitCount, new INetServiceResponse(){

			@Override
			public void OnNetServiceResponse(int nRet, Object result) {
				// A non-null result is handled even if nRet signals an error, because the ack's
				// own mnRet decides success.
				if(result != null)
				{
					WallPaperAck wallPaperAck = (WallPaperAck)result;
					handleGetRecomWallpaperList(wallPaperAck);
				}
				else if(nRet == Protocol_base.RET_NETWORK_ERROR)
					sendMessage(MSG_SAVEPAV_FAIL, null);
				else if(nRet == Protocol_base.RET_NETWORK_TIMEOUT)
					sendMessage(MSG_SAVEPAV_TIMEOUT, null);
			}
        	
        });
	}
	
	
	/**
	 * Same flow as getRecomWallpaperList, but for the user's own list and routed to
	 * handleGetMyWallpaperList.
	 */
	public void getMyWallpaperList(int userid, int page, int pageSize, int isVisitCount) {
		if (netServiceProxyImpl == null) {
			sendMessage(MSG_SAVEPAV_FAIL, null);
			return;
		}
		
		 netServiceProxyImpl.GetMyWallpaperList(userid, page, pageSize, isVisitCount, new INetServiceResponse(){

			@Override
			public void OnNetServiceResponse(int nRet, Object result) {
				if(result != null)
				{
					WallPaperAck wallPaperAck = (WallPaperAck)result;
					handleGetMyWallpaperList(wallPaperAck);
				}
				else if(nRet == Protocol_base.RET_NETWORK_ERROR)
					sendMessage(MSG_SAVEPAV_FAIL, null);
				else if(nRet == Protocol_base.RET_NETWORK_TIMEOUT)
					sendMessage(MSG_SAVEPAV_TIMEOUT, null);
			}
        	
        });
	}
	
	/**
	 * On success the whole ack goes to listeners in the bundle under key "WallPaperAck". Any other
	 * mnRet posts the fail code with no data.
	 */
	public void handleGetRecomWallpaperList(WallPaperAck wallPaperAck)
	{
		if(wallPaperAck.mnRet == Protocol_base.RET_SUCCESS)
		{
			Bundle bundle = new Bundle();
			bundle.putParcelable("WallPaperAck", wallPaperAck);
			sendMessage(MSG_GETRECOMWALLPAPERLIST_SUCC, bundle);
		}
		else{
			sendMessage(MSG_GETRECOMWALLPAPERLIST_FAIL, null);
		}
	}
	
	/**
	 * Mirrors handleGetRecomWallpaperList with the my-list codes and the same bundle key.
	 */
	public void handleGetMyWallpaperList(WallPaperAck wallPaperAck)
	{
		if(wallPaperAck.mnRet == Protocol_base.RET_SUCCESS)
		{
			Bundle bundle = new Bundle();
			bundle.putParcelable("WallPaperAck", wallPaperAck);
			sendMessage(MSG_GETMYWALLPAPERLIST_SUCC, bundle);
		}
		else{
			sendMessage(MSG_GETMYWALLPAPERLIST_FAIL, null);
		}
	}
	
	/**
	 * Saves a wallpaper through the proxy. An mnRet equal to either RET_SUCCESS or 9050 counts as
	 * success.
	 */
	public void saveMyWallpaperDemo(SaveWallpaperParam info) {
		if (netServiceProxyImpl == null) {
			sendMessage(MSG_SAVEPAV_FAIL, null);
			return;
		}
		
		 netServiceProxyImpl.saveMyWallpaper(info, new INetServiceResponse(){

			@Override
			public void OnNetServiceResponse(int nRet, Object result) {
				if(result != null)
				{
					WallPaperAck wallPaperAck = (WallPaperAck)result;
					if(wallPaperAck.mnRet == Protocol_base.RET_SUCCESS || wallPaperAck.mnRet == 9050)
						sendMessage(MSG_SAVEWALLPAPER_SUCC, null);
					else
						sendMessage(MSG_SAVEWALLPAPER_FAIL, null);
				}
				else if(nRet == Protocol_base.RET_NETWORK_ERROR)
					sendMessage(MSG_SAVEPAV_FAIL, null);
				else if(nRet == Protocol_base.RET_NETWORK_TIMEOUT)
					sendMessage(MSG_SAVEPAV_TIMEOUT, null);
			}
        	
        });
	}
	
	/**
	 * Deletes the wallpapers given in the wallpapers string for userid, using the same success
	 * test as saveMyWallpaperDemo.
	 */
	public void deleteMyWallpaperDemo(int userid, String wallpapers, int isVisitCount) {
		if (netServiceProxyImpl == null) {
			sendMessage(MSG_SAVEPAV_FAIL, null);
			return;
		}
		
		 netServiceProxyImpl.deleteMyWallpaper(userid, wallpapers, isVisitCount, new INetServiceResponse(){

			@Override
			public void OnNetServiceResponse(int nRet, Object result) {
				if(result != null)
				{
					WallPaperAck wallPaperAck = (WallPaperAck)result;
					if(wallPaperAck.mnRet == Protocol_base.RET_SUCCESS || wallPaperAck.mnRet == 9050)
						sendMessage(MSG_DELETEWALLPAPER_SUCC, null);
					else
						sendMessage(MSG_DELETEWALLPAPER_FAIL, null);
				}
				else if(nRet == Protocol_base.RET_NETWORK_ERROR)
					sendMessage(MSG_SAVEPAV_FAIL, null);
				else if(nRet == Protocol_base.RET_NETWORK_TIMEOUT)
					sendMessage(MSG_SAVEPAV_TIMEOUT, null);
			}
        	
        });
	}
	
	/**
	 * Builds a WallpaperMessage that uses the logged-in user id as both sender and destination,
	 * then sends it without a callback. The boolean returned by SendWallpaperMsg selects the
	 * success or fail code, which is posted right away.
	 */
	public void sendWallpaerMsg(WallpaperInfo info, int fromType)
	{
		if (netServiceProxyImpl == null) {
			sendMessage(MSG_SAVEPAV_FAIL, null);
			return;
		}
		
		WallpaperMessage wallpaperMsg = new WallpaperMessage();
		wallpaperMsg.wUserID = ClientLogin.mnUserID;
		wallpaperMsg.wDestUserID = ClientLogin.mnUserID;
		wallpaperMsg.wName = info.name;
		wallpaperMsg.fromType = fromType;
		//url
		if(info.url != null && info.url.startsWith("{\"url\""))
			wallpaperMsg.url =  parseWallpaperURL(info.url);
		else
			wallpaperMsg.url = info.url;
		boolean b = netServiceProxyImpl.SendWallpaperMsg(wallpaperMsg);
		if (b) {
			sendMessage(MSG_SENDWALLPAPER_SUCC, null);
		}
		else {
			sendMessage(MSG_SENDWALLPAPER_FAIL, null);
		}
	}
	
	/**
	 * Returns the "url" string from the JSON text, or an empty string when parsing fails or the
	 * key is missing; getString throws JSONException in both cases.
	 */
	private String parseWallpaperURL(String style){
		String url = "";
		try {
			JSONObject jsonTmp = new JSONObject(style);
			url = jsonTmp.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * Uploads the named file for the logged-in user asynchronously. On RET_SUCCESS, the ack's
	 * strUrl travels in Message.obj of UPLOAD_ROUTE_PIC_SUC.
	 */
	public void uploadFileDemo(String fileName) {
		
		if (netServiceProxyImpl == null) {
			sendMessage(MSG_SAVEPAV_FAIL, null);
			return;
		}
		ReqUploadFile uploadReq = new ReqUploadFile();
		uploadReq.mnUserID = ClientLogin.mnUserID;
		uploadReq.mstrFileName = fileName;
		uploadReq.nFileType = 2;
		netServiceProxyImpl.UploadFileAsync(uploadReq, new INetServiceResponse() {

			@Override
			public void OnNetServiceResponse(int nRet, Object result) {
				if (result != null) {
					UploadFileAck ack = (UploadFileAck) result;
					// Here success is judged by nRet, not by a field of the ack as in the
					// wallpaper callbacks.
					if (nRet == Protocol_base.RET_SUCCESS) {
						sendMessage(UPLOAD_ROUTE_PIC_SUC, 0, 0, ack.strUrl, null);
					} else {
						sendMessage(UPLOAD_ROUTE_PIC_FAIL, null);
					}
				}
			}

		});
	}

	/**
	 * Reports through a broadcast with this action rather than through handler messages. The
	 * intent is final so the anonymous callback can fill in its MsgResult extra and send it with
	 * the caller's context.
	 */
	public void sendSituFortificationMsg(final Context context, ClientSituFortification info)
	{
		final Intent intent = new Intent();
		intent.setAction("com.lanravik.imhere.vehiclewarning.receiver.receiver");
		if (netServiceProxyImpl == null) {
			intent.putExtra("MsgResult", 1);
			context.sendBroadcast(intent);
			return;
		}
		
		netServiceProxyImpl.SendSituFortificationMsg(info, new INetServiceResponse(){

			@Override
			public void OnNetServiceResponse(int nRet, Object result) {
				// A null result becomes MSG_SAVE_SITUFORTIFICATION_FAIL. Otherwise the returned
				// entry's mnRet chooses between codes 15 and 16.
				ClientSituFortification client = (ClientSituFortification)result;
				if(client == null)
					intent.putExtra("MsgResult", MSG_SAVE_SITUFORTIFICATION_FAIL);
				else if(client.mnRet == Protocol_base.RET_SUCCESS)
					intent.putExtra("MsgResult", MSG_SAVE_SITUFORTIFICATION_SUCC);
				else
					intent.putExtra("MsgResult", MSG_SAVE_SITUFORTIFICATION_FAIL);
				context.sendBroadcast(intent);
			}
        	
        });
	}
	
	/**
	 * Clears only the static reference. This object keeps its registry and proxy, and the next
	 * getInstance call creates a new instance.
	 */
	public void destory()
	{
		wallpaperManager = null;
	}

}
