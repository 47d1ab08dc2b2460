/*
 * Acts as a process-wide hub for one-to-one messaging. It turns outgoing text, voice, picture and
 * location messages into ClientMicroMessage requests on the NetworkCenterProxy, and turns incoming
 * ones into MsgBaseInfo rows in the local message database. Results fan out to Android Handlers
 * registered per message code. Callers get the singleton, call setContext to open the database,
 * setNetProxy to attach the network proxy and init to hook into FriendManager; when FriendManager
 * later reports success under RECEIVED_MSG_SEND_TO_NOTIFY_BAR, the notify callback is installed
 * and offline messages are requested. Network results arrive asynchronously through
 * INetServiceResponse callbacks, mostly passing through handleResponseRet and then sendMessage,
 * and these paths share the handler map, the self info and the database helper.
 */
package com.lanravik.imhere.msgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bravinix.aidl.INetServiceResponse;
import com.bravinix.aidl.NetworkCenterProxy;
import com.bravinix.protocol.Protocol_base;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.CarTrackInfoACK;
import com.lanravik.imhere.entity.ClientCarNavigationACK;
import com.lanravik.imhere.entity.ClientLogin;
import com.lanravik.imhere.entity.ClientMicroMessage;
import com.lanravik.imhere.entity.ClientMicroMessageRecord;
import com.lanravik.imhere.entity.ReqSendBlog;
import com.lanravik.imhere.entity.ReqUploadFile;
import com.lanravik.imhere.entity.UploadFileAck;
import com.lanravik.imhere.friends.FriendInfo;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.home.MainActivity;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.utils.DataTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Single instance holding the handler registry, the database helper and the network proxy; most
 * database methods are thin wrappers that return -1, 0 or null, or do nothing, when setContext has
 * not yet created the helper.
 */
public class MsgsManager {
	  public static final String BUNDLE_DATA_RES_LIST = "resList";
	    public static final String BUNDLE_DATA_POSITION = "bundle_data_position";
		public static final int PAGE_NUM=10;
	    /**
	     * Handlers are keyed only by the integer what value, so codes that share a value here
	     * reach the same registered handlers when used as what; for example MSG_LOAD_START,
	     * MSG_LOAD_RECV_LIST, TAG_RECV_LIST and MSG_RESULT_SUCC are all 1.
	     */
	    public static final int MSG_LOAD_START=0x1;
	    public static final int MSG_LOAD_END=0x2;
	    public static final int MSG_LOAD_RECV_LIST=0x1;
	    public static final int MSG_LOAD_SEND_LIST=0x2;
	    public static final int MSG_LOAD_SEND_LIST_BY_PAGE=20;//从某一页开始
	    public static final int MSG_LOAD_RECV_LIST_BY_PAGE=10;
	    public static final int MSG_DEL=0x3;
	    public static final int MSG_SEND=0x4;
	    public static final int MSG_RESULT_SUCC=0x1;
	    public static final int MSG_RESULT_FAIL=0x2;
	    public static final int MSG_NET_UPLOAD_FILE=0x64;
	    public static final int MSG_NET_UPLOAD_FILE_FORDIDI=0x65;
	    public static final int MSG_CALC_SPEC_COUNT=0xa;

	    //查询定位信息ACK
	    public static final int MSG_QUERY_CARLOCATION_SUCC=0x1f5;
	    public static final int MSG_QUERY_CARLOCATION_FAIL=0x1f6;

	    /**
	     * Selectors for getList: TAG_RECV_LIST returns the received list and TAG_SEND_LIST the
	     * sent list.
	     */
	    public static final int TAG_RECV_LIST=0x1;
	    public static final int TAG_SEND_LIST=0x2;
	    public static final int TAG_DEL_MSG=0x3;
	    public static final int TAG_SEND_MSG=0x4;
	    public static final int TAG_NUMS=0x4;
		public static final String BUNDLE_DATA_CUR_PAGE ="curPage";
		public static final String BUNDLE_DATA_TOT_PAGE = "totPage";
		public static final String BUNDLE_DATA_TOT_COUNT = "totCount";
	    /**
	     * What codes for incoming messages: 5 goes to dispatcher handlers here, while 6 is used
	     * both as a what for received entries and as the code this class registers for on
	     * FriendManager in init.
	     */
	    public static final int RECEIVED_MSG_DISPATCHER_TO_HANDLE=5;
	    public static final int  RECEIVED_MSG_SEND_TO_NOTIFY_BAR=6;
	 //上传文件状态
		public static final int UPLOAD_STATE_NORMAL=0x0;
		public static final int UPLOAD_STATE_ING=0x1;
		public static final int UPLOAD_STATE_SUCC=0x2;
		public static final int UPLOAD_STATE_FAIL=0x3;

	    public static final int SEND_BLOG_FOR_ROUTE_SUCC=111;
	    public static final int SEND_BLOG_FOR_ROUTE_FAIL=222;

	    public static final int UPLOAD_ROUTE_PIC_SUC = 333;
	    public static final int UPLOAD_ROUTE_PIC_FAIL = 444;

    private static final String tag="MsgsManager";
    /**
     * Created lazily by getInstance and reset to null by destroy.
     */
    private  static MsgsManager m_manager=null;
    ArrayList<MsgBaseInfo> m_sendList=new ArrayList<MsgBaseInfo>();
    ArrayList<MsgBaseInfo> m_recvList=new ArrayList<MsgBaseInfo>();

    /**
     * Maps a what code to the handlers that receive it; it is read and changed only inside
     * synchronized methods of this instance, so registration and dispatch do not interleave.
     */
    Map<Integer,ArrayList<Handler>> m_mapHandleMsg=new HashMap<Integer,ArrayList<Handler>>();
	/**
	 * Filled only by addChatRecordIdToList and emptied by cleadChatRecordIdList; deteleChatRecord
	 * reads it.
	 */
	private List<Long> chatRecordDatabaseId = new ArrayList<Long>(); 					// 聊天记录的每一条都赋予一个id
    
    private boolean m_bInited=false;
    /**
     * The constructor already sets the flag, so isInited returns true for any instance, before or
     * after init.
     */
    private MsgsManager(){
    	m_bInited=true;
    }
    
    /**
     * Builds the instance on first call; after destroy the next call creates a fresh one with no
     * context, database helper, proxy or handlers. The first call also constructs
     * m_friManageHandler, which needs a Looper on the calling thread.
     */
    public static MsgsManager getInstance(){
    	if(m_manager==null)
    		m_manager=new  MsgsManager();
    	return m_manager;
    }
    /**
     * Force-closes the database only if it is open, then drops the singleton reference; the
     * handler map and lists go with the discarded instance.
     */
    public void destroy(){
		if (m_msgDbOper != null) {
			if (m_msgDbOper.isOpen()) {
				m_msgDbOper.closeDataBaseForce();
			}
		}
    	m_manager=null;
    }

