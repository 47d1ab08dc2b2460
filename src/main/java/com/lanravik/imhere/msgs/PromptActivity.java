/*
 * Settings screen for message alerts. It takes the current SettingInfo from FriendManager, mirrors
 * its message flags into three off/on button pairs and two check boxes, and writes every user
 * change straight back into that object. A click on a pair flips its flag and swaps which button
 * of the pair is visible. Changes set m_bSettingChanged, and updataSetting sends the whole
 * SettingInfo to FriendManager only while that flag is set; it runs on pause and again on destroy.
 * onCreate must find the views, then load the settings, then fill the views, because
 * setupSettingView uses both.
 */
package com.lanravik.imhere.msgs;

import android.app.Activity;
import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.MsgsSettingInfo;
import com.lanravik.imhere.R;
import com.lanravik.imhere.SettingInfo;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.imageview.PhotoFile;

/**
 * @description 块:"更多"  消息箱提醒设置界面
 * 
 */
public class PromptActivity extends Activity implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener{

	private Notification m_Notification;     
	private RelativeLayout m_prompt_msg_layout,
						   m_prompt_voice_layout,
						   m_prompt_shake_layout,
						   m_prompt_pushmsg_layout,
						   m_prompt_pushmsgNotify_layout;
	private Button m_prompt_msg_off,
				   m_prompt_msg_on,
				   m_prompt_voice_off,
				   m_prompt_voice_on,
				   m_prompt_shake_off,
				   m_prompt_shake_on,
				   goback;
	private CheckBox m_prompt_pushMsg,
					 m_prompt_pushMsgNotify;
	/**
	 * Shared object edited in place by clicks and check changes. When it is null, setupSettingView
	 * and onCheckedChanged do nothing.
	 */
	private SettingInfo m_settingInfo;
	/**
	 * Set in onCheckedChanged and by every click. updataSetting() sends the settings only while
	 * this is true, then clears it.
	 */
	private boolean m_bSettingChanged = false;
	/**
	 * Background bitmap for the top layout; kept so that onDestroy can recycle it.
	 */
	private Bitmap b;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_msg_prompt);
		b = PhotoFile.readBitMap(this, R.drawable.share_bg_fabric);
		findViewById(R.id.lltop_more_msg_prompt).setBackgroundDrawable(new BitmapDrawable(getResources(), b));
				
		setupViews();
		init();
		setupSettingView();
	}
	
	private void init(){
		m_settingInfo = FriendManager.getInstance().getCurSettingInfo();
	}
	
	/**
	 * Finds every view and registers this activity as the click listener for the rows, the buttons
	 * and goback, and as the checked listener for the two boxes.
	 */
	public void setupViews(){
	 goback = (Button)findViewById(R.id.more_goback);
	 m_prompt_msg_off = (Button) findViewById(R.id.more_prompt_msg_off);
	 m_prompt_msg_on = (Button) findViewById(R.id.more_prompt_msg_on);
	 m_prompt_voice_off = (Button) findViewById(R.id.more_prompt_voices_off);
	 m_prompt_voice_on = (Button) findViewById(R.id.more_prompt_voices_on);
	 m_prompt_shake_off = (Button) findViewById(R.id.more_prompt_shake_off);
	 m_prompt_shake_on = (Button) findViewById(R.id.more_prompt_shake_on);
	 m_prompt_pushMsg = (CheckBox) findViewById(R.id.more_prompt_push_msg);
	 m_prompt_pushMsgNotify = (CheckBox) findViewById(R.id.more_prompt_pushmsg_notify);
	 
	 m_prompt_msg_layout = (RelativeLayout) findViewById(R.id.more_prompt_msg_layout);
	 m_prompt_voice_layout = (RelativeLayout) findViewById(R.id.more_prompt_voices_layout);
	 m_prompt_shake_layout = (RelativeLayout) findViewById(R.id.more_prompt_shake_layout);
	 m_prompt_pushmsg_layout = (RelativeLayout) findViewById(R.id.more_prompt_push_msg_layout);
	 m_prompt_pushmsgNotify_layout = (RelativeLayout) findViewById(R.id.more_prompt_pushmsg_notify_layout);
	 
	 
	 goback.setOnClickListener(this);
	 m_prompt_msg_layout.setOnClickListener(this);
	 m_prompt_voice_layout.setOnClickListener(this);
	 m_prompt_shake_layout.setOnClickListener(this);
	 m_prompt_pushmsg_layout.setOnClickListener(this);
	 m_prompt_pushmsgNotify_layout.setOnClickListener(this);
	 
	 m_prompt_msg_off.setOnClickListener(this);
	 m_prompt_msg_on.setOnClickListener(this);
	 m_prompt_voice_off.setOnClickListener(this);
	 m_prompt_voice_on.setOnClickListener(this);
	 m_prompt_shake_off.setOnClickListener(this);
	 m_prompt_shake_on.setOnClickListener(this);
	 m_prompt_pushMsg.setOnCheckedChangeListener(this);
	 m_prompt_pushMsgNotify.setOnCheckedChangeListener(this);
	}
	 
	
	//消息提示方式设置
	public void promptMode(){
		m_Notification = new Notification(R.drawable.icon, "you have a new message ~", System.currentTimeMillis());
		m_Notification.defaults = 19; 
	}

	public void onClick(View v) {
		// Nothing to change while no settings are loaded; only goback still works.
		if (m_settingInfo == null && v.getId() != R.id.more_goback) {
			return;
		}
		switch(v.getId()){
		 case R.id.more_goback:
			 finish();
			 break;
		 case R.id.more_prompt_push_msg_layout:
			 // Tapping the row flips the box. Because the value always changes, onCheckedChanged
			 // then runs and stores the new flag.
			 m_prompt_pushMsg.setChecked(!m_prompt_pushMsg.isChecked());
			 break;
		 case R.id.more_prompt_pushmsg_notify_layout:
			 m_prompt_pushMsgNotify.setChecked(!m_prompt_pushMsgNotify.isChecked());
			 break;
		 case R.id.more_prompt_msg_off:
			 //有新消息
			 m_settingInfo.m_msgSetting.m_newMsgNotify = 1;
			 m_prompt_msg_off.setVisibility(View.GONE);
			 m_prompt_msg_on.setVisibility(View.VISIBLE);
			 break;
		 case R.id.more_prompt_msg_on:
			 m_settingInfo.m_msgSetting.m_newMsgNotify = 0;
			 m_prompt_msg_off.setVisibility(View.VISIBLE);
			 m_prompt_msg_on.setVisibility(View.GONE);
			 break;
		 case R.id.more_prompt_voices_off:
			 m_settingInfo.m_msgSetting.m_newMsgSound = 1;
			 m_prompt_voice_off.setVisibility(View.GONE);
			 m_prompt_voice_on.setVisibility(View.VISIBLE);
			 break;
		 case R.id.more_prompt_voices_on:
			 m_settingInfo.m_msgSetting.m_newMsgSound = 0;
			 m_prompt_voice_off.setVisibility(View.VISIBLE);
			 m_prompt_voice_on.setVisibility(View.GONE);
			 break;
		 case R.id.more_prompt_shake_off:
			 m_settingInfo.m_msgSetting.m_newMsgShark = 1;
			 m_prompt_shake_off.setVisibility(View.GONE);
			 m_prompt_shake_on.setVisibility(View.VISIBLE);
			 break;
		 case R.id.more_prompt_shake_on:
			 m_settingInfo.m_msgSetting.m_newMsgShark = 0;
			 m_prompt_shake_off.setVisibility(View.VISIBLE);
			 m_prompt_shake_on.setVisibility(View.GONE);
			 break;
		}	
		m_bSettingChanged = true;
	}

	/**
	 * Stores 1 or 0 into the field that matches the box. Because setupViews registers this
	 * listener before setupSettingView calls setChecked, loading a stored 1 already flips the box
	 * and marks the settings as changed.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ImHereDefine.LOGD(this, "updataSetting..." + m_bSettingChanged);
		if (m_settingInfo != null) {
			switch (buttonView.getId()) {
			case R.id.more_prompt_push_msg:
				m_settingInfo.m_msgSetting.m_pushMsg = (buttonView.isChecked() ? 1 : 0);
				break;
			case R.id.more_prompt_pushmsg_notify:
				m_settingInfo.m_msgSetting.m_pushMsgShowBrief = (buttonView.isChecked() ? 1 : 0);
				break;
			}
			m_bSettingChanged = true;
		}
	}

	@Override
	protected void onDestroy() {
		// onPause has normally sent and cleared any change already, so this sends only changes
		// made after the last pause.
		updataSetting();
		if (b != null) {
			b.recycle();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Pushes the edits before the screen loses focus.
		updataSetting();
		super.onPause();
	}
	
	private void insertDataToPromptDb(){
		
	}

	/**
	 * Sends the whole SettingInfo along with the constant 128, then clears the flag so that the
	 * onPause and onDestroy calls do not send the same change twice.
	 */
	public void updataSetting() {
		ImHereDefine.LOGD(this, "updataSetting..." + m_bSettingChanged);
		if (m_bSettingChanged) {   
			FriendManager.getInstance().updataSettingInfo(m_settingInfo, 128);
			m_bSettingChanged = false;
		}
	}
	
	/**
	 * Any nonzero flag counts as on. For example, an m_newMsgSound of 2 shows the on button, and
	 * clicking it stores 0.
	 */
	public void setupSettingView() {
		if (m_settingInfo != null) {
			MsgsSettingInfo setting = m_settingInfo.m_msgSetting;
			if (setting.m_newMsgNotify != 0) {
				m_prompt_msg_off.setVisibility(View.GONE);
				m_prompt_msg_on.setVisibility(View.VISIBLE);
			} else {
				m_prompt_msg_off.setVisibility(View.VISIBLE);
				m_prompt_msg_on.setVisibility(View.GONE);
			}
			if (setting.m_newMsgSound != 0) {
				m_prompt_voice_off.setVisibility(View.GONE);
				m_prompt_voice_on.setVisibility(View.VISIBLE);
			} else {
				m_prompt_voice_off.setVisibility(View.VISIBLE);
				m_prompt_voice_on.setVisibility(View.GONE);
			}

			if (setting.m_newMsgShark != 0) {
				m_prompt_shake_off.setVisibility(View.GONE);
				m_prompt_shake_on.setVisibility(View.VISIBLE);
			} else {
				m_prompt_shake_off.setVisibility(View.VISIBLE);
				m_prompt_shake_on.setVisibility(View.GONE);
			}
			m_prompt_pushMsg.setChecked(setting.m_pushMsg != 0);
			m_prompt_pushMsgNotify.setChecked(setting.m_pushMsgShowBrief != 0);
		}
	}
}
