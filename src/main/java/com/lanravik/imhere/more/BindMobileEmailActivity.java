/*
 * Takes the verification code sent to the phone number or e-mail address passed in as "bindData"
 * and asks RegisterManager to bind that address to the current user. The mode again comes from the
 * intent flags set by BindGeCodeActivity. It picks the hint text and whether bindData goes in the
 * mobile or the e-mail argument of bindCYHLUserInfo. Message 20 stores the address on
 * FriendManager's self info and returns RESULT_OK, which closes BindGeCodeActivity as well.
 * Message 21 shows the server's text or a default toast.
 */
package com.lanravik.imhere.more;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.protocol.NetProtocolLayer;
import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.HttpResult;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.register.RegisterManager;

import java.util.ArrayList;

/**
 * 绑定手机或邮箱
 */

public class BindMobileEmailActivity extends Activity implements View.OnClickListener {
	private RegisterManager m_registerManager;
	private Handler m_registerHandler;
	/**
	 * Tag sent with the bind request and matched against each reply's "activity_tag"; it differs
	 * from the class name but only has to match itself.
	 */
	private String activityName = "BindMobileNoActivity";
	private EditText codeInput;
	private String bindData;
	private String code;
	private int flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_bind_mobile_email_layout);
		bindData = getIntent().getStringExtra("bindData");
		flag = getIntent().getFlags();
		setupViews();
		init();
	}
	
	public void setupViews() {
		
		findViewById(R.id.more_name_back).setOnClickListener(this);
		findViewById(R.id.more_name_save).setOnClickListener(this);
		codeInput = (EditText) findViewById(R.id.more_name_input);             //验证码输入框
		TextView tx = (TextView) findViewById(R.id.tv_step2_2);
		if(flag == BindGeCodeActivity.FLAG_BINDMOBILE){
			// Only the mobile text puts (+86) before the shown number.
			tx.setText(Html.fromHtml("<font color=#666666>包含验证码的短信已发送到：</font><font color=#246af3>(+86)"+bindData+"</font>"));
		}else if(flag == BindGeCodeActivity.FLAG_BINDEMAIL){
			tx.setText(Html.fromHtml("<font color=#666666>包含验证码的邮件已发送到：</font><font color=#246af3>"+bindData+"</font>"));
		}
	}
	
	private void init() {
		m_registerManager = RegisterManager.getInstance();
		m_registerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String strCallAct = msg.getData().getString("activity_tag");
				switch (msg.what) {			
				// bind succeeded
				case 20:
					if(activityName.equals(strCallAct)){
						Toast.makeText(BindMobileEmailActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
						if(flag == BindGeCodeActivity.FLAG_BINDMOBILE) {
							// The local self info is updated only after the server confirms, so
							// other screens see the new value without reloading it.
							FriendManager.getInstance().getSelfInfo().setMobileNo(bindData);
						} else if(flag == BindGeCodeActivity.FLAG_BINDEMAIL){
							FriendManager.getInstance().getSelfInfo().setEmail(bindData);
						}
						setResult(RESULT_OK);  
					    finish();
					}		
					break;
				// bind failed
				case 21:
					if(activityName.equals(strCallAct)){						
						HttpResult ret = (HttpResult)msg.obj;		
						// Falls back to a generic failure text when the reply carries no
						// HttpResult or no message in it.
						if (ret != null && ret.mstrRet != null)
							Toast.makeText(BindMobileEmailActivity.this,  ret.mstrRet, Toast.LENGTH_SHORT).show();	
						else
							Toast.makeText(BindMobileEmailActivity.this,  "绑定失败", Toast.LENGTH_SHORT).show();
					}	
				break;
				}
			}
		};
		
		ArrayList<Integer> msgsRegister = new ArrayList<Integer>();
		msgsRegister.add(20);
		msgsRegister.add(21);
		
		m_registerManager.addHandleMsg(msgsRegister, m_registerHandler);	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_name_back:
			finish();
			break;
		case R.id.more_name_save:
			bindMobile();
			break;
		case R.id.more_name_del:
			codeInput.setText("");
			break;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so replies arriving after the screen closes are no longer delivered to it.
		m_registerManager.remHandle(m_registerHandler);
		m_registerManager = null;
	}
	
	private void bindMobile() {
		// Emptiness is judged on the trimmed text. Input of only spaces counts as empty.
		code = codeInput.getText().toString().trim();
		int length = code.length();
		if(length>0){
			// Phone mode fills the mobile argument and leaves e-mail empty; e-mail mode does the
			// reverse. Any other flag sends nothing and shows no message.
			if(flag == BindGeCodeActivity.FLAG_BINDMOBILE){
				m_registerManager.bindCYHLUserInfo(String.valueOf(NetProtocolLayer.s_nUserID), bindData,"", code, activityName);
			}else if(flag == BindGeCodeActivity.FLAG_BINDEMAIL){
				m_registerManager.bindCYHLUserInfo(String.valueOf(NetProtocolLayer.s_nUserID), "",bindData, code, activityName);
			}
			
		} else {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		}
	}
}
