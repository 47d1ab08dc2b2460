/*
 * Shows the user's friends as a list grouped by letter, with a search box, voice input and a
 * letter index for jumping to a group. onCreate reads a start flag, looks up the views, and
 * registers m_handler with the shared FriendManager. It then calls startup and startupAll, which
 * show the loading panel and request the list. Results come back later as Handler messages, and
 * m_handler switches between the loading or no-result panel and the content. Typing swaps the list
 * between the grouped adapter and the search adapter; m_bAllListSearchMode decides how a tap maps
 * to a friend, and the tapped friend is handed to FriendsIntroActivity.
 */
package com.lanravik.imhere.friends;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.R;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.utils.LetterIndexView;

import java.util.ArrayList;
import java.util.List;

public class FriendsActivity extends Activity implements View.OnClickListener,RecognizerDialogListener{

	private String TAG = "FriendsActivity2";
	
	private FriendsActivity mContext;
	
	private static final String BUNDLE_DATA_START_TAG = "bundle-data-start-tag";
	private RelativeLayout m_allLinearLayout;
	private RelativeLayout m_loadingLayout;
	private RelativeLayout m_contentLayout;
	
	private FriendManager m_friendManager;
	private int m_curPageFlag = 1;
	
	private ListView m_all_lv;
	private boolean m_bAllListSearchMode = false;
	private EditText m_all_editText;
	private ImageButton m_all_search_clear;
	private TextView m_all_count_hint;
	private TextView m_count_hint;
	private TextView m_all_letterIndexPromptView;
	private LetterIndexView m_all_letterIndexView;
	private FriendAllAdapter m_all_adapter;
	private FriendArrayListAdapter m_all_search_adapter;
	private ArrayList<FriendInfo> m_all_search_list;
	
	private ArrayList<Integer> m_msgs;
	
	private ImageButton m_all_search_voice;
	private ImageButton m_find_btn;
	private ImageView goHome;
	