    public boolean  isInited(){
    	return m_bInited;
    }
   
    /**
     * Registers m_friManageHandler with FriendManager under RECEIVED_MSG_SEND_TO_NOTIFY_BAR.
     * m_friManager is set here, and the send methods call m_friManager.getSelfInfo(), so init must
     * run before them.
     */
    public void init(){
    		m_bInited=true;
			m_friManager=FriendManager.getInstance();
			m_friManager.addHandleMsg(Integer.valueOf(RECEIVED_MSG_SEND_TO_NOTIFY_BAR), m_friManageHandler);

    }
    private Context m_context=null;
    private MsgsDBOper m_msgDbOper=null;
    FriendInfo m_selfInfo=null;
    private FriendManager m_friManager=null;
    private NetworkCenterProxy mNetProxy = null;

    private Object mLockRecvMsg = new Object();
    
    /**
     * Creates the database helper bound to this context; every database wrapper below depends on
     * this having run.
     */
    public void setContext(Context context){
    	Log.i(tag,"setContext");
    	m_context=context;
    	m_msgDbOper = new MsgsDBOper(m_context);
    	Log.i(tag,"setContext create m_msgDbOper == "+m_msgDbOper);
    	
    }
    public void setNetProxy(NetworkCenterProxy mNetProxy){
    	this.mNetProxy = mNetProxy;
    }

    /**
     * Asks the server for messages stored while the user was offline. It does nothing until
     * m_selfInfo has been set by a send method or createUserMsgDataTable, and setNetProxy must
     * have run first.
     */
    public void getOfflineMsg(){
    	if(m_selfInfo!=null){
    		mNetProxy.GetLoginOffMsgAsync(m_selfInfo.getIdInt());
    	}
    }
    
    /**
     * Registers one handler for several what codes. A handler already on a code's list is not
     * added again, so repeated registration still delivers each message once; a null list or
     * handler is ignored.
     */
    public synchronized void addHandleMsg(ArrayList<Integer> list,Handler handler){
    	if(handler==null||list==null)
    		return;
    	for(int i=0;i<list.size();i++){
        	Integer msg=list.get(i);
    		if(!m_mapHandleMsg.containsKey(msg)){
    			ArrayList<Handler>handlers=new ArrayList<Handler>();
    			handlers.add(handler);
    			m_mapHandleMsg.put(msg, handlers);
     		}else{
    			ArrayList<Handler>handlers=m_mapHandleMsg.get(msg);
    			if(!handlers.contains(handler))
    				handlers.add(handler);
     		}
    		
    	}
    }
    
    /**
     * Single-code form of the registration above, with the same duplicate and null rules.
     */
    public synchronized void addHandleMsg(Integer msg,Handler handler){
    	if(handler==null||msg==null)
    		return;

		if(!m_mapHandleMsg.containsKey(msg)){
			ArrayList<Handler>handlers=new ArrayList<Handler>();
			handlers.add(handler);
			m_mapHandleMsg.put(msg, handlers);
 		}else{
			ArrayList<Handler>handlers=m_mapHandleMsg.get(msg);
			if(!handlers.contains(handler))
				handlers.add(handler);
 		}

    }
    
    /**
     * Removes the first occurrence of the handler, compared by identity, from every code's list;
     * codes whose lists become empty stay in the map.
     */
    public synchronized void remHandle(Handler handler){
    	Iterator<Map.Entry<Integer, ArrayList<Handler>>> iter = m_mapHandleMsg.entrySet().iterator();
    	while(iter.hasNext()){
    		Map.Entry<Integer, ArrayList<Handler>> entry=iter.next();
    		ArrayList<Handler> handlers=entry.getValue();
    		for(int i=0;i<handlers.size();i++){
    			if(handlers.get(i)==handler){
    				handlers.remove(i);
    				break;
    			}
    		}
    	}
    }
    
    /**
     * Returns 0 when the database helper is missing, while getAllUnreadMsgNumber returns -1 in
     * that case.
     */
    public int getUnreadNumber(String receiverId){
    	if(m_msgDbOper != null){
    		return m_msgDbOper.getUnreadNumber(receiverId);
    	}else{
    		return 0;
    	}
 
    }
    
	public  void cleadChatRecordIdList(){
		if(chatRecordDatabaseId != null){
			chatRecordDatabaseId.clear();
		}
	}
	
	public void addChatRecordIdToList(long nearestId){
		if(chatRecordDatabaseId != null){
			chatRecordDatabaseId.add(nearestId);
		}
	}
	
	// 批量删除聊天记录
	public void deteleChatRecord(){
		// Deletes each collected id one at a time but leaves the id list as it is; call
		// cleadChatRecordIdList before collecting a new selection.
		if((m_msgDbOper != null) && (chatRecordDatabaseId != null)){
			for(int i = 0 ; i < chatRecordDatabaseId.size() ; i++){
				m_msgDbOper.clearDataById(chatRecordDatabaseId.get(i));
			}
		}
	}
	

    
    /**
     * Returns null for an index at or past the end of the list.
     */
    public MsgBaseInfo getRecvMsg(int index){
    	if(m_recvList.size()>index)
    		return m_recvList.get(index);
    	return null;
    }
    public MsgBaseInfo getSendMsg(int index){
    	if(m_sendList.size()>index)
    		return m_sendList.get(index);
    	return null;
    }
    
    public List<MsgBaseInfo> loadRecordsByUserId(){
    	return null;
    }
    
