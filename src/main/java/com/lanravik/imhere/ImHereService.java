/*
 * Runs as the app's background service. On creation it builds one NetworkCenterProxy, passes it to
 * the singleton home, friend, favorite, message, map, wallpaper and register managers, registers a
 * broadcast receiver and starts a login. Bound clients fetch the same proxy through ServiceBinder.
 * Network error callbacks and connectivity broadcasts lead to relogin or forced logout, while the
 * static mHandler turns message-manager results into broadcasts or status-bar notifications.
 * onDestroy tears the managers down and ends the process.
 */
package com.lanravik.imhere;

import static com.lanravik.imhere.ImHereDefine.LOGD;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.bravinix.aidl.IErrorReport;
import com.bravinix.aidl.NetworkCenterProxy;
import com.bravinix.protocol.Protocol_base;
import com.lanravik.imhere.entity.ClientCarNavigationACK;
import com.lanravik.imhere.entity.ClientSituFortification;
import com.lanravik.imhere.entity.PluginInfo;
import com.lanravik.imhere.favorite.FavoriteManager;
import com.lanravik.imhere.friends.FriendInfo;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.home.HomeNetManager;
import com.lanravik.imhere.home.MainActivity;
import com.lanravik.imhere.msgs.Chat;
import com.lanravik.imhere.msgs.MsgBaseInfo;
import com.lanravik.imhere.msgs.MsgsManager;
import com.lanravik.imhere.plugincenter.PluginCenterDBOper;
import com.lanravik.imhere.register.RegisterManager;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.utils.DataTimeUtils;
import com.lanravik.imhere.wallpaper.WallpaperManager;
import com.miberio.imhere.locaion.MapManager;

import java.util.ArrayList;
import java.util.Calendar;

public class ImHereService extends Service {

	private final String activityName="ImHereService";
	private ConnectionChangeReceiver mReceiver;
	/**
	 * Returned from every onBind, so all clients share one binder and through it the proxy created
	 * in initNet.
	 */
	public ServiceBinder m_binder = new ServiceBinder();
	private NetworkCenterProxy m_netProxy;
	private HomeNetManager m_homeManager;
	private FriendManager m_friendManager;
	private FavoriteManager m_FavManager;
	private MsgsManager m_MsgsManager;
	private static final String tag = "ImHereService";
	private MapManager m_MapManager;
	private WallpaperManager m_WallpaperManager;
	private RegisterManager registerManager;
	/**
	 * Set by the error callback before it dispatches. NetError and the connectivity receiver use
	 * it to compute the relogin delay.
	 */
	private long lastNetErrorTime;
	public class ServiceBinder extends Binder
	{
		/**
		 * Returns the field directly, so it is null until onCreate has run initNet, and after
		 * uninit it still refers to the stopped proxy.
		 */
		public NetworkCenterProxy getNetServiceProxyImpl()
		{
			return m_netProxy;
		}
	}

