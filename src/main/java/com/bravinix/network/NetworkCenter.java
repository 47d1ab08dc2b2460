package com.bravinix.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.bravinix.aidl.IErrorReport;
import com.bravinix.aidl.INetServiceResponse;
import com.bravinix.protocol.HttpRequestBizProtocolLayer;
import com.bravinix.protocol.HttpRequestFileServerProrocolLayer;
import com.bravinix.protocol.HttpRequestLYGProtocolLayer;
import com.bravinix.protocol.HttpRequestOBDProtocolLayer;
import com.bravinix.protocol.HttpRequestTsiProtocolLayer;
import com.bravinix.protocol.HttpRequestWeb4sProtocolLayer;
import com.bravinix.protocol.NetProtocolDecode;
import com.bravinix.protocol.NetProtocolLayer;
import com.bravinix.protocol.Protocol_base;
import com.bravinix.protocol.PublicType;
import com.bravinix.protocol.RequestProtocolLayer;
import com.bravinix.protocol.ResponseProtocolLayer;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.ImHereService;
import com.lanravik.imhere.entity.ClientADOperate;
import com.lanravik.imhere.entity.ClientAttentionUser;
import com.lanravik.imhere.entity.ClientAttentionUserAck;
import com.lanravik.imhere.entity.ClientCarNavigationACK;
import com.lanravik.imhere.entity.ClientCheckinAck;
import com.lanravik.imhere.entity.ClientFDFriendACK;
import com.lanravik.imhere.entity.ClientFindFriend;
import com.lanravik.imhere.entity.ClientLogin;
import com.lanravik.imhere.entity.ClientLoginACK;
import com.lanravik.imhere.entity.ClientLoginOffACK;
import com.lanravik.imhere.entity.ClientMicroMessage;
import com.lanravik.imhere.entity.ClientModifyUserInfo;
import com.lanravik.imhere.entity.ClientSituFortification;
import com.lanravik.imhere.entity.ClientUserDetailACK;
import com.lanravik.imhere.entity.ClientUserRegister;
import com.lanravik.imhere.entity.DelPOIParam;
import com.lanravik.imhere.entity.FeedbackParam;
import com.lanravik.imhere.entity.IbuyCarInfo;
import com.lanravik.imhere.entity.MyFavoriteListParam;
import com.lanravik.imhere.entity.MyFavoritePOIParam;
import com.lanravik.imhere.entity.ReqFixedPoiData;
import com.lanravik.imhere.entity.ReqMicroMsgInfoParams;
import com.lanravik.imhere.entity.ReqNavigation;
import com.lanravik.imhere.entity.ReqNewVersionACK;
import com.lanravik.imhere.entity.ReqNewVersionParam;
import com.lanravik.imhere.entity.ReqSendBlog;
import com.lanravik.imhere.entity.ReqUploadFile;
import com.lanravik.imhere.entity.SaveWallpaperParam;
import com.lanravik.imhere.entity.UserDetail;
import com.lanravik.imhere.entity.WallpaperMessage;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.NameValuePair;

/**
 * 网络管理中心，是网络层的核心模块，所有网络相关的操作都通过本模块进行
 * 1.生成所需要的接收、发送和主线程
 * 2.对业务模块提供网络通讯接口
 * 
 */
public class NetworkCenter
{
	/** 主线程返回的异常 */
	private IErrorReport monError = null;
	/** 接收消息线程 */
	private ReceiveThread mReceiveThread = null;
	/** 发送消息线程 */
	public SendThread mSendThread = null;
	/** 主线程 */
	private Thread mMainThread = null;
	/** 主线程的消息句柄 */
	private Handler mMainHandler = null;
	/** 发送线程的消息句柄 */
	private Handler mSendHandler = null;
	/** 接收线程的消息句柄 */
	private Handler mReceiveHandler = null;
	
	/** Http的消息Thread*/
	private HttpRequestThread mHttpThread = null;
	/** Http的消息Handler*/
	private Handler mHttpHandler = null;
	
	/** 用户的ID */
	private int mnUserID = 0;
	/** 用户登陆的凭证*/
	private ClientLogin mLoginUser = new ClientLogin();
	/** 网络发送和接收的核心类*/
	private OnLineClient mOnLineClient = null;
	/** 网络单元中的发送队列*/
	private List<RequestItem> mNetWaitResponseQueue = null;
	/**
	 * Lock for mNetWaitResponseQueue. It is a separate object because the list itself is replaced
	 * on login and on disconnect, and a lock taken on the old list would not guard the new one.
	 */
	private Object mNetQueueMutex = new Object();
	/** Http请求返回的回调队列，没有超时处理 */
	private Queue<INetServiceResponse> mHttpWaitResponseQueue = null; 
	/**
	 * Lock for mHttpWaitResponseQueue, held for every add, remove and reassignment of that queue.
	 */
	private Object mHttpQueueMutex = new Object();
	/** 微信的返回数据的回调 */
	private INetServiceResponse mMicroMsgNotify = null;
	/** 上次服务器返回的序列号 */
	private short mServerSeq = -1;
	/** 网络状态 */
	private PublicEnum.NETWORK_STATUS mNetworkState = PublicEnum.NETWORK_STATUS.CON_NETWORK_NONE; 

	/** 定时器检查网络是否超时 */
	private HeartBeatThread mTimerThread = new HeartBeatThread(); 
	/**
	 * Stays null until the parameterised GetInstance runs, so the no-argument GetInstance and
	 * postMainThreadMessage depend on that call having happened first.
	 */
	private static NetworkCenter sNetworkCenter = null;
	/** 默认超时时间 */
	private static final int NET_TIMER_OUT = 30 * 1000;
	
	/** 网络流量 */
	private static int sNetworkFlow = 0; 
	
	private static final String TAG = "NetworkCenter";
	

	/** 网络链接返回的errorcode回调*/
	private INetServiceResponse onConnectBussError = null;
	

	private NetworkCenter()
	{
	}

	/**
	 * Only reached through the parameterised GetInstance. The three HTTP base addresses go into
	 * static setters of the protocol layers, so they apply to every layer instance built later.
	 * The socket address and port go into the OnLineClient. The socket wait list is not created
	 * here and stays null until RequestLogin or a disconnect message builds it.
	 */
	private NetworkCenter(String socketAddr, int nport, String web4SAddr,
			String webBizAddr, String webFileAddr, IErrorReport onError)
	{
		HttpRequestBizProtocolLayer.setWebBizAddr(webBizAddr);
		HttpRequestWeb4sProtocolLayer.setWeb4SAddr(web4SAddr);
		HttpRequestFileServerProrocolLayer.setWebFileAddr(webFileAddr);
		mOnLineClient = new OnLineClient(this, new NetWorkParams(socketAddr,
				nport));
		// 初始化异常回调
		monError = onError;
		mHttpWaitResponseQueue = new LinkedList<INetServiceResponse>();
	}

	/**
	 * Returns null until the main thread has run initHandler, because the handler is created
	 * inside that thread.
	 */
	public Handler GetMainHandler()
	{
		return mMainHandler;
	}

	/**
	 * Shared failure path: drops the business connection, marks the state as having no network,
	 * and forwards errorCode to the IErrorReport. Any exception, including one from a null
	 * reporter, is swallowed so the main looper keeps running.
	 */
	private void ErrorHandler(int errorCode)

	{
		try
		{
			ImHereDefine.LOGD(this, ">>>>>>>>==========ErrorHandler + disConnectBusinessService");
			mOnLineClient.disConnectBusinessService();
			mNetworkState = PublicEnum.NETWORK_STATUS.CON_NETWORK_NONE;
			monError.OnErrorReport(errorCode);
			ImHereDefine.LOGD(this, ">>>>>>>>==========ErrorHandler + disConnectBusinessService");
		}
		catch (Exception e)
		{
		}
	}
	/**
	 * Returns the existing instance without creating one, so it gives null before the
	 * parameterised overload has been called.
	 */
	public static NetworkCenter GetInstance()
	{
		return sNetworkCenter;
	}
	
