/*
 * Runs one chat screen. It builds a conversation id from the friends passed in the launching
 * intent, loads that conversation's stored messages into m_msgsData for ChatItemAdapter, and
 * appends text, picture, voice and location messages as the user sends them or as MsgsManager
 * delivers them. Pictures and voice clips are first handed to MsgsManager for upload. The upload
 * result then arrives on m_msgHandler, which fills in the net URI, moves the cached file and calls
 * sendMsg. sendMsg sends one copy per chat object and saves one row to the local database.
 * Pull-down refresh pages older history into the top of the list, while onResume runs initNewChat
 * only while isNewChat is true and releaseResource sets it back before the activity finishes.
 */
package com.lanravik.imhere.msgs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.geocoder.Geocoder;
import com.bravinix.protocol.NetProtocolLayer;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.PluginInfo;
import com.lanravik.imhere.favorite.BrowseActivity;
import com.lanravik.imhere.friends.FriendInfo;
import com.lanravik.imhere.friends.FriendIntroInfo;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.friends.FriendsIntroActivity;
import com.lanravik.imhere.imageview.AsyncImageLoader;
import com.lanravik.imhere.plugincenter.PluginCenterDBOper;
import com.lanravik.imhere.utils.AMapUtil;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.utils.DataTimeUtils;
import com.lanravik.imhere.utils.DownloadUtil;
import com.lanravik.imhere.utils.FileManager;
import com.lanravik.imhere.utils.FileUtils;
import com.lanravik.imhere.widget.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天页面：收发文字、图片、语音和位置消息，下拉加载更早的聊天记录
 */
public class Chat extends Activity implements View.OnClickListener, ChatPullDownRefreshLv.OnRefreshListener {

	public static final String MESSAGE_CONTENT_TYPE = "message_type";
	public static final String CONTENT = "content";
	public static final String RECORD_SAVE_PATH = "record_save_path";
	public static final String RECORD_AUDIO_DURATION = "record_audio_duration";
	public static final String EXTRA_RECORD_DURATION = "record_duration";
	public static final String SEND_RECEIVE_TYPE = "send_receive_type";
	public static final String SEND_TIME = "send_time";
	public static final int STOP_PLAY_RECORD = 4;
	public static final int START_PLAY_RECORD = 3;
	/**
	 * Codes for m_handler. START_RECORD (10) and STOP_RECORD (11) stay apart from
	 * GET_LOCATION_SUCC, GET_LOCATION_FAIL, GET_LOCATION_TIMEOUT (0 to 2) and RECORD_TIME_OUT (5),
	 * which share the same switch in initHandler.
	 */
	private static final int STOP_RECORD = 11;
	private static final int START_RECORD = 10;
	public static final int MSG_NO_SDCARD = 5;
	public static final int RECORD_TIME_OUT = 5;
	private static final String SDCARD_UNAVAILABLE = "SDCard不可用";
	/**
	 * Upper bound in seconds for a voice clip. m_recordRunable counts one tick per DELAYMILLIS
	 * (1000 ms), so the clip is sent automatically once 30 ticks have passed, and the touch-up
	 * path only sends clips shorter than this.
	 */
	private static final int MAX_RECORD_TIME = 30;
	/**
	 * RECORD_FILE is both the mType given to voice messages and the type that makes
	 * requestUploadFile take the voice branch. PICTURE_FILE only selects the picture upload
	 * branch, because picture messages carry mType 1.
	 */
	public static final int RECORD_FILE = 2;
	public static final int PICTURE_FILE = 3;
	public static final int SHOW_RECORD_NUMBER = 2;
	public static final int GET_LOCATION_SUCC = 0;
	public static final int GET_LOCATION_FAIL = 1;
	public static final int GET_LOCATION_TIMEOUT = 2;
	public static final int GET_FVT_ROUTE = 6;
	/**
	 * Request code for the favourites picker started from the location dialog; onActivityResult
	 * reads the chosen point back under this code.
	 */
	public static final int GET_FVT_POINT = 7;
	private static final String tag = "Chat";// ** To LogCat,to make it easy to
												// filer by "Chat"
	public static final String NAME = "name";
	public static final String ID = "_id";
	public static final String HEAD = "head";
	public static final String CHAT_OBJECTS_ID = "chat_objects_id";
	/** 群聊 */
	public static final char CHAT_TYPE_GROUP = '2';
	/** 单聊 */
	public static final char CHAT_TYPE_SINGLE = '1';
	/**
	 * Minimum gap in milliseconds (60 × 60 × 1000 = 3,600,000) between a record's time and the
	 * previous header before addMsgInfoToDataList inserts a new time header row while paging
	 * history.
	 */
	private static long SHOW_TIME_DELAY = 1000 * 60 * 60;// 一个小时

	private TextView chat_time_tv;
	private TextView chatObjectsTv;
	private Button messageSetting;
	private Button m_take_picture_send_b;
	private Button m_choice_picture_send_b;
	private Button m_choice_location_send_b;
	private Button m_chat_show_options_two_b;
	private Button m_chat_switch_text_b;
	private LinearLayout m_chat_content_options_ll;
	private LinearLayout m_chat_content_options_two_ll;
	/**
	 * Target file of the current picture. It is set by takePicture before the camera starts and by
	 * the gallery branch of onActivityResult, then stored as the message's local URI; it is
	 * cleared to null when the user cancels.
	 */
	String m_cache_picture_path;

	AnimationDrawable animationDrawable;
	private RelativeLayout mRecordAnimationRL;

	private static final String CACHE_PICTURE_NAME = "picture.jpg";
	/**
	 * Interval of the recording tick in m_recordRunable, and also the delay before its first tick.
	 */
	private static final int DELAYMILLIS = 1000;
	private LinearLayout m_send_text_msgs_model_ll;

	private Toast toast;

	private Button exitChat;
	private EditText m_text_msg_content_tv;// 编辑框
	private Button m_send_b;// 发送按钮
	private ChatPullDownRefreshLv m_chat_msgs_lv;

	public Handler m_handler;

	/**
	 * Request codes handed to MsgsManager.requestUploadFile. The upload result arrives in
	 * m_msgHandler with the code in arg2, which is how a picture upload (100) is told apart from a
	 * voice upload (1000).
	 */
	private int m_pic_upload_requestCode = 100;
	private int m_rec_upload_requestCode = 1000;

	/**
	 * Seconds counted by the Timer in getMyLocation. It is reset to 0 on success, on timeout at
	 * 20, and in releaseResource.
	 */
	private int timeCount = 0;
	/**
	 * Rows shown by ChatItemAdapter. A row holds either a msg_time string (time header) or a
	 * msg_base_info message plus its head_info bitmap. History rows sit at the front and live
	 * messages are appended at the end; releaseResource sets the list to null.
	 */
	private List<Map<String, Object>> m_msgsData = new ArrayList<Map<String, Object>>();// ** 聊天列表的数据源
	private ChatItemAdapter m_adapter = null;// ** 聊天适配器

	/**
	 * Friends in this conversation, filled from the launching intent. One entry means single chat;
	 * more than one means group chat.
	 */
	private ArrayList<FriendInfo> chatObjectsList = new ArrayList<FriendInfo>();// ** 要聊天的对象
	/**
	 * Saved as mRecversId on the database copy of each sent message, and passed to updataMsg for
	 * received group messages.
	 */
	private String receiversIdStr = "";// ** 接收者Id字符串，以;分割

	/**
	 * Conversation key, taken from the intent's chat_id extra or built by createChatId. Every
	 * saved message gets it as mChatId.
	 */
	private String chatId = "";

	/**
	 * Gate for onResume: true means the next resume rebuilds the conversation from the intent.
	 * onActivityResult sets it false so returning from the camera, gallery or favourites keeps the
	 * current list, and releaseResource sets it true again.
	 */
	private boolean isNewChat = true;
	/**
	 * 发消息管理
	 */
	private FriendManager m_friManager;
	private MsgsManager mMsgsManager;
	/**
	 * All stored records of this chat, loaded once in showChatRecordList and read in index order;
	 * the paging fields index into it. Messages sent or received later are not added to this
	 * array.
	 */
	private MsgBaseInfo[] chatRecordList = null;
	/**
	 * Paging state. totalRecordNumber is the array length, recordShownLength counts how many
	 * records from the end are on screen, and shownNumberCount counts the history rows (headers
	 * plus messages) at the front of m_msgsData.
	 */
	private int totalRecordNumber = 0;
	private int recordShownLength = 0;
	private int shownNumberCount = 0;
	/**
	 * Handler registered with MsgsManager in setMsgsManager. It is replaced on every initNewChat
	 * and passed to remHandleMsg in releaseResource.
	 */
	private Handler m_msgHandler;
	/**
	 * Logged-in user, refreshed by init. Its id becomes mSenderId of outgoing messages and the
	 * sender half of a single-chat id.
	 */
	private FriendInfo currentUserInfo = null;
	/** 聊天界面的用户头像缓存，以发送者ID为键 */
	private Map<String, Object> userHeadMap = new HashMap<String, Object>();
	/**
	 * Time of the last header inserted while paging. It is reset to 0 at the start of each page,
	 * so the first record of the page always gets a header.
	 */
	private long refreshMillis = 0;

	/**
	 * Click handler for the title bar buttons, the input box and the send options; taps on parts
	 * of list rows go to the activity's own onClick instead.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			int viewID = view.getId();

			switch (viewID) {
			case R.id.chat_exit:
				exitChat();
				break;

			case R.id.chat_page_setting:
				/** 跳入消息设置界面 */
				Intent intent = new Intent(Chat.this, MessageSet.class);
				// Message settings receive the friend list and chat id. The resources are then
				// released and this activity finished, so coming back starts a new Chat that reads
				// its own intent.
				intent.putParcelableArrayListExtra("current_chat_friends_list",
						chatObjectsList);
				intent.putExtra("chat_id", chatId);
				intent.setAction("chat_switch_to_msg_set");
				startActivity(intent);
				releaseResource();
				finish();
				break;