    public int addMsg(MsgBaseInfo info){
    	return 0;
    }
    /**
     * 获取消息列表
     * @param tag 消息类型
     * @return 消息列表
     */
    public ArrayList< MsgBaseInfo > getList(int tag){
    	ArrayList< MsgBaseInfo > m_list=null;
    	// Returns the live internal list rather than a copy, so changes made by callers show in
    	// later reads; any tag other than the two list tags gives null.
    	switch(tag){
    	case TAG_RECV_LIST:
    		m_list=m_recvList;
    		break;
    	case TAG_SEND_LIST:
    		m_list=m_sendList;
    		break;
    	default:
    		break;
    	}
       	return m_list;
    }

    
    /**
     * Reports MSG_SEND success as soon as the request is handed to the proxy's async send, not
     * when the server acknowledges it; failure is reported here only when no proxy is set.
     */
    public void sendTextMsg(MsgBaseInfo info){
    	if(mNetProxy==null){
    		sendMessage(MSG_SEND,MSG_RESULT_FAIL);
        }else{
        	Log.e("debug","sendMsg");
        	// m_selfInfo is refreshed on each send. Without self info, the sender id falls back to
        	// the static ClientLogin.mnUserID, and nickname and sex stay at the ClientMicroMessage
        	// defaults.
        	m_selfInfo=m_friManager.getSelfInfo();
        	ClientMicroMessage sendMsg = new ClientMicroMessage();
        	if(m_selfInfo!=null)
        		sendMsg.mnUserID=m_selfInfo.getIdInt();
        	else
        		sendMsg.mnUserID=ClientLogin.mnUserID;
            sendMsg.mtDateTime.setTimeInMillis(info.mTime);
            // Only the first ';'-separated receiver is used, so mRecversId "205;310" gives
            // destination 205; a non-numeric first entry throws NumberFormatException out of this
            // method.
            sendMsg.mnDestUserID=Integer.parseInt(info.mRecversId.split(";")[0]);
            String text=info.mContent.mText;
            sendMsg.mstrContext = text;
            if(m_selfInfo!=null){
            	sendMsg.mstrNickName = m_selfInfo.getNickName();
            	sendMsg.mbSex = (byte)m_selfInfo.m_baseInfo.m_base.cSex;
            }
      		mNetProxy.SendMicroMsgAsync(sendMsg);
      		sendMessage(MSG_SEND,MSG_RESULT_SUCC);
    		Log.e("debug","sendMsg end");

      	}
    }

    /**
     * Same request as sendTextMsg but with no text. The voice URL rides as a record of type 2,
     * which handleReceivedMsg on the receiving side turns back into a voice entry.
     */
    public void sendRecordMsg(MsgBaseInfo info){
    	if(mNetProxy == null){
    		sendMessage(MSG_SEND, MSG_RESULT_FAIL);
    	}else{
    		m_selfInfo = m_friManager.getSelfInfo();
    		ClientMicroMessage sendMsg = new ClientMicroMessage();
    		if(m_selfInfo!=null)
            	sendMsg.mnUserID=m_selfInfo.getIdInt();
            else
            	sendMsg.mnUserID=ClientLogin.mnUserID;
            sendMsg.mtDateTime.setTimeInMillis(info.mTime);
            sendMsg.mnDestUserID=Integer.parseInt(info.mRecversId.split(";")[0]);
            if(m_selfInfo!=null){
            	sendMsg.mstrNickName=m_selfInfo.getNickName();
            	sendMsg.mbSex = (byte)m_selfInfo.m_baseInfo.m_base.cSex;
            }
            
            String recordURL = info.getRecordNetUri(); //录音url
            // With a null or empty URL no record is attached, and the message goes out with
            // neither text nor attachment.
            if(recordURL != null && recordURL.length() > 0){
            	ClientMicroMessageRecord record = new ClientMicroMessageRecord();
            	record.mbResType = 2; //2表示录音
            	record.mstrResUrl = recordURL;
            	sendMsg.mList.add(record);
            }
            mNetProxy.SendMicroMsgAsync(sendMsg);
            sendMessage(MSG_SEND,MSG_RESULT_SUCC);
    	}
    }
    
    /**
     * Picture variant: the network URL from getPhotoNetUri is attached as a type 1 record,
     * matching the picture branch of handleReceivedMsg.
     */
    public void sendPictureMsg(MsgBaseInfo info){
    	if(mNetProxy == null){
    		sendMessage(MSG_SEND, MSG_RESULT_FAIL);
    	}else{
    		m_selfInfo = m_friManager.getSelfInfo();
    		ClientMicroMessage sendMsg = new ClientMicroMessage();
    		if(m_selfInfo!=null)
            	sendMsg.mnUserID=m_selfInfo.getIdInt();
            else
            	sendMsg.mnUserID=ClientLogin.mnUserID;
            sendMsg.mtDateTime.setTimeInMillis(info.mTime);
            sendMsg.mnDestUserID=Integer.parseInt(info.mRecversId.split(";")[0]);
            if(m_selfInfo!=null){
            	sendMsg.mstrNickName=m_selfInfo.getNickName();
            	sendMsg.mbSex = (byte)m_selfInfo.m_baseInfo.m_base.cSex;
            }
            
            String pictureURL = info.getPhotoNetUri();					//一张图片的URL
            if(pictureURL != null && pictureURL.length() > 0){
            	
            	ClientMicroMessageRecord record = new ClientMicroMessageRecord();
            	record.mbResType = 1; //1表示图片
            	record.mstrResUrl = pictureURL;
            	sendMsg.mList.add(record);
            }
            mNetProxy.SendMicroMsgAsync(sendMsg);
            sendMessage(MSG_SEND,MSG_RESULT_SUCC);
    	}
    }
    
		/**
		 * Location variant: the location is written as a string into mstrDescription, the field
		 * that handleReceivedMsg checks to build a type 5 navigation entry.
		 */
		public void sendSelfLocationMsg(MsgBaseInfo info) {
			if (mNetProxy == null) {
				sendMessage(MSG_SEND, MSG_RESULT_FAIL);
			} else {
				Log.e("debug", "sendMsg");
				m_selfInfo = m_friManager.getSelfInfo();
				ClientMicroMessage sendMsg = new ClientMicroMessage();
				if (m_selfInfo != null)
					sendMsg.mnUserID = m_selfInfo.getIdInt();
				else
					sendMsg.mnUserID = ClientLogin.mnUserID;
				sendMsg.mtDateTime.setTimeInMillis(info.mTime);
				sendMsg.mnDestUserID = Integer
						.parseInt(info.mRecversId.split(";")[0]);
				if (m_selfInfo != null)
					sendMsg.mstrNickName = m_selfInfo.getNickName();
				sendMsg.mstrDescription = info.mContent.mLocationInfo
						.toLocationInfoString();
				if (m_selfInfo != null)
					sendMsg.mbSex = (byte) m_selfInfo.m_baseInfo.m_base.cSex;
				mNetProxy.SendMicroMsgAsync(sendMsg);
				sendMessage(MSG_SEND, MSG_RESULT_SUCC);
				Log.e("debug", "sendMsg end");
			}
		}
    
