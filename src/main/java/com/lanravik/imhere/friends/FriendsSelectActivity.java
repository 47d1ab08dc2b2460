/*
 * Lets the user pick friends from an indexed full list or from a local search, shows the picks as
 * a row of avatars, and hands them on. onCreate finds the views, restores any preselected list
 * from the "Bundle-data" extra, and registers m_handler with the shared FriendManager for load and
 * search replies. It then runs LoadAllFriendsTask, which builds the full-list adapter. Typing in
 * the search box swaps the ListView between the full adapter and the search adapter, and
 * FriendManager delivers search results through m_handler. m_listSelected is the selection that
 * the adapters, the avatar grid and the confirm button all read, and done() passes it on.
 */
package com.lanravik.imhere.friends;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.R;
import com.lanravik.imhere.msgs.Chat;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.utils.LetterIndexView;

import java.util.ArrayList;
import java.util.List;

public class FriendsSelectActivity extends Activity implements View.OnClickListener,RecognizerDialogListener{

	// 联系人选择页面
	
	private ImageView m_back;
	private Button m_ok;
	private EditText m_friendsEdit;
	private Button m_select_okBtn;

	private String pointName;
	private String pointAddress;
	private String pointLon;
	private String pointLate;
	
	private ListView m_lv = null;
	private FriendAllAdapter m_adapter = null;
	private FriendArrayListAdapter m_all_search_adapter;
	private ImageButton m_all_search_clear;
	private ImageButton m_all_search_voice;
	private FriendManager m_friendManager = null;  
	LetterIndexView m_letterIndexView;//用于实现快速索引的view
	TextView m_letterIndexPromptView;//a view to show index
	/**
	 * True while the search box holds non-blank text. It decides which list a row tap reads and
	 * whether a finished full load may reattach the full adapter.
	 */
	private boolean isSearch=false;
	private ArrayList<FriendInfo> m_all_search_list; // 搜索结果名单
	public static final String BUNDLE_DATA_SEL_LIST = "Bundle-data-selectedlist";
	ArrayList<FriendInfo> m_listSelected; // 选中的名单
	private ArrayList<Integer> m_msgs;
	private GridView friendsSelectedGridView;
	private LinearLayout.LayoutParams grid_params;

	public GridAdapter gridAdapter;
	private LinearLayout mBottom_layout;
	/**
	 * 语音识别dialog
	 */
	private RecognizerDialog recognizerDialogs;
	
	// 标记是否为发起聚会请求select页面
	private int m_flag = 0;

	/**
	 * Runs on the main thread and receives FriendManager's replies for the two message types
	 * registered in init(). Only replies whose arg1 is 2 are acted on; any other value is ignored.
	 */
	private Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case FriendManager.MSG_LOAD_ALL: {
				if (msg.arg1 == 2) {

					if (m_adapter != null) {
						m_adapter
								.setList((List<List<FriendInfo>>) m_friendManager
										.getList(35));

						// During a search the search adapter stays attached, so a late full load
						// only refreshes m_adapter's data without replacing the rows on screen.
						if (!isSearch) {
							m_lv.setAdapter(m_adapter);
						}
					}
				}
				break;
			}
			case FriendManager.MSG_SEARCH_LOCAL: {
				if (msg.arg1 == 2) {
					// 得到结果
					Bundle bundle = msg.getData();
					if (bundle == null) {
						break;
					}
					// The result replaces m_all_search_list, which the row click handler indexes
					// by row position, so the rows and this list must keep the same order.
					m_all_search_list = bundle
							.getParcelableArrayList("serch-local");
					if (m_all_search_list != null) {
						m_all_search_adapter.setList(m_all_search_list,
								m_lv);
						m_all_search_adapter
								.setSelectList(m_listSelected);
						m_lv.setAdapter(m_all_search_adapter);
					}
				}
				break;
			}
			default: {
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.friend_select);
		Intent intent = getIntent();
		if(intent!=null){
			// The intent flags double as a mode marker: 16 makes done() open Chat with the point
			// extras instead of returning a result.
			m_flag=intent.getFlags();
			pointName=intent.getStringExtra("pointName");
			pointAddress=intent.getStringExtra("pointAddress");
			pointLon=intent.getStringExtra("pointLon");
			pointLate=intent.getStringExtra("pointLate");
		}
		Log.e("demo", "m_flag:"+m_flag+";pointName:"+pointName+";pointAddress:"+pointAddress+";pointLon:"+pointLon+";pointLate:"+pointLate);
		// Order matters: setupViews() must find the views before init() builds adapters on them,
		// and init() must create gridAdapter and m_listSelected before setupRecverView() fills the
		// bottom bar.
		setupViews();
		init();
		