			case R.id.chat_show_options_two:
				// Flips the second options row between GONE and VISIBLE; any other visibility is
				// left as is.
				if (m_chat_content_options_two_ll.getVisibility() == View.GONE) {
					m_chat_content_options_two_ll.setVisibility(View.VISIBLE);
				} else if (m_chat_content_options_two_ll.getVisibility() == View.VISIBLE) {
					m_chat_content_options_two_ll.setVisibility(View.GONE);
				}
				break;

			case R.id.chat_switch_text:
				switchVisible();
				break;

			case R.id.text_msg_content:
				// Tapping the text box collapses the second options row.
				if (m_chat_content_options_two_ll != null) {
					m_chat_content_options_two_ll.setVisibility(View.GONE);
				}
				break;

			case R.id.send:
				/**
				 * 在输入文字完成后点击发送按钮
				 * 发送文字消息
				 * */

				String contentTest = getTextContent();
				// Only an exactly empty string is refused; a message made only of spaces is still
				// sent.
				if (contentTest.equals("")) {
					showTip("消息内容为空");
				} else {
					// Outgoing text message. mType 0 routes it to sendTextMsg in sendMsg,
					// mFromOrToType 1 is the value every message composed here gets, and
					// mReadState 0 keeps updateMsgStateToRead from writing it.
					MsgBaseInfo m_msgInfo = new MsgBaseInfo();
					m_msgInfo.mContent.mText = contentTest;
					m_msgInfo.mReadState = 0;
					m_msgInfo.mFromOrToType = 1;
					m_msgInfo.mContent.mType = 0;
					m_msgInfo.mTime = DataTimeUtils.getCurTimeMillis();
					if (currentUserInfo != null) {
						m_msgInfo.mSenderId = currentUserInfo.m_id;
					}
					/** 把消息显示每一个item中 */
					showChatMsgItem(m_msgInfo);
					// The bubble is added first. sendMsg only posts its work to m_handler, so the
					// network sends and the database save run after this click handler returns.
					sendMsg(m_msgInfo);
					// ** 清空输入框
					m_text_msg_content_tv.setText("");
				}
				break;

			case R.id.choice_picture_send:
				/** 从图库选择图片发送 */
				choicePic();
				break;

			case R.id.take_picture_send:
				takePicture();
				break;