	/**
	 * One receiver instance handles connectivity changes plus two app actions. It must be
	 * unregistered as the same instance, which unRegisterRecevier does through mReceiver.
	 */
	private void registerRecevier() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.lanravik.imhere.vehiclewarning.send.receiver");
		filter.addAction("com.lanravik.imhere.getaroundplugin.data");
		mReceiver = new ConnectionChangeReceiver();
		registerReceiver(mReceiver, filter);

	}

	private void unRegisterRecevier() {
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * initNet runs first because every later step hands m_netProxy to a manager, and a manager set
	 * up before it would receive null. The receiver is registered last so its callbacks find
	 * m_friendManager already set. Note that initFavoriteManager also sets up FriendManager.
	 */
	public void init()
	{
		initNet();
		initHomeManager();
		initFavoriteManager();
		initMsgManager();
		initMapManager();
		initWallpaperManager();
		initRegisterManager();
		registerRecevier();
	}
	
	
	
	
	/**
	 * Mirrors init: it stops the proxy first and unregisters the receiver last.
	 */
	public void uninit()
	{
		uninitNet();
		uninitFriManager();
		uninitHomeManager();
		uninitMsgManager();
		
		uninitWallpaperManager();
		uninitRegisterManager();
		unRegisterRecevier();

	}
	
	private void uninitNet()
	{
		m_netProxy.StopNetServiceProxy();
	}
	
	public void initNet()
	{
		IErrorReport iError = new IErrorReport() {
			
			@Override
			public void OnErrorReport(int errReport) {
				Log.e("net response", "OnErrorReport----"+Integer.toHexString(errReport));	 
				
				// Stamped before dispatch so the relogin delay in NetError is measured from this
				// error.
				lastNetErrorTime = DataTimeUtils.getCurTimeMillis();
				// One specific code goes to the forced-logout path and another is ignored. Every
				// other code goes to NetError.
				if(errReport == -16777212)
				{
					NetErrorOutLine();
				}
				else if(errReport != -16777211)
				{
					NetError();
				}
			}
		};
		
		//net request
		m_netProxy = new NetworkCenterProxy("conn.service.example", 8090, "http://www.service.example/",
				"http://port.service.example/", "http://fileservice.service.example:88/",iError);
	}
	
	public void initHomeManager()
	{
		m_homeManager = HomeNetManager.getInstance();
		m_homeManager.init();
		m_homeManager.setContext(this);
		m_homeManager.setNetServiceProxyImpl(m_netProxy);
	}

	public void uninitHomeManager()
	{
		if(m_homeManager!=null)
			m_homeManager.destroy();
	}

	public void initFavoriteManager()
	{
		m_friendManager = FriendManager.getInstance();
		m_friendManager.init();
		m_friendManager.setContext(this);
		m_friendManager.setNetProxy(m_netProxy);
		m_FavManager = FavoriteManager.getInstance();
		m_FavManager.init();
		m_FavManager.setContext(this);
		m_FavManager.setNetProxy(m_netProxy);
	}
	
	public void uninitFriManager()
	{
		if(m_friendManager!=null)
		m_friendManager.destroy();
		if(m_FavManager!=null)
		m_FavManager.destroy();
	}
	
	private void initMapManager() {
		m_MapManager = MapManager.getInstance();
		m_MapManager.setNetworkCenterProxy(m_netProxy);
	}
	
	public void uninitMapManager()
	{
		if(m_MapManager != null)
		m_MapManager.destroy();
	}
	
	
	public void initMsgManager()
	{
		Log.i(activityName, "initMsgManager");
		m_MsgsManager = MsgsManager.getInstance();
		m_MsgsManager.init();
		m_MsgsManager.setContext(this);
		m_MsgsManager.setNetProxy(m_netProxy);
		// Codes the message manager should route to mHandler: the two car-navigation results, and
		// code 6, which the handler turns into a notification.
		ArrayList<Integer> msgs = new ArrayList<Integer>(); 
		msgs.add(Protocol_base.MSG_REQ_CAR_NAVIGATION_SUC);
		msgs.add(Protocol_base.MSG_REQ_CAR_NAVIGATION_FAIL);
		msgs.add(6);
		m_MsgsManager.addHandleMsg(msgs, mHandler);
	}
	
	/**
	 * Static, and reassigned by the instance initializer below each time a service object is
	 * constructed, so it refers to the handler of the newest instance. Construction happens before
	 * onCreate, so the handler already exists when initMsgManager registers it.
	 */
	public  static Handler mHandler=null;
	
	
	

	{
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case Protocol_base.MSG_REQ_CAR_NAVIGATION_SUC:
					final ClientCarNavigationACK carNavigation = (ClientCarNavigationACK)msg.obj;
					// Type 2 results are passed on only while FriendManager.isShowDialog is true.
					// A second type 2 result arriving after the flag is cleared is dropped.
					if(carNavigation.reqType==2&&!FriendManager.isShowDialog){
						return;
					}
					// Clearing the flag for types 1 and 2 allows one broadcast per dialog request.
					// Other types are broadcast without touching the flag.
					if(carNavigation.reqType==1||carNavigation.reqType==2){
						FriendManager.isShowDialog = false;
					}
				
					// Receivers registered for this action get the acknowledgement under the extra
					// key "ClientCarNavigationACK".
					Intent intent = new Intent("com.lanravik.imhere.CarNavigationReceiver");  
					intent.putExtra("ClientCarNavigationACK", carNavigation);
					sendBroadcast(intent);  	
					 
					break;
				case 6:
					//发送通知
					MsgBaseInfo info = (MsgBaseInfo)msg.obj;
					// A null payload skips the notification but is still logged.
					if(info != null)
					showNotification(info);
					LOGD(ImHereService.this, "server recv msgs manager message="+msg.what);
					break;
				}
			}
		} ;	
	}
	
	public void initWallpaperManager()
	{
		m_WallpaperManager = WallpaperManager.getInstance();
		m_WallpaperManager.setContext(this);
		m_WallpaperManager.setNetServiceProxyImpl(m_netProxy);
	}
	
	public void uninitWallpaperManager()
	{
		if(m_WallpaperManager != null)
		m_WallpaperManager.destory();
	}
	
	public void initRegisterManager()
	{
		registerManager = RegisterManager.getInstance();
		registerManager.setNetServiceProxyImpl(m_netProxy);
	}
	
	public void uninitRegisterManager()
	{
		if(registerManager != null)
		registerManager.destory();
	}
	
	public void uninitMsgManager()
	{
		if(m_MsgsManager != null)
		m_MsgsManager.destroy();
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		LOGD(this,"service onBind");
		return m_binder;
	}

	@Override
	public void onCreate() {
		LOGD(this,"service onCreate");
		super.onCreate();
		init();
		
		// Login starts only after init has given FriendManager the proxy, and it is passed the
		// current network state.
		FriendManager.getInstance().Login(CommonHelper.getInstance().checkNetwork(this));
	}

	
	@Override
	public void onDestroy() {
		LOGD(this,"service onDestroy");
		super.onDestroy();
		uninit();
		// Ends the whole process after teardown, so static state such as mHandler and the manager
		// singletons goes with it.
		System.exit(0);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LOGD(this,"service onStart");
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LOGD(this,"service onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void showNotification(MsgBaseInfo msg)
	{
		// Preference flags are read on each call, so a changed setting takes effect with the next
		// message. Any value above zero counts as on.
		MsgsSettingInfo settingInfo = m_friendManager.getMsgsSettingInfo(); 
		
		String from = msg.mTag;
		String message = msg.mContent.getText();
		
		Notification notif;
		// When new-message notification is off, a bare Notification with no content is posted, and
		// it can still vibrate or ring through the flags set below.
		if(settingInfo.m_newMsgNotify > 0)
		{
			notif = new Notification(R.drawable.icon,getResources().getString(R.string.msg_recv_new_msg),System.currentTimeMillis());  
			Intent intent = new Intent(this,Chat.class);
			FriendInfo sendInfo = FriendManager.getInstance().getFriendBaseInfoById(msg.mSenderId);
			ArrayList<FriendInfo> chatObjetsList = new ArrayList<FriendInfo>();
			chatObjetsList.add(sendInfo);
			// Chat receives a one-element list holding the sender, looked up by mSenderId.
			intent.putParcelableArrayListExtra("Bundle-data-selectedlist",chatObjetsList);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, so tapping opens the chat with the latest sender.
			PendingIntent contentIntent = PendingIntent.getActivity(m_friendManager.getMainActivity(), 0, intent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			String titleString = String.format(getResources().getString(R.string.msg_recv_msg_sender),from);
			notif.contentIntent = contentIntent;
			notif.setLatestEventInfo(this, titleString, message, contentIntent);			
		}
		else
		{
			notif = new Notification();  	
		}
		// Auto-cancel removes the notification when the user taps it.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		
		if(settingInfo.m_newMsgShark>0)
			notif.defaults |= Notification.DEFAULT_VIBRATE;
		if(settingInfo.m_newMsgSound>0)
			notif.defaults |= Notification.DEFAULT_SOUND;
		// With ONLY_ALERT_ONCE, a notification reposted under the same id while still showing is
		// updated silently instead of alerting again.
		notif.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		
		NotificationManager notifyMag = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
		// Because the id R.string.app_name is fixed, each message replaces the previous
		// notification rather than stacking. exitNotification cancels it by the same id.
		notifyMag.notify(R.string.app_name, notif);
	}
	
	private void exitNotification()
	{
		NotificationManager notifyMag = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
		notifyMag.cancel(R.string.app_name);
	}
	/**
	 * When the device is online and logged in but the friend manager reports its own connection
	 * down, this requests a relogin timed from the last error.
	 */
	private void NetError()
	{
		boolean isConnected = 	CommonHelper.getInstance().checkNetwork(this);
		if(!isConnected){
			Message msg = new Message();
			msg.what = 10;
			msg.obj = getResources().getString(R.string.network_err);
		}else{
			//网络连接
			if( m_friendManager!=null&&m_friendManager.isLogined() && !m_friendManager.checkNetConnection() )
			{
				LOGD(this,">>>>>>>>>>>>>>>> NetError 自动重连");
				// The delay is lastNetErrorTime - now + 30000 ms. Called straight from the error
				// callback it is about 30000. From the receiver 10 s after the error it is 20000,
				// and more than 30 s after the error it is negative.
				m_friendManager.reqestRelogin(lastNetErrorTime - DataTimeUtils.getCurTimeMillis() + 30*1000);
			}
		}
	}

	/**
	 * Forced-logout path: it tells listeners to relogin, marks MainActivity as logged out,
	 * notifies its static handler and then broadcasts the exit action. MainActivity.m_handler must
	 * be non-null when this runs.
	 */
	private void NetErrorOutLine()
	{
		//请重新登录
		Intent reLoginIntent = new Intent("com.lanravik.imhere.ReLoginReceiver");
		sendBroadcast(reLoginIntent);
		MainActivity.isLogin = false;
		MainActivity.m_handler.sendEmptyMessage(MainActivity.UPDATE_LOGIN_STATUS_FALSE);
			
		Intent intent = new Intent();
		intent.setAction("com.lanravik.imhere.exit");
		sendBroadcast(intent);
	}
	
	/**
	 * Dispatches on the intent action, with one branch for each of the three actions registered in
	 * registerRecevier.
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.lanravik.imhere.getaroundplugin.data".equals(action)){
				// Replies with a broadcast, so the requester must listen for the
				// returnaroundplugin action. The four extras copy fields of the stored plugin
				// record.
				PluginInfo aroundPlugin = PluginCenterDBOper.getInstance(context).queryAroundPlugin();
				Intent infoData = new Intent();
				infoData.setAction("com.lanravik.imhere.returnaroundplugin.data");
				infoData.putExtra("around_packagename", aroundPlugin.packageName);
				infoData.putExtra("around_mainactivity", aroundPlugin.mainActivity);
				infoData.putExtra("around_downloadurl", aroundPlugin.url);
				infoData.putExtra("around_pluginname", aroundPlugin.name);
				context.sendBroadcast(infoData);
			}else if("com.lanravik.imhere.vehiclewarning.send.receiver".equals(action)){
				ClientSituFortification info = new ClientSituFortification();
				info.beginDate = intent.getStringExtra("beginDate");
				info.beginTime = intent.getStringExtra("beginTime");
				info.endDate = intent.getStringExtra("endDate");
				info.endTime = intent.getStringExtra("endTime");
				// Missing extras fall back to -1 for mnRet and 0 for the byte flags, while string
				// and array fields become null.
				info.mnRet = intent.getIntExtra("mnRet", -1);
				info.mtDateTime = (Calendar) intent.getSerializableExtra("mtDateTime");
				// The user id is taken from the static ClientLogin field rather than from the
				// broadcast.
				info.mUserID = com.lanravik.imhere.entity.ClientLogin.mnUserID;
				info.openFlag = intent.getByteExtra("openFlag", (byte) 0);
				info.phoneNumber = intent.getStringExtra("phoneNumber");
				info.timeFlag = intent.getByteExtra("timeFlag", (byte) 0);
				info.weekCycle = intent.getByteArrayExtra("weekCycle");
				WallpaperManager.getInstance()
						.sendSituFortificationMsg(context, info);
			}else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// Connectivity changes are ignored while a friend manager exists but is not logged
				// in.
				if( m_friendManager!=null&&m_friendManager.isLogined()==false ) return;
				
				{
					LOGD(this,"ConnectionChangeReceiver ===");
		            ConnectivityManager connectivityManager = (ConnectivityManager)context
		                    .getSystemService(Context.CONNECTIVITY_SERVICE);
		            NetworkInfo activeNetInfo = connectivityManager
		                .getActiveNetworkInfo();
		            if( activeNetInfo!=null && activeNetInfo.isAvailable() ) 
		            {
		                {
		                	LOGD(this,"ConnectionChangeReceiver ===  >> MSG_COUNT_NETWORK ");
		                    // Relogin is requested only when the network is back but the friend
		                    // manager's own connection check fails. It uses the same delay formula
		                    // as NetError.
		                    if( m_friendManager!=null&&m_friendManager.isLogined() && !m_friendManager.checkNetConnection() )
		                    {
		                    	LOGD(this,"ConnectionChangeReceiver === >>  reqestRelogin");
		                    	LOGD(this,">>>>>>>>>>>>>>>> 广播通知   自动重连");
		        				m_friendManager.reqestRelogin(lastNetErrorTime - DataTimeUtils.getCurTimeMillis() + 30*1000);
		                    }
		                }
		            }
		            
		            // When the user is logged in and no usable network remains, the friend
		            // manager's connections are dropped.
		            if( m_friendManager.isLogined() && (activeNetInfo==null ||(activeNetInfo!=null && !activeNetInfo.isAvailable())) ) 
		            {
		            	LOGD(this,"ConnectionChangeReceiver === >>  m_netProxy.CleanConnections();");
		            	m_friendManager.cleanNetConnection();
		            }
				}
			}
		}
    }
}