		setupRecverView(m_listSelected);  // 刷新接收者seleted名单
		startup();
	}

	public void init() {
		
		m_all_search_adapter = new FriendArrayListAdapter(this, 2, m_lv);
		
		recognizerDialogs = new RecognizerDialog(this, "appid=" + "YOUR_APP_ID");

		recognizerDialogs.setListener(this);
		// 接收从上一级页面传入的数据
		Intent I = getIntent();
		// With no bundle the selection starts empty. A bundle that lacks the list key leaves
		// m_listSelected null, and setupRecverView() then replaces it with an empty list.
		Bundle b = I.getBundleExtra("Bundle-data");
		// 好友微聚会选择好友
		if (b != null) {
			m_listSelected = b
					.getParcelableArrayList(FriendsSelectActivity.BUNDLE_DATA_SEL_LIST);
		} else {
			m_listSelected = new ArrayList<FriendInfo>();
		}

		m_friendManager = FriendManager.getInstance();
		m_msgs = new ArrayList<Integer>();
		m_msgs.add(FriendManager.MSG_LOAD_ALL);
		m_msgs.add(FriendManager.MSG_SEARCH_LOCAL);
		
		// Registers m_handler for just these two messages; onDestroy() removes the registration.
		m_friendManager.addHandleMsg(m_msgs, m_handler);
		
		
		
		gridAdapter=new GridAdapter(this, friendsSelectedGridView);
		friendsSelectedGridView.setAdapter(gridAdapter);

		
		// 搜索设置
		m_friendsEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String key = s + "";
				// Text made only of whitespace counts as empty, so it restores the full indexed
				// list instead of starting a search.
				if (key.trim().length() > 0) {
					isSearch=true;
					if (m_all_search_clear != null) {
						m_all_search_clear.setVisibility(View.VISIBLE);
						m_all_search_voice.setVisibility(View.GONE);
					}
					// 在搜索/fragment页面上显示新的联系人列表
					if (m_lv.getAdapter() != m_all_search_adapter) // 切换到搜索页
					{
						// The adapter switch happens only on entering search. Each keystroke still
						// starts a new local search, whose result arrives as MSG_SEARCH_LOCAL.
						setListAdapter(m_lv, m_all_search_adapter);
						setAllListMode(true);

					}
					m_friendManager.searchLocalNormalFriend(key);

				} else {
					isSearch=false;
					if (m_all_search_clear != null) {
						m_all_search_clear.setVisibility(View.GONE);
						m_all_search_voice.setVisibility(View.VISIBLE);
					}
					// 在搜索/fragment页面上显示新的联系人列表
					setListAdapter(m_lv, m_adapter);
					// Showing the full list again also brings back the letter index, which only
					// jumps within m_adapter.
					setAllListMode(false);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}
	
	/**
	 * Attaches the adapter only when it differs from the current one, so the list is not reset
	 * when nothing changes. A null list is ignored.
	 */
	public void setListAdapter(ListView list, BaseAdapter adapter) {
		if (list != null && list.getAdapter() != adapter) {
			list.setAdapter(adapter);
		}
	}
	
	/**
	 * Unlike setListAdapter(), this always reattaches the chosen adapter. It hides the letter
	 * index in search mode, because the index handler positions rows of m_adapter only.
	 */
	public void setAllListMode(boolean bSearch) {
		if (bSearch) {
			m_lv.setAdapter(m_all_search_adapter);
			m_letterIndexView.setVisibility(View.INVISIBLE);
				
		} else {
			m_lv.setAdapter(m_adapter);
			m_letterIndexView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sizes the grid to hold every selected avatar in one row: size columns of 80 pixels, with a
	 * 5-pixel gap before each column and one after the last. For example, 3 friends give
	 * 3*(80+5)+5 = 260. With nothing selected the grid is hidden.
	 */
	public void setGridView() {
		int size = gridAdapter.getCount();
		if (size > 0) {
			friendsSelectedGridView.setVisibility(View.VISIBLE);

			int length = 80;
			int gridviewWidth = size * (length + 5) + 5;
			grid_params.width = gridviewWidth;
			grid_params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

			friendsSelectedGridView.setColumnWidth(length);// 设置列表项宽
			friendsSelectedGridView.setHorizontalSpacing(5); // 设置列表项横向间距
			// Stretch mode 0 stops the columns from stretching, so each keeps the set width and
			// the computed total fits.
			friendsSelectedGridView.setStretchMode(0);
			friendsSelectedGridView.setNumColumns(size); // 设置列数量=列表集合数
		}else{
			friendsSelectedGridView.setVisibility(View.GONE);

		}

	}

	public void setupViews() {
		mBottom_layout=(LinearLayout) findViewById(R.id.friend_select_bottom_layout);
		m_lv = (ListView) findViewById(R.id.fri_select_lv);
		m_back = (ImageView) findViewById(R.id.fri_select_back);
		m_ok = (Button) findViewById(R.id.fri_select_ok);

		m_back.setOnClickListener(this);
		m_ok.setOnClickListener(this);
		

		m_friendsEdit = (EditText) findViewById(R.id.fri_select_friends);

		// 快速索引
		m_letterIndexView = (LetterIndexView) findViewById(R.id.fri_select_letterIndex_view);
		m_letterIndexPromptView = (TextView) findViewById(R.id.fri_select_letterIndexPrompt_view);
		m_letterIndexView.setEventHandle(m_letterIndexPromptHandler);
		m_letterIndexView.setPromptView(m_letterIndexPromptView);

		friendsSelectedGridView=(GridView) findViewById(R.id.meet_selected_grid);
		// grid_params is the grid's own LayoutParams object, and setGridView() writes its width
		// directly. The cast requires the grid's parent to be a LinearLayout.
		grid_params = (LinearLayout.LayoutParams) friendsSelectedGridView.getLayoutParams();
		friendsSelectedGridView.setColumnWidth(50);// 设置列表项宽
		friendsSelectedGridView.setHorizontalSpacing(10); // 设置列表项横向间距
		friendsSelectedGridView.setStretchMode(0);
		m_select_okBtn=(Button) findViewById(R.id.fri_select_friends_btn);
		m_select_okBtn.setOnClickListener(this);
		
		// 搜索时清空和语音
		m_all_search_clear = (ImageButton) findViewById(R.id.fri_all_search_clear);
		m_all_search_voice = (ImageButton) findViewById(R.id.fri_all_search_voice);
		

		m_all_search_clear.setOnClickListener(this);
		m_all_search_voice.setOnClickListener(this);

	}

	

	/**
	 * Receives letter taps from LetterIndexView, with arg1 as a row index. The list jumps to the
	 * first entry of that row only when FriendManager reports entries for it.
	 */
	private Handler m_letterIndexPromptHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LetterIndexView.MSG_LETTER_SELECTED: {

				// 跳转到所选字母对应的位置
				if (m_friendManager
						.getCount(35, msg.arg1) > 0)
				{

					int iPos = m_adapter
							.getPosByRowColumn(new Point(msg.arg1, 0));
					ImHereDefine.LOGD("hero", "***select  " + msg.arg1 + " pos="
							+ iPos);
					m_lv.setSelection(iPos);
				}
			}
				break;
			// For this message the handler only forces the index view to redraw.
			case 16717950: {
				Log.e("hero", " do this action after 20 s");
				m_letterIndexView.invalidate();
			}
				break;
			}
		}
	};
	
	public void startup() {
		new LoadAllFriendsTask().execute();
	}

	/**
	 * Checks the cached friend list off the main thread, then builds or refreshes the adapter on
	 * the main thread. It runs at startup and again when FriendFindActivity returns.
	 */
	class LoadAllFriendsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			List<List<FriendInfo>> list = (List<List<FriendInfo>>) m_friendManager
					.getList(35);
			// An empty but non-null cached list triggers a friend-list request, and only once the
			// user's own info is known. A null list sends no request.
			if (list != null && list.size() == 0) {
				if (FriendManager.m_selfInfo != null) {
					m_friendManager.requestGetFriendsList(
							FriendManager.m_selfInfo, (byte) 0,
							(byte) 0);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_lv != null) {
				// 构建lv
				if (null == m_adapter) {
					m_adapter = new FriendAllAdapter(
							FriendsSelectActivity.this, 2, m_lv);
					m_adapter.setSelectList(m_listSelected);

					m_adapter
							.setList((List<List<FriendInfo>>) m_friendManager
									.getList(35));

					m_lv.setAdapter(m_adapter);
					m_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {

							// The tapped row's checkbox is toggled first, and its new state
							// decides whether the friend is added or removed.
							CheckBox lvi = (CheckBox) arg1
									.findViewById(R.id.fri_select_lvi_ind);
							if (lvi != null) {
								lvi.setChecked(!lvi.isChecked());
							}

							// In search mode the row position indexes m_all_search_list, and an
							// added friend goes straight into m_listSelected. In the full list the
							// adapter maps positions itself, and its selection list becomes
							// m_listSelected.
							if (isSearch) {
								if (lvi.isChecked()) {
									m_listSelected
											.add(m_all_search_list.get(arg2));
								} else {
									m_adapter
											.delSelectArrayList(m_all_search_list
													.get(arg2));
								}
							} else {
								if (lvi.isChecked()) {
									m_adapter.selectByPos(arg2);
								} else {
									m_adapter.unselectByPos(arg2);
								}

								m_listSelected = m_adapter
										.getSelectArrayList();
							}
							setupRecverView(m_listSelected);  // 刷新接收者seleted名单
						}
					});

					// If FriendManager has no cached friends, a load is started. Its completion
					// arrives as MSG_LOAD_ALL, and m_handler refills the adapter.
					if (!m_friendManager.haveData(35)) {
						m_friendManager.loadNormalFriends();
					}
				}
				m_adapter.notifyDataSetInvalidated();
			}

			CommonHelper.closeProgress();

		}

	}
	
	// 刷新接收者(选中)名单
	public void setupRecverView(ArrayList<FriendInfo> list) {
		// The button count comes from the argument, while the bottom bar and the grid follow
		// m_listSelected; every caller here passes m_listSelected itself. An empty selection hides
		// the bar and shows, for example, 确定(0).
		ArrayList<FriendInfo> companyList = list;
		if (companyList == null) {
			companyList = new ArrayList<FriendInfo>();
		}
		
		if(m_listSelected==null){
			m_listSelected=new ArrayList<FriendInfo>();
		}
		if(m_listSelected!=null&&m_listSelected.size()>0){
			mBottom_layout.setVisibility(View.VISIBLE);
		}else{
			mBottom_layout.setVisibility(View.GONE);
		}
		
		m_select_okBtn.setText("确定("+companyList.size()+")");
		gridAdapter.setData(m_listSelected);
		setGridView();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fri_all_search_clear:
			m_friendsEdit.setText("");
			
			break;
		case R.id.fri_select_back:
			back();
			break;
		case R.id.fri_select_ok:
			
			// Opens FriendFindActivity with request code 1. onActivityResult() reloads the friends
			// for that code whatever the result code is.
			Intent intent = new Intent(FriendsSelectActivity.this,FriendFindActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.fri_select_friends_btn:
			done();
			break;
		case R.id.fri_all_search_voice:
			openVoiceDialog();
			
			break;
		
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode==1){
			//在页面返回时，重新加载联系人，因为有可能在联系人选择页面新增联系人
			new LoadAllFriendsTask().execute();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addHandleMsg() registration made in init().
		m_friendManager.remHandle(m_handler);
	}

	//点击确定事件
	private void done(){
		// A null or empty selection only shows a prompt and keeps the page open.
		if(m_listSelected==null){
			Toast.makeText(FriendsSelectActivity.this, "请选择好友", Toast.LENGTH_SHORT).show();
		}else if(m_listSelected!=null&&m_listSelected.size()>0){
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra(FriendsSelectActivity.BUNDLE_DATA_SEL_LIST, m_listSelected);
			// Flag 16 forwards the selection, along with the point name, address and coordinates,
			// to Chat and carries the flag over. Any other flag returns the selection to the
			// caller with RESULT_OK.
			if(m_flag==16){
				intent.putExtra("pointName", pointName);
				intent.putExtra("pointAddress", pointAddress);
				intent.putExtra("pointLon", pointLon);
				intent.putExtra("pointLate", pointLate);
				intent.setFlags(m_flag);
				intent.setClass(this, Chat.class);
				startActivity(intent);
			}else{
				setResult(RESULT_OK, intent);
			}
			
			finish();
		}else{
			Toast.makeText(FriendsSelectActivity.this, "请选择好友", Toast.LENGTH_SHORT).show();
		}
	}
	
	//点击back事件
	private void back(){
		setResult(RESULT_CANCELED);
		finish();
		
	}
	
	/**
	 * Sets the recognizer to the sms engine at 16 kHz before each show. The recognized text comes
	 * back through onResults().
	 */
	private void openVoiceDialog(){
		recognizerDialogs.setEngine("sms", null, null);
		recognizerDialogs.setSampleRate(SpeechConfig.RATE.rate16k);
		
		recognizerDialogs.show();
	}

	@Override
	public void onEnd(SpeechError arg0) {
		
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> arg0, boolean arg1) {
		// The result pieces are joined in order and every 。 is removed. The text then goes into
		// the search box, whose watcher starts a search for it.
		recognizerDialogs.dismiss();
		StringBuilder sb=new StringBuilder();
		for(RecognizerResult recognizerResult:arg0){
			String tempStr=recognizerResult.text;
			sb.append(tempStr);
		}
		String resultStr=sb.toString();
		resultStr=resultStr.replace("。", "");
		m_friendsEdit.setText(resultStr);
		m_friendsEdit.setFocusable(true);
		m_friendsEdit.setFocusableInTouchMode(true);
	}
}