	/**
	 * Posts content as a blog entry for ClientLogin.mnUserID with '^' in front, so "hi" is sent as
	 * "^hi"; setNetProxy must have run first.
	 */
	public void sendBlog(String content) {

		ReqSendBlog reqParams = new ReqSendBlog();
		reqParams.mnUserID = ClientLogin.mnUserID;
		reqParams.mstrContent = '^' + content;

		ImHereDefine.LOGD(this, "sendMsgToDiDi:" + reqParams.mstrContent
				+ "Lat:" + reqParams.mGMapLat + "," + "Long:"
				+ reqParams.mGMapLong);
		mNetProxy.SendBlogAsync(reqParams, new INetServiceResponse() {

			@Override
			public void OnNetServiceResponse(int nRet, Object obj) {
				// Because MSG_SEND is passed in, a null response already makes handleResponseRet
				// send the MSG_SEND failure, so this branch adds failure only for a non-null
				// response. A -16 return code with a null response sends nothing to MSG_SEND
				// handlers.
				boolean suc = handleResponseRet(obj,nRet,MSG_SEND,"sendMsg to DiDi");
				if(suc){
					sendMessage(MSG_SEND, MSG_RESULT_SUCC);
				}else if(obj!=null){
					sendMessage(MSG_SEND,MSG_RESULT_FAIL);
				}
			}
		});

	}
    
