/*
 * Lets the user type feedback of up to 500 characters and send it through HomeNetManager, then
 * reacts to the result. The reply handler is created and registered in onResume and removed in
 * onPause, so replies are handled only while the screen is in the foreground. Sending shows a
 * shared progress indicator that every reply closes. Success shows a dialog whose button finishes
 * the screen, failure finishes it at once with a toast, and a network timeout or error only shows
 * a toast so the user can retry. The background bitmap loaded in setupViews is recycled in
 * onDestroy.
 */
package com.lanravik.imhere.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bravinix.protocol.Protocol_base;
import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.FeedbackParam;
import com.lanravik.imhere.friends.FriendInfo;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.home.HomeNetManager;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.widget.CustomDialog;

import java.util.ArrayList;

/**
 * 意见反馈菜单
 *
 */

public class FeedbackActivity extends Activity implements View.OnClickListener {
	private Button cancel,ok;
	private EditText m_content;
	/**
	 * Background bitmap for the top bar, kept in a field so onDestroy can recycle it.
	 */
	private Bitmap b;
	
	private HomeNetManager homeNetManager;
	private Handler netHandler;
	private FriendManager m_friManager;
	private FriendInfo m_selfInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_yjfk);
		
		setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initNetMsg();
	}
	
	
	public void setupViews() {
		b = PhotoFile.readBitMap(this,R.drawable.share_bg_lightgrey);
		BitmapDrawable d = new BitmapDrawable(getResources(),b);
		findViewById(R.id.rltop_more_yjfk).setBackgroundDrawable(d);
		
		cancel = (Button) findViewById(R.id.more_yjfk_cancel);
		ok = (Button) findViewById(R.id.more_yjfk_ok);
		m_content = (EditText) findViewById(R.id.more_yjfk_content);
		/** 限制输入长度 */
		m_content.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
		
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		
		homeNetManager = HomeNetManager.getInstance();
		m_friManager = FriendManager.getInstance();
		// Self info is read once at creation; if it is null, the request goes out without user id
		// or nickname.
		m_selfInfo = m_friManager.getSelfInfo();
	}
	
	/**
	 * 初始化网络消息
	 */
	private void initNetMsg(){

		if (homeNetManager == null) {
			homeNetManager = HomeNetManager.getInstance();
		}
		// A new handler is built on each resume, pairing with the removal of the previous one in
		// onPause.
		netHandler =  new Handler() {
			@Override
			public void handleMessage(Message msg) {
				/** 把不管是成功或者失败，都先做一次清除操作 **/
				CommonHelper.closeProgress();				

				switch (msg.what) {
				// feedback sent
				case HomeNetManager.MSG_FEEDBACK_SUCC:			
					CustomDialog.Builder builder = new CustomDialog.Builder(FeedbackActivity.this);
					builder.setTitle("提示");
					builder.setMessage("您的反馈我们已经收到，非常感谢！");
					builder.setPositiveButton("我知道了",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
					builder.create().show();
					break;					
				// feedback failed
				case HomeNetManager.MSG_FEEDBACK_FAIL:
				{
					finish();
					
					Toast.makeText(FeedbackActivity.this, "发送失败!", Toast.LENGTH_SHORT).show();
	
				}	
				break;
				// network timeout
				case Protocol_base.RET_NETWORK_TIMEOUT:
					Toast.makeText(FeedbackActivity.this, "网络连接超时！", Toast.LENGTH_SHORT).show();
					break;				
				// network error
				case Protocol_base.RET_NETWORK_ERROR:
					Toast.makeText(FeedbackActivity.this, "网络连接错误！", Toast.LENGTH_SHORT).show();
					break;		
			}
		}
	};
	ArrayList<Integer> msgs = new ArrayList<Integer>();
	
	msgs.add(HomeNetManager.MSG_FEEDBACK_SUCC);
	msgs.add(HomeNetManager.MSG_FEEDBACK_FAIL);
	msgs.add(Protocol_base.RET_NETWORK_TIMEOUT);
	msgs.add(Protocol_base.RET_NETWORK_ERROR);
	homeNetManager.addHandleMsg(msgs, netHandler);
}


	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.more_yjfk_cancel:
			finish();
			break;
		case R.id.more_yjfk_ok:
			String content = m_content.getText().toString();
			
			// Only an exactly empty string is refused; text made only of spaces is sent, since
			// content is not trimmed.
			if ("".equals(content)) 
			{
				Toast.makeText(this, "反馈意见不能为空！", Toast.LENGTH_SHORT).show();
			} 
			else
			{
				CommonHelper.showProgress( FeedbackActivity.this, "正在发送...");

				FeedbackParam reqParams = new FeedbackParam();

				if (m_selfInfo != null) {
					// m_id is parsed as a decimal int for the request's user id.
					reqParams.userid = Integer.parseInt(m_selfInfo.m_id);
					reqParams.nickName = m_selfInfo.m_nickName;
				}

				// The phone field is left empty, and deviceType and isCallback always take these
				// fixed values.
				reqParams.mobile = "";
				reqParams.deviceType = 2;
				reqParams.isCallback = 0;
				reqParams.problemDetail= content;

				homeNetManager.FeedbackDemo(reqParams);
			}
			break;
		}
	}
	
	@Override
	protected void onPause() {
		
		// Removes netHandler so replies are not delivered while paused; onResume registers a fresh
		// one.
		if (homeNetManager != null)
			homeNetManager.remHandle(netHandler);
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(b!=null)
			b.recycle();
	}
}
