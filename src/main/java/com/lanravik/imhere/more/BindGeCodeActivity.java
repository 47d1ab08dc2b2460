/*
 * Collects a phone number or e-mail address to bind to the current user and requests a
 * verification code for it. The mode comes from the launching intent's flags, compared with
 * FLAG_BINDMOBILE or FLAG_BINDEMAIL, and decides which input layout is shown. A phone request goes
 * from the click to a number check (message 1), then to a code request (message 3). An e-mail
 * request goes straight to the code request (message 14), and either success opens
 * BindMobileEmailActivity with the address and the same flag. Replies arrive on one Handler
 * registered with the shared RegisterManager in onCreate and removed in onDestroy, and a RESULT_OK
 * from the next screen closes this one too.
 */
package com.lanravik.imhere.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.protocol.NetProtocolLayer;
import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.CheckMobileNo;
import com.lanravik.imhere.register.RegisterManager;
import com.lanravik.imhere.register.RegisterUtil;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.utils.ImhereProgressDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BindGeCodeActivity extends Activity implements View.OnClickListener {

	private Button btn_yzm;
	private EditText et_phoneNumber;
	private String phoneNumber;
	private EditText et_email;
	private String emailString;
	private RegisterManager m_registerManager;
	private Handler m_registerHandler;
	private ImhereProgressDialog mProgressDialog;
	/**
	 * Tag sent with each request; a reply is acted on only when its "activity_tag" equals this, so
	 * replies meant for other screens with the same message ids are ignored.
	 */
	private String activityName = "BindGeCodeActivity";
	private RelativeLayout mobileLayout;
	private RelativeLayout emaiLayout;
	private Button bt_email_addr_del;
	private Button bt_phone_number_del;
	/**
	 * Screen mode read from the intent flags; it must equal exactly one of the constants below,
	 * otherwise neither layout is switched and the get-code click does nothing.
	 */
	private int flag;
	public static final int FLAG_BINDMOBILE = 1001;//绑定手机
	public static final int FLAG_BINDEMAIL = 1002;//绑定邮箱
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_bind_getcode);
		flag = getIntent().getFlags();
		mobileLayout = (RelativeLayout)findViewById(R.id.mobile_layout);
		emaiLayout = (RelativeLayout)findViewById(R.id.email_layout);
		findViewById(R.id.btn_new_user_back).setOnClickListener(this);
		TextView tv1 = (TextView) findViewById(R.id.tv_reg_phone_two);
		tv1.setText(Html.fromHtml("<font color=#666666>我们</font><font color=#E05252>不会对外公布</font><font color=#666666>你的手机号码，请放心填写</font>"));
		tv1.setTextSize(15);
		if(flag == FLAG_BINDMOBILE){
			mobileLayout.setVisibility(View.VISIBLE);
			emaiLayout.setVisibility(View.GONE);
		} else if (flag == FLAG_BINDEMAIL) {
			mobileLayout.setVisibility(View.GONE);
			emaiLayout.setVisibility(View.VISIBLE);
		}
		btn_yzm = (Button) findViewById(R.id.btn_reg_phone_get_yzm);
		btn_yzm.setOnClickListener(this);
		
		et_phoneNumber = (EditText)findViewById(R.id.et_reg_phone_three);
		
		et_email = (EditText)findViewById(R.id.et_reg_mail);
		
		bt_email_addr_del = (Button) findViewById(R.id.email_addr_del);
		bt_email_addr_del.setOnClickListener(this);
		
		bt_phone_number_del = (Button) findViewById(R.id.phone_number_del);
		bt_phone_number_del.setOnClickListener(this);
		
		// Any non-empty text enables the get-code button and shows the clear button, and empty
		// text reverses both. Both watchers drive the same button, so an edit enables it again
		// even while the 30 s wait is running.
		et_phoneNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0)
					ableGetcode(btn_yzm);
				else
					disableGetcode(btn_yzm);
				
				if(s != null && s.length() > 0) {
					bt_phone_number_del.setVisibility(View.VISIBLE);
				}else{
					bt_phone_number_del.setVisibility(View.INVISIBLE);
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
		
		et_email.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ( s != null && s.length() > 0)
					ableGetcode(btn_yzm);
				else
					disableGetcode(btn_yzm);
				
				if(s != null && s.length() > 0) {
					bt_email_addr_del.setVisibility(View.VISIBLE);
				}else{
					bt_email_addr_del.setVisibility(View.INVISIBLE);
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
		
		m_registerManager = RegisterManager.getInstance();
		// Every message first dismisses any open progress dialog, the timer's -22 included, before
		// the switch on the message id.
		m_registerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

				// Empty messages such as -22 carry no tag, so this is null and the tag checks
				// below fail; that is why case -22 checks no tag.
				String strCallAct = msg.getData().getString("activity_tag");

				switch (msg.what) {
				// failed to get the check code
				case 4:
				// Ids 4 and 15 share one failure toast.
				case 15:{	
					if(activityName.equals(strCallAct)){
						Toast.makeText(BindGeCodeActivity.this, "获取验证码失败，请稍候重试", Toast.LENGTH_SHORT).show();
					}
				}
				
				break;
				// check code sent by e-mail
				case 14:{
					if(activityName.equals(strCallAct)){
						Toast.makeText(BindGeCodeActivity.this, "我们给你发送了一封邮件，请输入邮件中的验证码", Toast.LENGTH_SHORT).show();
						Intent mIntent2 = new Intent(BindGeCodeActivity.this,BindMobileEmailActivity.class);
						// The address saved at click time is what the next screen binds.
						mIntent2.putExtra("bindData", emailString);
						// The mode travels on as intent flags, which BindMobileEmailActivity reads
						// back with getFlags().
						mIntent2.addFlags(flag);
						startActivityForResult(mIntent2, FLAG_BINDEMAIL);
						disableGetcode(btn_yzm);
						
						// Blocks the button for 30000 ms (30 s): the timer then posts -22 to this
						// handler, which enables it again, and the timer cancels itself so its
						// thread ends.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {			
								m_registerHandler.sendEmptyMessage(-22);
								timer.cancel();
							}
						}, 30000);
					}
				}
				
				break;
				// check code sent by SMS
				case 3:{
					if(activityName.equals(strCallAct)){
						Toast.makeText(BindGeCodeActivity.this, "我们给你发送了一条短信，请输入短信中的验证码", Toast.LENGTH_SHORT).show();
						Intent mIntent = new Intent(BindGeCodeActivity.this,BindMobileEmailActivity.class);
						mIntent.putExtra("bindData", phoneNumber);
						mIntent.addFlags(flag);
						startActivityForResult(mIntent, FLAG_BINDMOBILE);
						disableGetcode(btn_yzm);
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {			
								m_registerHandler.sendEmptyMessage(-22);
								timer.cancel();
							}
						}, 30000);
					}
				}
				
				break;
				// wait time over, the button may be used again
				case -22: {
					ableGetcode(btn_yzm);
				}
				break;
				// mobile number checked
				case 1:{
					if (activityName.equals(strCallAct)) {
						// ack.mobileNo true means the number may still be bound, so the code
						// request follows; false means it is already bound and the flow stops with
						// a toast.
						CheckMobileNo ack = (CheckMobileNo) msg.obj;
						if(ack.mobileNo){
							// A fresh progress dialog is needed because the one shown for the
							// number check was dismissed at the top of this handler.
							mProgressDialog = CommonHelper.showProgress( BindGeCodeActivity.this,  "正在获取验证码...");
							m_registerManager.getValidcode(String.valueOf(NetProtocolLayer.s_nUserID), phoneNumber, 3, activityName);
						}else{
							Toast.makeText(BindGeCodeActivity.this, "此号码已被绑定", Toast.LENGTH_SHORT).show();
						}						
					}
				}
				break;
				// mobile number check failed
				case 2:{
					if(activityName.equals(strCallAct)){
						Toast.makeText(BindGeCodeActivity.this, "检测手机号失败，请稍候重试", Toast.LENGTH_SHORT).show();
					}
				}
				break;
				}
			}
		};
		
		// Subscribes to the ids handled above; -22 is left out because only the timers post it,
		// directly to this handler.
		ArrayList<Integer> msgsRegister = new ArrayList<Integer>();
		msgsRegister.add(3);
		msgsRegister.add(14);
		msgsRegister.add(4);
		msgsRegister.add(15);
		msgsRegister.add(1);
		msgsRegister.add(2);
		m_registerManager.addHandleMsg(msgsRegister, m_registerHandler);	
	}



	/**
	 * 
	 * @Title: disableGetcode 
	 * @Description: disable get check code button
	 * @param: @param getcode
	 * @return: void
	 */
	private void disableGetcode(Button getcode) {
		getcode.setBackgroundResource(R.drawable.btn_disable);
		getcode.setClickable(false);
	}
	
	/**
	 * 
	 * @Title: ableGetcode 
	 * @Description: enable get check code button
	 * @param: @param getcode
	 * @return: void
	 */
	private void ableGetcode(Button getcode) {
		getcode.setBackgroundResource(R.drawable.btn_icon_s);
		getcode.setClickable(true);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_number_del:
			et_phoneNumber.setText("");
			break;
		case R.id.btn_reg_phone_get_yzm:
	    {	
	    	// Input is trimmed before validation; an invalid number or address stops here with a
	    	// toast and sends no request.
	    	if (flag == FLAG_BINDMOBILE) {
				phoneNumber = et_phoneNumber.getText().toString().trim();
				if (RegisterUtil.isMobile(phoneNumber)) {
					mProgressDialog = CommonHelper.showProgress( this, getResources().getText(R.string.phone_reg_check_phone));
					m_registerManager.checkPhoneNamer(String.valueOf(NetProtocolLayer.s_nUserID), phoneNumber , activityName);
				} else {
					Toast.makeText(this, getResources().getText(R.string.phoone_reg_phone_number_error),Toast.LENGTH_SHORT).show();
				}
			} else if(flag == FLAG_BINDEMAIL){
				emailString = et_email.getText().toString().trim();
				if (RegisterUtil.isEmail(emailString)) {
					mProgressDialog = CommonHelper.showProgress(this,"正在获取验证码...");
					m_registerManager.getEmailValidcode(String.valueOf(NetProtocolLayer.s_nUserID), emailString, 3, activityName);
				}else{
					Toast.makeText(this, "获取邮箱验证码失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		}	
		break;
		case R.id.btn_new_user_back:
			finish();
			break;
			case R.id.email_addr_del:
				et_email.setText("");
				break;
		default:
			break;
		}
		
	}
		@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters before dropping the reference so the manager stops delivering replies to
		// this destroyed screen.
		m_registerManager.remHandle(m_registerHandler);
		m_registerManager = null;
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result, whatever the request code, means binding finished, so the OK is passed up
		// to this screen's caller and both screens close.
		if(resultCode==RESULT_OK) {
			setResult(RESULT_OK);  
		    finish();	 
		}
	}
}