	private RecognizerDialog recognizerDialogs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 	
		mContext = this;
		int ntype = 1;
		// With no bundle extra the start flag stays 1.
		Bundle data = getIntent().getBundleExtra("Bundle-data");
		if (data != null)
		{
			ntype = data.getInt(BUNDLE_DATA_START_TAG);
		}
		setupViews();
		init();
		startup(ntype);
	}
	
	public void setupViews()
	{
		this.goHome = (ImageView) findViewById(R.id.home);
		goHome.setOnClickListener(this);
		m_allLinearLayout = (RelativeLayout)findViewById(R.id.fri_all_layout);
		m_find_btn=(ImageButton)findViewById(R.id.fri_find_btn);
		m_count_hint = (TextView)findViewById(R.id.fri_count_hint);
		m_find_btn.setOnClickListener(this);
		m_loadingLayout = (RelativeLayout)findViewById(R.id.fri_find_loading);
		m_contentLayout = (RelativeLayout)findViewById(R.id.friend_content_layout);
	}
	
	public void init()
	{
		// Created once and reused by every openVoiceDialog call; because this activity is the
		// listener, recognized speech arrives in onResults.
		recognizerDialogs=new RecognizerDialog(this,"appid=YOUR_IFLYTEK_APP_ID");
		recognizerDialogs.setListener(this);
		// The search list and list view are still null here; the search adapter gets real values
		// later through setList in the MSG_SEARCH_LOCAL branch of m_handler.
		m_all_search_adapter = new FriendArrayListAdapter(this,m_all_search_list,m_all_lv);;
		m_friendManager = FriendManager.getInstance();
		// message ids this activity receives from FriendManager
		m_msgs = new ArrayList<Integer>();
		m_msgs.add(FriendManager.MSG_LOAD_ALL);
		m_msgs.add(FriendManager.MSG_SEARCH_LOCAL);
		m_msgs.add(FriendManager.MSG_LOGIN);
		// From here on FriendManager can post these message ids to m_handler, so results that
		// arrive before startup ends are still delivered.
		m_friendManager.addHandleMsg(m_msgs, m_handler);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// The edit text is set in setupViewsAll, which onCreate has already reached through
		// startup.
		m_all_editText.clearFocus();
	}
	
	public void startup(int flag)
	{
		// FriendManager gets the raw flag, before it is clamped.
		m_friendManager.haveData(flag);
		
		m_curPageFlag = flag;
		// Out-of-range flags such as 0 or 5 become 1; startupAll then sets the flag to 1 in every
		// case.
		if (m_curPageFlag <= 0 || m_curPageFlag > 4)
			m_curPageFlag = 1;
		if (m_count_hint != null){
			m_count_hint.setVisibility(View.GONE);
		}
		 startupAll();
	}
	
	public void startupAll()
	{	
		ImHereDefine.LOGD(this,"now start all list");
		m_curPageFlag = 1;
		setupViewsAll();
		if (m_all_lv != null)
		{
			// The adapter is built only on the first pass; later passes just re-enable the count
			// hint and invalidate the list.
			if (m_all_adapter == null)
			{
				showLoadingView();
				// The footer is added before setAdapter, which older ListView versions require.
				m_all_lv.addFooterView(CommonHelper.getInstance().getFooterDividerView(FriendsActivity.this, R.layout.listview_footerdivider));
				m_all_adapter = new FriendAllAdapter(mContext,1,m_all_lv);
				// The request runs asynchronously; the adapter starts with whatever list
				// FriendManager already holds. The count hint stays hidden until MSG_LOAD_ALL
				// reports the load.
				m_friendManager.requestGetFriendsList(FriendManager.m_selfInfo,(byte)0,(byte)0);
				m_all_adapter.setList((List<List<FriendInfo>>) m_friendManager.getList(1));
				m_all_adapter.setCountHint(m_all_count_hint,R.string.fri_nodata_hint);
				m_all_adapter.setCanShowCountHint(false);
				m_all_lv.setAdapter(m_all_adapter);
				m_all_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						if (!m_bAllListSearchMode)
						{
							// The footer divider sits past the adapter's last row.
							if (arg2 >= m_all_adapter.getCount())
								return;
							// Maps the flat list position to the row and column point that
							// FriendManager uses to find the friend.
							Point pt = m_all_adapter.getRowColumnByPos(arg2);
							FriendInfo obj = m_friendManager.getFriendBaseInfoFromAllList(pt);
							// State 0 opens the intro screen with flag 1 and state 1 with flag 3;
							// any other state does nothing.
							if (obj.m_state == 0)
							{
								gotoIntroAcitviy(1,obj);
							}
							else if(obj.m_state == 1)
							{
								gotoIntroAcitviy(3,obj);
							}
						}
						else
						{
							if (m_all_search_list != null && arg2 >= 0 && arg2 < m_all_search_list.size())
							{
								FriendInfo obj = m_all_search_list.get(arg2);
								if (obj.m_state == 0)
								{
									gotoIntroAcitviy(1,obj);
								}
								else if(obj.m_state == 1)
								{
									gotoIntroAcitviy(3,obj);
									
								}
								// Clearing the text runs the watcher's empty branch, which returns
								// the list to the grouped adapter.
								m_all_editText.setText("");
							}
						}
					}
				});
			}
			else
			{
				ImHereDefine.LOGD(this,"notifyDataSetInvalidated");
				m_all_adapter.setCanShowCountHint(true);
				m_all_adapter.notifyDataSetInvalidated();
			}
			
			// With nothing cached, a full load is started; its completion arrives as MSG_LOAD_ALL.
			if (m_friendManager.getList(1).size() == 0)
			{
				m_friendManager.loadAllFriends();
			}
		}
	}

	public void setupViewsAll()
	{
		m_allLinearLayout.setVisibility(View.VISIBLE);
		m_count_hint.setVisibility(View.INVISIBLE);
		// View lookups and listeners are attached only once, since m_all_lv stays set after the
		// first call.
		if (m_all_lv == null)
		{
			m_all_lv = (ListView)findViewById(R.id.fri_all_lv);
			m_all_editText = (EditText)findViewById(R.id.fri_all_editText);
			m_all_search_clear = (ImageButton)findViewById(R.id.fri_all_search_clear);
			m_all_search_voice = (ImageButton)findViewById(R.id.fri_all_search_voice);
			m_all_count_hint = (TextView)findViewById(R.id.fri_all_count_hint);
			m_all_search_clear.setVisibility(View.GONE);
			m_all_search_voice.setVisibility(View.VISIBLE);
			m_all_search_clear.setOnClickListener(this);
			m_all_search_voice.setOnClickListener(this);
			m_all_editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					ImHereDefine.LOGD(this,"onTextChanged text = "+arg0+" arg3="+arg3);
					String sname = arg0+"";
					// Text made only of spaces counts as empty, so "  " shows the full list rather
					// than searching.
					if (sname.trim().length() > 0)
					{
						ImHereDefine.LOGD(this,"Text="+arg0);
						if (m_all_search_clear != null)
						{
							m_all_search_clear.setVisibility(View.VISIBLE);
							m_all_search_voice.setVisibility(View.GONE);
						}
						// The identity check means only the first non-blank keystroke swaps
						// adapters; each keystroke still runs a local search with the untrimmed
						// text.
						if (m_all_lv.getAdapter() != m_all_search_adapter)
						{
							setListAdapter(m_all_lv,m_all_search_adapter);
							setAllListMode(true);
						}
						m_friendManager.searchLocalFriend(sname);
					}
					else
					{
						if (m_all_search_clear != null)
						{
							m_all_search_clear.setVisibility(View.GONE);
							m_all_search_voice.setVisibility(View.VISIBLE);
						}
						setListAdapter(m_all_lv,m_all_adapter);
						setAllListMode(false);
						// An empty message has arg1 0, so the MSG_LOAD_ALL branch reloads the
						// grouped adapter from the cached list.
						m_handler.sendEmptyMessage(FriendManager.MSG_LOAD_ALL);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					
				}
			});
			m_all_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});
			m_all_letterIndexView = (LetterIndexView)findViewById(R.id.fri_all_letterIndex_view);
			m_all_letterIndexPromptView = (TextView)findViewById(R.id.fri_all_letterIndexPrompt_view);
			m_all_letterIndexView.setEventHandle(m_letterIndexPromptHandler);
			m_all_letterIndexView.setPromptView(m_all_letterIndexPromptView);
		}
	
	}

	
	/**
	 * Skips setAdapter when the list already shows this adapter, so scroll state is kept.
	 */
	public void setListAdapter(ListView listView,BaseAdapter adapter)
	{
		if (listView != null && listView.getAdapter() != adapter)
		{
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * The flag also decides how item clicks are read. The letter index is hidden in search mode
	 * because its positions map only through the grouped adapter.
	 */
	public void setAllListMode(boolean bSearch)
	{
		m_bAllListSearchMode = bSearch;
		if (m_bAllListSearchMode)
		{
			m_all_lv.setAdapter(m_all_search_adapter);
			m_all_letterIndexView.setVisibility(View.INVISIBLE);
		}
		else
		{
			m_all_lv.setAdapter(m_all_adapter);
			m_all_letterIndexView.setVisibility(View.VISIBLE);
		}
	}
	
	public void gotoIntroAcitviy(int start,FriendInfo obj)
	{
		// A null friend opens nothing.
		if (obj != null)
		{
			// The static flags and the FriendIntroInfo singleton are filled before the activity
			// starts, and the friend is also passed as an intent extra.
			CommonHelper.MSGSEND_TAG  = true;
			CommonHelper.FRIENDINTRO_TAG = true;
			FriendIntroInfo.getInstance().flag = start;
			FriendIntroInfo.getInstance().mFriInfo = obj;
			Intent mainIntent = new Intent();
			if (obj != null)
				mainIntent.putExtra("bundle-data-fri-info", obj);
			mainIntent.setClass(this, FriendsIntroActivity.class);
			startActivity(mainIntent);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			
			case R.id.fri_find_btn://去查找好友页面
				CommonHelper.getInstance().hideImputMethode(mContext);
				addFriends();
				break;
			case R.id.fri_all_search_clear:
				m_all_editText.setText("");
				// The watcher has already switched back to the grouped adapter; this message makes
				// the handler reload that adapter from the cached list.
				Message msg = new Message();
				msg.what = FriendManager.MSG_LOAD_ALL;
				m_handler.sendMessage(msg);
				break;
			case R.id.fri_all_search_voice:
				openVoiceDialog();
				break;
			case R.id.home:
				finish();
				break;
		}
	}
	
	private void openVoiceDialog(){
		recognizerDialogs.setEngine("sms", null, null);
		recognizerDialogs.setSampleRate(SpeechConfig.RATE.rate16k);
		recognizerDialogs.show();
	}
	
	private void addFriends()
	{
		Intent intent = new Intent(this,FriendFindActivity.class);
		// If FriendFindActivity is already in the task, the activities above it are cleared
		// instead of a second copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private Handler m_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.e(TAG,"recv msg = "+msg.what+";"+"msg.arg1:"+msg.arg1);
			switch (msg.what)
			{

			case FriendManager.MSG_LOAD_ALL: // all friends loaded
				// An arg1 of 1 is ignored; any other value refreshes the grouped list.
				if (msg.arg1 != 1)
				{
					Log.e(TAG,"MSG_LOAD_ALL_COMPLITE"+"++++++++++++++++"+m_all_adapter);
					if (m_all_adapter != null)
					{
						m_all_adapter.setCanShowCountHint(true);
						m_all_adapter.setList((List<List<FriendInfo>>) m_friendManager.getList(1));
						int nCount = m_all_adapter.getCount();
						// A load with no friends leaves the loading panel up with its no-result
						// text.
						if(nCount>0){
							m_loadingLayout.setVisibility(View.GONE);
							m_contentLayout.setVisibility(View.VISIBLE);
						}else{
							showMess_NoResult();
						}
					}
					// Runs whether or not the adapter exists, so a progress dialog never stays
					// open after a load.
					CommonHelper.closeProgress();
				}
				break;
			case FriendManager.MSG_SEARCH_LOCAL: // local search result
				Log.e(TAG,"MSG_SEARCH_LOCAL"+"________________________"+";"+"msg.arg1:"+msg.arg1);
				// Only results with arg1 2 are used; the list comes from the message bundle.
				if (msg.arg1 == 2)
				{
					Bundle b = msg.getData();
					if (b != null)
					{
						
						m_all_search_list = b.getParcelableArrayList("serch-local");
						// A missing or empty list shows the no-result panel; the content stays
						// hidden until a later non-empty result or load.
						if (m_all_search_list != null && m_all_search_list.size() > 0)
						{
							m_loadingLayout.setVisibility(View.GONE);
							m_contentLayout.setVisibility(View.VISIBLE);
							m_all_search_adapter.setList(m_all_search_list,m_all_lv);
							m_all_search_adapter.notifyDataSetChanged();
						}
						else
						{
							showMess_NoResult();
						}
					}
				}
				break;
			}
		}
	};
	
	private Handler m_letterIndexPromptHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case LetterIndexView.MSG_LETTER_SELECTED: // letter selected in the index view
				// msg.arg1 is the letter group index. The list jumps only when that group has
				// friends; for group 3 with 5 friends, it scrolls to the position of group 3, row
				// 0.
				if (m_friendManager.getCount(1,msg.arg1) > 0)
				{
					int pos = m_all_adapter.getPosByRowColumn(new Point(msg.arg1,0));
					ImHereDefine.LOGD(this,"***select  "+msg.arg1+" pos="+pos);
					m_all_lv.setSelection(pos);
				}
				break;
			case 16717950: // delayed refresh of the index view
				Log.e("hero", " do this action after 20 s");
				m_all_letterIndexView.invalidate();
				break;
			}
		}
	};
	@Override
	public void onEnd(SpeechError arg0) {
		
	}
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean arg1) {
		// Recognized fragments are joined and the "。" marks are removed; for example, fragments
		// "张三" and "。" give "张三".
		recognizerDialogs.dismiss();
		StringBuilder comuter_bild=new StringBuilder();	
		for(RecognizerResult resultd:results){
			comuter_bild.append(resultd.text);
		}
		String s=comuter_bild.toString().replace("。", "");
		// Setting the text runs the watcher, so the spoken name is searched at once.
		m_all_editText.setText(s);
		m_all_editText.setFocusable(true);
		m_all_editText.setFocusableInTouchMode(true);
		showKeyboard();
	}
	
	public void showKeyboard(){
		InputMethodManager keyboard=(InputMethodManager)this.getSystemService(this.INPUT_METHOD_SERVICE); 
		// toggleSoftInput flips the keyboard's state, so a keyboard that is already showing would
		// be hidden.
		keyboard.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Uses the same panel as showMess_NoResult, with the progress bar shown and the panel text set
	 * for a running search.
	 */
	private void showLoadingView(){
		m_loadingLayout.setVisibility(View.VISIBLE);
		m_contentLayout.setVisibility(View.GONE);
		ProgressBar loading_pro=(ProgressBar)findViewById(R.id.fri_find_loading_pro);
		TextView result_tv=(TextView)findViewById(R.id.fri_find_result_tv);
		loading_pro.setVisibility(View.VISIBLE);
		result_tv.setText("正在搜索...");
	}
	
	/**
	 * Hides the progress bar and sets the shared panel's text for an empty result.
	 */
	public void showMess_NoResult(){
		m_loadingLayout.setVisibility(View.VISIBLE);
		m_contentLayout.setVisibility(View.GONE);
		ProgressBar loading_pro=(ProgressBar)findViewById(R.id.fri_find_loading_pro);
		TextView result_tv=(TextView)findViewById(R.id.fri_find_result_tv);
		loading_pro.setVisibility(View.GONE);
		result_tv.setText("没有搜索到车友");
	}

}
