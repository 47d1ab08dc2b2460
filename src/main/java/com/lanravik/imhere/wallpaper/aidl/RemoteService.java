/*
 * Exposes wallpaper operations to other processes through the IMyService binder and turns their
 * later results into broadcasts. Each binder method first runs initWallpaperManager, which
 * registers m_handler with the shared WallpaperManager for message codes 1 to 14. It then starts
 * the matching WallpaperManager request, using ClientLogin.mnUserID where a user id is passed.
 * When a result message arrives, m_handler copies its code and any payload into an Intent, passes
 * itself to remHandle and broadcasts the Intent.
 */
package com.lanravik.imhere.wallpaper.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.lanravik.imhere.entity.ClientLogin;
import com.lanravik.imhere.entity.SaveWallpaperParam;
import com.lanravik.imhere.wallpaper.WallpaperManager;

import java.util.ArrayList;

/**
 * Bound service that exposes IMyService to other processes. Results arrive later on m_handler and
 * are rebroadcast with the action "com.lanravik.imhere.wallpaper.aidl.data", with the message code
 * in the "MsgCode" extra.
 */
public class RemoteService extends Service {
	
	private WallpaperManager wallpaperManager;
	
	/**
	 * Holds the WallPaperAck from the most recent message with code 3 or 13; each such message
	 * overwrites it.
	 */
	private WallPaperAck ack;
	
	private MyServiceImpl myServiceImpl;

	@Override
	public IBinder onBind(Intent intent) {
		// A new stub is created on every bind, and the field keeps only the latest one.
		myServiceImpl = new MyServiceImpl();
		return myServiceImpl;
	}
	
	/**
	 * 接口非Activity，只能使用广播来接收数据
	 */
	private Handler m_handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			Intent intent = new Intent();
			intent.setAction("com.lanravik.imhere.wallpaper.aidl.data");
			
			switch (msg.what) {
			case 1:
				intent.putExtra("MsgCode", 1);
				break;
			case 2:
				intent.putExtra("MsgCode", 2);
				break;
			case 3:
				// Codes 3 and 13 carry a WallPaperAck in the message Bundle under "WallPaperAck",
				// and it is forwarded under the same key.
				ack=(WallPaperAck)msg.getData().get("WallPaperAck");
				intent.putExtra("WallPaperAck", ack);
				intent.putExtra("MsgCode", 3);
				break;
			case 4:
				intent.putExtra("MsgCode", 4);
				break;
			case 5:
				intent.putExtra("MsgCode", 5);
				break;
			case 6:
				intent.putExtra("MsgCode", 6);
				break;
			case 7:
				intent.putExtra("MsgCode", 7);
				break;
			case 8:
				intent.putExtra("MsgCode", 8);
				break;
			case 9:
				intent.putExtra("MsgCode", 9);
				// Only code 9 reads msg.obj, which must be a String; it is sent as the "imageUrl"
				// extra.
				intent.putExtra("imageUrl",(String)msg.obj);
				break;
			case 10:
				intent.putExtra("MsgCode", 10);
				break;
			case 11:
				intent.putExtra("MsgCode", 11);
				break;
			case 12:
				intent.putExtra("MsgCode", 12);
				break;
			case 13:
				ack=(WallPaperAck)msg.getData().get("WallPaperAck");
				intent.putExtra("WallPaperAck", ack);
				intent.putExtra("MsgCode", 13);
				break;
			case 14:
				intent.putExtra("MsgCode", 14);
				break;
			// An unknown code still reaches the broadcast, but without a MsgCode extra.
			default:
				break;
			}
			
			wallpaperManager.remHandle(m_handler);
			RemoteService.this.sendBroadcast(intent);
			
		}
	};
	
	private void initWallpaperManager(){
		 wallpaperManager =WallpaperManager.getInstance();
		 ArrayList<Integer> msgs=new ArrayList<Integer>();
		 msgs.add(1);
		 msgs.add(2);
		 msgs.add(3);
		 msgs.add(4);
		 msgs.add(13);
		 msgs.add(14);
		 msgs.add(7);
		 msgs.add(8);
		 msgs.add(5);
		 msgs.add(6);
		 msgs.add(9);
		 msgs.add(10);
		 msgs.add(11);
		 msgs.add(12);
		// Registers the same fourteen codes that handleMessage switches on.
		wallpaperManager.addHandleMsg(msgs, m_handler);
	}
	
	public class MyServiceImpl extends IMyService.Stub{

		@Override
		public void getRecomWallPaperACK(int pageIndex, int pageSize)
				throws RemoteException {
			initWallpaperManager();
			wallpaperManager.getRecomWallpaperList(ClientLogin.mnUserID,  pageIndex,pageSize, 1);
		}

		@Override
		public void saveWallpaper(String name, String url,int isMulti)
				throws RemoteException {
			initWallpaperManager();
			
			// isVisitCount is fixed at 1 and fromType at 2; only name, url and isMulti come from
			// the caller.
			SaveWallpaperParam wallpaperParam=new SaveWallpaperParam();
			wallpaperParam.userid=ClientLogin.mnUserID;
			wallpaperParam.name=name;
			wallpaperParam.url=url;
			wallpaperParam.isMulti=isMulti;
			wallpaperParam.isVisitCount=1;
			wallpaperParam.fromType=2;
			wallpaperManager.saveMyWallpaperDemo(wallpaperParam);
		}

		@Override
		public void sendWallpaperMsg(WallpaperInfo info, int platform)
				throws RemoteException {
			initWallpaperManager();
			wallpaperManager.sendWallpaerMsg(info, platform);
		}

		@Override
		public void uploadImage(String paths_folderName) throws RemoteException {
			initWallpaperManager();
			wallpaperManager.uploadFileDemo(paths_folderName);
		}

		@Override
		public void getMyWallPaperACK(int pageIndex, int pageSize)
				throws RemoteException {
			initWallpaperManager();
			wallpaperManager.getMyWallpaperList(ClientLogin.mnUserID,  pageIndex,pageSize, 1);
		}

		@Override
		public void deleteWallpaper(String ids) throws RemoteException {
			initWallpaperManager();
			wallpaperManager.deleteMyWallpaperDemo(ClientLogin.mnUserID, ids, 1);
		}

		
		
	}
}
