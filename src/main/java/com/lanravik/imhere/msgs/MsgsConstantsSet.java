/*
 * Gathers the constants the messaging pages share: intent extra and action keys, request codes,
 * user-facing strings, image compression sizes and uri kinds.
 */
package com.lanravik.imhere.msgs;

public class MsgsConstantsSet {
	
	public static final int UPDATE_MESSAGE_LIST_VIEW_NOTIFICATION = 0;
	/**
	 * The limit is in seconds and the check interval below is in milliseconds; 20 seconds at one
	 * check per 1000 ms is 20 checks.
	 */
	public static final int MAX_ALLOW_WAIT_GET_LOCATION_DURATION = 20;//最多等待20秒获取当前位置点
	public static final int CHECK_IS_GET_LOCATION_SUCC_DELAY = 1000;//每1000毫秒检查是否获取地理位置成功
	public static final String GET_LOCATION_TIMEOUT = "获取位置点超时";
	public static final String GET_LOCATION_FAIL_PLEASE_TRY_AGAIN = "获取位置点失败，请稍候重试！";
	public static final String NO_LOCATION_SHOW = "暂时没有可显示的位置点";
	public static final String TEXT ="文本";
	public static final String PICTURE ="图片";
	public static final String VOICE ="语音";
	public static final String LOCATION ="位置点";
	public static final String RECORD_THIRTY_SECOND_TIMEOUT = "您录制的语音已经超过30秒";
	
	
	/**
	 * Read by MessageSet; a chat id whose first character is '2' is treated there as a group chat
	 * id.
	 */
	public static final String EXTRA_CHAT_ID = "chat_id";
	public static final String EXTRA_DATA_URI_TYPE = "uri_type";
	public static final String EXTRA_DATA_PICTURE_URI = "picture_uri";
	
	/**
	 * Key under which MessageSet reads the participant list from its launching intent.
	 */
	public static final String BUNDLE_CURRENT_CHATING_FRIENDS_DATA = "current_chat_friends_list";
	/**
	 * Action for opening the settings page from a chat: leaving returns to the chat page, and
	 * clearing deletes only that chat's record.
	 */
	public static final String ACTION_CHAT_SWITCH_TO_MSG_SET = "chat_switch_to_msg_set";
	/**
	 * Action for opening from the message list: leaving returns to the list, and clearing deletes
	 * all chat records.
	 */
	public static final String ACTION_MSG_SWITCH_TO_MSG_SET = "msg_switch_to_msg_set";	
	public static final String ACTION_PREVIEW_PICTURE_BACK = "preview_picture_back";
	
	public static final String EXTRA_TYPE_RECEIVED_SEND = "received_send";
	public static final String EXTRA_DATABASE_ROW_ID = "database_row_id";
	public static final String EXTRA_MSA_TIME = "msg_time";
	public static final String EXTRA_MESSAGE_CONTENT = "text_message";	
	public static final String EXTRA_MSA_BASE_INFO = "msg_base_info";
	public static final String EXTRA_CHAT_INFO = "chat_info";
	public static final String EXTRA_HEAD_INFO = "head_info";
	public static final String EXTRA_NICKNAME = "nickname";	
	public static final String EXTRA_HEAD_URI = "head_uri";
	/**
	 * Cell kind in MessageSet's grid data: 0 for a participant cell, 1 for the add cell.
	 */
	public static final String EXTRA_INFO = "info";

	public static final String EXTRA_RECEIVES_JOIN_NUMBER = "join_number";
	public static final String EXTRA_RECEIVES_ID = "receivers_id";
	public static final String EXTRA_RECEIVES_NICKNAME = "receivers_nickname";
	public static final String EXTRA_SENDER_ID = "sender_id";
	public static final String EXTRA_NEAREST_TIME = "nearest_time";
	public static final String EXTRA_MESSAGE_NUMBER = "message_number";
	public static final String EXTRA_MESSAGE_TYPE = "message_type";
	
	public static final int PHOTO_REQUEST_CODE = 1;
	public static final int PICK_REQUEST_CODE = 2;
	public static final int REQ_CODE_SWITCH_PICTURE_PREVIEW_PAGE = 5;
	
	/**
	 * 图片大小压缩所用参数
	 */
	public static final int L_COMPRESS_WIDTH = 160;
	public static final int L_COMPRESS_HEIGHT = 120;
	public static final int P_COMPRESS_WIDTH = 120;
	public static final int P_COMPRESS_HEIGHT = 160;
	public static final int S_COMPRESS_WIDTH = 100;
	public static final int S_COMPRESS_HEIGHT = 100;
	/**
	 * add files types
	 */
	public static final int LOCAL_URI = 1;
	public static final int NET_URI = 2;
	
	public static final String SHOW_OLD_CHAT_RECORD_ACTION = "show_old_chat_record";//进入聊天页面的Intent所带入的Action
	public static final String EXTRA_IS_CLEAR_CHAT_RECORD  = "is_clear_chat_record";//表明是否需要清除该会话的聊天记录
	public static final String EXTRA_CHAT_RECORD_LIST  = "chat_record_list";
	public static final String EXTRA_GROUP_ID  = "group_id";//群ID
	
	public static final int CLEAR_ALL_CHAT_RECORD_REQUEST_CODE = 3;

	public static final String EXTRA_MESSAGE_SET_ADD = "message_set_add";
	
}