	public void recvMsg() {
		// The notify callback is registered on the calling thread (run, not start), so it is set
		// before getOfflineMsg() asks for the offline messages; each call registers it again.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ImHereDefine.LOGD(MsgsManager.this, "****************recvMsg");
				if (mNetProxy != null) {
					mNetProxy.SetMicroMsgNotify(new INetServiceResponse() {

						@Override
						public void OnNetServiceResponse(int nRet, Object obj) {

							// The cast happens before the result check, but rec is read only after
							// handleResponseRet has confirmed that obj is non-null.
							ClientMicroMessage rec = (ClientMicroMessage) obj;

							//接收到的消息 属于聊天消息 要判断聊天的好友
							boolean suc = handleResponseRet(obj,nRet,RECEIVED_MSG_DISPATCHER_TO_HANDLE,"recvMsg");
							if(suc){
								// judgeMsgSender works on a throwaway FriendInfo built from the
								// sender; when m_state is 1 after that call, the message is
								// dropped and nothing is stored or dispatched.
								FriendInfo info = new FriendInfo();
								info.setNickName(rec.mstrNickName);
								info.setId(rec.mnUserID);
								m_friManager.judgeMsgSender(info);
								if(info.m_state != 1){
									handleReceivedMsg(rec);
								}
							}
						}
					});
				}
			}
		}).run();

	}

	/**
	 * Splits one incoming ClientMicroMessage into separate stored entries, so one message can
	 * yield several rows. Non-empty text gives type 0, a non-empty description gives type 5, and
	 * each attached record of type 1 or 2 gives a picture or voice entry. Each entry is inserted
	 * and then sent under what 6, what 0 and what 5 in that order.
	 */
	public void handleReceivedMsg(ClientMicroMessage microMessage) {
		FriendManager manager = FriendManager.getInstance();
		// Holds the sender's id, which becomes mSenderId of each entry; mRecversId is the local
		// user's id, so FriendManager must have self info by now.
		String receiverId = Integer.toString(microMessage.mnUserID);

		Log.i(tag,"handleReceivedMsg microMessage == "+microMessage.mstrDescription);
		// 收到发送来的文字信息
			if(microMessage.mstrContext != null && (!microMessage.mstrContext.equals(""))){
		MsgBaseInfo msgInfo = new MsgBaseInfo();

		msgInfo.mContent.mType = 0;

				msgInfo.mContent.mText = microMessage.mstrContext;
				msgInfo.mSendTimeFromSender = microMessage.mtDateTime
						.getTimeInMillis();
		msgInfo.mSenderId = receiverId;
		msgInfo.mRecversId = manager.getSelfInfo().getId();
		msgInfo.mTag = microMessage.mstrNickName;
		msgInfo.mReadState = 1;																// 未读
		msgInfo.mFromOrToType = 2; 															// 0 1 表示发送者或者接受者  2表示收到的文字  这一项纯为数据库添加
		// mTime is the local receive time, while mSendTimeFromSender keeps the sender's timestamp.
		msgInfo.mTime = DataTimeUtils.getCurTimeMillis();

		insertMsgToDatabase(msgInfo);

		Log.i(tag,"debugger 1 handleReceivedMsg sendMessage.........");
		sendMessage(RECEIVED_MSG_SEND_TO_NOTIFY_BAR,0,0,msgInfo,null);
		sendMessage(0,0,0,msgInfo,null);
		sendMessage(RECEIVED_MSG_DISPATCHER_TO_HANDLE,0,0,msgInfo,null);
			}
		// 收到地址信息
			if (!"".equals(microMessage.mstrDescription)) {
				MsgBaseInfo msgInfo = new MsgBaseInfo();
				msgInfo.mContent.mType = 5; // 5 都是导航信息
				msgInfo.mSenderId = receiverId;
				msgInfo.mRecversId = manager.getSelfInfo().getId();
				msgInfo.mTag = microMessage.mstrNickName;
				msgInfo.mReadState = 1;													// 未读
				msgInfo.mSendTimeFromSender = microMessage.mtDateTime
						.getTimeInMillis();
				msgInfo.mFromOrToType = 2; 												// 0 1 表示发送者或者接受者 2表示收到的图片或者语音， 这一项纯为数据库添加
				msgInfo.mTime = DataTimeUtils.getCurTimeMillis();
				msgInfo.mContent.mLocationInfo
						.parseLoactionInfoFromMsg(microMessage.mstrDescription);
				
				insertMsgToDatabase(msgInfo);
				sendMessage(RECEIVED_MSG_SEND_TO_NOTIFY_BAR, 0, 0,
						msgInfo, null);
				sendMessage(0, 0, 0, msgInfo, null);
				sendMessage(RECEIVED_MSG_DISPATCHER_TO_HANDLE, 0, 0,
						msgInfo, null);
			}
			
			// 收到图片或者语音
			for (int i = 0; i < microMessage.mList.size(); i++) {
				ClientMicroMessageRecord record = microMessage.mList.get(i);
				if (record.mbResType == 1) { // 图片 咱不用文字 文字在上面已经添加到数据库 数据库中全是网络url

					MsgBaseInfo msgInfo = new MsgBaseInfo();
					msgInfo.mContent.mType = record.mbResType;
					msgInfo.mSenderId = receiverId;
					msgInfo.mRecversId = manager.getSelfInfo().getId();
					msgInfo.mTag = microMessage.mstrNickName;
					msgInfo.mReadState = 1;										// 未读
					msgInfo.mFromOrToType = 2; 									// 0 1 表示发送者或者接受者 2表示收到的图片或者语音， 这一项纯为数据库添加
					msgInfo.mTime = DataTimeUtils.getCurTimeMillis();
					msgInfo.mContent.mType = record.mbResType;
					msgInfo.mSendTimeFromSender = microMessage.mtDateTime
							.getTimeInMillis();
					msgInfo.setPhotoNetUri(record.mstrResUrl);

					insertMsgToDatabase(msgInfo);

					sendMessage(RECEIVED_MSG_SEND_TO_NOTIFY_BAR,
							0, 0, msgInfo, null);
					sendMessage(0, 0, 0,
							msgInfo, null);
					sendMessage(RECEIVED_MSG_DISPATCHER_TO_HANDLE,
							0, 0, msgInfo, null);

				} else if (record.mbResType == 2) { // 语音
					MsgBaseInfo msgInfo = new MsgBaseInfo();
					msgInfo.mContent.mType = record.mbResType;
					msgInfo.mSenderId = receiverId;
					msgInfo.mRecversId = manager.getSelfInfo().getId();
					msgInfo.mTag = microMessage.mstrNickName;
					msgInfo.mReadState = 1;
							msgInfo.mFromOrToType = 2; // 0 1 表示发送者或者接受者
								// 2表示收到的图片或者语音，, 这一项纯为数据库添加
					msgInfo.mSendTimeFromSender = microMessage.mtDateTime
							.getTimeInMillis();

					msgInfo.mTime = DataTimeUtils.getCurTimeMillis();
					msgInfo.mContent.mType = record.mbResType;
					msgInfo.setRecordNetUri(record.mstrResUrl);

					insertMsgToDatabase(msgInfo);

					sendMessage(RECEIVED_MSG_SEND_TO_NOTIFY_BAR,
							0, 0, msgInfo, null);
					sendMessage(0, 0, 0,
							msgInfo, null);
					sendMessage(RECEIVED_MSG_DISPATCHER_TO_HANDLE,
							0, 0, msgInfo, null);

				} 
		}

		// 告诉主界面 收到的未读信息的数据条数
			Message msg = new Message();
			msg.what = MainActivity.UPDATE_UNREAD_NUMBER;
			msg.obj = getAllUnreadMsgNumber();
			MainActivity.m_handler.sendMessage(msg);
	}

	/**
	 * Stores an entry only when both the sender id and the local user id are non-empty; otherwise
	 * the entry is only logged, and mId is left unchanged.
	 */
	private void insertMsgToDatabase(MsgBaseInfo msgInfo) {
		String receiverId = msgInfo.mSenderId;
		String currentId = msgInfo.mRecversId;
		if (receiverId != null && !receiverId.equals("") && currentId != null
				&& !currentId.equals("")) {
			// The chat id is '1' followed by the local id and then the sender id, so local "100"
			// and sender "205" give "1100205". mChatId keeps this value even if the insert below
			// is skipped.
			String joinerAndRecverssStr = new StringBuilder(String.valueOf('1')).append(currentId).append(receiverId).toString();
			msgInfo.mChatId = joinerAndRecverssStr;
			// 获取当前聊天记录的序列号
			int serialNum = getUseableSerialNumber(receiverId, currentId);
			if (serialNum != -1) {
				msgInfo.mMsgSerialNum = serialNum;
				int nearestId = addMessageToDatabase(msgInfo);
				if (nearestId != -1) {
					msgInfo.mId = nearestId;
				}
			}
		} else {
			Log.i(tag,"onResume receiverId or currentId is null");
		}
	}
    
    /**
     * Reached only after a serial number came back, which means the database helper exists. The
     * new row's id is read with a separate getNearestId call after the insert, then written into
     * info and also returned.
     */
    private int addMessageToDatabase(MsgBaseInfo info){
    	int id;
    	m_msgDbOper.insertMsg(info);
		id = m_msgDbOper.getNearestId();
		info.mId = id;
		return id;
    }

	/**
	 * Uploads a photo or voice file and reports the outcome under MSG_NET_UPLOAD_FILE, with
	 * requestCode in arg2 so callers can match replies. The type codes sent are voice 1, photo 2
	 * and photo with isFace 3; any other ExternFile leaves name and type at the ReqUploadFile
	 * defaults.
	 */
	public void requestUploadFile(ExternFile file,boolean isFace,int requestCode){
		if(mNetProxy != null){
			ReqUploadFile reqParams = new ReqUploadFile();

			if (m_selfInfo != null) {
				reqParams.mnUserID = m_selfInfo.getIdInt();
			} else
				reqParams.mnUserID = ClientLogin.mnUserID;
			if (file instanceof PhotoFile) {
				reqParams.mstrFileName = ((PhotoFile) file).getPath();
				reqParams.nFileType = 2;
				if(isFace){
					reqParams.nFileType = 3;
				}
			} else if (file instanceof RecordFile) {
				reqParams.mstrFileName = ((RecordFile) file).getPath();
				reqParams.nFileType = 1;
			}
			ImHereDefine.LOGD(this,
					"upLoadFile:" + reqParams.mstrFileName + ",type="
							+ reqParams.nFileType);
			mNetProxy.UploadFileAsync(reqParams, new INetServiceResponse() {
				@Override
				public void OnNetServiceResponse(int nRet, Object obj) {
					UploadFileAck ack = (UploadFileAck) obj;
					// Passing msgWhat 0 stops handleResponseRet from sending anything, so this
					// callback sends every failure. obj is null when a non-success ack arrived,
					// and it is the Integer nRet when no ack arrived. A successful upload of a
					// file that is neither PhotoFile nor RecordFile sends nothing.
					boolean isSuccess = handleResponseRet(obj,nRet,0,"requestUploadFile");
					if(isSuccess){
							ImHereDefine.LOGE(this, "requestUploadFile: "
									+ String.valueOf(ack.mnRet) + ";url:"
									+ ack.strUrl);
						if (file instanceof PhotoFile) {
							sendMessage(MSG_NET_UPLOAD_FILE,MSG_RESULT_SUCC,requestCode, ack.strUrl,null);
						} else if (file instanceof RecordFile) {
							sendMessage(MSG_NET_UPLOAD_FILE, MSG_RESULT_SUCC,requestCode,ack.strUrl,null);
						}
					}else if(obj != null){
						sendMessage(MSG_NET_UPLOAD_FILE, MSG_RESULT_FAIL,requestCode,null,null);
					}else{
						sendMessage(MSG_NET_UPLOAD_FILE, MSG_RESULT_FAIL,requestCode,Integer.valueOf(nRet),null);
					}
				}
			});
		}
	}
	/**
	 * Same upload as above, but on success it writes the returned URL into the given message's
	 * photo or voice file and sends that message object instead of the bare URL.
	 */
	public void requestUploadFile(final MsgBaseInfo m_msgInfo,ExternFile file,boolean isFace,int requestCode){
		if(mNetProxy != null){
			ReqUploadFile reqParams = new ReqUploadFile();

			if (m_selfInfo != null) {
				reqParams.mnUserID = m_selfInfo.getIdInt();
			} else
				reqParams.mnUserID = ClientLogin.mnUserID;
			if (file instanceof PhotoFile) {
				reqParams.mstrFileName = ((PhotoFile) file).getPath();
				reqParams.nFileType = 2;
				if(isFace){
					reqParams.nFileType = 3;
				}
			} else if (file instanceof RecordFile) {
				reqParams.mstrFileName = ((RecordFile) file).getPath();
				reqParams.nFileType = 1;
			}
			ImHereDefine.LOGD(this,
					"upLoadFile:" + reqParams.mstrFileName + ",type="
							+ reqParams.nFileType);
			mNetProxy.UploadFileAsync(reqParams, new INetServiceResponse() {
				@Override
				public void OnNetServiceResponse(int nRet, Object obj) {
					UploadFileAck ack = (UploadFileAck) obj;
					boolean isSuccess = handleResponseRet(obj,nRet,0,"requestUploadFile");
					if(isSuccess){
						ImHereDefine.LOGE(tag, "requestUploadFile: "
								+ String.valueOf(ack.mnRet) + ";url:"
								+ ack.strUrl);
						if (file instanceof PhotoFile) {
							m_msgInfo.mContent.mPhotoFile.mNetUri = ack.strUrl;
							sendMessage(MSG_NET_UPLOAD_FILE,MSG_RESULT_SUCC,requestCode, m_msgInfo, null);
						} else if (file instanceof RecordFile) {
							m_msgInfo.mContent.mRecordFile.mNetUri = ack.strUrl;
							sendMessage(MSG_NET_UPLOAD_FILE, MSG_RESULT_SUCC,requestCode,m_msgInfo,null);
						}
					}else if(obj != null){
						sendMessage(MSG_NET_UPLOAD_FILE, MSG_RESULT_FAIL,requestCode,null,null);
					}else{
						sendMessage(MSG_NET_UPLOAD_FILE, MSG_RESULT_FAIL,requestCode,Integer.valueOf(nRet),null);
					}
				}
			});
		}
	}
    
	/**
	 * Passes the navigation ack straight to the proxy; without a proxy it is dropped without any
	 * notice.
	 */
	public void sendCarNavigationMsg(ClientCarNavigationACK info) {
		if(mNetProxy!=null){
			mNetProxy.SendCarNavigationMsg(info);
		}

	}
	
	// 上传同一个文件的测试
	public void uploadFileDemo(String localFilePath,int uploadFileType) {
		// Uploads the file at localFilePath with the caller's type code, taking the user id fresh
		// from FriendManager. It bypasses handleResponseRet: success sends UPLOAD_ROUTE_PIC_SUC
		// with the URL, any other code with an ack sends UPLOAD_ROUTE_PIC_FAIL, and a null
		// response sends nothing.
		if (mNetProxy != null) {
			ReqUploadFile reqParams = new ReqUploadFile();
			if(m_friManager.getSelfInfo()!=null)
				reqParams.mnUserID = m_friManager.getSelfInfo().getIdInt();
			else
				reqParams.mnUserID = ClientLogin.mnUserID;
			reqParams.mstrFileName = localFilePath; //上传该地址的文件
			reqParams.nFileType = uploadFileType;
			mNetProxy.UploadFileAsync(reqParams, new INetServiceResponse() {
				@Override
				public void OnNetServiceResponse(int nRet, Object obj) {

					if (obj != null) {
						UploadFileAck ack = (UploadFileAck) obj;
						if(nRet == Protocol_base.RET_SUCCESS){
							sendMessage(UPLOAD_ROUTE_PIC_SUC, 0, 0, ack.strUrl,null);						
						}else{
							sendMessage(UPLOAD_ROUTE_PIC_FAIL, null);
						}
					}
				}
			});
		}
	}
    
	/**
	 * Voice-only upload reported under MSG_NET_UPLOAD_FILE_FORDIDI, with the same arg and obj
	 * rules as requestUploadFile. For a file that is not a RecordFile, the request goes out with
	 * the default name and type, and success then sends nothing.
	 */
	public void requestUploadFileForDIDI(ExternFile file,boolean isFace,int requestCode){
		if(mNetProxy != null){
			ReqUploadFile reqParams = new ReqUploadFile();

			if (m_selfInfo != null) {
				reqParams.mnUserID = m_selfInfo.getIdInt();
			} else
				reqParams.mnUserID = ClientLogin.mnUserID;
			if (file instanceof RecordFile) {
				reqParams.mstrFileName = ((RecordFile) file).getPath();
				reqParams.nFileType = 1;
			}
			mNetProxy.UploadFileAsync(reqParams, new INetServiceResponse() {
				@Override
				public void OnNetServiceResponse(int nRet, Object obj) {
					UploadFileAck ack = (UploadFileAck) obj;
					if (ack != null) {
						ImHereDefine.LOGE(this, "requestUploadFile: "
								+ String.valueOf(ack.mnRet) + ";url:" + ack.strUrl);
					}
					
					boolean isSuccess = handleResponseRet(obj,nRet,0,"requestUploadFile");
					if(isSuccess){
						ImHereDefine.LOGE(this, "requestUploadFile: "
								+ String.valueOf(ack.mnRet) + ";url:"
								+ ack.strUrl);
						if (file instanceof RecordFile) {
							sendMessage(MSG_NET_UPLOAD_FILE_FORDIDI, MSG_RESULT_SUCC, requestCode, ack.strUrl,null);
						} 
					}else if(obj != null){
						sendMessage(MSG_NET_UPLOAD_FILE_FORDIDI, MSG_RESULT_FAIL, requestCode,null,null);
					}else{
						sendMessage(MSG_NET_UPLOAD_FILE_FORDIDI, MSG_RESULT_FAIL, requestCode,Integer.valueOf(nRet),null);
					}
				
				}

			});

		}
		
	}
    
	/**
	 * Here requestCode travels in arg1 and the server's mnRet in arg2, unlike the uploads. Any
	 * non-null ack is reported as MSG_QUERY_CARLOCATION_SUCC, so handlers must check arg2 to spot
	 * a server-side failure; the end coordinates come in the message's Bundle.
	 */
	public void queryCarLastTrackInfoDemo(int carId, String queryTime,final int requestCode) {
		if (mNetProxy == null) {
			sendMessage(MSG_QUERY_CARLOCATION_FAIL, requestCode, 0, null,null);
		} else {
			String strQueryTime = queryTime;
			mNetProxy.QueryCarLastTrackInfoAsync(carId, strQueryTime,
					new INetServiceResponse() {

						@Override
						public void OnNetServiceResponse(int nRet, Object obj) {
							 ImHereDefine.LOGE(this, "========111=====>>> queryCarLastTrackInfoDemo");

							if (obj != null) {
								 ImHereDefine.LOGE(this, "=====222========>>> queryCarLastTrackInfoDemo");
								CarTrackInfoACK ack= (CarTrackInfoACK)obj;
								sendMessage(MSG_QUERY_CARLOCATION_SUCC,requestCode, ack.mnRet,null,getBundleData(ack));
							} else {
								 ImHereDefine.LOGE(this, "======3333=======>>> queryCarLastTrackInfoDemo");
								sendMessage(MSG_QUERY_CARLOCATION_FAIL, requestCode, 0, null,null);
							}

						}
					});
		}
	}
	
	/**
	 * Copies the track's end latitude and longitude strings into a Bundle under ImHereDefine.LAN
	 * and ImHereDefine.LON; ack.mTrack must be non-null.
	 */
	public Bundle getBundleData(CarTrackInfoACK ack){
		
		Bundle bundle = new Bundle();
		bundle.putString(ImHereDefine.LAN, ack.mTrack.elat);
		bundle.putString(ImHereDefine.LON, ack.mTrack.elng);
		
		return bundle;
	}

    /**
     * Sends RECEIVED_MSG_DISPATCHER_TO_HANDLE with arg1 MSG_RESULT_SUCC to the dispatcher
     * handlers, serialised on mLockRecvMsg.
     */
    public void recvMsg(MsgBaseInfo info){
    	synchronized(mLockRecvMsg){
			sendMessage(RECEIVED_MSG_DISPATCHER_TO_HANDLE,MSG_RESULT_SUCC,0);
    	}
    }
    /**
     * Bound to the Looper of the thread that first constructs the manager. When FriendManager
     * sends RECEIVED_MSG_SEND_TO_NOTIFY_BAR with arg1 MSG_RESULT_SUCC, it installs the
     * incoming-message callback before requesting offline messages, so offline messages that
     * arrive later find the callback in place.
     */
    private Handler m_friManageHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case RECEIVED_MSG_SEND_TO_NOTIFY_BAR:
				if(msg.arg1==MSG_RESULT_SUCC){
					recvMsg();

					//获取离线消息
					getOfflineMsg();
				}
				break;
			default:
				break;
			}
		};
	};
		public void sendMessage(int what,Bundle data){
			sendMessage(what,0,0,null,data);
		}
		public void sendMessage(int what,int arg1,int arg2){
			sendMessage(what,arg1,arg2,null,null);
		}
		public void sendMessage(int what,int arg1){
			sendMessage(what,arg1,0,null,null);
		}
		/**
		 * A template Message is built once, and each registered handler gets its own copy from
		 * Message.obtain, because one Message instance can sit in only one queue. A what with no
		 * registered handlers is dropped.
		 */
		public synchronized void sendMessage(int what,int arg1,int arg2, Object obj,Bundle data){
			Message msg=new Message();
			msg.what=what;
			msg.arg1=arg1;
			msg.arg2=arg2;
			msg.obj=obj;
			if(data!=null)
				msg.setData(data);
			
			msg.what=what;
			if(m_mapHandleMsg.containsKey(what)){
				ArrayList<Handler> list=m_mapHandleMsg.get(what);
				if(list!=null){
					for(int i=0;i<list.size();i++){
						ImHereDefine.LOGD(this, "sendMessage what="+what+",to:"+list.get(i));
						list.get(i).sendMessage(Message.obtain(msg));
					}
				}
			}
		}
		
		/**
		 * Classifies a network reply and returns true only for a non-null obj with RET_SUCCESS.
		 * Return code -16 posts what 10 to MainActivity, with a disconnect or no-network text
		 * chosen by checkNetwork, and does not notify the msgWhat handlers. A null obj sends the
		 * msgWhat failure, with nRet in arg2, only when msgWhat is above 0.
		 */
		public boolean handleResponseRet(Object obj,int nRet,int msgWhat,String requestMethode){
			boolean result=false;
			if(nRet == -16 ){
				Message msg = new Message();
				msg.what = 10;
				if(CommonHelper.getInstance().checkNetwork(m_context)){
					msg.obj = m_context.getResources().getString(R.string.disconnect); //断开连接
				}else{
					msg.obj = m_context.getResources().getString(R.string.network_err); //无网络
				}
				MainActivity.m_handler.sendMessage(msg);
			}else
			if(obj==null){
				Log.e("net response", "net response:obj is null"+""+"nRec:"+nRet+";RequestMethode="+requestMethode);
				if(msgWhat>0){
					sendMessage(msgWhat,MSG_RESULT_FAIL,nRet);
				}
			}else 			if(nRet==Protocol_base.RET_SUCCESS){
				if(FriendManager.m_netRetPrompt.length>1)
					Log.i("net response","net response:"+FriendManager.m_netRetPrompt[0]+";rec="+nRet+";RequestMethode="+requestMethode);
				result=true;
			}else if(nRet>0&&FriendManager.m_netRetPrompt.length>nRet){
						Log.e("net response", "net response:"+FriendManager.m_netRetPrompt[nRet]+";ret="+nRet+";RequestMethode="+requestMethode);
			}else{
				Log.e("net response", "net response:"+FriendManager.m_netRetPrompt[FriendManager.m_netRetPrompt.length-1]+";ret="+nRet+";RequestMethode="+requestMethode);
			}
			return result;
		}
		
		//从List集合中删除选中的消息
		public static void removeList(List<MsgBaseInfo> list,Map<Integer,Boolean> mapSelected){
			ArrayList<MsgBaseInfo> removeList=new ArrayList<MsgBaseInfo>();
			for(int i=0;i<list.size();i++){
				MsgBaseInfo  info = list.get(i);
				if(mapSelected.containsKey(info.mId) && mapSelected.get(info.mId) == true ){
					//将要删除的消息
					removeList.add(info);
				}
			}
			
			list.removeAll(removeList);
		}

		/**
		 * Like sendBlog, but the caller builds the request. Success and non-null failure go to the
		 * route codes, while a null response is reported through MSG_SEND by handleResponseRet.
		 */
		public void sendBlogForRout(ReqSendBlog reqParams) {
			mNetProxy.SendBlogAsync(reqParams, new INetServiceResponse() {

				@Override
				public void OnNetServiceResponse(int nRet, Object obj) {
					boolean suc = handleResponseRet(obj,nRet,MSG_SEND,"sendMsgForRoute to DiDi");
					if(suc){
						sendMessage(SEND_BLOG_FOR_ROUTE_SUCC,null);
					}else if(obj!=null){
						sendMessage(SEND_BLOG_FOR_ROUTE_FAIL,null);
					}
				}
			});
		}
		
    // 根据给定的id更新数据信息的状态
	public int updateReadState(long nearestId, int readState) {
		// The database wrappers from here on return -1 when setContext has not created the helper.
		int result = -1;
		if (m_msgDbOper != null) {
			result = m_msgDbOper.updateReadState(nearestId, readState);
		}
		return result;
	}

	// 根据id删除聊天记录
	public int deleteMsgRecord(long id) {
		int deleteResult = -1;
		if (m_msgDbOper != null) {
			deleteResult = m_msgDbOper.deleteMsgRecordById(id);
		}
		return deleteResult;
	}

	public int deleteMsgRecord(String chatId) {
		int deleteResult = -1;
		if (m_msgDbOper != null) {
			deleteResult = m_msgDbOper.deleteMsgRecordByChatId(chatId);
		}
		return deleteResult;
	}

	// 添加群聊时候的新建群聊的信息
	public long insertChatCreateInfoRecord(MsgBaseInfo msgInfo) {
		long result = -1;
		if (m_msgDbOper != null) {
			result = m_msgDbOper.insertMsg(msgInfo);
		}
		return result;
	}

	// 跟新聊天记录 接受者 id

	public int updataMsg(String receiverId, int msgNum, String chatId, long id) {
		int result = -1;
		if (m_msgDbOper != null) {
			result = m_msgDbOper.updataMsg(receiverId, msgNum, chatId, id);
		}
		return result;
	}

	/**
	 * Removes the handler from each listed code, then drops each listed code's whole entry, so
	 * other handlers registered for those codes stop receiving them too; the keys that remain are
	 * logged.
	 */
	public synchronized void remHandleMsg(ArrayList<Integer> list, Handler handler) {
		if (list != null) {
			if (list.size() == 0) {
				return;
			}
		} else {
			return;
		}
		if (handler == null)
			return;
		for (int i = 0; i < list.size(); i++) {
			Integer msg = list.get(i);
			if (m_mapHandleMsg.containsKey(msg)) {
				ArrayList<Handler> arr = m_mapHandleMsg.get(msg);
				if (arr != null) {
					for (int j = 0; j < arr.size(); j++) {
						arr.remove(handler);
					}
				}
			}
			m_mapHandleMsg.remove(msg);
		}
		Set<Integer> set = m_mapHandleMsg.keySet();
		Iterator<Integer> it = set.iterator();
		while (it.hasNext()) {
			int value = it.next();
			Log.i(tag,"debugger remHandleMsg key set =="+String.valueOf(value));
		}

	}

    /**
     * Same entry removal as remHandleMsg: every listed code is dropped from the map, whatever
     * handlers it held.
     */
    public synchronized void remClearHandleMsg(ArrayList<Integer> list,Handler handler){
    	if(list!=null){
    		if(list.size()==0){
    			return;
    		}
    	}else{
    		return ;
    	}
    	for(int i=0;i<list.size();i++){
        	Integer msg=list.get(i);
    		if(m_mapHandleMsg.containsKey(msg)){
    			ArrayList<Handler>arr=m_mapHandleMsg.get(msg);
    			if(arr!=null){
    				for(int j=0;j<arr.size();j++){
    					arr.remove(handler);
        				handler = null;

    				}
    			}
     		}
    		m_mapHandleMsg.remove(msg);
    	}
		Set<Integer> set = m_mapHandleMsg.keySet();
		Iterator<Integer> it = set.iterator();
		while (it.hasNext()) {
			int value = it.next();
			Log.i(tag,"debugger remHandleMsg key set =="+String.valueOf(value));
		}

    }

	public int updateMsgContent(long id, String text) {
		int result = -1;
		if (m_msgDbOper != null) {
			result = m_msgDbOper.updateMessageContent(id, text);
		}
		return result;
	}

	// 创建用户聊天记录数据表
	public void createUserMsgDataTable(FriendInfo selfInfo) {
		// The self info is stored before the try, so m_selfInfo is set even when table creation
		// fails; a missing helper or self info shows up as an exception that is caught and logged.
		m_selfInfo = selfInfo;
		try {
			m_msgDbOper.createUserMsgDataTable(m_selfInfo.m_id);
		} catch (Exception e) {
			Log.e(tag, "createUserMsgDataTable user message data table create faile");
			e.printStackTrace();
		}
	}

	public void loadAllMessages(List<MsgBaseInfo> allMessageRecordList) {
		Log.i(tag,"loadAllMessage");
		if (m_msgDbOper != null) {
			m_msgDbOper.loadAllMessages(allMessageRecordList);
		}
	}

	/**
	 * Returns -1 without a database helper, and handleReceivedMsg posts that value to MainActivity
	 * unchanged.
	 */
	public int getAllUnreadMsgNumber() {
		int allUnreadNumber = -1;
		if (m_msgDbOper != null) {
			allUnreadNumber = m_msgDbOper.getAllUnreadNumber();
		}
		return allUnreadNumber;
	}

	public long addDataBase(MsgBaseInfo msgInfo) {
		long result = -1;
		if (m_msgDbOper != null) {
			result = m_msgDbOper.insertMsg(msgInfo);
		}
		return result;
	}

	public int deteleAllChatRecord() {
		int result = -1;
		if (m_msgDbOper != null) {
			result = m_msgDbOper.deteleAllChatRecord();
		}
		return result;
	}

	public MsgBaseInfo[] getChatRecordByChatId(String chatId) {
		MsgBaseInfo chatRecords[] = null;
		Log.i(tag,"getChatRecordByChatId");
		if (m_msgDbOper != null) {
			chatRecords = m_msgDbOper.getChatRecord(chatId);
		}
		return chatRecords;
	}

	public MsgBaseInfo[] getChatRecordByChatId(String chatId, String currentId) {
		MsgBaseInfo chatRecords[] = null;
		Log.i(tag,"getChatRecordByChatId");
		if (m_msgDbOper != null) {
			chatRecords = m_msgDbOper.getChatRecord(chatId, currentId);
		}
		return chatRecords;
	}

	/**
	 * Forwards both strings unchanged to getUseableSerialNumByChatId; insertMsgToDatabase passes
	 * the sender id first and the local id second. Returns -1 without a helper.
	 */
	public int getUseableSerialNumber(String chatId, String receiverId) {
		int serialNumber = -1;
		if (m_msgDbOper != null) {
			serialNumber = m_msgDbOper.getUseableSerialNumByChatId(chatId,
					receiverId);
		}
		return serialNumber;
	}

	public int getUseableSerialNumber(String chatId) {
		int serialNumber = -1;
		if (m_msgDbOper != null) {
			serialNumber = m_msgDbOper.getUseableSerialNumByChatId(chatId);
		}
		return serialNumber;
	}
    
}
