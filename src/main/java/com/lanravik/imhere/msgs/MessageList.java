/*
 * Builds one row per chat from all messages in MsgsManager. loadMessageList groups messages by
 * chat id, keeping the newest message and the other participants' ids. It sorts chats newest first
 * and refills m_data. SimpleAdapter shows m_data, with a ViewBinder that loads heads
 * asynchronously and hides a zero unread count. The buttons close the list, switch to MessageSet,
 * or pick friends whose result opens Chat.
 */
package com.lanravik.imhere.msgs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.R;
import com.lanravik.imhere.friends.FriendInfo;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.friends.FriendsSelectActivity;
import com.lanravik.imhere.imageview.AsyncImageLoader;
import com.lanravik.imhere.utils.DataTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表：每个会话一行（头像、昵称、未读条数、最后一条消息和时间），点击进入聊天。
 * The list is read again on every resume and whenever MsgsManager posts
 * UPDATE_MESSAGE_LIST_VIEW_NOTIFICATION (a message came in).
 */
public class MessageList extends Activity implements View.OnClickListener {
	private static final String tag = "MessageList";
	/**
	 * Matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_SELECT_FRIENDS = 1;

	private ListView m_listView;
	private SimpleAdapter m_adapter;
	/**
	 * The same list instance is cleared and refilled, so the adapter made in onCreate keeps
	 * reading it.
	 */
	private List<Map<String, Object>> m_data = new ArrayList<Map<String, Object>>();
	/**
	 * Created with the activity on the UI thread, so loadMessageList runs there.
	 */
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MsgsConstantsSet.UPDATE_MESSAGE_LIST_VIEW_NOTIFICATION) {
				loadMessageList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		findViewById(R.id.message_page_exit).setOnClickListener(this);
		findViewById(R.id.message_page_setting).setOnClickListener(this);
		findViewById(R.id.message_page_initiate_chat).setOnClickListener(this);
		m_listView = (ListView) findViewById(R.id.message_page_message_list);
		// Keys map to view ids in order. The ViewBinder takes the head and the unread count, and
		// SimpleAdapter binds the rest as text.
		m_adapter = new SimpleAdapter(this, m_data, R.layout.message_list_non_editable_item,
				new String[] { MsgsConstantsSet.EXTRA_HEAD_URI, MsgsConstantsSet.EXTRA_NICKNAME,
						MsgsConstantsSet.EXTRA_MESSAGE_NUMBER, MsgsConstantsSet.EXTRA_MESSAGE_TYPE,
						MsgsConstantsSet.EXTRA_NEAREST_TIME },
				new int[] { R.id.message_page_head, R.id.message_page_nickname, R.id.unread_msg_number,
						R.id.message_page_message_type, R.id.message_page_nearest_time });
		m_adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if (view.getId() == R.id.message_page_head) {
					bindHead((ImageView) view, (String) data);
					return true;
				}
				if (view.getId() == R.id.unread_msg_number) {
					// The unread count is stored as an Integer by loadMessageList.
					int number = (Integer) data;
					((TextView) view).setText(String.valueOf(number));
					view.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
					return true;
				}
				// Returning false lets SimpleAdapter bind the view itself.
				return false;
			}
		});
		m_listView.setAdapter(m_adapter);
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> item = m_data.get(position);
				Intent intent = new Intent(MessageList.this, Chat.class);
				// Passes the chat's members and id to Chat under the same extra key used in
				// onActivityResult.
				intent.putParcelableArrayListExtra("Bundle-data-selectedlist",
						(ArrayList<FriendInfo>) item.get(MsgsConstantsSet.EXTRA_CHAT_INFO));
				intent.putExtra(MsgsConstantsSet.EXTRA_CHAT_ID, (String) item.get(MsgsConstantsSet.EXTRA_CHAT_ID));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handler is registered only while resumed. The reload right after it picks up
		// messages that arrived while paused.
		MsgsManager.getInstance().addHandleMsg(MsgsConstantsSet.UPDATE_MESSAGE_LIST_VIEW_NOTIFICATION, m_handler);
		loadMessageList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MsgsManager.getInstance().remHandle(m_handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_page_exit:
			finish();
			break;
		case R.id.message_page_setting:
			Intent intent = new Intent(this, MessageSet.class);
			intent.setAction(MsgsConstantsSet.ACTION_MSG_SWITCH_TO_MSG_SET);
			startActivity(intent);
			// MessageList is finished, so it is not left below MessageSet.
			finish();
			break;
		case R.id.message_page_initiate_chat:
			startActivityForResult(new Intent(this, FriendsSelectActivity.class), REQUEST_CODE_SELECT_FRIENDS);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selection or missing data starts nothing. A new chat is opened with members
		// only and no chat id.
		if (requestCode == REQUEST_CODE_SELECT_FRIENDS && resultCode == RESULT_OK && data != null) {
			Intent intent = new Intent(this, Chat.class);
			intent.putParcelableArrayListExtra("Bundle-data-selectedlist",
					data.getParcelableArrayListExtra(FriendsSelectActivity.BUNDLE_DATA_SEL_LIST));
			startActivity(intent);
		}
	}

	/** 按会话归并所有消息，最近的会话在前 */
	private void loadMessageList() {
		MsgsManager msgsManager = MsgsManager.getInstance();
		List<MsgBaseInfo> allMessages = new ArrayList<MsgBaseInfo>();
		msgsManager.loadAllMessages(allMessages);

		FriendInfo selfInfo = FriendManager.getInstance().getSelfInfo();
		// With no self info, the placeholder id matches no real id, so no member is dropped as
		// self.
		String selfId = selfInfo == null ? "" : selfInfo.m_id;
		LinkedHashMap<String, MsgBaseInfo> lastMessages = new LinkedHashMap<String, MsgBaseInfo>();
		HashMap<String, ArrayList<String>> memberIds = new HashMap<String, ArrayList<String>>();
		for (MsgBaseInfo info : allMessages) {
			// Messages without a chat id are left out.
			if (info.mChatId == null || info.mChatId.length() == 0) {
				continue;
			}
			MsgBaseInfo last = lastMessages.get(info.mChatId);
			// ">=" means that among equal times, the message later in the loaded list wins.
			if (last == null || info.mTime >= last.mTime) {
				lastMessages.put(info.mChatId, info);
			}
			ArrayList<String> ids = memberIds.get(info.mChatId);
			if (ids == null) {
				ids = new ArrayList<String>();
				memberIds.put(info.mChatId, ids);
			}
			// Sender and receivers are joined and split again. Example: sender "a", receivers
			// "me;b" and self "me" give [a, b].
			addMemberIds(ids, info.mSenderId + ";" + info.mRecversId, selfId);
		}

		List<MsgBaseInfo> chats = new ArrayList<MsgBaseInfo>(lastMessages.values());
		Collections.sort(chats, new Comparator<MsgBaseInfo>() {
			@Override
			public int compare(MsgBaseInfo lhs, MsgBaseInfo rhs) {
				// Newest first, with equal times kept in their first-seen order because
				// Collections.sort is stable.
				return lhs.mTime == rhs.mTime ? 0 : (lhs.mTime > rhs.mTime ? -1 : 1);
			}
		});

		m_data.clear();
		for (MsgBaseInfo last : chats) {
			ArrayList<FriendInfo> members = new ArrayList<FriendInfo>();
			// Every chat in lastMessages got its memberIds entry in the same loop iteration.
			for (String id : memberIds.get(last.mChatId)) {
				FriendInfo friend = FriendManager.getInstance().getFriendBaseInfoById(id);
				if (friend == null) {
					// An unknown id still gets a row, and getChatName then shows the id.
					friend = new FriendInfo();
					friend.setId(id);
				}
				members.add(friend);
			}
			// A chat whose only participant is self has no members and gets no row.
			if (members.isEmpty()) {
				continue;
			}
			// Only one-to-one chats get a head; group rows keep the default picture.
			String headUri = members.size() == 1 ? members.get(0).getHeadUri() : null;
			Map<String, Object> item = new HashMap<String, Object>();
			item.put(MsgsConstantsSet.EXTRA_CHAT_ID, last.mChatId);
			item.put(MsgsConstantsSet.EXTRA_CHAT_INFO, members);
			item.put(MsgsConstantsSet.EXTRA_NICKNAME, getChatName(members));
			// The suffix is appended to the uri to form the loader spec. An empty uri becomes
			// null, so bindHead loads nothing.
			item.put(MsgsConstantsSet.EXTRA_HEAD_URI, headUri == null || headUri.length() == 0 ? null
					: headUri + ImHereDefine.HEAD_LIT_EXTERN_URI);
			item.put(MsgsConstantsSet.EXTRA_MESSAGE_NUMBER, msgsManager.getUnreadNumber(last.mChatId));
			item.put(MsgsConstantsSet.EXTRA_MESSAGE_TYPE, getContentSummary(last));
			item.put(MsgsConstantsSet.EXTRA_NEAREST_TIME, DataTimeUtils.getTimeOfCustomFormat(last.mTime));
			m_data.add(item);
		}
		Log.i(tag, "loadMessageList chats == " + m_data.size());
		m_adapter.notifyDataSetChanged();
	}

	/** ids joined by ';', without the own id and without repeats */
	private void addMemberIds(ArrayList<String> ids, String joinedIds, String selfId) {
		for (String id : joinedIds.split(";")) {
			// Empty pieces from leading, trailing or doubled ';' are skipped.
			if (id.length() > 0 && !id.equals(selfId) && !ids.contains(id)) {
				ids.add(id);
			}
		}
	}

	/** 单聊显示昵称（没有昵称时显示ID），群聊显示人数 */
	private String getChatName(ArrayList<FriendInfo> members) {
		if (members.size() == 1) {
			String nickName = members.get(0).getNickName();
			if (nickName == null || nickName.trim().length() == 0) {
				return members.get(0).getId();
			}
			return nickName;
		}
		// Example: three members give "群聊 (3人)".
		return "群聊 (" + members.size() + "人)";
	}

	private String getContentSummary(MsgBaseInfo info) {
		// Picture, voice and location messages show a fixed label instead of their content.
		switch (info.mContent.mType) {
		case MsgBaseInfo.CONTENT_TYPE_PICTURE:
			return MsgsConstantsSet.PICTURE;
		case MsgBaseInfo.CONTENT_TYPE_VOICE:
			return MsgsConstantsSet.VOICE;
		case MsgBaseInfo.CONTENT_TYPE_MY_LOCATION:
			return MsgsConstantsSet.LOCATION;
		default:
			return info.getContentText();
		}
	}

	private void bindHead(ImageView headView, final String headUri) {
		// Setting the default and replacing the tag first keeps a reused row from showing the
		// previous chat's head while loading.
		headView.setImageResource(R.drawable.friend_list_select_default_header);
		headView.setTag(headUri);
		if (headUri == null) {
			return;
		}
		Bitmap bitmap = FriendManager.getInstance().getImageLoader().loadBitmap(headUri,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						// Rows are reused: the picture goes to the row still showing this head.
						ImageView view = (ImageView) m_listView.findViewWithTag(headUri);
						if (view != null && imageDrawable != null) {
							view.setImageBitmap(imageDrawable);
						}
					}
				});
		if (bitmap != null) {
			headView.setImageBitmap(bitmap);
		}
	}
}