			case R.id.choice_location_send:
				choiceLoaction();
				break;
			}
		}
	};
	private RecordAudio recordAudio = null;
	private String m_cache_record_path = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "lifecycle == onCreate");
		setContentView(R.layout.chat);
		// Must run before onResume, because initNewChat fills the adapter and list built here.
		initWidget();
		// m_handler is created on the main thread, so the sends posted by sendMsg and the
		// recording messages are handled there.
		initHandler();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(tag, "lifecycle == onStart");

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(tag, "lifecycle == onRestart");

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(tag, "lifecycle == onResume");

		// Runs only on the first resume after creation or after releaseResource. The flag is
		// cleared afterwards so plain pause and resume cycles keep the list.
		if (isNewChat) {
			initNewChat();
		}
		isNewChat = false;
	}

	/**
	 * init all widgets【 所有的控件初始化方法】
	 */
	private void initWidget() {

		// The recording overlay, its animation image and its seconds label are used by
		// setStartRecordView, setStopRecordView and m_recordRunable.
		mRecordAnimationRL = (RelativeLayout) this.findViewById(R.id.record_microphone_view);
		mRecordingAnimationIV = (ImageView)this.findViewById(R.id.record_animation_view);//** 正在录音动画图片
		mTimeTV = (TextView)this.findViewById(R.id.record_duration);//** 录音时间
		
		exitChat = (Button) this.findViewById(R.id.chat_exit);
		exitChat.setOnClickListener(listener);

		chat_time_tv = (TextView) this.findViewById(R.id.chat_time);

		chatObjectsTv = (TextView) this.findViewById(R.id.chat_objects_list);

		messageSetting = (Button) this.findViewById(R.id.chat_page_setting);
		messageSetting.setOnClickListener(listener);

		m_chat_msgs_lv = (ChatPullDownRefreshLv) this.findViewById(R.id.chat_msgs_list);// **
																						// 发送或者接收的信息列表
		/** 下拉刷新 */
		m_chat_msgs_lv.setonRefreshListener(this);

		m_adapter = new ChatItemAdapter(this, m_msgsData);// **
															// 数据源是m_msgsData

		int selection = m_adapter.getCount() - 1;
		m_chat_msgs_lv.setSelection(selection);
		m_chat_msgs_lv.setOnItemClickListener(sentMsgsItemClickListener);
		// The list is bound to m_msgsData itself, so every change to that list needs a
		// notifyDataSetChanged, done by updateMsgListViewNotify or updateMsgList.
		m_chat_msgs_lv.setAdapter(m_adapter);
		// One Toast reused by showTip; onPause cancels it.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		m_long_click_speak_b = (Button) findViewById(R.id.long_click_speak);
		// 为录音按钮 设置 OnTouchListener
		m_long_click_speak_b.setOnTouchListener(longClickSpeakListener);

		m_chat_switch_text_b = (Button) findViewById(R.id.chat_switch_text);
		m_chat_switch_text_b.setOnClickListener(listener);

		m_send_text_msgs_model_ll = (LinearLayout) findViewById(R.id.send_text_msgs_model);
		m_text_msg_content_tv = (EditText) findViewById(R.id.text_msg_content);
		m_text_msg_content_tv.setOnClickListener(listener);
		m_send_b = (Button) findViewById(R.id.send);
		m_send_b.setOnClickListener(listener);

		m_chat_show_options_two_b = (Button) findViewById(R.id.chat_show_options_two);
		m_chat_show_options_two_b.setOnClickListener(listener);

		m_chat_content_options_two_ll = (LinearLayout) findViewById(R.id.chat_content_options_two);
		m_chat_content_options_ll = (LinearLayout) findViewById(R.id.chat_content_options);
		m_choice_picture_send_b = (Button) findViewById(R.id.choice_picture_send);
		m_choice_picture_send_b.setOnClickListener(listener);
		m_take_picture_send_b = (Button) findViewById(R.id.take_picture_send);
		m_take_picture_send_b.setOnClickListener(listener);
		m_choice_location_send_b = (Button) findViewById(R.id.choice_location_send);
		m_choice_location_send_b.setOnClickListener(listener);

	}
	
	/**   
	 *@FuncName：initNewChat   
	 *@Desc:【 //** 初始化新的聊天 Init New Charter】    
	 *@param:    
	 *@return:void
	 */
	private void initNewChat() {
		// Registration comes first because it sets mMsgsManager, which showChatRecordList,
		// recvMsgHandle and sendMsg all use.
		registerMessageHandler();
		//** 清空上一次聊天的数据
		init();
		// Fills chatObjectsList from the intent. If the extra is missing or empty, the list stays
		// empty after init and the else branch below only shows a tip.
		getChatObectsList();
		
		if (chatObjectsList!=null && !chatObjectsList.isEmpty()) {
			int size = chatObjectsList.size();
			if (size>=1) {
				chatId = getChatId();//** 获得聊天界面的ID
				if (chatId==null || chatId.equals("")) {//** 没有传入chatId，需要新建
					// Single chat: the id is '1' + current id + receiver id. For example, current
					// u7 and receiver u9 give 1u7u9, so reopening the same pair from this user
					// finds the same history.
					if (size==1) {//** 单聊：拿到聊天对象的ID和当前登陆用户的ID
						String receiverId = chatObjectsList.get(0).m_id;
						String currentId = "";
						if (currentUserInfo!=null) {
							currentId = currentUserInfo.m_id;
						}
						// Without both ids no chat id can be built, so the method returns before
						// setReceivers, the title and any shared location.
						if (receiverId==null || receiverId.equals("") 
								|| currentId==null || currentId.equals("")) {
							Log.i(tag,"onResume receiverId or currentId is null");
							return ;
						}
						chatId = createChatId(currentId,receiverId);//** 创建一个新的chatId;由发送者和接收者的ID拼接
						showChatRecordList(chatId);
					} else if (size>1) {//** 群聊
						// Group chat without a passed id: a new time-based id is made and no
						// history is loaded.
						chatId = createChatId();
					}
				} else {//** 已有chatId，显示聊天记录
					showChatRecordList(chatId);
				}
			}
			// Receivers and title are set on every path that reaches here, whether history was
			// loaded or not.
			setReceivers();//**拿到接收的用户
			
			String titleStr = getChatTitleStr();//**聊天标题
			setChatTitleTV(titleStr);//**设置聊天标题
			
			// Sent last because handleLocation calls sendMsg, which needs chatObjectsList,
			// receiversIdStr and chatId already in place.
			sendShareLocationMsg();
			
		} else {
			showTip("请选择聊天好友");
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化 Init
	 */
	private void init() {
		// Guarded because releaseResource sets m_msgsData to null.
		if (m_msgsData!=null&&m_adapter!=null) {
			m_msgsData.clear();
			m_adapter.notifyDataSetChanged();
		}
		if (chatObjectsList!=null) {
			chatObjectsList.clear();
		}
		if (userHeadMap!=null) {
			userHeadMap.clear();
		}
		receiversIdStr = "";
		chatId = "";
		// Self info is read again on each new chat, so a change of logged-in user shows up here.
		setCurrentUserInfo();
	}
	
	/**   
	 *@FuncName：registerMessageHandler   
	 *@Desc: 【注册消息的接收处理 】
	 *@param:    
	 *@return:void
	 */
	private void registerMessageHandler() {
		// Passes the ten message codes and the current m_msgHandler (null on the very first call)
		// to remClearHandleMsg. setMsgsManager then builds a new handler and registers it for the
		// same codes.
		mMsgsManager = MsgsManager.getInstance();
		ArrayList<Integer> msgs = new ArrayList<Integer>();
		msgs.add(100);
		msgs.add(101);
		msgs.add(4);
		msgs.add(5);
		msgs.add(111);
		msgs.add(222);
		msgs.add(333);
		msgs.add(444);
		msgs.add(501);
		msgs.add(502);
		MsgsManager.getInstance().remClearHandleMsg(msgs, m_msgHandler);
		setMsgsManager();
	}
	
	/**   
	 *@FuncName：setCurrentUserInfo   
	 *@Desc: 【设置当前登陆用户】
	 *@param:    
	 *@return:void
	 */
	private void setCurrentUserInfo() {
		FriendManager fm = FriendManager.getInstance();
		currentUserInfo = fm.getSelfInfo();
	}

	/**
	 * The friends list is copied into chatObjectsList only when the Bundle-data-selectedlist extra
	 * is non-empty. The return value is null on every path, so callers read the field instead.
	 */
	private List<FriendInfo> getChatObectsList() {
		Intent intent = getIntent();
		if (intent != null) {
			ArrayList<FriendInfo> tmpList = intent.getParcelableArrayListExtra("Bundle-data-selectedlist");
			if (tmpList != null && !tmpList.isEmpty()) {
				if (chatObjectsList!=null) {
					chatObjectsList.clear();
					chatObjectsList.addAll(tmpList);
				}
			}
		}
		return null;
	}
	
	/**   
	 *@FuncName：getChatId   
	 *@Desc: 【从Intent中取得传入的chatId】    
	 *@param: @return    
	 *@return:String
	 */
	private String getChatId() {
		// Returns null when there is no intent or no chat_id extra; initNewChat treats null and an
		// empty string alike.
		Intent intent = getIntent();
		String cId = null;
		if (intent != null) {
			cId = intent.getStringExtra("chat_id");
		}
		return cId;
	}
	
	/**   
	 *@FuncName：createChatId   
	 *@Desc: 【创建单聊的ID标识符：单聊前缀 + 发送者ID + 接收者ID】
	 *@return:String
	 */
	public String createChatId(String senderId, String receiverId) {
		// '1' is a char but the right operand is a String, so + concatenates: senderId a and
		// receiverId b give 1ab. The order matters, because the same pair with swapped roles gives
		// a different id.
		return (CHAT_TYPE_SINGLE + senderId + receiverId);
	}

	/**   
	 *@FuncName：createChatId   
	 *@Desc: 【创建群聊 ID：群聊前缀 + 当前时间毫秒数】 
	 *@param: @return    
	 *@return:String
	 */
	private String createChatId() {
		// '2' followed by the decimal millisecond time, e.g. 2123456 for time 123456. A new id is
		// made on each call, so a group opened without a chat_id never shares history with an
		// earlier one.
		return (CHAT_TYPE_GROUP + String.valueOf(DataTimeUtils.getCurTimeMillis()));
	}

	/**   
	 *@FuncName：setReceivers   
	 *@Desc: //** 将聊天对象的ID以;拼接
	 *@return:void
	 */
	private void setReceivers() {
		if (chatObjectsList != null) {
			int size = chatObjectsList.size();
			receiversIdStr = "";// 先清空，避免残留上一次聊天的接收者

			// Ids are joined with ';' and no trailing separator. Ids a, b, c give a;b;c, a single
			// id gives just that id, and an empty list gives an empty string.
			for (int i = 0; i < size; i++) {
				FriendInfo info = chatObjectsList.get(i);
				receiversIdStr += (info.m_id);
				if (i + 1 < size) {
					receiversIdStr += (";");
				}
			}
		}
	}

	/**   
	 *@FuncName：getChatTitleStr   
	 *@Desc: 【从联系人列表中，得到昵称，或者是ID显示】    
	 *@param: @return    
	 *@return:String
	 */
	private String getChatTitleStr() {
		String titleStr = "";
		if (chatObjectsList != null) {
			int size = chatObjectsList.size();
			if (size == 1) {
				String tmpNameStr = chatObjectsList.get(0).getNickName();
				// A null, empty or single-space nickname falls back to the friend's id.
				if (tmpNameStr == null || tmpNameStr.equals("")||tmpNameStr.equals(" ")) {
					titleStr = chatObjectsList.get(0).getId();
				} else {
					titleStr = tmpNameStr;
				}

			} else if (size > 1) {
				// The group title shows the member count; three friends give 群聊 (3人).
				titleStr = "群聊 (" + String.valueOf(size) + "人)";
			}
		}
		return titleStr;
	}
	
	/**   
	 *@FuncName：：sendShareLocationMsg   
	 *@Desc: 【如果Intent中带有位置点，将其作为位置消息发送】    
	 *@param:    
	 *@return:void
	 */
	private void sendShareLocationMsg() {
		Intent intent = getIntent();
		if (intent != null) {
			String pointName = intent.getStringExtra("pointName");//** [1] 标题			
			String pointAddress = intent.getStringExtra("pointAddress");//** [2] 地址内容
			String pointLon = intent.getStringExtra("pointLon");//** [3] 经度
			String pointLate = intent.getStringExtra("pointLate");//** [4] 纬度
			// Longitude and latitude are both required. Name and address may be null and are
			// passed on as such.
			if (pointLon != null && !pointLon.equals("") && pointLate != null
					&& !pointLate.equals("")) {
				// The extras are removed before sending, so a later initNewChat on the same intent
				// doesn't send the location again.
				intent.removeExtra("pointName");
				intent.removeExtra("pointAddress");
				intent.removeExtra("pointLon");
				intent.removeExtra("pointLate");
				
				// Argument order: latitude comes before longitude in handleLocation.
				handleLocation(pointName, pointAddress, pointLate, pointLon);
			}
		}
	}
	
	/**   
	 *@FuncName：recvMsgHandle   
	 *@Desc: 处理收到的消息，来自聊天对象时显示出来
	 *@param:    
	 *@return:void
	 */
	private void recvMsgHandle(MsgBaseInfo baseInfo) {
		// Messages from anyone outside chatObjectsList are ignored here, including ones from the
		// current user.
		String senderId = baseInfo.mSenderId;
		boolean isFrome = checkIsMsgFromeChatObjects(senderId);
		if (isFrome) {
			// For a group chat, the received message's id is passed to updataMsg with
			// receiversIdStr, chatId and a new serial number; a serial of -1 skips that step.
			// Single chats only display the message.
			if (chatObjectsList.size()>1) {
				int serialNum = mMsgsManager.getUseableSerialNumber(chatId);
				if (serialNum!=-1) {
					mMsgsManager.updataMsg(receiversIdStr, serialNum, chatId, baseInfo.mId);
				}
			}
			showChatMsgItem(baseInfo);
		}
	}
	
	/**   
	 *@FuncName：showChatRecordList   
	 *@Desc: 【在打开聊天界面时，显示最后两条聊天记录】
	 *@param: @param chatId 唯一聊天标识符    
	 *@return:void
	 */
	private void showChatRecordList(String chatId) {
		/** 取出所有这个会话的聊天记录 */
		chatRecordList = mMsgsManager.getChatRecordByChatId(chatId);
		MsgBaseInfo baseInfo;
		// A null result leaves the list empty and the paging fields at their previous values.
		if (chatRecordList!=null) {
		totalRecordNumber = chatRecordList.length;
		// Example: with 7 records the loop shows indices 5 and 6, recordShownLength becomes 2 and
		// shownNumberCount ends at 3 (one header plus two messages).
		if (totalRecordNumber >= 1) {
			int startPointer = 0;
			if (totalRecordNumber >= 2) {/** 第一次显示聊天记录挑最后两条进行显示 */
				startPointer = totalRecordNumber - 2;
				recordShownLength = 2;
			} else {
				startPointer = 0;
				recordShownLength = totalRecordNumber;
			}
			shownNumberCount = 0;
			// Only one header is added, at the top, using the time of the first record shown.
			boolean isAddTimeItem = true;
			for (int j = startPointer; j < totalRecordNumber; ++j) {
				baseInfo = chatRecordList[j];
				String time = DataTimeUtils.getTimeOfCustomFormat(baseInfo.mTime);
				Map<String, Object> timeInfoMap = new HashMap<String, Object>();
				timeInfoMap.put("msg_time", time);
				if (isAddTimeItem) {
					isAddTimeItem = false;
					m_msgsData.add(timeInfoMap);
					++shownNumberCount;
				}
				Map<String, Object> msgInfoMap = new HashMap<String, Object>();
				msgInfoMap.put("msg_base_info", baseInfo);
				// 把头像信息添加到map里面
				addHeadBmInfo(msgInfoMap, baseInfo);
				// Each displayed record is marked read both in memory and in the database.
				updateMsgStateToRead(baseInfo);
				m_msgsData.add(msgInfoMap);
				++shownNumberCount;
			}
			// updateMsgList selects row 0 instead of auto-scrolling to the bottom.
			updateMsgList();
		}
		}
	}

	/**  
	* 下拉刷新  
	*/ 
	
	@Override
	public void onRefresh() {
	// The background step only waits one second. The list work happens in onPostExecute, which
	// runs on the UI thread, so m_msgsData is changed there and the refresh header is closed after
	// the adapter is notified.
	new AsyncTask<Void, Void, Void>() {
	@Override
	protected Void doInBackground(Void... params) { 
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	return null;
	}
	@Override
	protected void onPostExecute(Void result) {
	addMsgInfoToDataList();
	updateMsgList();
  	m_chat_msgs_lv.onRefreshComplete();
	};
	}.execute();
	}

	/** 移除已显示的记录，再从更早的位置开始把记录重新加入列表 */
	private void addMsgInfoToDataList() {
		// Each page removes the history rows at the front and rebuilds them from an earlier start,
		// up to five more records at a time. With 20 records and 2 shown, 18 are unshown: start is
		// 20 - 2 - 5 = 13, records 13 to 19 are re-added and 7 are shown. Later, with 3 unshown
		// and 17 shown, start is 20 - 17 - 3 = 0 and all 20 are shown; after that, endPointer 0
		// adds nothing.
		if (chatRecordList != null) {
			int startPointer = 0;
			int endPointer = totalRecordNumber;
			int unShowedNumber = totalRecordNumber - recordShownLength;
			if (unShowedNumber >= 5) {
				// Rows are removed from the highest index down so earlier indices don't shift.
				// Only the first shownNumberCount rows go, so messages appended live after the
				// history stay.
				for (int i = shownNumberCount - 1; i >= 0; --i) {
					if (m_msgsData == null || i < m_msgsData.size()) {
						if (m_msgsData == null) {
							return;
						} else if (m_msgsData != null) {
							m_msgsData.remove(i);
						} else if (m_msgsData == null) {
							return;
						}
					}
				}
				startPointer = totalRecordNumber - recordShownLength - 5;
				recordShownLength += 5;
			} else if (unShowedNumber < 5 && unShowedNumber >= 1) {

				for (int i = shownNumberCount - 1; i >= 0; --i) {

					if (m_msgsData == null || i < m_msgsData.size()) {
						if (m_msgsData == null) {
							return;
						} else if (m_msgsData != null) {
							m_msgsData.remove(i);
						} else if (m_msgsData == null) {
							return;
						}
					}
				}
				startPointer = totalRecordNumber - recordShownLength - unShowedNumber;
				recordShownLength += unShowedNumber;
			} else if (unShowedNumber <= 0) {
				// Nothing is left to reveal: no rows were removed and the loop below doesn't run.
				endPointer = 0;
				startPointer = 0;
			}
			refreshMillis = 0;
			shownNumberCount = 0;
			MsgBaseInfo baseInfo;
			// Records are inserted at shownNumberCount, which grows by one per row, so the rebuilt
			// history keeps oldest-first order ahead of the live rows.
			for (int j = startPointer; j < endPointer; ++j) {
				if (chatRecordList != null) {
					baseInfo = chatRecordList[j];
					// A header is inserted when the record is at least an hour after the previous
					// header; records 10 and 50 minutes after a header share that header.
					if ((baseInfo.mTime - refreshMillis) >= SHOW_TIME_DELAY) {
						refreshMillis = baseInfo.mTime;
						String time = DataTimeUtils.getTimeOfCustomFormat(baseInfo.mTime);
						Map<String, Object> msgInfoMap = new HashMap<String, Object>();
						msgInfoMap.put("msg_time", time);
						if (m_msgsData != null) {
							m_msgsData.add(shownNumberCount, msgInfoMap);
							++shownNumberCount;
						}
					}
					Map<String, Object> msgInfoMap = new HashMap<String, Object>();
					msgInfoMap.put("msg_base_info", baseInfo);
					// 把头像信息添加到map里面
					addHeadBmInfo(msgInfoMap, baseInfo);
					updateMsgStateToRead(baseInfo);
					if (m_msgsData != null) {
						m_msgsData.add(shownNumberCount, msgInfoMap);
						++shownNumberCount;
					}
				}
			}
		}
	}

	/**
	 * Only records with mReadState 1 are written back. The in-memory flag is set to 0 before
	 * updateReadState is called, so displaying the same object again doesn't write again.
	 */
	private void updateMsgStateToRead(MsgBaseInfo baseInfo) {
		if (baseInfo != null) {
			if (baseInfo.mReadState == 1) {
				baseInfo.mReadState = 0;
				mMsgsManager.updateReadState(baseInfo.mId, 0);
			}
		}
	}

	/**
	 * Looks up the sender's head bitmap in userHeadMap, loading and caching it on a miss. A cached
	 * null triggers another load, and a failed load puts null under head_info.
	 */
	private void addHeadBmInfo(Map<String, Object> msgInfoMap,
			MsgBaseInfo baseInfo) {
		if (msgInfoMap != null && baseInfo != null) {
			String senderId = baseInfo.mSenderId;
			// A missing sender id is only logged; the lookup still runs with that key.
			if (senderId == null || "".equals(senderId)) {
				Log.e(tag, "senderId is null");
			}
			Bitmap headBm = null;
			// userHeadMap is null after onDestroyReleaseRes, and then no head_info entry is added.
			if (userHeadMap != null) {
				if (userHeadMap.containsKey(senderId)) {
					headBm = (Bitmap) userHeadMap.get(senderId);
					if (headBm != null) {
						msgInfoMap.put("head_info", headBm);
					} else {
						headBm = loadUserHeadInfo(senderId);
						if (headBm != null) {
							msgInfoMap.put("head_info", headBm);
							userHeadMap.remove(senderId);
							userHeadMap.put(senderId, headBm);
						} else {
							msgInfoMap.put("head_info", null);
						}
					}
				} else {
					headBm = loadUserHeadInfo(senderId);
					if (headBm != null) {
						userHeadMap.put(senderId, headBm);
						msgInfoMap.put("head_info", headBm);
					} else {
						msgInfoMap.put("head_info", null);
					}
				}
			}
		}
	}

	/**   
	 *@FuncName：showChatMsgItem   
	 *@Desc:  【把一条消息加入数据源并刷新列表】 
	 *@param: @param baseInfo    
	 *@return:void
	 */
	private void showChatMsgItem(MsgBaseInfo baseInfo ) {
		// Appends at the end of m_msgsData, after any history rows, so shownNumberCount doesn't
		// have to change.
		Map<String, Object> msgInfoMap = new HashMap<String, Object>();
		msgInfoMap.put("msg_base_info", baseInfo);
		//** 把头像信息添加到map里面
		addHeadBmInfo(msgInfoMap, baseInfo);
		updateMsgStateToRead(baseInfo);
		m_msgsData.add(msgInfoMap);

		// Scrolls to the newest row; used for sent and received messages alike.
		updateMsgListViewNotify();
	}
	/**   
	 *@FuncName：loadUserHeadInfo   
	 *@Desc:【根据好友ID取得头像的url地址，加载好友的头像】   
	 *@param: @param senderId    
	 *@return:Bitmap
	 */
	private Bitmap loadUserHeadInfo(String senderId) {
		// Returns null when the sender isn't a known friend, the head URI is empty, or loading
		// throws.
		Bitmap headBm = null;
		FriendInfo fi = FriendManager.getInstance().getFriendBaseInfoById(
				senderId);
		if (fi != null) {
			String url = fi.getHeadUri();
			if (url == null || "".equals(url)) {
				return null;
			} else {
				url += ";80;80;5.0";
				try {
					headBm = AsyncImageLoader.loadImageFromUrl(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return headBm;
	}

	private void initHandler() {
		// UI-side handler for location results, timeouts and recording start and stop. The Timer
		// thread, the touch listener, m_recordRunable and sendMsg all post to it.
		m_handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GET_LOCATION_SUCC:
					// The map must hold Title, Desc and Double Latitude and Longitude values. The
					// coordinates are turned into strings because handleLocation parses them back.
					HashMap<String, Object> locationSuc = (HashMap<String, Object>) msg.obj;
					String title = (String) locationSuc.get("Title");
					String description = (String) locationSuc.get("Desc");
					double latitude = (Double) locationSuc.get("Latitude");
					double longitude = (Double) locationSuc.get("Longitude");					
					handleLocation(title, description, String.valueOf(latitude), String.valueOf(longitude));										
					break;
				case GET_LOCATION_FAIL:
					showTip("获取位置点失败，请稍候重试！");
					break;
				case GET_LOCATION_TIMEOUT:
					showTip("获取位置点超时");
					break;
				case START_RECORD:
					setStartRecordView();
					break;
				case STOP_RECORD:
					// The recorder is stopped before the overlay is hidden; a null recorder only
					// hides the overlay.
					if (recordAudio != null) {
						recordAudio.stop();
					}
					setStopRecordView();
					break;
				case RECORD_TIME_OUT:
					showTip("您录制的语音已经超过30秒");
					break;
				}
			}
		};
	}
	
	/**   
	 *@FuncName：setChatTitleTV   
	 *@Desc: 【设置聊天标题】    
	 *@param: @param str    
	 *@return:void
	 */
	private void setChatTitleTV(String str) {
		chatObjectsTv.setText(str);
	}
	
	/**   
	 *@FuncName：setMsgsManager   
	 *@Desc:  【向消息管理器注册消息处理Handler】 
	 *@param:    
	 *@return:void
	 */
	private void setMsgsManager() {
		m_friManager = FriendManager.getInstance();
		ArrayList<Integer> msgs = new ArrayList<Integer>();
		msgs.add(100);
		msgs.add(101);
		msgs.add(4);
		msgs.add(5);
		msgs.add(111);
		msgs.add(222);
		msgs.add(333);
		msgs.add(444);
		msgs.add(501);
		msgs.add(502);
		// The handler is created inline and stored in m_msgHandler in the same expression. This
		// lets releaseResource and the next registerMessageHandler pass this same instance back to
		// MsgsManager.
		mMsgsManager.addHandleMsg(msgs, m_msgHandler = new Handler() {
			
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MsgsManager.MSG_SEND:
					CommonHelper.closeProgress();
					// arg1 of 1 leaves only the progress closed; any other value also shows a
					// failure toast.
					if (msg.arg1 != 1) {
						Toast.makeText(Chat.this, "消息发送失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case MsgsManager.RECEIVED_MSG_DISPATCHER_TO_HANDLE: {/** 接收到消息 */
					MsgBaseInfo  baseInfo = (MsgBaseInfo)msg.obj;
					recvMsgHandle(baseInfo);
					break;
				}
				case MsgsManager.MSG_NET_UPLOAD_FILE:
					// arg1 1 is a finished upload, and arg2 carries the request code passed to
					// requestUploadFile. The MsgBaseInfo in obj already holds the net URI read
					// below.
					if (msg.arg1 == 1) {// 文件上传成功
						if (msg.arg2 == m_pic_upload_requestCode) {
							// 图片上传成功，发送消息
							MsgBaseInfo m_msgInfo = (MsgBaseInfo) msg.obj;
							String uploadedPath = m_msgInfo.mContent.mPhotoFile.mLocalUri;
							String netUrl = m_msgInfo.mContent.mPhotoFile.mNetUri;
							m_msgInfo.setPhotoNetUri(netUrl);
							// This relies on the message's local path naming the uploaded file.
							// The cached copy is moved to the local name taken from the returned
							// net URI. If no local path is found, mLocalUri becomes null.
							String spilteUrl = ExternFile
									.spilteOutFileName(netUrl);
							// getImageFilePath maps the file name cut from the net URI to a local
							// path. When a path comes back, the cached picture is copied there and
							// the cache copy deleted.
							String locaUri = m_friManager
									.getImageFilePath(spilteUrl);
							if (locaUri != null) {// 如果取到了本地文件地址
								FileUtils.getInstance().copyFile(
										uploadedPath, locaUri);
								FileUtils.getInstance().delFile(
										uploadedPath);
								m_msgInfo.setPhotoUri("file://" + locaUri);
							}
							m_msgInfo.mContent.mPhotoFile.mLocalUri = locaUri;
							// The message was shown when the picture was picked; only now, with
							// the net URI set, is it sent.
							m_msgInfo.mFromOrToType = 1;
							m_msgInfo.mTime = DataTimeUtils.getCurTimeMillis();
							m_msgInfo.mContent.mType = 1;
							sendMsg(m_msgInfo);
						} else if (msg.arg2 == m_rec_upload_requestCode) {
							// 语音上传成功，发送消息
							MsgBaseInfo m_msgInfo = (MsgBaseInfo) msg.obj;
							// Voice uploads follow the picture steps, using getRecordFilePath and
							// mType 2.
							String uploadedPath = m_msgInfo.mContent.mRecordFile.mLocalUri;
							String netUrl = m_msgInfo.mContent.mRecordFile.mNetUri;
							String spilteUrl = ExternFile
									.spilteOutFileName(netUrl);
							String locaUri = m_friManager
									.getRecordFilePath(spilteUrl);
							if (locaUri != null) {// 如果取到了本地文件地址
								FileUtils.getInstance().copyFile(
										uploadedPath, locaUri);
								FileUtils.getInstance().delFile(
										uploadedPath);
								m_msgInfo.setRecordUri("file://" + locaUri);
							}
							m_msgInfo.mContent.mRecordFile.mLocalUri = locaUri;
							m_msgInfo.mFromOrToType = 1;
							m_msgInfo.mTime = DataTimeUtils.getCurTimeMillis();
							m_msgInfo.mContent.mType = 2;
							sendMsg(m_msgInfo);
						}
					}
					else if (msg.arg1 == 2) {// 上传失败
						// In this failure branch the bubble already shown stays in the list and no
						// message is sent.
						if (msg.arg2 == m_pic_upload_requestCode) {
							Toast.makeText(Chat.this, "图片上传失败", Toast.LENGTH_SHORT)
									.show();
						}
						if (msg.arg2 == m_rec_upload_requestCode) {
							Toast.makeText(Chat.this, "录音上传失败", Toast.LENGTH_SHORT)
									.show();
						}
					}

					break;

				case MsgsManager.SEND_BLOG_FOR_ROUTE_SUCC:
					Toast.makeText(Chat.this, "发送成功", Toast.LENGTH_SHORT).show();
					break;
				case MsgsManager.SEND_BLOG_FOR_ROUTE_FAIL:
					Toast.makeText(Chat.this, "发送失败", Toast.LENGTH_SHORT).show();
					break;
				case MsgsManager.UPLOAD_ROUTE_PIC_FAIL:
					Toast.makeText(Chat.this, "消息发送失败", Toast.LENGTH_SHORT).show();
					break;
				// Both car-location results close the progress dialog opened from the location
				// dialog.
				case MsgsManager.MSG_QUERY_CARLOCATION_FAIL:
					if (msg.arg1 == 2) {

						Toast.makeText(Chat.this, "网络异常", Toast.LENGTH_SHORT).show();

					}
					CommonHelper.closeProgress();
					break;
					
				/** 【爱车最后位置点返回】 */	
				case MsgsManager.MSG_QUERY_CARLOCATION_SUCC:
					Log.e(tag, chatId);
					if (msg.arg1 == 2) {
						// When arg2 is 9056, only a toast is shown. Otherwise the LAN and LON
						// strings are trimmed and reverse geocoded, and the inner handler sends
						// the result as a location message with msg.obj's text as its address.
						if (msg.arg2 == 9056) {
							Toast.makeText(Chat.this, "暂无爱车位置",	Toast.LENGTH_SHORT).show();
						} else {
							Bundle carBundle = msg.getData();
							final String lan = carBundle.getString(ImHereDefine.LAN).trim();
							final String lon = carBundle.getString(ImHereDefine.LON).trim();
							// 搜索模块，获取坐标点的详细信息
							Geocoder geocoderSearch = new Geocoder(Chat.this);
							AMapUtil.parseLatLon(geocoderSearch, Double.valueOf(lan), Double.valueOf(lon), 
									new Handler() {
										public void handleMessage(android.os.Message msg) {
											handleLocation("爱车位置", msg.obj.toString(), lan, lon);																						
										}
							});
						}
					}
					CommonHelper.closeProgress();
					break;
				}	
			}
		});
	}
	
	/***   
	 *@FuncName：checkIsMsgFromeChatObjects   
	 *@Desc: //** 判断消息是否来自聊天对象：发送者ID和聊天对象的ID是否相同    
	 *@param:    
	 *@return:
	 */
	private boolean checkIsMsgFromeChatObjects(String senderId) {
		// A null sender id, or a friend without an id, never matches.
		if (chatObjectsList != null && !chatObjectsList.isEmpty()) {
			for (int i = 0; i < chatObjectsList.size(); ++i) {
				String id = chatObjectsList.get(i).m_id;
				if (id != null && id.equals(senderId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Switches between text input and the hold-to-talk button. Each widget flips between GONE and
	 * VISIBLE based on its own state, and the switch button shows the keyboard icon while the talk
	 * button is visible.
	 */
	private void switchVisible() {
		if (m_send_b.getVisibility() == View.GONE) {
			m_send_b.setVisibility(View.VISIBLE);
		} else if (m_send_b.getVisibility() == View.VISIBLE) {
			m_send_b.setVisibility(View.GONE);
		}
		if (m_text_msg_content_tv.getVisibility() == View.GONE) {
			m_text_msg_content_tv.setVisibility(View.VISIBLE);
		} else if (m_text_msg_content_tv.getVisibility() == View.VISIBLE) {
			m_text_msg_content_tv.setVisibility(View.GONE);
		}
		if (m_long_click_speak_b.getVisibility() == View.GONE) {
			m_chat_switch_text_b
					.setBackgroundResource(R.drawable.message_chat_page_keyboard);
			m_long_click_speak_b.setVisibility(View.VISIBLE);
		} else if (m_long_click_speak_b.getVisibility() == View.VISIBLE) {
			m_chat_switch_text_b
					.setBackgroundResource(R.drawable.chat_page_voice);
			m_long_click_speak_b.setVisibility(View.GONE);
		}
		if (m_chat_content_options_two_ll != null) {
			m_chat_content_options_two_ll.setVisibility(View.GONE);
		}
	}

	/**
	 * 弹出Toast消息
	 * 
	 * @param content
	 */
	private void showTip(final String content) {
		// Runs on the UI thread so the Timer and worker threads can call it. The shared toast is
		// updated and shown again, so a new tip replaces the previous one.
		Chat.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toast.setText(content);
				toast.show();
			}
		});
	}

	private void setStartRecordView() {
		// Resets the seconds label, shows the overlay and starts the frame animation of the
		// recording image.
		mTimeTV.setText("0 ''");
		mRecordAnimationRL.setVisibility(View.VISIBLE);
		mRecordingAnimationIV
				.setImageResource(R.drawable.microphoe_animation_d);
		AnimationDrawable animationDrawable = (AnimationDrawable) mRecordingAnimationIV
				.getDrawable();
		animationDrawable.start();
	}
	
	private void setStopRecordView() {
		// Hides the recording overlay and clears its label; mAnimationDrawable here is the
		// playback animation field.
		mRecordAnimationRL.setVisibility(View.GONE);
		mTimeTV.setText("");
		if (mAnimationDrawable!=null) {
		    mAnimationDrawable.stop();
		}
	}

	private String getTextContent() {
		return m_text_msg_content_tv.getEditableText().toString();
	}

	/**
	 * 调用拍照
	 * 
	 * 文件夹路径 使用 getExternCachePath
	 */
	private int takePicture() {
		int result = 1;
		// Refuses when external storage isn't available or is mounted read-only, returning -1.
		// Otherwise it returns 1, even when the camera can't be started.
		if (CommonHelper.CheckingMediaAvailability() == false
				|| CommonHelper.CheckingMediaPermission().equals(
						Environment.MEDIA_MOUNTED_READ_ONLY)) {
			showTip(SDCARD_UNAVAILABLE);
			result = -1;
		} else {
			Intent intent = new Intent();
			intent.setAction("android.media.action.IMAGE_CAPTURE");
			Bundle bundle = new Bundle();
			String cache_path = FileManager.getInstance().getExternCachePath();
			if (cache_path != null) {
				// Each shot gets its own file: the cache path plus the millisecond time plus
				// -picture.jpg, e.g. 123456-picture.jpg after the cache path. The camera writes
				// the full image there through EXTRA_OUTPUT.
				m_cache_picture_path = cache_path + DataTimeUtils.getCurTimeMillis() + "-" + CACHE_PICTURE_NAME;
				/* 调用相机拍照 */
				String uri = "file://" + m_cache_picture_path;
				Uri photoUri = Uri.parse(uri);
				bundle.putParcelable(MediaStore.EXTRA_OUTPUT, photoUri);
				intent.putExtras(bundle);
				try {
					// Request code 1 is read back in the camera branch of onActivityResult.
					startActivityForResult(intent, 1);
				} catch (Exception ex) {
					Toast.makeText(Chat.this, R.string.msg_send_nophoto_prompt, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(Chat.this, this.getResources().getString(R.string.msg_no_sdcard), 
						Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	/**
	 * 调用图库
	 */
	private int choicePic() {
		int result = 0;
		// Same storage check as takePicture; returns -1 on refusal and 0 otherwise.
		if (CommonHelper.CheckingMediaAvailability() == false
				|| CommonHelper.CheckingMediaPermission().equals(
						Environment.MEDIA_MOUNTED_READ_ONLY)) {
			showTip(SDCARD_UNAVAILABLE);
			result = -1;
		} else {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			try {
				// Request code 2 is the gallery branch of onActivityResult.
				startActivityForResult(intent, 2);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(Chat.this, R.string.msg_send_nomedia_prompt,
						Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	/**
	 * 选择位置点
	 */
	private void choiceLoaction() {
		onCreateLocationChoiceDialog();
	}

	private void onCreateLocationChoiceDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("选择位置点");

		View view = LayoutInflater.from(this).inflate(R.layout.location_radio_button_item, null);
		builder.setContentView(view);	
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// The dialog is built before the listener is attached, so each choice can dismiss it.
		final Dialog finalDialog = builder.create();
		
		RadioGroup rg = (RadioGroup)view.findViewById(R.id.rg_choice);
        RadioButton radio1 = (RadioButton)view.findViewById(R.id.rb_one);
        radio1.setText("我的位置");
        RadioButton radio2 = (RadioButton)view.findViewById(R.id.rb_two);
        radio2.setText("爱车位置");
        RadioButton radio3 = (RadioButton)view.findViewById(R.id.rb_three);
        radio3.setText("收藏夹");
        
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// My location: shows progress and starts the polling in getMyLocation.
				case R.id.rb_one:
					CommonHelper.showProgress(Chat.this, "正在加载位置点...");
					finalDialog.dismiss();
					getMyLocation();
					break;
				case R.id.rb_two:
					CommonHelper.showProgress(Chat.this, "正在获取爱车位置...");
					finalDialog.dismiss();
					// Car location: the answer comes back through m_msgHandler as a car-location
					// success or failure, and both close this progress dialog.
					mMsgsManager.queryCarLastTrackInfoDemo(NetProtocolLayer.s_nUserID, "", 2);
					break;
				case R.id.rb_three:
					finalDialog.dismiss();
					Intent it = new Intent();
					it.setClass(Chat.this, BrowseActivity.class);
					it.setFlags(1);
					it.putExtra("go_browseactivity_type", 0);
					// Favourites: the chosen point returns to onActivityResult under
					// GET_FVT_POINT.
					startActivityForResult(it, GET_FVT_POINT);
					break;

				default:
					break;
				}
				
			}
		});
        finalDialog.show();

	}
	
	private void getMyLocation() {
		Log.i(tag, "getMyLocation");
		// MyLocation is enabled and a Timer checks isGetLocation once a second, starting after one
		// second. On success the polling stops and the progress closes. After 20 ticks without a
		// fix, the location is disabled and GET_LOCATION_TIMEOUT goes to m_handler, because the
		// Timer runs on its own thread.
		final MyLocation myLocation = new MyLocation(this);
		myLocation.enableMyLocation();
		final Timer time = new Timer();    
	    TimerTask task = new TimerTask(){
	        public void run() {
	        	timeCount++;
	        	if (myLocation.isGetLocation) {
	        		timeCount = 0;
	        		CommonHelper.closeProgress();
	        		time.cancel();
				}
	        	else if (timeCount == 20) {
	        		CommonHelper.closeProgress();
	        		timeCount = 0;
	        		myLocation.disableMyLocation();
	        		m_handler.sendEmptyMessage(GET_LOCATION_TIMEOUT);
					time.cancel();
            	}
	        }
	    };  
	    time.schedule(task, 1000, 1000); 
	}
	
	/**   
	 *@FuncName：handleLocation   
	 *@Desc: 【针对不同情况下的，处理位置点发送的处理】    
	 *@param: @param title
	 *@param: @param description
	 *@param: @param latitudeStr
	 *@param: @param longitudeStr    
	 *@return:void
	 */
	private void handleLocation(String title, String description, String latitudeStr, String longitudeStr) {
		LocationInfo locationInfo = new LocationInfo();
		// The description is split on spaces into the location info before the name and address
		// are set.
		locationInfo.parseLocationDescFromMsg(description, " ");
		double latitude = 0;
		double longitude = 0;
		// If either coordinate fails to parse, both end up 0, since latitude is reset and
		// longitude was never assigned. Example: 31.2 and 121.5 give the point (31.2, 121.5), used
		// for both the corrected and the source point.
		try {
			latitude = Double.valueOf(latitudeStr);
			longitude = Double.valueOf(longitudeStr);
		} catch (Exception e) {
			latitude = 0;
		}
		locationInfo.mCorrectiveLanLonPoint = new LatLonPoint(latitude,
				longitude);
		locationInfo.mSrcLanLonPoint = new LatLonPoint(latitude, longitude);
		MsgBaseInfo m_msgInfo = new MsgBaseInfo();// 消息类
		m_msgInfo.mContent.mLocationInfo = locationInfo;
		m_msgInfo.mContent.mLocationInfo.mName = title;
		m_msgInfo.mContent.mLocationInfo.mAddress = description;
		// mType 5 routes the message to sendSelfLocationMsg and makes a click on its bubble open
		// the map.
		m_msgInfo.mContent.mType = 5;
		m_msgInfo.mFromOrToType = 1;
		m_msgInfo.mReadState = 0;
		m_msgInfo.mTime = DataTimeUtils.getCurTimeMillis();
		if (currentUserInfo != null) {
			m_msgInfo.mSenderId = currentUserInfo.m_id;
		}
		showChatMsgItem(m_msgInfo);
		sendMsg(m_msgInfo);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Set first so the onResume that follows this result doesn't rebuild the conversation and
		// wipe the list.
		isNewChat = false;
		switch (requestCode) {
		// 如果是直接从相机获取
		case 1:
			if (resultCode == RESULT_OK) {

				// The camera file is rotated and recompressed in place before it is shown and
				// uploaded.
				if (m_cache_picture_path != null
						&& m_cache_picture_path.length() > 0) {
					// 原图片旋转处理并压缩
					AsyncImageLoader.rotateImage(m_cache_picture_path);
					AsyncImageLoader.comprassImageToFile(
							m_cache_picture_path, m_cache_picture_path, 1024,
							1024);
				}

				MsgBaseInfo m_msgInfo = new MsgBaseInfo();
				m_msgInfo.mContent.mType = 1;
				m_msgInfo.mFromOrToType = 1;
				m_msgInfo.mReadState = 0;
				m_msgInfo.mTime = DataTimeUtils.getCurTimeMillis();
				m_msgInfo.mContent.mPhotoFile.mLocalUri = m_cache_picture_path;

				if (currentUserInfo != null) {
					m_msgInfo.mSenderId = currentUserInfo.m_id;
				}

				showChatMsgItem(m_msgInfo);
				// The picture is shown at once; the send happens only after the upload result
				// reaches m_msgHandler.
				requestUploadFile(PICTURE_FILE, m_msgInfo);
			} else {
				// Cancelling the camera forgets the planned path.
				m_cache_picture_path = null;
			}
			break;
		// 如果是从图库中获取
		case 2:
			// The gallery branch checks only for returned data, not for the result code.
			if (data != null) {
				// 获取图库图片原路径
				Uri slectedPath = data.getData();
				String imgPath = CommonHelper.getInstance().getPath(this, slectedPath);

				// The picked image is compressed into a new cache file, so the upload and the
				// later move never touch the original.
				m_cache_picture_path = FriendManager.getInstance().getCachPath()
						+ DataTimeUtils.getCurTimeMillis() + "-" + CACHE_PICTURE_NAME;

				boolean isBMCreated = AsyncImageLoader.comprassImageToFile(imgPath, m_cache_picture_path, 1024, 1024);
				// If no compressed file could be written, a toast names the path and nothing is
				// shown or uploaded.
				if (!isBMCreated) {
					String missingPictureMsg = String.format(this.getResources().getString(R.string.msg_send_selbutnoexist), m_cache_picture_path);
					Toast.makeText(Chat.this, missingPictureMsg, Toast.LENGTH_SHORT).show();
					break;
				}

				MsgBaseInfo m_msgInfo = new MsgBaseInfo();// 消息类
				m_msgInfo.mContent.mType = 1;
				m_msgInfo.mFromOrToType = 1;
				m_msgInfo.mReadState = 0;
				m_msgInfo.mTime = DataTimeUtils.getCurTimeMillis();
				m_msgInfo.mContent.mPhotoFile.mLocalUri = m_cache_picture_path;
				if (currentUserInfo != null) {
					m_msgInfo.mSenderId = currentUserInfo.m_id;
				}
				/** 显示在聊天对话框中 */
				showChatMsgItem(m_msgInfo);
				requestUploadFile(PICTURE_FILE, m_msgInfo);
			} else {
				m_cache_picture_path = null;
			}
			break;

		case GET_FVT_POINT: 
			if(data != null){
					// LAN is read as latitude and LON as longitude. Both extras must be present,
					// because they are trimmed.
					String latitude = data.getStringExtra(ImHereDefine.LAN).trim();
					String longitude = data.getStringExtra(ImHereDefine.LON).trim();					
					String address = data.getStringExtra(ImHereDefine.GEOPOINTADDRESS);
					handleLocation("位置点", address, latitude, longitude);
			}
		break;
		}
	}

	/**
	 * 请求上传文件
	 */
	private void requestUploadFile(int type, MsgBaseInfo m_msgInfo) {
		// Type 2 uploads the voice file with m_rec_upload_requestCode and type 3 the photo with
		// m_pic_upload_requestCode; other types do nothing.
		switch (type) {
		case 2:
			mMsgsManager.requestUploadFile(m_msgInfo, m_msgInfo.mContent.getRecordFile(), false,
			 	m_rec_upload_requestCode);
			break;
		case 3:
			mMsgsManager.requestUploadFile(m_msgInfo, m_msgInfo.mContent.getPhotoFile(), false, 
					m_pic_upload_requestCode);

			break;
		default:
			break;
		}
	}

	private void sendMsg(final MsgBaseInfo m_msgInfo) {
		// The sends run on m_handler's thread. The same message object is reused: mRecversId is
		// set to one receiver before each send call, then replaced with the whole receiversIdStr
		// for the single database copy.
		Runnable run = new Runnable() {
			@Override
			public void run() {
				int size = chatObjectsList.size();
				for (int i = 0; i < size; i++) {
					m_msgInfo.mRecversId = chatObjectsList.get(i).getId();
					switch (m_msgInfo.mContent.mType) {
					case 0:// 文本
						mMsgsManager.sendTextMsg(m_msgInfo);
						break;
					case 1:// 图片
						mMsgsManager.sendPictureMsg(m_msgInfo);
						break;
					case 2:// 语音
						mMsgsManager.sendRecordMsg(m_msgInfo);
						break;
					case 5:// 位置
						mMsgsManager.sendSelfLocationMsg(m_msgInfo);
						break;
					default:
						break;
					}
				}
				// 保存到本地数据库
				int serialNum = mMsgsManager.getUseableSerialNumber(chatId);
				// A serial number of -1 means nothing is saved locally. Otherwise the message gets
				// the serial, chat id and sender before addDataBase.
				if (serialNum!=-1) {
					if (currentUserInfo!=null) {
						m_msgInfo.mSenderId = currentUserInfo.m_id;
					}
					m_msgInfo.mMsgSerialNum = serialNum;
					m_msgInfo.mRecversId = "";
					m_msgInfo.mRecversId = receiversIdStr;
					m_msgInfo.mChatId = chatId;
					m_msgInfo.mReadState = 0;
					mMsgsManager.addDataBase(m_msgInfo);
				}
			}
		};
		m_handler.post(run);
	}
	
	/**
	 * 获取当前聊天会话的对象id
	 */
	protected String getRevicersId() {
		// Builds the same a;b;c form as setReceivers, from the current chatObjectsList.
		int chat_objects_num = chatObjectsList.size();
		String receiversId = "";
		for (int i = 0; i < chat_objects_num; ++i) {
			receiversId = receiversId + (chatObjectsList.get(i)).m_id;
			if (i < chat_objects_num - 1) {
				receiversId += ";";
			}
		}
		return receiversId;
	}

	/**
	 * 消息append后需要更新状态，调用刷新方法
	 */
	private void updateMsgListViewNotify() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (m_adapter != null) {
					// Always-scroll mode plus selecting the last row keeps the newest message in
					// view after an append.
					int selection = m_chat_msgs_lv.getCount() - 1;
					m_chat_msgs_lv.setTranscriptMode(m_chat_msgs_lv.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					m_chat_msgs_lv.setSelection(selection);
					m_adapter.notifyDataSetChanged();// 通知适配器：更改数据源
				}
			}

		});
	}

	private void updateMsgList() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (m_adapter != null) {
					// After paging, normal transcript mode and selection 0 leave the view on the
					// oldest loaded rows instead of jumping to the bottom.
					m_chat_msgs_lv.setStackFromBottom(false);
					m_chat_msgs_lv.setTranscriptMode(m_chat_msgs_lv.TRANSCRIPT_MODE_NORMAL);
					m_adapter.notifyDataSetChanged();// 通知适配器：更改数据源
					m_chat_msgs_lv.setSelection(0);
				}
			}

		});

	}
	
	/** 清空已显示的消息记录 **/
	private void clearShowMsgRecord(final int shownNumber) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Empties the whole list, history and live rows alike, on the UI thread.
				if (m_adapter != null) {
					m_msgsData.clear();
					m_adapter.notifyDataSetChanged();// 通知适配器：更改数据源
				}
			}

		});

	}

	// ** 列表item的点击事件，只打印日志
	private AdapterView.OnItemClickListener sentMsgsItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.i("Chat", "running OnItemClickListener");

		}
	};

	// ************【语音录制】**************************************************
	private ImageView mRecordingAnimationIV;// ** Recording Animation Image

	private TextView mTimeTV;

	// ** 按住说话按钮
	private Button m_long_click_speak_b;

	private PlayRecord mPlayRecord = null;// ** 播放对象

	/**
	 * Animation of the voice bubble currently playing. stopRecordPlay and the play callbacks reset
	 * it to its first frame.
	 */
	private AnimationDrawable mAnimationDrawable = null;// ** 音频播放动画

	private View.OnTouchListener longClickSpeakListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			int id = v.getId();
			int action = event.getAction();
			switch (id) {
			// 按住说话按钮的按下和抬起
			case R.id.long_click_speak:
				// Press: stops any playback, starts a new .amr file in the cache directory named
				// by the millisecond time, and restarts the one-second tick so an earlier tick
				// isn't left running.
				if (action == MotionEvent.ACTION_DOWN) {
					stopRecordPlay();
					String path = FileManager.getInstance().getExternCachePath();
					String cache_record_path = path + String.valueOf(System.currentTimeMillis()) + ".amr";
					m_cache_record_path = cache_record_path;
					recordAudio = new RecordAudio(cache_record_path);
					recordAudio.start();
					recordAudio.mRecordTime = 0;
					m_handler.removeCallbacks(m_recordRunable);
					m_handler.postDelayed(m_recordRunable, DELAYMILLIS);
					m_handler.sendEmptyMessage(START_RECORD);
				} else if (action == MotionEvent.ACTION_UP) {
					// Releasing above the button's top edge (negative y) cancels the recording
					// without sending.
					if (event.getY() < 0) {
						// 手指移出按钮上方抬起，取消发送
						m_handler.sendEmptyMessage(STOP_RECORD);
						showTip("取消语言发送");
					} else {
						// Clips that reached MAX_RECORD_TIME were already sent by m_recordRunable,
						// so release does nothing for them. Clips under one second are discarded.
						if (recordAudio.mRecordTime < MAX_RECORD_TIME) {
							if (recordAudio.mRecordTime < 1) {
								m_handler.sendEmptyMessage(STOP_RECORD);
								showTip("录音时间太短");
								return false;
							} else {
								MsgBaseInfo m_msgInfo = new MsgBaseInfo();
								m_msgInfo.mFromOrToType = 1;
								m_msgInfo.mContent.mType = RECORD_FILE;
								m_msgInfo.mContent.mRecordFile.mRecordDuration = recordAudio.mRecordTime;
								m_msgInfo.mTime = DataTimeUtils.getCurTimeMillis();
								m_msgInfo.mReadState = 0;
								if (currentUserInfo != null) {
									m_msgInfo.mSenderId = currentUserInfo.m_id;
								}
								/** 显示在聊天对话框中 */
								showChatMsgItem(m_msgInfo);
								// 停止录音
								m_handler.sendEmptyMessage(STOP_RECORD);
								// The local path is set after the bubble is added. The row holds
								// the same object, so it sees the path too.
								m_msgInfo.mContent.mRecordFile.mLocalUri = m_cache_record_path;
								requestUploadFile(RECORD_FILE, m_msgInfo);
							}
						}
					}
				}
				break;
			}

			return false;
		}
	};

	private Runnable m_recordRunable = new Runnable() {

		public void run() {
			// Each tick adds one second, updates the label on the UI thread and reposts itself
			// until the recorder reports m_isDone.
			if (recordAudio != null) {
				recordAudio.m_timeCount++;
				Chat.this.runOnUiThread(new Runnable() {
					
					public void run() {
						mTimeTV.setText(String.valueOf(recordAudio.m_timeCount)							
								+ " ''");
						recordAudio.mRecordTime = recordAudio.m_timeCount;
					}
				});
				if (recordAudio.m_isDone) {
					recordAudio.mRecordTime = recordAudio.m_timeCount;
					m_handler.removeCallbacks(m_recordRunable);
				} else {
					m_handler.postDelayed(this, DELAYMILLIS);// 每间隔DELAYMILLIS毫秒时间执行一次
					// At the 30th tick, the repost just made is removed, RECORD_TIME_OUT shows a
					// tip and the clip is sent as on release. mRecordTime is then 30, so the later
					// release skips it.
					if (recordAudio.m_timeCount >= MAX_RECORD_TIME) {
						// 录音达到最长时间，自动发送
						recordAudio.mRecordTime = recordAudio.m_timeCount;
						m_handler.sendEmptyMessage(RECORD_TIME_OUT);
						m_handler.removeCallbacks(m_recordRunable);
						MsgBaseInfo m_msgInfo = new MsgBaseInfo();
						m_msgInfo.mFromOrToType = 1;
						m_msgInfo.mContent.mType = RECORD_FILE;
						m_msgInfo.mReadState = 0;
						m_msgInfo.mContent.mRecordFile.mRecordDuration = recordAudio.mRecordTime;
						m_msgInfo.mTime = DataTimeUtils.getCurTimeMillis();
						if (currentUserInfo != null) {
							m_msgInfo.mSenderId = currentUserInfo.m_id;
						}
						/** 显示在聊天对话框中 */
						showChatMsgItem(m_msgInfo);
						// 停止录音
						m_handler.sendEmptyMessage(STOP_RECORD);
						m_msgInfo.mContent.mRecordFile.mLocalUri = m_cache_record_path;
						requestUploadFile(RECORD_FILE, m_msgInfo);
					}
				}
			}
		}
	};

	private int longClickBtnX;

	/**
	 * 停止正在播放的语音，并重置播放动画
	 */
	private void stopRecordPlay() {
		// Playback is only stopped and dropped when isPlaying is set.
		if (mPlayRecord != null) {
			if (mPlayRecord.isPlaying) {
				mPlayRecord.isPlaying = false;
				mPlayRecord.stop();
				mPlayRecord = null;
			}
		}
		if (mAnimationDrawable != null) {
			mAnimationDrawable.stop();
			// 重置动画到第一帧
			mAnimationDrawable.setOneShot(false);
			// Starting with one-shot off and stopping at once leaves the drawable on its first
			// frame.
			mAnimationDrawable.start();
			mAnimationDrawable.stop();
		}
	}

	protected void playReocord(MsgBaseInfo baseInfo, View view) {
		final String localUri = baseInfo.mContent.mRecordFile.mLocalUri;
		final String netUri = baseInfo.mContent.mRecordFile.mNetUri;
		ImageView iv = (ImageView) view.findViewById(R.id.voice_play_icon);
		// Received messages (2) use the left-side animation and sent ones (1) the right-side one.
		if (baseInfo.mFromOrToType==2) {
			iv.setImageResource(R.drawable.voice_play_animation_left);
		} else  if (baseInfo.mFromOrToType==1) {
			iv.setImageResource(R.drawable.voice_play_animation_right);
		}
		// A local file is played directly; otherwise the clip is downloaded first.
		if (localUri != null && !localUri.equals("")) {
			/** 播放本地文件 */
			stopRecordPlay();
			 mAnimationDrawable = (AnimationDrawable) iv.getDrawable();
				mPlayRecord = new PlayRecord(Chat.this);
				mAnimationDrawable.start();
				// Both callbacks reset the animation on the UI thread and drop mPlayRecord.
				mPlayRecord.start(localUri, new PlayStateCallback() {						
					@Override
					public void playCompeleted() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mAnimationDrawable.stop();
								/* 重置动画到第一帧 */
								mAnimationDrawable.setOneShot(false);
								mAnimationDrawable.start();
								mAnimationDrawable.stop();
								mPlayRecord = null;//播放完毕
							}
						});
					}

					@Override
					public void OnError() {
						runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mAnimationDrawable.stop();
							/* 重置动画到第一帧 */
							mAnimationDrawable.setOneShot(false);
							mAnimationDrawable.start();
							mAnimationDrawable.stop();
							mPlayRecord = null;//播放完毕
						}
					});
						
					}	
				});
		} else if (netUri != null && !netUri.equals("")){
			Log.i(tag, "从网络下载到本地，播放本地音频");
			final String savePath = CommonHelper.getRecordSavePath();
			/* 第一次播放录音 */
			final String totalPathAndNet = savePath + "\n" + netUri;
			
			// The local path and the stored content, "savePath\nnetUri", are set once the
			// download has produced the file. Later clicks then take the local branch.
			stopRecordPlay();
			mAnimationDrawable = (AnimationDrawable) iv.getDrawable();
			//** 从网络上下载语音到本地，并播放出来
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on a new thread. The file is downloaded to savePath; when it exists,
					// the message's local URI is set and the database content updated to savePath,
					// a newline and the net URI.
					FileUtils.getInstance().createFileFromNet(netUri, savePath);
					if (new File(savePath).exists()) {
						baseInfo.mContent.mRecordFile.mLocalUri = savePath;
						if (mMsgsManager!=null) {
							 mMsgsManager.updateMsgContent(baseInfo.mId, totalPathAndNet);
						}
					}
					// Playback after the download happens only when isPlay is set on the record
					// file; the animation is started on the UI thread.
					if (baseInfo.mContent.mRecordFile.isPlay) {
							final PlayRecord playRecord = new PlayRecord(Chat.this);	
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mAnimationDrawable.start();
							}
						});							
						playRecord.start(savePath, new PlayStateCallback() {						
							@Override
							public void playCompeleted() {
								runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mAnimationDrawable.stop();
									/* 重置动画到第一帧 */
									mAnimationDrawable.setOneShot(false);
									mAnimationDrawable.start();
									mAnimationDrawable.stop();
									mPlayRecord = null;//播放完毕
								}
							});
							}

							@Override
							public void OnError() {
								mAnimationDrawable.stop();
								/* 重置动画到第一帧 */
								mAnimationDrawable.setOneShot(false);
								mAnimationDrawable.start();
								mAnimationDrawable.stop();
								mPlayRecord = null;//播放完毕
								
							}	
						});
					}													
				}
			}).start();			
		}
	}
	
	/** 按键监听，【返回键退出】 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back releases resources and finishes before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitChat();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 退出聊天界面函数 */
	private void exitChat() {
		releaseResource();
		finish();

	}

	/** 释放资源主要是向管理器注销并且清空缓存 */
	private void releaseResource() {
		// Resets the location counter, drops the rows, re-arms isNewChat and passes nine message
		// codes with m_msgHandler to remHandleMsg.
		timeCount = 0;
		if (m_msgsData != null) {
			m_msgsData.clear();
			m_msgsData = null;
		}
		isNewChat = true;
		ArrayList<Integer> msgs = new ArrayList<Integer>();
		msgs.add(101);
		msgs.add(4);
		msgs.add(5);
		msgs.add(111);
		msgs.add(222);
		msgs.add(333);
		msgs.add(444);
		msgs.add(501);
		msgs.add(502);
		MsgsManager.getInstance().remHandleMsg(msgs, m_msgHandler);
	}

	private void deleteLocalCacheFile() {
		String tmpPath = FileManager.getInstance().getExternCachePath();

		// Deletes every entry directly inside the external cache directory, the one takePicture
		// and the voice recorder write into.
		File file = new File(tmpPath);
		// 删除缓存目录下的所有文件
		if (file.exists()) {
			File[] fileArry = file.listFiles();
			for (int i = 0; i < fileArry.length; i++) {
				fileArry[i].delete();
			}
		}
	}
	
	/**   
	 *@FuncName：onDestroyReleaseRes   
	 *@Desc: 【回收缓存的头像图片】    
	 *@param:    
	 *@return:void
	 */
	private void onDestroyReleaseRes() {
		if (userHeadMap!=null) {
			// Recycles each cached head bitmap not yet recycled, then clears and nulls the map;
			// afterwards addHeadBmInfo adds no head entry.
			Set<String> keySets = userHeadMap.keySet();
			if (keySets!=null&&(!keySets.isEmpty())) {
				Iterator<String> ite = keySets.iterator();
				if (ite!=null) {
					while (ite.hasNext()) {
						String key = ite.next();
						Bitmap userHeadBm = (Bitmap)userHeadMap.get(key);
						if (userHeadBm!=null&&(!userHeadBm.isRecycled())) {
							userHeadBm.recycle();
						}
					}
				}
			}
			userHeadMap.clear();
			userHeadMap = null;
		}
		
	}

	@Override
	protected void onPause() {
		Log.i(tag, "lifecycle == onPause");
		super.onPause();
		// Playback stops when the screen is left, and any pending tip is cancelled.
		stopRecordPlay();
		if (this.toast != null) {
			this.toast.cancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(tag, "lifecycle == onStop");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(tag, "lifecycle == onDestroy");
		onDestroyReleaseRes();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only asks the VM to collect garbage; nothing is released here.
		System.gc();
		Log.i(tag, "lifecycle == onLowMemory");
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The view's Integer tag is its row index in m_msgsData; a view without one fails on the
		// cast or the unboxing.
		int position = (Integer)view.getTag();
		switch (id) {
			case R.id.iv_userhead:				
				showUserDetail(position,view);
				break;
			case R.id.chat_item_rl:
				onChatItemClick(position, view);
				break;
			case R.id.iv_chatcontent:
				onChatItemClick(position, view);
				break;
			default:
				break;
		}
	}
	
	private void showUserDetail(int position, View view) {
			// The row must be a message row. Its sender's friend info is looked up and shown with
			// flag 1.
			Map<String, Object> infoMap = m_msgsData.get(position);
			if (infoMap != null) {
				MsgBaseInfo baseInfo = (MsgBaseInfo) infoMap
						.get("msg_base_info");
				if (baseInfo != null) {
					gotoIntroAcitviy(1, FriendManager.getInstance()
							.getFriendBaseInfoById(baseInfo.mSenderId));
				}
			}
	}
	
	private void gotoIntroAcitviy(int flag, FriendInfo obj) {
		if (obj != null) {
			// Static flags and FriendIntroInfo singleton fields are set before
			// FriendsIntroActivity starts, and the friend is also passed as an extra.
			CommonHelper.MSGSEND_TAG = true;
			CommonHelper.FRIENDINTRO_TAG = true;
			FriendIntroInfo.getInstance().flag = flag;
			FriendIntroInfo.getInstance().mFriInfo = obj;
			Intent intent = new Intent();
			if (obj != null) {
				intent.putExtra("bundle-data-fri-info", obj);// 传值
			}
			intent.setClass(this, FriendsIntroActivity.class);
			startActivity(intent);
		}
	}
	
	private void onChatItemClick(int position, View view) {
        Log.i("Chat", "running OnItemClickListener");
        
        Map<String, Object> msgInfoMap = m_msgsData.get(position);
        // Time header rows have no msg_base_info, so clicks on them do nothing. mType 2 plays
        // audio, 1 previews the picture, and 5 opens the map at the stored source point.
        MsgBaseInfo baseInfo = (MsgBaseInfo) msgInfoMap.get("msg_base_info");
        if (baseInfo!=null) {
	        if (baseInfo.mContent.mType==2) {
	        	playReocord(baseInfo,view);
	        }
	        if (baseInfo.mContent.mType==1) {
	        	Log.i("Chat", "running OnItemClickListener MsgBaseInfo.CONTENT_TYPE_PICTURE");
	        	previewPicture(baseInfo);
	        }
	        /** 位置消息：跳转到地图显示该位置 */
	        if (baseInfo.mContent.mType==5) {
	        	String longitude = String.valueOf(baseInfo.mContent.mLocationInfo.mSrcLanLonPoint.getLongitude());
	        	String latitude = String.valueOf(baseInfo.mContent.mLocationInfo.mSrcLanLonPoint.getLatitude());
	        	forwardToMapActivity(baseInfo.mContent.mLocationInfo.mName, baseInfo.mContent.mLocationInfo.mAddress,longitude,latitude);//forward to map
	        }
        }
    }
	
	private void forwardToMapActivity(String name,String address,String lon,String lat){
		// The map view lives in a separately installed plugin. Without a plugin record nothing
		// happens; with an installed plugin an explicit intent carries name, address, lon and lat;
		// otherwise a download dialog is offered.
		PluginInfo info = PluginCenterDBOper.getInstance(this).queryAroundPlugin();
		if (info==null) {
			return ;
		}
		Intent result = CommonHelper.getInstance().isSetupPlugin(this, info.packageName,info.mainActivity);
		if (result!=null) {
			Intent intent = new Intent();
			ComponentName cn = new ComponentName(info.packageName,
					"com.lanravik.imhere.periphery.activity.AroundDetailMapActivity");
			intent.setComponent(cn);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("name", name);
			intent.putExtra("address", address);
			intent.putExtra("lon", lon);
			intent.putExtra("lat", lat);
			intent.setFlags(0xf);
			startActivity(intent);
		} else {
			DownloadUtil downloadUtil = new DownloadUtil();
			downloadUtil.showMianDownloadDialog(this, info.name, info.url);
			
		}
	}
	
	private void previewPicture(MsgBaseInfo baseInfo) {
		final String localUri = baseInfo.mContent.mPhotoFile.mLocalUri;
		final String netUri = baseInfo.mContent.mPhotoFile.mNetUri;
		Log.i("Chat", "running previewPicture localUri & netUri == "+localUri+" & "+netUri );
		Intent intent = new Intent(this, PreviewPicture.class);
		Bundle bundle = new Bundle();
		// A local URI is preferred, with uri_type 1; a net URI uses NET_URI. With neither, the
		// preview starts without those extras.
		if (localUri!=null&&!localUri.equals("")) {
			bundle.putInt("uri_type", 1);
			bundle.putString("picture_uri", localUri);
		} else {
			if (netUri!=null&&!netUri.equals("")) {
				bundle.putInt("uri_type", MsgsConstantsSet.NET_URI);
				bundle.putString("picture_uri", netUri);
				intent.putExtras(bundle);
			}
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