	public static NetworkCenter GetInstance(String socketAddr, int nport,
			String web4SAddr, String webBizAddr, String webFileAddr,
			IErrorReport onError)
	{
		// Creates the instance only on the first call. Later calls return it and ignore all their
		// arguments, so the addresses cannot be changed this way after start-up.
		if (sNetworkCenter == null)
		{
			sNetworkCenter = new NetworkCenter(socketAddr, nport,
					web4SAddr, webBizAddr, webFileAddr, onError);
		}
		return sNetworkCenter;
	}

	/**
	 * 添加一个回调到回调队列
	 * 说明：回调不为空且队列已创建时，把该回调信息加入队列
	 */
	private void AddNetCallBack(byte []netData,INetServiceResponse callBack)
	{
		// Entries are appended in send order, which is what lets CheckTimeOut treat index 0 as the
		// oldest request.
		synchronized (mNetQueueMutex)
		{
			// With a null callback (fire-and-forget messages), or before the list has been
			// created, nothing is tracked, so such a request can neither time out nor be matched
			// to a reply.
			if( callBack != null && mNetWaitResponseQueue != null)
			{
				RequestItem item = new RequestItem(netData, callBack);
				mNetWaitResponseQueue.add(item);
				
			}
		}
	}

	/** 增加httpQuest回调句柄进队列 */
	private void AddHttpCallBack(INetServiceResponse callBack)
	{
		// Null callbacks are skipped. The queue is not null-checked here because the constructor
		// and RequestLogin both assign it.
		synchronized (mHttpQueueMutex)
		{
			if( callBack != null)
			{
				mHttpWaitResponseQueue.add(callBack);
			}
		}
	}
	
	/**
	 * 往主消息发消息
	 * 
	 * @param whatID
	 *            消息Id
	 * @param obj
	 *            消息数据
	 * @return
	 */
	public static  boolean postMainThreadMessage(int whatID, Object obj)
	{
		// Static so worker threads can post without holding a reference. Returns false until
		// initHandler has created the handler, and relies on the singleton already existing.
		if( GetInstance().mMainHandler == null)
			return false;
		else
		{
			Message msg = GetInstance().mMainHandler.obtainMessage(whatID);
			msg.obj  = obj;
			msg.sendToTarget();
			return true;
		}
	}
	
	/**
	 * Returns false until the HTTP thread has delivered its handler through message 258. callBack
	 * is not read here because it already travels inside the Bundle.
	 */
	private boolean postHttpThreadMessage(Object netData,int msgWhat, INetServiceResponse callBack, Bundle bind) {
		boolean result;
		if (mHttpHandler == null) {
			return false;
		} else {
			Message reMessage = mHttpHandler.obtainMessage(msgWhat);
			reMessage.obj = netData;
			reMessage.setData(bind);
			reMessage.sendToTarget();
			result = true;
		}
		return result;
	}
	
	/**
	 * 往SendThread消息队列里发消息
	 * 
	 * @param netData
	 *            消息数据
	 * @param msgWhat
	 *            消息Id
	 * @param callBack
	 *            回调接口
	 * @return 成功true，失败false
	 */
	private boolean postSendThreadMessage(byte[] netData, int msgWhat,
			INetServiceResponse callBack)
	{
		// A null send handler means the send thread has not yet reported in with message 256, or
		// has been closed, so the request is refused and no callback is queued.
		if (mSendHandler == null)
		{
			return false;
		}
		else
		{
			// The callback is queued before the message is posted, so the wait entry exists before
			// the send thread can transmit the data and a fast reply can find it.
			AddNetCallBack(netData, callBack);
			//调用自定义消息体；
			Message reMessage = mSendHandler.obtainMessage(msgWhat);
			reMessage.obj = netData;
			reMessage.sendToTarget();
			return true;
		}
	}

