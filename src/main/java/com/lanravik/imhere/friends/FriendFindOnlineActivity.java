/*
 * Lets the user look for people to add as friends, either by searching a nickname or ID (typed or
 * dictated through a speech dialog) or by matching phone contacts, then open an intro screen or
 * confirm an add. onResume runs init only while CommonHelper.FRIEND_FIND_TAG is set; init picks
 * the mode, installs the matching adapter on the shared list view and sends a request to the
 * FriendManager singleton. Replies arrive later on the Handler registered in initFriendManager,
 * which fills the lists, updates paging and switches between loading, result and empty views.
 * Scrolling to the bottom asks for the next page, and each request carries a new request code so
 * that only the latest reply updates the screen.
 */
package com.lanravik.imhere.friends;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.ClientFindFriend;
import com.lanravik.imhere.entity.ClientLogin;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendFindOnlineActivity extends Activity implements
		View.OnClickListener, DialogInterface.OnClickListener ,RecognizerDialogListener {

	/**
	 * Dialog id used both by createCustomDialog and by the framework's
	 * onCreateDialog/onPrepareDialog callbacks.
	 */
	static final int DIALOG_FRI_ADD = 30;
	/**
	 * Mode values for type, read from the FIND_TYPE intent extra or from
	 * CommonHelper.FRIEND_FIND_TYPE.
	 */
	public static final int FIND_ONLINE = 1;
	public static final int FIND_PHONE = 2;
	private int type;
	public static final String FIND_TYPE = "find_type";
	/**
	 * Request code passed to startActivityForResult when the friend intro screen is opened.
	 */
	public static final int REQ_CODE_FRI_INSTR = 20;
	private static int dialogIcon = android.R.drawable.ic_dialog_alert;
	/**
	 * Accumulated online search results across pages; the list passed to FriendFindAdapter, so it
	 * is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<FriendInfo> m_find_list = new ArrayList<FriendInfo>();
	private Handler m_handler;
	private FriendManager m_friendManager;
	private RelativeLayout m_find_loadingLayout;
	private static ListView m_find_lv;
	private TextView m_find_result;
	private Button mBackBtn;
	public static ImageButton m_find_search_btn;
	private EditText m_find_editText;
	private ImageButton m_find_search_cancel;
	private ImageButton m_find_voice_btn;
	private TextView m_find_title;
	private RelativeLayout m_edit_layout;
	private RelativeLayout m_search_relative;
	/**
	 * Paging state of the current online search: the keyword, the zero-based page last requested
	 * and the total page count reported by the reply bundle.
	 */
	protected String m_find_key;
	protected int m_find_cur_page;
	protected int m_find_tot_page;
	private FriendFindAdapter m_find_adapter;
	private FriendFindContactsAdapter contactAdapter;
	/**
	 * Fresh list handed to FriendManager for each search request; its contents are appended to
	 * m_find_list when the matching reply arrives.
	 */
	private ArrayList<FriendInfo> m_found_temp;
	public static FriendFindOnlineActivity self;
	/**
	 * Friend the user last tapped or chose to add; its m_state is set to 0 after a successful add
	 * or -1 after a delete so the adapters redraw its button.
	 */
	private FriendInfo m_addNetFriendTemp = null;
	/**
	 * Static so the contact tapped here is reachable while FriendsIntroContactActivity is running.
	 */
	public static ContactInfo m_invite_contactInfo;
	/**
	 * Incremented before every search request; the handler ignores replies whose arg2 does not
	 * equal the current value.
	 */
	private int m_searchRequestCode = 0;
	/**
	 * New map handed to autoAddFriendByContact in phone mode; the handler copies its values into
	 * m_find_contact_list when the reply arrives.
	 */
	private Map<String,ContactInfo> contactMap;
	private ArrayList<ContactInfo> m_find_contact_list = new ArrayList<ContactInfo>();
	private RecognizerDialog recognizerDialogs;
	private Button btn_add_fri ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_find_online);
		self = this;
		// The speech dialog is created once and reports back through onResults and onEnd of this
		// activity.
		recognizerDialogs = new RecognizerDialog(this, "appid=IFLYTEK_APP_ID");
		recognizerDialogs.setListener(this);
		setupViews();
		initFriendManager();
	}

	@Override
	protected void onResume() {
		// init runs only when another screen has set FRIEND_FIND_TAG; onPause clears the tag, so
		// coming back from an intro screen keeps the current results unless the tag was set again.
		super.onResume();
		if(CommonHelper.FRIEND_FIND_TAG){
			init();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Resetting both flags means the next onResume reloads only when a caller sets them again.
		CommonHelper.FRIEND_FIND_TYPE = -1;
		CommonHelper.FRIEND_FIND_TAG = false;
		m_find_editText.clearFocus();
	}
	
	/**
	 * Clears previous results and picks the mode: a FRIEND_FIND_TYPE of FIND_ONLINE forces online
	 * search, otherwise the FIND_TYPE extra decides with online as the default. Example:
	 * FRIEND_FIND_TYPE -1 and extra 2 gives phone mode.
	 */
	private void init(){
		m_find_result.setVisibility(View.GONE);
		m_find_editText.setText("");
		if (m_find_list != null) {
			m_find_list.clear();
			if (m_find_adapter != null) {
				m_find_adapter.notifyDataSetChanged();
			}
		}
		Intent intent = getIntent();
		type = FIND_ONLINE;
		if(CommonHelper.FRIEND_FIND_TYPE == FIND_ONLINE){
			type = FIND_ONLINE;
		}else{
			type = intent.getIntExtra(FIND_TYPE, FIND_ONLINE);
		}
		// Phone mode hides the search bar, shows a title and a progress dialog, and starts contact
		// matching at once; the progress dialog is closed by the handler's reply branch.
		if (type == FIND_PHONE) {			
			mBackBtn.setBackgroundResource(R.drawable.share_back_s);
			startupFind_Contacts();
			m_edit_layout.setVisibility(View.GONE);
			m_search_relative.setVisibility(View.GONE);
			m_find_title.setVisibility(View.VISIBLE);
			m_find_title.setText(R.string.fri_find_phone);
			CommonHelper.showProgress(this, this.getResources().getString(R.string.fri_auto_match));
			contactMap = new HashMap<String,ContactInfo>();
			m_friendManager.autoAddFriendByContact(contactMap);
		} else {
			// Online mode shows the search bar and waits for the user to enter a keyword.
			mBackBtn.setBackgroundResource(R.drawable.friend_online_back_s);
			startupFind();
			m_edit_layout.setVisibility(View.VISIBLE);
			m_search_relative.setVisibility(View.VISIBLE);
			m_find_title.setText(R.string.fri_find_online);
			m_find_title.setVisibility(View.GONE);
		}
	}

	public void setupViews() {
        m_find_loadingLayout = (RelativeLayout)findViewById(R.id.fri_find_loading);        
        mBackBtn = (Button) findViewById(R.id.fri_find_online_back);
		mBackBtn.setOnClickListener(this);
		m_edit_layout = (RelativeLayout) findViewById(R.id.fri_find_edit_layout);
		m_search_relative = (RelativeLayout) findViewById(R.id.fri_find_search_relative);
		m_find_lv = (ListView) findViewById(R.id.fri_find_lv);		
		m_find_result = (TextView) findViewById(R.id.fri_find_result);
		m_find_title = (TextView) findViewById(R.id.fri_find_online_title);
		m_find_search_btn = (ImageButton) findViewById(R.id.fri_find_search);
		m_find_search_cancel = (ImageButton) findViewById(R.id.fri_find_clear);
		m_find_editText = (EditText) findViewById(R.id.fri_find_editText);
		m_find_voice_btn = (ImageButton)findViewById(R.id.fri_find_voice);
		m_find_search_cancel.setOnClickListener(this);
		m_find_search_btn.setOnClickListener(this);
		m_find_voice_btn.setOnClickListener(this);
		// 定义一个文本监听器，实时对比文本进行分析 
		m_find_editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) { 
				ImHereDefine.LOGD(this, "text = " + text + " count=" + count);
				String Text = text + "";
				if (Text.trim().length() > 0) {
					ImHereDefine.LOGD(this, "Text=" + text);
					if (m_find_search_cancel != null){
						m_find_search_cancel.setVisibility(View.VISIBLE);		
						m_find_voice_btn.setVisibility(View.GONE);				
						m_find_search_btn.setVisibility(View.VISIBLE);						
					}
				} else {
					if (m_find_search_cancel != null){
						m_find_search_cancel.setVisibility(View.INVISIBLE);					
						m_find_voice_btn.setVisibility(View.VISIBLE);		
						m_find_search_btn.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { 
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		m_find_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean flag = false;

						// 判断是否是搜索键
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							findSearch();
							flag = true;
						}
						return flag;
					}
				});
		m_find_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// When scrolling stops with the last row visible, the next page is fetched.
				// getCount includes the footer divider, so the footer must be on screen. Example:
				// cur 0, tot 3 loads pages 1 and 2, then nextPage 3 is not below 3 and loading
				// stops.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						int nextPage = m_find_cur_page + 1;
						if (nextPage < m_find_tot_page) {		
							CommonHelper.showProgress(FriendFindOnlineActivity.this, getResources().getString(R.string.app_loading));
							// The page counter is advanced before searchFriends because it reads
							// m_find_cur_page into the request.
							m_find_cur_page++;
							searchFriends(m_find_key);							
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {	
			}
		});
	}

	/**
	 * Registers one Handler with FriendManager for message codes 202 and 211. Both codes fall
	 * through to the search-reply block after the switch, while any other code returns early.
	 */
	public void initFriendManager() {
		m_friendManager = FriendManager.getInstance();
		ArrayList<Integer> m_msgs = new ArrayList<Integer>();
		m_msgs.add(202);
		m_msgs.add(211);
		m_friendManager.addHandleMsg(m_msgs, m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// refresh ui
				switch (msg.what) {
				case 202:
					break;

				case 211:
					try{
					// Add results are only shown when addNewFriend from this class set
					// guest_register, so add replies started by other screens are ignored here.
					if(FriendManager.guest_register.equals(FriendFindOnlineActivity.class.getSimpleName())){
						// With arg2 0, an arg1 of 10 is shown as a failed add and any other arg1
						// as a successful add, which marks the chosen friend as added.
						if(msg.arg2 == 0){
							if(msg.arg1 == 10){
								String toastContent = FriendFindOnlineActivity.this.getResources().getString(R.string.fri_add_fail);
								Toast toast = Toast.makeText(FriendFindOnlineActivity.this, toastContent, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show(); 
							}else{
								String toastContent = FriendFindOnlineActivity.this.getResources().getString(R.string.fri_add_ok);
								Toast toast = Toast.makeText(FriendFindOnlineActivity.this, toastContent, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show(); 
								if (m_addNetFriendTemp != null) {
									m_addNetFriendTemp.m_state = 0; // 已添加
								}
								if(m_find_adapter != null){
									m_find_adapter.notifyDataSetChanged();
								}
								if(contactAdapter != null){
									contactAdapter.notifyDataSetChanged();
								}
							}
						}
					}else{
						return;
					}
					}catch(SecurityException e){
						e.printStackTrace();
					}
					break;
				default:
					return;
				}
				// Search reply block: arg1 2 marks a search result and arg2 must match the latest
				// request code, so replies to superseded searches or earlier pages are dropped.
				if (msg.arg1 == 2
						&& msg.arg2 == m_searchRequestCode) {
					Log.e("FIND_TYPE", "+++++++++++++++++++++++++++++++++++："+FriendFindOnlineActivity.this.type);
					if(FriendFindOnlineActivity.this.type == FriendFindOnlineActivity.FIND_PHONE) {
						CommonHelper.closeProgress();
						m_find_loadingLayout.setVisibility(View.GONE);
						m_find_lv.setVisibility(View.VISIBLE);
						m_find_result.setVisibility(View.GONE);
						Bundle bundle = msg.getData();
						if (bundle != null) {
							m_find_cur_page = bundle.getInt("bundle-data-curpage");
							m_find_tot_page = bundle.getInt("bundle-data-totpage");
						}
						if(contactMap != null){
							// The contact list is rebuilt from the map values rather than
							// appended, because the map holds the whole match set.
							m_find_contact_list.clear();
							m_find_contact_list.addAll(contactMap.values());
						}
						if(m_find_contact_list.size() <= 0){
							showResultNothing();
						}
						if (contactAdapter != null)
							contactAdapter.notifyDataSetChanged();
					}else {
						CommonHelper.closeProgress();
						Bundle bundle = msg.getData();
						if (bundle != null) {
							m_find_cur_page = bundle.getInt("bundle-data-curpage");
							m_find_tot_page = bundle.getInt("bundle-data-totpage");
						}
						if (m_found_temp != null) {
							// Online pages accumulate: each reply's temp list is appended to
							// earlier pages, and the count shown is the running total.
							m_find_list.addAll(m_found_temp);
						}
						if (m_find_list.size() > 0) {
							m_find_loadingLayout.setVisibility(View.GONE);
							m_find_lv.setVisibility(View.VISIBLE);
							m_find_result.setVisibility(View.VISIBLE);
							String result = String.format(getResources().getString(R.string.fri_net_searchFoundPrompt),m_find_list.size());
							m_find_result.setText(result);
						} else {
							showResultNothing();
						}
						if (m_find_adapter != null){
							m_find_adapter.notifyDataSetChanged();	
						}					
					}
				}
			}
		});

	}

	/**
	 * Unregisters the handler so FriendManager stops delivering messages to this destroyed
	 * activity, then drops the results.
	 */
	public void uninit() {
		if (m_friendManager != null) {
			m_friendManager.remHandle(m_handler);
		}
		if (m_find_list != null) {
			m_find_list.clear();
		}
	}
	/**
	 * Creates the online adapter once; the footer is added before setAdapter, which older ListView
	 * versions require. Later calls only invalidate the existing adapter.
	 */
	public void startupFind() {
		if (m_find_lv != null) {
			if (m_find_adapter == null) {
				m_find_lv.addFooterView(CommonHelper.getInstance().getFooterDividerView(this, R.layout.listview_footerdivider));
				m_find_adapter = new FriendFindAdapter(this, m_find_lv);
				m_find_adapter.setList(m_find_list, m_find_lv);
				m_find_lv.setAdapter(m_find_adapter);

				m_find_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// Ignores taps while in phone mode or on positions beyond the
								// list, such as the footer row.
								if (FriendFindOnlineActivity.this.type != FIND_PHONE && m_find_list != null && m_find_list.size() > position) {
									// The tapped row's add button is kept so refreshLV or
									// deleteFriendRefreshLV can later hide or show it.
									btn_add_fri = (Button)view.findViewById(R.id.fri_find_lvi_add);
									FriendInfo info = m_find_list.get(position);
									m_addNetFriendTemp = info;
									gotoIntroAcitviy(info);
								}
							}
						});
			} else {
				m_find_adapter.notifyDataSetInvalidated();
			}
		}
	}
	/**
	 * Phone-mode counterpart of startupFind, built on the contact list and using the same one-time
	 * adapter and footer setup.
	 */
	public void startupFind_Contacts() {
		if (m_find_lv != null) {
			if (contactAdapter == null) {
				m_find_lv.addFooterView(CommonHelper.getInstance().getFooterDividerView(this, R.layout.listview_footerdivider));
				contactAdapter = new FriendFindContactsAdapter(self, m_find_lv);
				contactAdapter.setList(m_find_contact_list, m_find_lv);
				m_find_lv.setAdapter(contactAdapter);
				m_find_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								if (FriendFindOnlineActivity.this.type == FIND_PHONE && m_find_contact_list != null && m_find_contact_list.size() > position) {
									m_invite_contactInfo = m_find_contact_list.get(position);
									// A contact with no linked friend opens the contact intro
									// screen; a contact that already has a friend record opens the
									// friend intro like an online result.
									if(m_invite_contactInfo.friendInfo == null){
										Intent intent = new Intent();
										intent.setClass(FriendFindOnlineActivity.self, FriendsIntroContactActivity.class);
										startActivity(intent);
									}else{
										btn_add_fri = (Button)view.findViewById(R.id.fri_find_lvi_contact_add);
										FriendInfo info = m_invite_contactInfo.friendInfo;
										m_addNetFriendTemp = info;
										gotoIntroAcitviy(info);
									}
								}
							}
						});
			} else {
				contactAdapter.notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Passes the friend to FriendsIntroActivity through the FriendIntroInfo singleton rather than
	 * the intent, then sets FRIENDINTRO_TAG once the screen has been started.
	 */
	public void gotoIntroAcitviy(FriendInfo obj) {
		if (obj != null) {
			Intent intent = new Intent();
			if (obj != null) {
				FriendIntroInfo.getInstance().flag = 2011;
				FriendIntroInfo.getInstance().mFriInfo = obj;
			}
			intent.setClass(this, FriendsIntroActivity.class);
			startActivityForResult(intent, REQ_CODE_FRI_INSTR);// 添加加为好友activity
			CommonHelper.FRIENDINTRO_TAG = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fri_find_online_back:
			finish();
			// The input method is hidden after finish so the keyboard does not stay open over the
			// previous screen.
			CommonHelper.getInstance().hideImputMethode(this);
			break;
		case R.id.fri_find_search:
			findSearch();
			break;
		case R.id.fri_find_clear:
			m_find_editText.setText("");
			break;
		case R.id.fri_find_voice:
			openVoiceDialog();
			break;
		case R.id.main_dialog_delfri_ok:
			addNewFriend();
			openVoiceDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uninit();
	}

	/**
	 * Builds one page request: the page index is cast to byte, the user ID comes from
	 * FriendManager's self info or falls back to ClientLogin.mnUserID, and a new temp list and
	 * request code are used so the handler can match the reply.
	 */
	private void searchFriends(String keyword) {
		m_find_result.setText(getResources().getString(R.string.fri_net_searchFindingPrompt));
		m_found_temp = new ArrayList<FriendInfo>();
		ClientFindFriend FindFriend = new ClientFindFriend();
		FindFriend.mbPageIndex = (byte) m_find_cur_page;
		FindFriend.mbAction = 3;
		if (m_friendManager.getSelfInfo() != null) {
			FindFriend.mnUserID = m_friendManager.getSelfInfo().getIdInt();
		} else {
			FindFriend.mnUserID = ClientLogin.mnUserID;
		}
		FindFriend.mstrNickNameOrID = keyword;
		m_searchRequestCode++;
		m_friendManager.requestFindFriends(m_found_temp, FindFriend,m_searchRequestCode);
		
	}

	/**
	 * Starts a new search from page 0. Unlike the text watcher, the length check does not trim, so
	 * a blank keyword such as "  " is still sent.
	 */
	private void findSearch() {
		if (m_find_editText.getText() != null&&m_find_editText.getText().length()>0) {
			CommonHelper.getInstance().hideImputMethode(this); 
			showLoadingView();
			m_find_list.clear();
			m_find_adapter.notifyDataSetChanged();
			m_find_key = m_find_editText.getText().toString();
			m_find_cur_page = 0;
			m_find_tot_page = 0;
			searchFriends(m_find_key);
		} else {
			Toast.makeText(this,getResources().getString(R.string.fri_search_str_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Records the target and shows a confirmation naming the contact; the dialog's positive button
	 * leads to onClick(DialogInterface, int) and then addNewFriend().
	 */
	public void addNewFriend(FriendInfo friendInfo, String contactName) {
		Log.e("test", "=========:"+ friendInfo.getId());
		m_addNetFriendTemp = friendInfo;
		createCustomDialog(DIALOG_FRI_ADD,contactName).show();
	}

	
	
	/**
	 * Returns null when no target friend is set or the id is not DIALOG_FRI_ADD, so callers that
	 * call show on the result rely on m_addNetFriendTemp having been set first.
	 */
	private Dialog createCustomDialog(int id,String name) {
		Dialog m_dialog = null;
		switch (id) {
		case DIALOG_FRI_ADD:
			if (m_addNetFriendTemp != null) {
				String title = getResources().getString(R.string.dialog_title_add_friend);
				String message = String.format(getResources().getString(R.string.fri_add_new_prompt_mine_in_dialog),name);
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
				customBuilder.setTitle(title).setMessage(message)
						.setPositiveButton("确定", this)
						.setNegativeButton("取消",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								});
				
				m_dialog = customBuilder.create();

			}
			break;
		}
		return m_dialog;
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog m_dialog = null;
		switch (id) {
		case DIALOG_FRI_ADD:
			if (m_addNetFriendTemp != null) {
				String title = getResources().getString(R.string.dialog_title_add_friend);
				String message = String.format(getResources().getString(R.string.fri_add_new_prompt_mine_in_dialog),m_addNetFriendTemp.m_nickName);
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
				customBuilder.setTitle(title).setMessage(message)
						.setPositiveButton("确定", this)
						.setNegativeButton("取消",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								});
				
				
				m_dialog = customBuilder.create();

			}
			break;
		}
		return m_dialog;
	}

	/**
	 * Sets guest_register before sending the request so the 211 reply is recognised by this
	 * activity's handler.
	 */
	public void addNewFriend() {
		ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
		list.add(m_addNetFriendTemp);
		FriendManager.guest_register = FriendFindOnlineActivity.class.getSimpleName();
		m_friendManager.requestAddOrDelFriend(list, 0, (byte)0);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_FRI_ADD:
			String prompt = String.format(getResources().getString(R.string.fri_add_new_prompt),m_addNetFriendTemp.m_nickName);
			Log.e("test", "onPrepareDialog:" + prompt);
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		addNewFriend();
		dialog.dismiss();
	}
	
	/**
	 * Marks the chosen friend as added, hides the add button captured when its row was tapped and
	 * redraws both lists.
	 */
	public void refreshLV(){
		if (m_addNetFriendTemp != null) {
			m_addNetFriendTemp.m_state = 0; // 已添加
		}
		if(btn_add_fri != null){
			btn_add_fri.setVisibility(View.INVISIBLE);
		}
		if(m_find_adapter != null){
			m_find_adapter.notifyDataSetChanged();
		}
		if(contactAdapter != null){
			contactAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reverse of refreshLV: marks the chosen friend as addable again and shows its add button.
	 */
	public void deleteFriendRefreshLV(){
		if (m_addNetFriendTemp != null) {
			m_addNetFriendTemp.m_state = -1; // 可添加
		}
		if(btn_add_fri != null){
			btn_add_fri.setVisibility(View.VISIBLE);
		}
		if(m_find_adapter != null){
			m_find_adapter.notifyDataSetChanged();
		}
		if(contactAdapter != null){
			contactAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onEnd(SpeechError arg0) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean arg1) {
		recognizerDialogs.dismiss();
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult res : results) {
			builder.append(res.text);
		}
		m_find_editText.setText(builder.toString().replace("。", ""));
		findSearch();
	}
	
	
	/**
	 * Engine and 16 kHz sample rate are set on every open, before the dialog is shown.
	 */
	private void openVoiceDialog(){
		recognizerDialogs.setEngine("sms", null, null); // 设置引擎
		recognizerDialogs.setSampleRate(SpeechConfig.RATE.rate16k); // 设置采样率
		recognizerDialogs.show();
	}
	
	
	/**
	 * Loading and empty states share the loading layout: this variant shows the spinner with a
	 * searching message and hides the list and result count.
	 */
	private void showLoadingView(){
		m_find_loadingLayout.setVisibility(View.VISIBLE);
		m_find_lv.setVisibility(View.GONE);
		m_find_result.setVisibility(View.GONE);
		ProgressBar loading_pro = (ProgressBar)findViewById(R.id.fri_find_loading_pro);
		TextView result_tv = (TextView)findViewById(R.id.fri_find_result_tv);
		loading_pro.setVisibility(View.VISIBLE);
		result_tv.setText("正在搜索...");
	}
	
	/**
	 * Same layout as showLoadingView but hides the spinner and shows a no-results message; used
	 * for empty online searches and empty contact matches.
	 */
	private void showResultNothing(){
		m_find_loadingLayout.setVisibility(View.VISIBLE);
		m_find_lv.setVisibility(View.GONE);
		m_find_result.setVisibility(View.GONE);
		ProgressBar loading_pro = (ProgressBar)findViewById(R.id.fri_find_loading_pro);
		TextView result_tv = (TextView)findViewById(R.id.fri_find_result_tv);
		loading_pro.setVisibility(View.GONE);
		result_tv.setText("没有搜索到车友");
	}
}
