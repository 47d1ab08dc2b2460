/*
 * Shows the settings page for a chat or for the message list: it reads the chat id and
 * participants from the launching intent and lays them out as head-and-name cells in a five-column
 * grid that ends with an add cell. It also offers clearing chat records, opening the reminder-mode
 * page and leaving. Each onResume empties the shared data list and participant list, then refills
 * them from the intent, so the grid is rebuilt rather than appended to. The intent action decides
 * which records the clear dialog deletes and where leaving returns to. A friend selection started
 * by switchFriendSelectPage comes back through onActivityResult, which opens the chat page with
 * the new selection and closes this page.
 */
package com.lanravik.imhere.msgs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lanravik.imhere.R;
import com.lanravik.imhere.friends.FriendInfo;
import com.lanravik.imhere.friends.FriendsSelectActivity;
import com.lanravik.imhere.widget.CustomDialog;
import com.lanravik.imhere.widget.CustomGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageSet extends Activity implements OnClickListener{
	
	//测试代码
	private static final String tag = "MesssageSet";
	private Button mExitMessageSet = null;
	/**
	 * Grid adapter over data; each change to data is followed by notifyDataSetChanged so the grid
	 * redraws.
	 */
	private BaseAdapter adapter;
	private CustomGridView mChatObjectsGv;
	/**
	 * One map per grid cell: EXTRA_INFO 0 marks a participant cell that also has head URI and
	 * nickname, and 1 marks the trailing add cell, which has no other keys.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Participants taken from the launching intent; also handed to the friend picker as the
	 * preselected list and to the chat page on exit.
	 */
	private ArrayList<FriendInfo> chatObjectsList = new ArrayList<FriendInfo>();
	/**
	 * Launching intent's action; when it is null or empty, onActivityResult and exitMsgSetPage
	 * start no other page.
	 */
	private String action = "";
	/**
	 * Set only when the chat id starts with '2'; passed to the chat page as its chat id when more
	 * than one friend is picked.
	 */
	private String groupChatId = "";
	private String chatId = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_set);
        
        // Widgets and the adapter are set up once here; the grid contents are filled later, in
        // onResume.
        initWidget();
    }
    
	@Override
	protected void onStart()
	{		
		super.onStart();
		//测试代码
		Log.i(tag, "lifecycle == onStart");
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		//测试代码
		Log.i(tag, "lifecycle == onRestart");
	}	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		//测试代码
		Log.i(tag, "lifecycle == onResume");
		
		// Order matters: init empties data and chatObjectsList first, otherwise each return to
		// this page would add the intent's participants and the add cell again, duplicating cells.
		init();

		getChatObjectsInfo();
		
		showChatObjectsList();
	}
	
    private void initWidget() {
    	findViewById(R.id.btn_clear_chat_record_layout).setOnClickListener(this);
		findViewById(R.id.btn_comming_remind_way_layout).setOnClickListener(this);
		mExitMessageSet = (Button) findViewById(R.id.message_set_exit);
		mExitMessageSet.setOnClickListener(this);

		mChatObjectsGv = (CustomGridView) this.findViewById(R.id.participant_list);
		// With three participants the grid shows one row of four cells, the last being the add
		// cell.
		mChatObjectsGv.setNumColumns(5);
		mChatObjectsGv.setFocusable(false);
		mChatObjectsGv.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new HeadNameAdapter(this, data, R.layout.message_set_add_friends, mChatObjectsGv);
		mChatObjectsGv.setAdapter(adapter);
	}

	private void init() {
		// Notifying right after clearing keeps the grid from drawing cells from an earlier resume
		// while the list is refilled.
		if (data != null) {
			data.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		
		if (chatObjectsList != null) {
			chatObjectsList.clear();
		}
		
		// Reset so a value from an earlier intent cannot survive when the new intent lacks it;
		// chatId is not reset here but overwritten in getChatObjectsInfo.
		action = "";
		groupChatId = "";
	}
	
    
    /**
     * Reads action, chat id and participants from the intent that started the activity; a chat id
     * whose first character is '2' is also kept as groupChatId, any other id leaves groupChatId
     * empty.
     */
    private void getChatObjectsInfo() {
    	Intent intent = this.getIntent();
    	if (intent != null) {
    		action = intent.getAction();
    		chatId = intent.getStringExtra(MsgsConstantsSet.EXTRA_CHAT_ID);
    		if (chatId != null && !"".equals(chatId)) {
    			if (chatId.length() >= 1) {
	    			// a leading '2' marks a group chat id
	    			if (chatId.charAt(0) == '2') {
	    				groupChatId = chatId;
	    			}
    			}else{
    				Log.e(tag, "getChatObjectsInfo chatId length < 1");
    			}
    			
    		}
    		
    		// A missing participant extra leaves the list empty, and the grid then shows only the
    		// add cell.
    		ArrayList<FriendInfo> tmpList = intent.getParcelableArrayListExtra(MsgsConstantsSet.BUNDLE_CURRENT_CHATING_FRIENDS_DATA);
    		if (tmpList != null) {
    			chatObjectsList.addAll(tmpList);
    		}
    	}
    }
    
	/**
	 * Turns each participant into a cell map, then appends the add cell, so the add cell is last
	 * in the grid even with no participants.
	 */
	private void showChatObjectsList() {
		if (chatObjectsList != null && chatObjectsList.size() != 0) {
			for (int i = 0; i < chatObjectsList.size(); i++) {
				FriendInfo friendInfo = chatObjectsList.get(i);
				Log.i(tag, "getChatObjectsInfo i == " + i + " & " + friendInfo.m_id);
				if (friendInfo != null) {
					Map<String, Object> infoMap = new HashMap<String, Object>();

					// The head URI gets size and one more value appended with ';' separators: a
					// head URI u becomes "u;80;80;5.0".
					String imageUrl = friendInfo.getHeadUri() + ";" + 80 + ";" + 80
							+ ";" + "5.0";
					infoMap.put(MsgsConstantsSet.EXTRA_HEAD_URI, imageUrl);

					// A nickname that is blank after trimming falls back to the friend id, so the
					// cell still has a label.
					String nickName = friendInfo.m_nickName.trim();
					if ("".equals(nickName) || nickName == null) {
						nickName = friendInfo.m_id;
					}
					infoMap.put(MsgsConstantsSet.EXTRA_NICKNAME, nickName);
					infoMap.put(MsgsConstantsSet.EXTRA_INFO, 0);
					data.add(infoMap);
				}
			}
		}

		/*
		 * 添加好友按钮
		 */
		Map<String, Object> infoMap = new HashMap<String, Object>();
		infoMap.put(MsgsConstantsSet.EXTRA_INFO, 1);
		data.add(infoMap);

		adapter.notifyDataSetChanged();
	}
    
	@Override
	public void onClick(View v)
	{	
		switch (v.getId())
		{
			case R.id.message_set_exit:
			{
				exitMsgSetPage();
				break;
			}
			case R.id.btn_clear_chat_record_layout:
			{
				createClearChatRecordDialog();
				break;
			}
			case R.id.btn_comming_remind_way_layout:
			{
				startActivity(new Intent(this, PromptActivity.class));
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Asks for confirmation first; what is cleared depends on action: opened from a chat, only the
	 * record of chatId is deleted; opened from the message list, all chat records are deleted;
	 * with any other action the confirm button only closes the dialog.
	 */
	private void createClearChatRecordDialog() {
		final CustomDialog.Builder dialog = new CustomDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("是否清空所有个人和群的聊天记录？");
		dialog.setPositiveButton("立即清空", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (action != null && action.equals(MsgsConstantsSet.ACTION_CHAT_SWITCH_TO_MSG_SET)) {
					// delete chat record;
					if (chatId != null && !chatId.equals("")) {
						MsgsManager.getInstance().deleteMsgRecord(chatId);
					}
				}
				if (action != null && action.equals(MsgsConstantsSet.ACTION_MSG_SWITCH_TO_MSG_SET)) {
					MsgsManager.getInstance().deteleAllChatRecord();
				}
			}
		});
		dialog.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}

	/**
	 * Passes the current participants as the preselected list under "Bundle-data-selectedlist",
	 * wrapped in a bundle under "Bundle-data"; request code 1 is matched in onActivityResult.
	 */
	public void switchFriendSelectPage() {
		Intent intent = new Intent(this, FriendsSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("Bundle-data-selectedlist", chatObjectsList);
		intent.putExtra("Bundle-data", bundle);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 1 is handled; a cancelled pick leaves this page
		// open.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Intent intent = new Intent(MessageSet.this, Chat.class);
			ArrayList<FriendInfo> friendInfoList = data.getParcelableArrayListExtra("Bundle-data-selectedlist");
			intent.putParcelableArrayListExtra("Bundle-data-selectedlist", friendInfoList);
			if (friendInfoList != null) {
				if (!friendInfoList.isEmpty()) {
					int size = friendInfoList.size();
					// The group id goes to the chat page only when more than one friend comes back
					// and groupChatId is set: three picked friends get EXTRA_CHAT_ID =
					// groupChatId, a single picked friend gets no chat id.
					if(size != 1){
						if(size > 1){
							if(groupChatId != null && !"".equals(groupChatId)){
								intent.putExtra(MsgsConstantsSet.EXTRA_CHAT_ID, groupChatId);
							}
						}
					}
				}
			}			
			// Without an action the chat page is not started, but the page still clears its data
			// and finishes.
			if (action != null && !"".equals(action) ) {
				startActivity(intent);
			}
			releaseResource();
			this.finish();
		}
	}
    
	/**
	 * Returns to where the page was opened from: from a chat, the chat page is reopened with the
	 * same participants and chat id; from the message list, the list page is opened; with no or
	 * another action nothing is started, and the slide animation and finish run in every case.
	 */
	private void exitMsgSetPage() {
		releaseResource();
		if (action != null && !"".equals(action) ) {
			Intent intent;
			if(action.equals(MsgsConstantsSet.ACTION_CHAT_SWITCH_TO_MSG_SET)){
				intent = new Intent(MessageSet.this, Chat.class);
				intent.putParcelableArrayListExtra("Bundle-data-selectedlist", chatObjectsList);
				intent.putExtra(MsgsConstantsSet.EXTRA_CHAT_ID, chatId);
			}else if(action.equals(MsgsConstantsSet.ACTION_MSG_SWITCH_TO_MSG_SET)){
				intent = new Intent(MessageSet.this, MessageList.class);
			}else{
				intent = null;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
		
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
		finish();
	}

	/**
	 * Empties only the grid data; chatObjectsList is kept because exitMsgSetPage reads it after
	 * calling this.
	 */
	private void releaseResource() {
		if (data != null) {
			data.clear();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the same exit path as the exit button, which starts the return page and
		// finishes; the key event is then still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitMsgSetPage();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		//测试代码
		Log.i(tag, "lifecycle == onPause");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		//测试代码
		Log.i(tag, "lifecycle == onStop");
	}
	
	@Override
	public void finish()
	{
		super.finish();
		
		//测试代码
		Log.i(tag, "lifecycle == finish");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();	
		
		//测试代码
		Log.i(tag, "lifecycle == onDestroy");
	}
	
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		
		//测试代码
		Log.i(tag, "lifecycle == onLowMemory");
	}
}