	/**
	 * 初始化消息队列;<BR>
	 * 在mMainThread中创建主消息队列;<BR>
	 * 启动发送、接收和Http线程;<BR>
	 */
	private void initHandler()
	{
		// Created on the main thread after Looper.prepare, so every case below runs on that single
		// thread and the cases never run concurrently with each other.
		mMainHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				// The send thread's handler arrives here. Receiving it also starts the timeout
				// timer, so timeout checks only begin once sending is possible.
				case 256:
				{
					mSendHandler = (Handler) msg.obj;
					// 设置超时时间为30秒
					mTimerThread.SetTimer(mMainHandler,
							4097, NET_TIMER_OUT);
				}
					break;
				// Messages 257 and 258 deliver the receive and HTTP threads' handlers, which the
				// close methods need in order to stop those threads.
				case 257:
					mReceiveHandler = (Handler) msg.obj;
					break;
				case 258:
					 mHttpHandler = (Handler) msg.obj;
					break;
				
				case 259:
				{
					// msg.obj holds the raw packet bytes. A null payload is ignored without any
					// error report.
					if (msg.obj != null) // 正常收到数据
					{
						byte[] data = (byte[]) msg.obj;
						// Decoding uses the session key stored by the login reply (command 274 in
						// parseDataToClient), so packets that arrive before login are decoded with
						// whatever key was set earlier.
						NetProtocolDecode paDecode = new NetProtocolDecode(
								NetProtocolLayer.getSessionKey());
						PublicType.XT_HEAD xt_head = new PublicType.XT_HEAD();
						byte[] realData = paDecode.getRealData(data,
								data.length, xt_head);
						// The header command is reduced to a CMID. 36872 is not dispatched; it
						// tears the connection down through ErrorHandler and reports the code that
						// the log line tags as the relogin report.
						int uCMID = NetProtocolLayer.getCMID(xt_head.cmd);
						if (uCMID == 36872)// re login
						{
							Log.d("IErrorReport.ERROR_REPORT_RELOGIN",
									"IErrorReport.ERROR_REPORT_RELOGIN----");
							ErrorHandler(-16777212);
						}
						else
							parseDataToClient(uCMID, realData, xt_head.seq,
									xt_head.sid, xt_head.did);
					}
				}
					break;
				// 连接业务服务器超时
				case 260:
					// A business-server connect timeout is reported through ErrorHandler with its
					// own code. Unlike the branch below, this leaves the wait list as it is.
					ErrorHandler(-16777214);
					break;
				// 连接业务服务器异常中断
				case 261:
				case 267:
					// A broken connection (261) or CleanNetWorkConnection (267) drops every
					// pending socket request by replacing the list, and none of their callbacks
					// are called.
					synchronized (mNetQueueMutex)
					{
						mNetWaitResponseQueue = new LinkedList<RequestItem>();
					}

					// The sender can pass -16777211 in arg1 to have that code reported unchanged.
					// Any other arg1 is reported as -16777215.
					if (msg.arg1 == -16777211)
					{
						ErrorHandler(-16777211);
					}
					else
					{
						ErrorHandler(-16777215);
					}
					break;
				case 263:
				case 264:
					// Both traffic messages add their count from arg1 to the static total read by
					// GetNetworkFlow. The counter is an int, so it wraps past Integer.MAX_VALUE.
					sNetworkFlow += msg.arg1;
					break;
				// 处理业务请求返回错误码
				case 265:
					try
					{
						// The error code goes to the callback saved by RequestLogin. If none was
						// saved, the resulting exception is only printed. All pending socket
						// requests are then discarded without being called.
						onConnectBussError.OnNetServiceResponse(msg.arg1,
								msg.obj);
					}
					catch (Exception e)
					{
						 e.printStackTrace();
					}
					
					synchronized (mNetQueueMutex)
					{
						mNetWaitResponseQueue.clear();
					}
					break;
				// 超时检查
				case 4097:
					// Expires at most the oldest pending request, then re-arms the timer for
					// another NET_TIMER_OUT so the check keeps recurring while the looper runs.
					CheckTimeOut();
					mTimerThread.SetTimer(mMainHandler,
							4097, NET_TIMER_OUT);
					break;

				default:
					break;
				}
			}

		};
		// Worker threads are started only after mMainHandler exists, because each of them is
		// handed this handler or this center.
		startSendThread();
		startReceiveThread();
		startHttpThread();
	}

	/**
	 * 初始化网络环境：创建并启动主线程
	 */
	public boolean initNetwork()
	{
		// Returns true at once. The handlers are created asynchronously, so requests made right
		// after this call can still return false until messages 256 and 258 are processed.
		startMainThread();
		return true;
	}

	/**
	 * 开启网络主线程
	 */
	private void startMainThread()
	{
		mMainThread = new Thread()
		{
			@Override
			public void run()
			{
				// Looper.prepare must come before initHandler so the new Handler binds to this
				// thread. loop() then blocks for the rest of the thread's life.
				Looper.prepare();
				initHandler();
				Looper.loop();
			}
		};
		mMainThread.start();
	}

	public void uninitNetwork()
	{
		// Shutdown order: cut the socket connection, stop the timeout checks, then ask each worker
		// to stop with message 1. A worker whose handler never arrived is not closed.
		mOnLineClient.disConnectBusinessService();
		mTimerThread.StopTimer();
		closeSendThread();
		closeReceiveThread();
		closeHttpThread();
	}

	/**
	 * 开启SendThread线程
	 */
	private void startSendThread()
	{
		// The send thread receives the main handler and the OnLineClient built in the constructor.
		mSendThread = SendThread.getInstance(mMainHandler, mOnLineClient);

		new Thread(mSendThread).start();
	}

	/**
	 * 关闭SendThread线程
	 * 
	 * @return
	 */
	private boolean closeSendThread()
	{
		boolean result = false;

		// Returns false when the thread was never started or its handler never arrived. In that
		// case the references are left unchanged.
		if (mSendThread == null || mSendHandler == null)
		{
			result = false;
		}
		else
		{
			Log.i(TAG, "closeSendThread");

			Message msg = mSendHandler.obtainMessage(1);
			msg.sendToTarget();

			// References are cleared right after posting, so later socket requests fail in
			// postSendThreadMessage instead of reaching a stopping thread.
			mSendThread = null;
			mSendHandler = null;

			result = true;
		}

		return result;
	}

	/**
	 * 开启ReceiveThread线程
	 */
	private void startReceiveThread()
	{
		mReceiveThread = ReceiveThread.getInstance(mMainHandler, mOnLineClient);
		new Thread(mReceiveThread).start();
	}

	/**
	 * 关闭ReceiveThread线程
	 * 
	 * @return
	 */
	private boolean closeReceiveThread()
	{
		boolean result = false;

		if (mReceiveThread == null || mReceiveHandler == null)
		{
			result = false;
		}
		else
		{
			Log.i(TAG, "closeReceiveThread");

			Message msg = mReceiveHandler.obtainMessage(1);
			msg.sendToTarget();

			mReceiveThread = null;
			mReceiveHandler = null;

			result = true;
		}

		return result;
	}
	/**开启Http线程*/
	private void startHttpThread() {
		// The HTTP thread is given this center itself rather than the main handler.
		mHttpThread = HttpRequestThread.getInstance(this);
		new Thread(mHttpThread).start();
	}

	private boolean closeHttpThread() {
		boolean result = false;
		// Same rule as the other close methods: it needs both the thread and its handler from
		// message 258, otherwise it returns false.
		if (mHttpThread == null || mHttpHandler == null) {
			result = false;
		} else {
			Log.i(TAG, "closeReceiveThread");
			Message msg = mHttpHandler.obtainMessage(1);
			msg.sendToTarget();
			mHttpThread = null;
			mHttpHandler = null;

			result = true;
		}
		return result;
	}
	
	/**
	 * 请求用户登录
	 * 
	 * @param userInfo
	 *            用户登录信息
	 * @param callBack
	 *            回调函数
	 * @return 成功true, 失败false
	 */
	public boolean RequestLogin(ClientLogin userInfo,
			INetServiceResponse callBack)
	{
		boolean bRet = false;

		// 清空等待回调队列
		synchronized (mNetQueueMutex)
		{
			// Both wait queues are replaced before the callback check, so even a rejected login
			// discards every pending socket and HTTP callback without calling them.
			mNetWaitResponseQueue = new LinkedList<RequestItem>();
		}
		// 清空HTTP请求返回回调队列
		synchronized (mHttpQueueMutex)
		{
			mHttpWaitResponseQueue = new LinkedList<INetServiceResponse>();
		}
		
		if (callBack == null)
		{
			return false;
		}

		
		// The caller's object is kept by reference as the current login credentials.
		mLoginUser = userInfo;
		
		// 初始化用户id为0,这个值只有在登录界面需要使用
		mnUserID = 0;
		RequestProtocolLayer requestProtocol = new RequestProtocolLayer();
		// The login stream is built once. It is posted with message 791 and is also given to the
		// send thread through setLoginData.
		byte[] netData = requestProtocol.MakeLoginStream_0x0111(mLoginUser);
		// Only the last seen server seq is compared, so resetting it keeps a new session's first
		// reply from being dropped for matching the old session's last seq (a reply with seq -1
		// would still be dropped).
		mServerSeq = -1;

		mSendThread.setLoginData(netData);
		//保存bussServer回调
		onConnectBussError = callBack;
		// This static user id is read from ClientLogin's static field, not from userInfo. The
		// login reply later overwrites it with the id the server returns.
		NetProtocolLayer.s_nUserID = ClientLogin.mnUserID;

		// The login callback was also saved as onConnectBussError for message 265. The state
		// becomes CON_BSERVICE_ING only if the post succeeded.
		bRet = postSendThreadMessage(netData,
				791, callBack);
		if (bRet)
		{
			// 更新网络请求状态
			mNetworkState = PublicEnum.NETWORK_STATUS.CON_BSERVICE_ING;
		}
		return bRet;
	}

	/**
	 * 用户登出
	 * 
	 * @param nUserID
	 *            用户ID
	 * @param bSystemType
	 *            系统类型，见SystemType定义
	 * @param callBack
	 *            用于回调的INetServiceResponse接口
	 * @return 成功true,失败false
	 */
	public boolean RequestUserLoginOut(int nUserID, byte bSystemType,
			INetServiceResponse callBack)
	{
		boolean result = false;

		// Both a non-zero user id and a callback are required. Logout is posted with its own
		// message id 792, while most other socket requests use 768.
		if ((nUserID != 0) && (callBack != null))
		{
			RequestProtocolLayer requestProtocol = new RequestProtocolLayer();
			byte[] netData = requestProtocol.MakeLoginOutStream_0x0103(nUserID,
					bSystemType);
			result = postSendThreadMessage(netData,
					792, callBack);
		}

		return result;
	}

	// 好友管理
	/**
	 * 好友关注
	 * @param AttentionUser	好友信息
	 * @param callBack 回调
	 * @return
	 */
	public boolean RequestAttentionUser(ClientAttentionUser AttentionUser,INetServiceResponse callBack)
	{
		boolean result = false;
		
		if((AttentionUser != null) && (callBack != null))
		{	
			RequestProtocolLayer requestProtocol = new RequestProtocolLayer();
			byte [] netData = requestProtocol.MakeAttentionUserStream_0x022B(AttentionUser);
			// Encoded with the attention-user builder and tracked by its callback until a reply
			// with the same seq arrives or the timer expires it.
			result = postSendThreadMessage(netData, 768 , callBack);
		}
		
		return result;
	}
	public boolean RequestADAttentionUser(ClientADOperate ADAttention,INetServiceResponse callBack)
	{
		boolean result = false;
		
		if((ADAttention != null) || (callBack != null))
		{
			RequestProtocolLayer requestProtocol = new RequestProtocolLayer(); 
			byte[] netData = requestProtocol.MakeADAttentionStream_0x022D(ADAttention);
			result = postSendThreadMessage(netData, 768, callBack);
		}
		return result;
	}
	/**
	 * 请求用户详细信息
	 * @return 成功true,失败false
	 */
	public boolean RequestUserDealInfo(int nUserID, INetServiceResponse callBack)
	{
		boolean result = false;
		// An id of 0 is refused; 0 is also the value RequestLogin resets the stored user id to.
		if((nUserID != 0)&& (callBack != null))
		{
			RequestProtocolLayer requestProtocol = new RequestProtocolLayer();
			byte[] netData = requestProtocol.MakeUserDetailStream_0x020F(nUserID);
			result = postSendThreadMessage(netData, 768, callBack);
		}
		return result;
	}
	
	/**
	 * 查找好友 
	 * @return
	 */
	public boolean RequestFindFriend(ClientFindFriend findFriend,INetServiceResponse callBack)
	{
		boolean result =false;
		if((findFriend != null) && (callBack != null))
		{
			RequestProtocolLayer requestProtocol = new RequestProtocolLayer();
			byte[] netData = requestProtocol.MakeFindFriendStream_0x0203(findFriend);
			result = postSendThreadMessage(netData, 768, callBack);
		}
		return result;
	}
	
	public boolean AddReduceBlackList(ClientADOperate adOperate,INetServiceResponse callBack)
	{
		boolean result = false;
		if((adOperate != null) && (callBack != null))
		{
			RequestProtocolLayer requestProtocol = new RequestProtocolLayer();
			byte[] netData = requestProtocol.MakeADBlacklistStream_0x022F(adOperate);
			result = postSendThreadMessage(netData, 768, callBack);
		}
		return result;
	}
	
	public boolean RequestModifyUserInfo(ClientModifyUserInfo modifyUserInfo,INetServiceResponse callBack)
	{
		boolean result = false;
		if((modifyUserInfo != null)&&(callBack != null))
		{
			RequestProtocolLayer requestProtocol = new RequestProtocolLayer();
			byte[] netData = requestProtocol.MakeModifyUserInfoStream_0x0231(modifyUserInfo);
			result = postSendThreadMessage(netData, 768, callBack);
		}
		return result;
	}
	// 本地定义微信通知
	public void SetMicroMsgNotify(INetServiceResponse callBack)
	{
		// Replaced on each call. Incoming micro messages (CMID 533) go only to the latest callback
		// and are never matched against the wait list.
		mMicroMsgNotify = callBack;
	}

	/**
	 * 发送微信消息
	 * 如果回调为空，则为系统反馈消息,发送成功，不做任何回复
	 * @param microMsg	微信消息结构体
	 * @param callBack	接口回调
	 * @return
	 */
	public boolean RequestSendMicroMsg(ClientMicroMessage microMsg,INetServiceResponse callBack)
	{
		boolean result = false;

		if(microMsg == null)
		{
			return false;
		}
		
		RequestProtocolLayer requestProtocol=new RequestProtocolLayer();
		byte[] netData=requestProtocol.MakeMicroMessageStream_0x0215(microMsg);
		// Only the message is checked. With a null callback nothing is queued, so the send is
		// fire-and-forget and no reply or timeout is delivered.
		result=postSendThreadMessage(netData, 768,callBack);
		return result;
	}

	// 发送桌面背景消息
	public boolean RequestSendWallpaperMsg(WallpaperMessage msg,INetServiceResponse callBack)
	{
		boolean result = false;

		if(msg == null)
		{
			return false;
		}
		
		RequestProtocolLayer requestProtocol=new RequestProtocolLayer();
		byte[] netData=requestProtocol.MakeWallpaperStream_0x0240(msg);
		result=postSendThreadMessage(netData, 768,callBack);
		return result;
	}
	public boolean RequestSendCarNavigationMsg(ClientCarNavigationACK msg,INetServiceResponse callBack)
	{
		boolean result = false;

		if(msg == null)
		{
			return false;
		}
		
		RequestProtocolLayer requestProtocol=new RequestProtocolLayer();
		byte[] netData=requestProtocol.MakeCarNavigationStream_0x0212(msg);
		result=postSendThreadMessage(netData, 768,callBack);
		return result;
	}
	
	public boolean RequestSendSituFortificationMsg(ClientSituFortification data,INetServiceResponse callBack)
	{
		boolean result = false;

		if(data == null)
		{
			return false;
		}
		
		RequestProtocolLayer requestProtocol=new RequestProtocolLayer();
		byte[] netData=requestProtocol.MakeSituFortificationStream_0x0239(data);
		result=postSendThreadMessage(netData, 768,callBack);
		return result;
	}
	
	public boolean RequestSendGetSituFortificationMsg(int userId,INetServiceResponse callBack)
	{
		boolean result = false;

		// A zero user id is refused. The callback may be null, in which case no reply is tracked.
		if(userId == 0)
		{
			return false;
		}
		
		RequestProtocolLayer requestProtocol=new RequestProtocolLayer();
		byte[] netData=requestProtocol.MakeGetSituFortificationStream_0x0241(userId);
		result=postSendThreadMessage(netData, 768,callBack);
		return result;
	}
	

	public boolean ReponseMicroMsg(byte[] netData)
	{
		// Sends already-encoded bytes unchanged and without a callback, so any server answer is
		// not matched to a waiting request.
		return postSendThreadMessage(netData, 768,
				null);
	}

	/**
	 * 获取是否有离线消息
	 * 
	 * @param userID
	 * @param callBack
	 * @return
	 */
	public boolean GetLoginOffMicroMsg(int userID, INetServiceResponse callBack)
	{
		// No argument checks: any userID is encoded and posted, and a null callback simply means
		// nothing is tracked.
		RequestProtocolLayer requestProtocol=new RequestProtocolLayer();
		byte[] netData=requestProtocol.MakeLoginOffMsgStream_0x0113(userID);
		return postSendThreadMessage(netData, 768,callBack);
	}

	/**
	 * 获取最新版本 boolean
	 */
	public boolean RequestNewVersion(ReqNewVersionParam param,INetServiceResponse callBack)
	{
		boolean result = false;

		if(param == null)
		{
			return false;
		}
		
		RequestProtocolLayer requestProtocol=new RequestProtocolLayer();
		byte[] netData=requestProtocol.MakeGetNewVersion_0x0117(param);
		result=postSendThreadMessage(netData, 768,callBack);
		return result;
	}
	
	/**
	 * HTTP请求发送消息
	 * @param params
	 * @param whatID
	 * @param callBack
	 * @param strUrl
	 * @return
	 */
	private boolean postHttpRequest(Object params, 
			int whatID,INetServiceResponse callBack,
			String strUrl)
	{
		boolean result = false;
		
		// Both the parameter object and the URL must be non-null. The params are a NameValuePair
		// list or a String depending on the caller, and the HTTP thread receives them unchanged as
		// msg.obj.
		if(params == null)
		{
			return false;
		}
	
		if(strUrl == null)
		{
			return false;
		}
		
		Bundle bind = new Bundle();
		bind.putString("url", strUrl);
		// The callback travels with the request under key callBack, which requires
		// INetServiceResponse to be Serializable. The URL goes under key url.
		bind.putSerializable("callBack", callBack);
		result = postHttpThreadMessage(params, whatID, callBack, bind);
		
		return result;
	}

	/**
	 * 用户注册，mobile和邮箱注册都在这里 post 参数
	 * @param info
	 * @param callBack
	 * @return
	 */
	public boolean requestRegister(ClientUserRegister info, INetServiceResponse callBack)
	{
		HttpRequestBizProtocolLayer featureProtocol = new HttpRequestBizProtocolLayer();
		// The protocol layer fills strUrl as an out-parameter while building the form parameters,
		// so the URL is only known after the Make call. The same pattern is used by the HTTP
		// request methods below.
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeRegisterParams(info, strUrl);
		// The message id picks the request type for the HTTP thread, so each HTTP request method
		// here posts a different id.
		return postHttpRequest(params, 772, callBack,
				strUrl.toString());
	}
	
	/**
	 * 【注册时检查userid】 在注册时，根据输入的USERID ，去检查服务器上是否已经存在，如果存在，则告诉注册失败。
	 * @param strUserID
	 * @param nType
	 * @param callBack
	 * @return
	 */
	public boolean RequestCheckOnlyUserID(String strUserID,int nType, INetServiceResponse callBack)
	{
		HttpRequestBizProtocolLayer featureProtocol = new HttpRequestBizProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeCheckUserIDParams( strUserID, nType, strUrl);
		return postHttpRequest(params, 780, callBack,
				strUrl.toString());
	}
	/**
	 * 发送反馈信息
	 * @param info
	 * @param callBack
	 * @return
	 */		
	public boolean RequestFeedback(FeedbackParam info, INetServiceResponse callBack)
	{
		HttpRequestBizProtocolLayer featureProtocol = new HttpRequestBizProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeFeedbackParams( info, strUrl);
		return postHttpRequest(params, 796, callBack,
				strUrl.toString());
	}
	/**
	 * 获取用户服务
	 * @param userid	用户userid
	 * @param appTypeNumber	数值类型
	 * @param bigTypeNumber	具体类型
	 * @param callBack	回调
	 * @return
	 */
	public boolean RequestUserServiceByApp(String userid,String appTypeNumber,String bigTypeNumber,INetServiceResponse callBack)
	{
		HttpRequestBizProtocolLayer featureProtocol = new HttpRequestBizProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		// This layer returns the parameters as a String rather than a name-value list. Both shapes
		// are passed on unchanged.
		String params = featureProtocol.MakeUserServiceByAppParams(userid,appTypeNumber,bigTypeNumber,strUrl);
		return postHttpRequest(params, 799, callBack,
				strUrl.toString());
	}
	
	/**
	 * 获取推荐壁纸列表
	 */
	public boolean RequestRecomWallpaperList(int userid,int page,int pageSize,int isVisitCount,INetServiceResponse callBack)
	{
		// Paging arguments are handed straight to the layer without range checks.
		HttpRequestWeb4sProtocolLayer featureProtocol = new HttpRequestWeb4sProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		String params = featureProtocol.MakeRecomWallpaperListParams(userid, page, pageSize, isVisitCount, strUrl);
		return postHttpRequest(params, 797, callBack,
				strUrl.toString());
	}
	
	/**
	 * 获取我的壁纸列表
	 */
	public boolean RequestGetMyWallpaperList(int userid,int page,int pageSize,int isVisitCount,INetServiceResponse callBack)
	{
		HttpRequestWeb4sProtocolLayer featureProtocol = new HttpRequestWeb4sProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		String params = featureProtocol.MakeGetMyWallpaperListParams(userid, page, pageSize, isVisitCount, strUrl);
		return postHttpRequest(params, 800, callBack,
				strUrl.toString());
	}
	
	/**
	 * 保存我的壁纸
	 */
	public boolean RequestSaveMyWallpaper(SaveWallpaperParam info,INetServiceResponse callBack)
	{
		HttpRequestWeb4sProtocolLayer featureProtocol = new HttpRequestWeb4sProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeSaveWallpaperParams(info, strUrl);
		return postHttpRequest(params, 798, callBack,
				strUrl.toString());
	}
	
	/**
	 * 删除我的壁纸
	 */
	public boolean RequestDeleteMyWallpaper(int userid,String ids,int isVisitCount,INetServiceResponse callBack)
	{
		HttpRequestWeb4sProtocolLayer featureProtocol = new HttpRequestWeb4sProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		String params = featureProtocol.MakeDeleteWallpaperParams(userid, ids, isVisitCount, strUrl);
		return postHttpRequest(params, 801, callBack,
				strUrl.toString());
	}
	
	/**
	 * 获取安全六参
	 * @param nUserID
	 * @param callBack
	 */
	public boolean RequestSafetyRelatInfo(int nUserID,int isVisitCount,INetServiceResponse callBack)
	{
		HttpRequestWeb4sProtocolLayer featureProtocol = new HttpRequestWeb4sProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		String params = featureProtocol.MakeGetSafetyRelatInfoParams(nUserID,isVisitCount,strUrl);
		return postHttpRequest(params, 774, callBack,
				strUrl.toString());
	}
	/**
	 * 获取微信消息信息
	 * @param reqParams
	 * @param callBack
	 * @return
	 */
	public boolean RequestMicroMsgInfo(ReqMicroMsgInfoParams reqParams,INetServiceResponse callBack)
	{
		HttpRequestWeb4sProtocolLayer featureProtocol = new HttpRequestWeb4sProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		String params = featureProtocol.MakeGetMicroMsgInfoParams(reqParams,strUrl);
		return postHttpRequest(params, 776, callBack,
				strUrl.toString());
	}
	/**
	 * 发布微博信息
	 * @param reqParams
	 * @param rt
	 */
	public boolean RequestSendBlog(ReqSendBlog reqParams, INetServiceResponse rt)
	{
		HttpRequestWeb4sProtocolLayer featureProtocol = new HttpRequestWeb4sProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeSendBlogParams(reqParams, strUrl);
		return postHttpRequest(params, 778, rt,
				strUrl.toString());
	}
	
	/**
	 * 查询车辆最后的轨迹信息
	 */
	public boolean RequestQueryCarLastTrackInfo(int nUserID, String strQueryTime, INetServiceResponse callBack)
	{
		HttpRequestWeb4sProtocolLayer featureProtocol = new HttpRequestWeb4sProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		String params = featureProtocol.MakeQueryCarLastTrackInfoParams(nUserID, strQueryTime, strUrl);
		return postHttpRequest(params, 782, callBack,
				strUrl.toString());
	}
	
	/**
	 * 上传文件
	 * @param reqParams
	 * @param rt
	 */
	public boolean RequestUploadFile(ReqUploadFile reqParams, INetServiceResponse rt)
	{
		HttpRequestFileServerProrocolLayer featureProtocol = new HttpRequestFileServerProrocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeUploadFileParams(reqParams, strUrl);
		return postHttpRequest(params, 784, rt,
				strUrl.toString());
	}
	/**
	 * 搜索回传接口 
	 * @param reqParams
	 * @param rt
	 * @return
	 */
	public boolean RequestSendNavigationLocal(ReqNavigation reqParams, INetServiceResponse rt)
	{
		HttpRequestWeb4sProtocolLayer featureProtocol = new HttpRequestWeb4sProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeNavigationParams(reqParams, strUrl);
		return postHttpRequest(params, 786, rt,
				strUrl.toString());
	}

	/**
	 * 获取固定POI数据，请求参数同时作为请求地址
	 * @param reqParams   
	 * @param rt
	 * @return
	 */
	public boolean RequestGetFixedPOIData(ReqFixedPoiData reqParams, INetServiceResponse rt)
	{
		HttpRequestWeb4sProtocolLayer featureProtocol = new HttpRequestWeb4sProtocolLayer();
		// This layer call builds a single string that serves as both the parameter payload and the
		// request URL, so there is no separate out-parameter.
		String params = featureProtocol.MakeGetFixedPoiDataParams(reqParams);
		return postHttpRequest(params, 788, rt,
				params);
	}
	
	/*
	 * 保存我的常用POI
	参数：userId（用户id）,type（路线类型）,poiInfo(POI信息)，locInfo
	(地理位置信息) ,keywrords(关键词) ,keywrodsType(关键词类型)
	*/
	public boolean RequestMakeSaveMyFavoritePOI(MyFavoritePOIParam reqParams, INetServiceResponse rt)
	{
		HttpRequestWeb4sProtocolLayer featureProtocol = new HttpRequestWeb4sProtocolLayer();
		StringBuffer outUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeSaveMyFavoritePOIParams(reqParams, outUrl);
		return postHttpRequest(params, 793, rt,
				outUrl.toString());
	}
	
	/*
	 * 查询我的常用poi
	参数：userId（用户id）,size（查询个数）,offset(偏移)
	 */
	public boolean RequestMakeGetMyFavoriteList(MyFavoriteListParam reqParams, INetServiceResponse rt)
	{
		HttpRequestWeb4sProtocolLayer featureProtocol = new HttpRequestWeb4sProtocolLayer();
		StringBuffer outUrl = new StringBuffer();
		String params = featureProtocol.MakeGetMyFavoriteListParams(reqParams, outUrl);
		return postHttpRequest(params, 794, rt,
				outUrl.toString());
	}
	
	/*
	 * 删除我的常用poi
	参数：userId（用户id）,poiId（poi id）
	 */
	public boolean RequestMakeDelPOI(DelPOIParam reqParams, INetServiceResponse rt)
	{
		HttpRequestWeb4sProtocolLayer featureProtocol = new HttpRequestWeb4sProtocolLayer();
		StringBuffer outUrl = new StringBuffer();
		String params = featureProtocol.MakeDelPOIParams(reqParams, outUrl);
		return postHttpRequest(params, 795, rt,
				outUrl.toString());
	}
	
	/*
	 * 查询车辆体检报告
	 */
	public boolean RequestGetCarMedicalReport(String userid, INetServiceResponse rt)
	{
		// Built by the OBD layer, and follows the same URL out-parameter pattern as the other HTTP
		// requests.
		HttpRequestOBDProtocolLayer featureProtocol = new HttpRequestOBDProtocolLayer();
		StringBuffer outUrl = new StringBuffer();
		String params = featureProtocol.makeGetCarMedicalReportParams(userid, outUrl);
		return postHttpRequest(params, 802, rt,
				outUrl.toString());
	}
	
	/*
	 * 查询是否安装了obd设备
	 */
	public boolean RequestGetUserObdStatus(String userid, INetServiceResponse rt)
	{
		HttpRequestOBDProtocolLayer featureProtocol = new HttpRequestOBDProtocolLayer();
		StringBuffer outUrl = new StringBuffer();
		String params = featureProtocol.makeGetUserObdStatusParams(userid, outUrl);
		return postHttpRequest(params, 803, rt,
				outUrl.toString());
	}
	
	/*
	 * 获取品牌list
	 */
	public boolean RequestGetCarBrand(INetServiceResponse rt)
	{
		HttpRequestLYGProtocolLayer featureProtocol = new HttpRequestLYGProtocolLayer();
		StringBuffer outUrl = new StringBuffer();
		String params = featureProtocol.makeGetCarBrandParams(outUrl);
		return postHttpRequest(params, 804, rt,
				outUrl.toString());
	}
	
	/*
	 * 获取车型list
	 */
	public boolean RequestGetCarType(String brandId, INetServiceResponse rt)
	{
		HttpRequestLYGProtocolLayer featureProtocol = new HttpRequestLYGProtocolLayer();
		StringBuffer outUrl = new StringBuffer();
		String params = featureProtocol.makeGetCarTypeParams(brandId, outUrl);
		return postHttpRequest(params, 806, rt,
				outUrl.toString());
	}
	
	/*
	 * 提交收车信息
	 */
	public boolean RequestPostAddIbuy(IbuyCarInfo info, INetServiceResponse rt)
	{
		HttpRequestLYGProtocolLayer featureProtocol = new HttpRequestLYGProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.makeGetAddIbuyParams(info, strUrl);
		return postHttpRequest(params, 805, rt,
				strUrl.toString());
	}

	public boolean RequestCheckValidUserInfoParams(String userId,String mobileNo,INetServiceResponse rt)
	{
		// The requests from here on are built by the Tsi layer, with a distinct message id each.
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.makecheckValidUserInfoParams(userId, mobileNo, strUrl);
		return postHttpRequest(params, 809, rt,strUrl.toString());
	}
	
	public boolean RequestGetValidcodeParams(String userId,String mobileNo,int type,INetServiceResponse rt)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.makeGetValidcode(userId, mobileNo, type, strUrl);
		return postHttpRequest(params, 810, rt, strUrl.toString());
	}
	
	public boolean RequestGetEmailValidcodeParams(String userId,String email,int type,INetServiceResponse rt)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.makeGetEmailValidcode(userId, email, type, strUrl);
		return postHttpRequest(params, 823, rt, strUrl.toString());
	}
	
	
	
	
	public boolean RequestRegisterByPhoneParams(String userId,String mobileNo,String validCode,String password,INetServiceResponse rt)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.makeRegisterByPhoneParams(userId, mobileNo, validCode, password, strUrl);
		return postHttpRequest(params, 811, rt, strUrl.toString());
	}
	
	//邮箱注册接口
	public boolean RequestRegisterByEmailParams(String userId,String email,String validCode,String password,INetServiceResponse rt)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.makeRegisterByEmailParams(userId, email, validCode, password, strUrl);
		return postHttpRequest(params, 824, rt, strUrl.toString());
	}
	
	public boolean RequestUpdateUserInfoParams(UserDetail info,INetServiceResponse rt)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.makeUpdateUserInfo(info, strUrl);
		return postHttpRequest(params, 812, rt, strUrl.toString());
	}
	
	public boolean RequestValidOuterAccountParams(String userId,String account,int type,INetServiceResponse rt)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.makeValidOuterAccount(userId, account, type, strUrl);
		return postHttpRequest(params, 813, rt, strUrl.toString());
	}
	
	public boolean RequestupdateCYHLUserPwdParams(String userId,String passWord,String mobileNo,String email,String validCode,INetServiceResponse rt)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeupdateCYHLUserPwdParams(userId, passWord, mobileNo, email, validCode, strUrl);
		return postHttpRequest(params, 825, rt, strUrl.toString());
	}
	
	public boolean RequestBindCYHLUserInfoParams(String userId,String mobileNo,String email,String validCode,INetServiceResponse rt)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeBindCYHLUserInfoParams(userId, mobileNo, email, validCode, strUrl);
		return postHttpRequest(params, 826, rt, strUrl.toString());
	}
	
	public boolean RequestBindActOuterAccountParams(String userId,String uid,String accountType,String actionType,INetServiceResponse rt)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeBindActOuterAccountParams(userId, uid, accountType, actionType, strUrl);
		return postHttpRequest(params, 827, rt, strUrl.toString());
	}
	
	public boolean RequestUpLoadLoginConfigInfoParams(String userId,String platformName,String appName,String versionNo,int recordSource,INetServiceResponse rt)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeUpLoadLoginConfigInfoParams(userId, platformName, appName, versionNo, recordSource, strUrl);
		return postHttpRequest(params, 828, rt, strUrl.toString());
	}
	
	public boolean RequestCheckUpdateVersionParams(String userId,String versionCode,INetServiceResponse rt)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeCheckUpdateVersionParams(userId, versionCode, strUrl);
		return postHttpRequest(params, 829, rt, strUrl.toString());
	}
	
	
	public boolean RequestFindAdvertListParams(String userId,int page,int pageSize,INetServiceResponse rt)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		String params = featureProtocol.MakeFindAdvertListParams(userId, page, pageSize, strUrl);
		return postHttpRequest(params, 830, rt, strUrl.toString());
	}
	
	public boolean RequestFindDefaultAdvertListParams(int page,int pageSize,INetServiceResponse rt)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		String params = featureProtocol.MakeFindDefaultAdvertListParams(page, pageSize, strUrl);
		return postHttpRequest(params, 831, rt, strUrl.toString());
	}
	
	public boolean requestGetMerchantBusinessMoblieParams(String userId, INetServiceResponse rt)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		String params = featureProtocol.makeGetMerchantBusinessMoblieParams(userId, strUrl);
		return postHttpRequest(params, 832, rt, strUrl.toString());
	}
	
	public void CleanNetWorkConnection()
	{
		// Posted rather than run directly, so the wait-list reset and the error report happen on
		// the main thread through the same branch as a broken connection.
		postMainThreadMessage(267, null);
	}

	public int GetNetworkFlow()
	{
		// Returns the running total added by main-handler messages 263 and 264, unless it has been
		// reset through SetNetworkFlow.
		return sNetworkFlow;
	}

	public int test(Object value)
	{
		// Casts value to String, so any other type throws ClassCastException. It calls the static
		// download directly from the calling thread with both 5000 arguments and always returns 1.
		String path = (String)value;
		HttpRequestThread.DownloadFile(path, 5000, 5000);
		
		return 1;
	}
	/**
	 * 获取网络连接状态
	 * @return
	 */
	public PublicEnum.NETWORK_STATUS GetNetworkState()
	{
		return mNetworkState;
	}

	public void SetNetworkFlow(int nByte)
	{
		sNetworkFlow = nByte;
	}

	private boolean CheckTimeOut()
	{
		boolean result = false;
		try
		{
			synchronized (mNetQueueMutex)
			{
				// Before login the list is null and nothing is checked.
				if (mNetWaitResponseQueue == null)
				{
					result = false;
				}
				else if (mNetWaitResponseQueue.size() == 0)
				{
					Log.i(TAG, "is mNetWaitResponseQueue.size() == 0");
				}
				else
				{
					// Only the first entry is examined, and it is the oldest because entries are
					// appended in send order, so at most one request expires per timer tick.
					// Example: an entry stamped at 100000 ms and checked at 125000 ms is kept
					// (25000 < 30000). At the next check, around 155000 ms, it expires, so a
					// timeout can take close to two intervals to be reported.
					long now = SystemClock.elapsedRealtime();
					
					RequestItem item = mNetWaitResponseQueue.get(0);
					// mTickCount is compared against SystemClock.elapsedRealtime, so it must have
					// been taken from that same clock.
					long oldTime = item.mTickCount;
					
					if (now - oldTime >= NET_TIMER_OUT)
					{
						RequestItem timedOutItem = mNetWaitResponseQueue.remove(0);
						Log.e(TAG,"network is time out--------- icur: " + now
								+ "iold: " + oldTime+"; Cmd:"+(int)item.miCmd + ";req: "+(int)item.miSeq);
						//如果超时的消息是登录消息，需要关闭网络连接，提示用户重新登录
						if(item.miCmd == 273
								|| item.miCmd == 32769)
						{
							// For these two command ids the callback is still called, and in
							// addition the business connection is dropped and the state is reset
							// to CON_NETWORK_NONE.
							mOnLineClient.disConnectBusinessService();
							mNetworkState = PublicEnum.NETWORK_STATUS.CON_NETWORK_NONE;
						}
						
						// The callback runs while mNetQueueMutex is held. An exception it throws
						// is caught below, and the method then returns false even though the entry
						// was already removed.
						timedOutItem.mICallBack
								.OnNetServiceResponse(
										Protocol_base.RET_NETWORK_TIMEOUT,
										null);
						result = true;
					}
				}
			}
		}
		catch (Exception e)
		{
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 按序列号找到等待中的请求，并把结果回调给调用者
	 */
	private boolean responseDataToClient(int nret, Object obj, short iSeq)
	{
		try
		{
			boolean ret = false;
			RequestItem item = null;
			synchronized (mNetQueueMutex)
			{
				int size = mNetWaitResponseQueue.size();
				int i, j;
				// Linear search for the first entry whose miSeq equals the reply's seq. j holds
				// the size taken before the loop, and the loop breaks right after the removal, so
				// the shrinking list is not walked any further.
				for (i = 0, j = size; i < j; i++)
				{
					if (mNetWaitResponseQueue.get(i).miSeq == iSeq)
					{
						item = mNetWaitResponseQueue.remove(i);
						break;
					}
				}
				// i reaching j means no entry matched, for example because the request already
				// timed out or the list was reset.
				if (i != j)
					ret = true;
				else
					ret = false;
			}
			if (!ret)
			{
				Log.e(TAG,
						"responseDataToClient i == j===================\n");
				return false;
			}

			// The callback is invoked outside the lock, unlike in CheckTimeOut.
			item.mICallBack.OnNetServiceResponse(nret, obj);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 解析服务器返回的数据，并分发给对应的调用者
	 * 与上次服务器序列号相同的数据会被丢弃
	 */
	public boolean parseDataToClient(int uCMID, byte[] realData, short iSeq,
			int nSid, int nDid)
	{
		Log.i(TAG, "receive uCMDID is " + uCMID + "===========seq " + iSeq);
		if (realData == null)
		{
			Log.i(TAG, "realData == null ,CMID:" + String.valueOf(uCMID));
			// A missing payload is treated as a connection fault. ErrorHandler drops the
			// connection, and any request waiting for this packet is left to time out or be
			// cleared.
			ErrorHandler(-16777213);
			return false;
		}
		else if (mServerSeq == iSeq)
		{
			/**
			 * 客户端发送的时候seq是递增的， 但是有可能是发重复了，或者服务器的问题
			 * 必须抛弃
			 */
			Log.e(TAG, "receive mServerSeq == iSeq is ..server bad ?");
			// Only the immediately previous seq is remembered: seqs 5, 5 drop the second packet,
			// but 5, 6, 5 accept all three.
			return false;
		}
		else
			mServerSeq = iSeq;
		// nret and response carry the result to responseDataToClient. Cases that return early
		// (529, 533, default) bypass the wait list entirely.
		int nret = 0;
		Object response = null;
		switch (uCMID)
		{
		// 处理登出的返回
		case 260:
		{
			ResponseProtocolLayer responseProtocol = new ResponseProtocolLayer();
			ClientLoginOffACK ack = responseProtocol
					.MakeLoginOffACKObj_0x0104(realData);
			// Logout replies set CON_LOGING_OUT whether or not decoding succeeded. If decoding
			// failed, the callback gets nret 0 and a null object.
			mNetworkState = PublicEnum.NETWORK_STATUS.CON_LOGING_OUT;
			response = ack;
			if (ack != null)
			{
				nret = ack.mnRet;
				// The server's logout code 4 is reported to the caller as RET_SUCCESS. Any other
				// code is passed on unchanged.
				if (ack.mnRet == 4)
					nret = Protocol_base.RET_SUCCESS;
			}
		}
			break;
		// 处理业务登录的返回
		case 274:
		{
			ResponseProtocolLayer responseProtocol = new ResponseProtocolLayer();
			ClientLoginACK ack = responseProtocol
					.MakeLoginACKObj_0x0112(realData);
			// settting sid
			if (ack != null)
			{
				// The user id from the reply goes to the send thread and to the static protocol
				// field. The session key stored here is the one case 259 uses to decode every
				// later packet.
				mSendThread.SetUserID(ack.mnUserID);

				NetProtocolLayer.s_nUserID = ack.mnUserID;
				NetProtocolLayer.setSessionKey(ack.sessionKey);
			}

			response = ack;
			if (ack != null)
			{
				nret = ack.mnRet;
			}
			// A decode failure or any non-success code leaves the state at CON_BSERVICE_FAIL.
			if ((ack != null)
					&& (ack.mnRet == Protocol_base.RET_SUCCESS))
			{
				mNetworkState = PublicEnum.NETWORK_STATUS.CON_BSERVICE_SUCCESS;
			}
			else
			{
				mNetworkState = PublicEnum.NETWORK_STATUS.CON_BSERVICE_FAIL;
			}
		}
			break;
			//应用版本升级
		case 280:
		{
			ResponseProtocolLayer responseProtocol = new ResponseProtocolLayer();
			ReqNewVersionACK ack = responseProtocol.MakeReqNewVersionACKObj_0x0118(realData);
			response = ack;
			if (ack != null)
			{
				nret = ack.mnRet;
			}
		}
			break;
			//查找好友
		case 516:
		{
			ResponseProtocolLayer responseProtocol = new ResponseProtocolLayer();
			ClientFDFriendACK ack = responseProtocol.MakeFindFDACKObj_0x0204(realData);
			response = ack;
			if (ack != null)
			{
				nret = ack.mnRet;
			}
		}
			break;
			//获取用户信息
		case 528:
		{
			ResponseProtocolLayer responseProtocol = new ResponseProtocolLayer();
			ClientUserDetailACK ack = responseProtocol.MakeUserDetailACKObj_0x0210(realData);
			response = ack;
			if (ack != null)
			{
				nret = ack.mnRet;
			}
		}
			break;
			//车主请求通知
		case 529:
		{
			ResponseProtocolLayer responseProtocol = new ResponseProtocolLayer();
			ClientCarNavigationACK ack = responseProtocol.MakeCarNavigationACKObj_0x0211(realData);
			response = ack;
			
			// This pushed notification goes to the service's static handler with success or
			// failure as msg.what, instead of to a waiting callback. The wait list is not touched.
			Message msg = new Message();
			if(ack != null)
			{
				//发送请求约会广播给：
				msg.what = Protocol_base.MSG_REQ_CAR_NAVIGATION_SUC;
				msg.obj = ack;
			}
			else
			{
				msg.what = Protocol_base.MSG_REQ_CAR_NAVIGATION_FAIL;
			}
			
			ImHereService.mHandler.sendMessage(msg);
			return true;
		}
			//收到微信消息
		case 533:
		{
			ResponseProtocolLayer responseProtocol = new ResponseProtocolLayer();
			ClientMicroMessage ack = responseProtocol.MakeClientMicroMsgObj_0x0215(realData);
			try
			{
				Log.i(TAG, "mMicroMsgNotify.OnNetServiceResponse(");
				// Incoming micro messages go to the callback from SetMicroMsgNotify. If none is
				// set, the exception is printed and the packet is still reported as handled.
				mMicroMsgNotify.OnNetServiceResponse(
						Protocol_base.RET_SUCCESS, ack);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return true;
		}
			//关注好友返回
		case 556:
		{
			ResponseProtocolLayer responseProtocol = new ResponseProtocolLayer();
			ClientAttentionUserAck ack = responseProtocol.MakeAttentionUserACKObj_0x022c(realData);
			response = ack;
			
			if(ack != null)
			{
				nret = ack.mnRet;
			}
		}
			break;
		case 558:  //广告关注 return 
		{
			ResponseProtocolLayer responseProtocol = new ResponseProtocolLayer();
			Integer ack = responseProtocol.MakeADAttentionACKObj_0x22e(realData);
			// The layer returns an Integer that is both the result code and the response object.
			// The same holds for 560 and 562.
			nret = ack;
			response = ack;
		}
			break;
		case 560:
		{
			ResponseProtocolLayer responseProtocol = new ResponseProtocolLayer();
			Integer ack = responseProtocol.MakeADBlackListAckObj_0x0230(realData);
			nret = ack;
			response = ack;
		}
			break;
		case 562:
		{
			ResponseProtocolLayer responseProtocol = new ResponseProtocolLayer();
			Integer ack = responseProtocol.MakeModifyUserInfoAckObj_0x0232(realData);
			nret = ack;
			response = ack;
		}
			break;
			// 原地设防返回
		case 570:
		{
			ResponseProtocolLayer responseProtocol = new ResponseProtocolLayer();
			ClientSituFortification ack = responseProtocol.MakeSituFortificationACKObj_0x0239(realData);
			response = ack;
			if (ack != null)
			{
				nret = ack.mnRet;
			}
		}
			break;
			// 获取原地设防返回
		case 578:
		{
			ResponseProtocolLayer responseProtocol = new ResponseProtocolLayer();
			ClientSituFortification ack = responseProtocol.MakeSituFortificationACKObj_0x0242(realData);
			response = ack;
			if (ack != null)
			{
				nret = ack.mnRet;
			}
		}
			break;
			// 登录后的中心服务连接处理
		case 32770:
		{
			ResponseProtocolLayer responseProtocol = new ResponseProtocolLayer();
			ClientCheckinAck ack = responseProtocol.MakeCheckINACKObj_0x8002(realData);
			response = ack;
			if (ack != null)
			{
				nret = ack.mnRet;
			}
			try
			{
				// The check-in reply updates the shared socket parameters. If SocketManager has
				// none, the method returns false without calling the waiting callback.
				NetWorkParams tParams = SocketManager.getInstance()
						.GetNetWorkParams();
				if (tParams == null)
					return false;
				else
				{
					if ((ack != null)
							&& (ack.mnRet == Protocol_base.RET_SUCCESS))
					{
						mNetworkState = PublicEnum.NETWORK_STATUS.CON_CSERVICE_SUCCESS;
					}
					else
					{
						mNetworkState = PublicEnum.NETWORK_STATUS.CON_CSERVICE_FAIL;
					}

					if (ack != null)
					{
						tParams.mBusinessPort = ack.miPort;

						// The business server's port and host from the reply are written into the
						// params. The host is resolved with InetAddress.getByName, which can do a
						// DNS lookup on this (main) thread before the params are stored back.
						tParams.setBusinessAddress(InetAddress
								.getByName(ack.mstrBusiIP));

						SocketManager.getInstance().SetNetWorkParams(tParams);
					}
				}
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
				// A host that cannot be resolved resets the state to no network.
				mNetworkState = PublicEnum.NETWORK_STATUS.CON_NETWORK_NONE;
				ack.mnRet = -16;
			}
		}
			break;
			
		default: 
		{
			// Unknown CMIDs are logged and reported as handled without touching the wait list, so
			// a request waiting for such a reply can only end by timing out or being cleared.
			Log.e(TAG,"uCMID = "+uCMID+", now dispatch it to other client process...");
			return true;
		}
		}

		// Hands the result to the pending request whose sequence number matches this packet's seq.
		return responseDataToClient(nret, response, iSeq);
	}


	/**
	 * 处理响应数据 说明：该接口为网络框架内部数据返回接口，用户不应调用此接口。
	 * 
	 * @param nRet
	 *            错误码
	 * @param cmdid
	 *            命令Id
	 * @param obj
	 *            返回的数据
	 * @return
	 */
	public boolean responseDataToHttpClient(int nRet, int cmdid, Object obj) {
		try {
			INetServiceResponse iCallBack = null;
			synchronized (mHttpQueueMutex) {
				// Callbacks are taken strictly from the head of the queue, so results are matched
				// by order of arrival, not by cmdid. An empty queue makes remove() throw; the
				// exception is printed and the method still returns true.
				iCallBack = mHttpWaitResponseQueue.remove();
			}
			iCallBack.OnNetServiceResponse(nRet, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	//获取首页的数据列表
	public boolean RequestFindHomepageList(String userId,String status,INetServiceResponse callBack)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeFindHomepageListParams(userId, status , strUrl);
		return postHttpRequest(params, 814, callBack,
				strUrl.toString());
	}
    //上传手机上已安装的应用
	public boolean RequestUploadInstallAppInfo(String userId,String appName,String appVerson,INetServiceResponse callBack)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeUploadInstallAppInfoParams(userId, appName,appVerson, strUrl);
		return postHttpRequest(params, 815, callBack,
				strUrl.toString());
	}
	
	//更新应用状态
	public boolean RequestUpdateAppStatus(String userId,String appSetId,String status,INetServiceResponse callBack)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeUpdateAppStatusParams(userId, appSetId,status, strUrl);
		return postHttpRequest(params, 816, callBack,
				strUrl.toString());
	}
	
	//获取用户的所有插件列表
	public boolean RequestFindUserPlugInList(String userId,String status,INetServiceResponse callBack)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeFindUserPlugInListParams( userId, status , strUrl);
		return postHttpRequest(params, 817, callBack,
				strUrl.toString());
	}
	
	//插件排序刷新
	public boolean RequestSortUserApp(String userId,String appSetIds,INetServiceResponse callBack)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeSortUserAppParams( userId, appSetIds , strUrl);
		return postHttpRequest(params, 820, callBack,
				strUrl.toString());
	}
	
	//获取用户详情接口
	public boolean RequestUserDetialInfoApi(String userId,INetServiceResponse callBack)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeUserDetialInfoApiParams( userId , strUrl);
		return postHttpRequest(params, 821, callBack,
				strUrl.toString());
	}
	
	//修改用户信息接口
	public boolean RequestUpdateUserInfoForType(String userId,String newValue,int modifyType,INetServiceResponse callBack)
	{
		HttpRequestTsiProtocolLayer featureProtocol = new HttpRequestTsiProtocolLayer();
		StringBuffer strUrl = new StringBuffer();
		List<NameValuePair> params = featureProtocol.MakeupdateUserInfoApiParams( userId, newValue ,modifyType, strUrl);
		return postHttpRequest(params, 822, callBack,
				strUrl.toString());
	}
	
}
