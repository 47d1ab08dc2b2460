/*
 * Runs a two-step phone flow that either registers a new account or resets a forgotten password,
 * depending on the "type" extra. Step one takes a phone number and asks RegisterManager to check
 * it; step two takes the SMS code and a new password. Requests go out through RegisterManager
 * tagged with activityName, and the results come back as numbered messages to the shared handler,
 * which is registered in onResume and removed in onPause. The handler moves the flow forward:
 * after the check it requests a code, and after the code is sent it shows step two. On success it
 * opens RegisterSuccActivity.
 */
package com.lanravik.imhere.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.CheckMobileNo;
import com.lanravik.imhere.entity.PhoneRegisterInfo;
import com.lanravik.imhere.entity.UserDetail;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.utils.CommonHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterPhoneActivity extends Activity implements
		View.OnClickListener {
	private EditText et_phoneNumber; // 手机号码
	private EditText et_password; // 设置密码
	private EditText et_yzm; // 验证码
	private Button getcode; // 获取验证码
	private Button btn_finish; // 注册完成按钮
	/**
	 * Decoded background image for the top area; it is recycled in onDestroy.
	 */
	private Bitmap bitmap;

	/**
	 * Assigned in onResume, so it is only non-null after the first resume.
	 */
	private RegisterManager registerManager;

	/**
	 * Sent with every request and compared against each result's "activity_tag", so this screen
	 * reacts only to its own results.
	 */
	private final String activityName = "RegisterPhoneActivity";
	/**
	 * Delay in milliseconds (30000) before the get-code button is enabled again after a code was
	 * sent.
	 */
	private final int CODETIME = 30 * 1000;// 获取验证码定时重新允许操作的时间

	/**
	 * Overwritten from the intent; any value other than "forgetPwd", including null, takes the
	 * registration branches below.
	 */
	private String type = "";// 注册类型：register注册,forgetPwd
	private TextView phoneText;
	/**
	 * rl1 holds step one (phone entry and get-code button); rl2 holds step two (code, password and
	 * finish button).
	 */
	private RelativeLayout rl1, rl2;
	private Button del;

	/**
	 * Must run after setContentView because every lookup here depends on that layout; it leaves
	 * the screen on step one.
	 */
	private void steupViews() {
		type = getIntent().getStringExtra("type");
		TextView title = (TextView) findViewById(R.id.new_user_title);

		TextView tvTitle = (TextView) findViewById(R.id.tv_reg_phone_one);
		if ("register".equals(type)) {
			title.setText(getResources().getString(R.string.main_create_newuser));
			tvTitle.setText(getResources().getString(
					R.string.register_by_phone));
		} else if ("forgetPwd".equals(type)) {
			title.setText(getResources().getString(
					R.string.register_search_pwd));

			tvTitle.setText(getResources().getString(
					R.string.register_search_pwd_by_phone));
		}

		findViewById(R.id.btn_new_user_back).setOnClickListener(this);
		phoneText = (TextView) findViewById(R.id.tv_step2_2);
		TextView tv1 = (TextView) findViewById(R.id.tv_reg_phone_two);
		tv1.setText(Html
				.fromHtml("<font color=#666666>我们</font><font color=#E05252>不会对外公布</font><font color=#666666>你的手机号码，请放心填写</font>"));
		// textSize is a field initialised at construction, so it already holds 15 here even though
		// it is declared at the end of the class.
		tv1.setTextSize(textSize);

		bitmap = PhotoFile.readBitMap(this, R.drawable.layout_bg);

		findViewById(R.id.rl_top_register_phone).setBackgroundDrawable(
				new BitmapDrawable(getResources(), bitmap));

		getcode = (Button) findViewById(R.id.btn_reg_phone_get_yzm);
		getcode.setOnClickListener(this);// 获取验证码
		btn_finish = (Button) findViewById(R.id.btn_reg_phone_finish);
		btn_finish.setOnClickListener(this);// 注册完成

		et_phoneNumber = (EditText) findViewById(R.id.et_reg_phone_three);
		et_password = (EditText) findViewById(R.id.et_step2_6);
		et_yzm = (EditText) findViewById(R.id.et_step2_3);
		
		del = (Button) findViewById(R.id.phone_number_del);
		del.setOnClickListener(this);

		// Shows the clear button only while the phone field has text; init adds a second watcher
		// to the same field for the get-code button.
		et_phoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				if(arg0 != null && arg0.length() > 0){
					del.setVisibility(View.VISIBLE);
				}else{
					del.setVisibility(View.INVISIBLE);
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
		
		final CheckBox cb = (CheckBox) findViewById(R.id.cb_step2_7);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0,
					boolean arg1) {
				// Toggles the password between visible and masked text.
				if (cb.isChecked()) {
					et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
					// Changing the input type can move the cursor, so it is put back at the end of
					// the text.
					Editable etable = et_password.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
					Editable etable = et_password.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});

		rl1 = (RelativeLayout) findViewById(R.id.rl_step_1);
		rl2 = (RelativeLayout) findViewById(R.id.rl_step_2);

		showStep1();
	}

	/**
	 * 重新允许获取验证码
	 */
	private void ableGetcode() {
		getcode.setBackgroundResource(R.drawable.btn_icon_s);
		getcode.setClickable(true);
	}

	/**
	 * 暂时禁用获取验证码
	 */
	private void disableGetcode() {
		getcode.setBackgroundResource(R.drawable.btn_disable);
		getcode.setClickable(false);
	}

	/**
	 * 显示第一步
	 */
	private void showStep1() {
		rl1.setVisibility(View.VISIBLE);
		rl2.setVisibility(View.GONE);
	}

	/**
	 * 显示第二步
	 */
	private void showStep2() {
		rl1.setVisibility(View.GONE);
		rl2.setVisibility(View.VISIBLE);

		// Repeats the number exactly as typed after a fixed +86 prefix, so the user can see where
		// the code was sent.
		phoneText
				.setText(Html
						.fromHtml("<font color=#666666>包含验证码的短信已发送到："
								+ "</font><font color=#246af3>（+86）"
								+ et_phoneNumber.getText().toString()
								+ "</font>"));
		phoneText.setTextSize(textSize);
	}

	/**
	 * 初始化相应变量
	 */
	private void init() {
		// 初始化时不允许点获取验证码
		disableGetcode();
		// Enables get-code once the field holds at least one character; real number validation
		// happens only on click.
		et_phoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() > 0) {
					ableGetcode();
				} else {
					disableGetcode();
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register_phone);
		steupViews();
		// Runs after steupViews because it needs the getcode and et_phoneNumber references bound
		// there.
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (rl2.isShown()) {
				showStep1();
			} else if (rl1.isShown()) {
				finish();
			}
		}
		// Back is consumed here and other keys go to the default handling. Back from step 2 returns to step 1,
		// and from step 1 it closes the screen. Held-key repeats are ignored.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerManager = RegisterManager.getInstance();

		// Message ids this screen handles; they match the cases in handler.
		ArrayList<Integer> msgs = new ArrayList<Integer>();
		msgs.add(1);
		msgs.add(2);
		msgs.add(3);
		msgs.add(4);
		
		msgs.add(5);
		msgs.add(6);

		msgs.add(18);
		msgs.add(19);

		// Registration is renewed on every resume because onPause removes the handler.
		registerManager.addHandleMsg(msgs, handler);
	}

	/**
	 * 注册信息及跳转操作
	 */
	private void handleCheck() {
		// Checks run in order and stop at the first failure: code present, password length, then
		// password pattern.
		String yzm = et_yzm.getText().toString().trim();
		String pwd = et_password.getText().toString().trim();
		final String phoneNumber = et_phoneNumber.getText().toString().trim();
		if (yzm.length() == 0) {
			Toast.makeText(RegisterPhoneActivity.this, "请输入验证码！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Uses the trimmed length, so "abc12" (5) and a 17-character password are both rejected.
		if (pwd.length() < 6 || pwd.length() > 16) {
			Toast.makeText(this,
					getResources().getString(R.string.main_pwd_len_prompt),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!CommonHelper.isPwdPattern(pwd)) {
			Toast.makeText(
					this,
					getResources().getString(R.string.register_pwd_pattern),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if ("forgetPwd".equals(type)) {
			// 找回密码
			CommonHelper.showProgress(this, "正在找回密码...");
			// Password reset sends the new password, the number and the code; registration below
			// passes the same values in a different argument order.
			registerManager.searchPassword("0", pwd,
					phoneNumber, "", yzm, activityName);
		} else {
			CommonHelper.showProgress(this, "正在注册...");
			registerManager.reqisterByPhoneNumber("0",
					phoneNumber, yzm, pwd, activityName);
		}
	}

	/**
	 * 处理所有消息
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Messages without this tag fall through to the -2 check below; the timer's -2 message
			// carries no data, so it always lands there.
			String activity = msg.getData().getString("activity_tag");

			if (activityName.equals(activity)) {
				// Any tagged result ends the waiting state started by the request that produced
				// it.
				CommonHelper.closeProgress();
				switch (msg.what) {
				case 2:// 检测手机号失败
					getcode.setClickable(true);
					Toast.makeText(RegisterPhoneActivity.this,
							"检测手机号失败，请稍候重试",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:// 查询手机号码
					// A true mobileNo means the number is free: for registration it goes on to
					// request a code, and for a reset it is rejected as unregistered.
					CheckMobileNo ack = (CheckMobileNo) msg.obj;

					if ("forgetPwd".equals(type)) {
						if (ack.mobileNo) {
							Toast.makeText(RegisterPhoneActivity.this, "此号码未注册",
									Toast.LENGTH_SHORT).show();
						} else {
							CommonHelper.showProgress(RegisterPhoneActivity.this,
									"正在向你手机发送验证码...");
							// The numeric argument differs by flow: 1 when the code is for a
							// password reset, 0 when it is for registration.
							registerManager.getValidcode(
									"0", et_phoneNumber
											.getText().toString().trim(), 1,
									activityName);
						}
					} else {
						if (ack.mobileNo) {
							// 手机短信验证
							CommonHelper.showProgress(RegisterPhoneActivity.this,
									"正在向你手机发送验证码...");
							registerManager.getValidcode(
									"0", et_phoneNumber
											.getText().toString().trim(), 0,
									activityName);
						} else {
							Toast.makeText(RegisterPhoneActivity.this,
									"此号码已注册，请使用其他号码",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 3:// 获取验证码成功
					// 更改获取验证码按钮状态
					disableGetcode();
					// A one-shot timer; it cancels itself after posting, so its thread does not
					// linger.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Runs on the timer thread, so the button change is handed to the
							// handler to run on the main thread.
							handler.sendEmptyMessage(-2);
							timer.cancel();
						}
					}, CODETIME);
					Toast.makeText(RegisterPhoneActivity.this,
							"我们给你发送了一条短信，请输入短信中的验证码", Toast.LENGTH_SHORT)
							.show();
					showStep2();
					break;
				case 4:// 获取验证码失败
					Toast.makeText(RegisterPhoneActivity.this,
							"获取验证码失败，请稍候重试", Toast.LENGTH_SHORT).show();
					break;
					
				case 5:// 注册成功
					// The new user id and the entered password are passed on so the next screens
					// can continue with this account.
					PhoneRegisterInfo info = (PhoneRegisterInfo) msg.obj;
					UserDetail uDetail = new UserDetail();
					uDetail.userId = info.userId;
					uDetail.passWord = et_password.getText().toString().trim();
					Intent intent = new Intent(RegisterPhoneActivity.this,
							RegisterSuccActivity.class);
					intent.putExtra("userId", info.userId);
					intent.putExtra("password", et_password.getText().toString().trim());
					intent.putExtra("type", "register");
					System.out.println(uDetail.userId+"***************************************");
					Log.e("password", uDetail.userId);
					intent.putExtra("UserDetail",uDetail);
					startActivity(intent);
					break;

				case 6:// 注册失败
					PhoneRegisterInfo info1 = (PhoneRegisterInfo) msg.obj;
					if (info1 != null) {
						Toast.makeText(RegisterPhoneActivity.this,
								info1.strMsg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RegisterPhoneActivity.this, "注册失败，请稍候重试！",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 18:// 找回密码成功
					// For a reset the phone number itself is passed as the user id, along with the
					// new password.
					Intent intent2 = new Intent(RegisterPhoneActivity.this,
							RegisterSuccActivity.class);
					intent2.putExtra("userId", et_phoneNumber.getText().toString()
							.trim());
					intent2.putExtra("password", et_password.getText().toString()
							.trim());
					intent2.putExtra("type", "forgetPwd");
					startActivity(intent2);
					break;
				case 19:// 找回密码失败
					CheckMobileNo info2 = (CheckMobileNo) msg.obj;
					if (info2 != null) {
						Toast.makeText(RegisterPhoneActivity.this,
								info2.strMsg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RegisterPhoneActivity.this, "找回密码失败，请稍候重试！",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
			// 可以重新获取验证码
			if (msg.what == -2) {
				ableGetcode();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_number_del:
			et_phoneNumber.setText("");
			break;
		case R.id.btn_reg_phone_get_yzm:// 获取验证码
			CommonHelper.getInstance().hideImputMethode(
					RegisterPhoneActivity.this);
			String phoneNumber = et_phoneNumber.getText().toString().trim();
			// Numbers that fail RegisterUtil.isMobile never reach the network; they only show a
			// toast.
			if (RegisterUtil.isMobile(phoneNumber) == true) {
				CommonHelper.showProgress(RegisterPhoneActivity.this,
						getResources().getText(R.string.phone_reg_check_phone));
				registerManager.checkPhoneNamer(
						"0", phoneNumber, activityName);
			} else {
				Toast.makeText(RegisterPhoneActivity.this,
						getResources().getText(R.string.phoone_reg_phone_number_error),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_reg_phone_finish:// 注册完成
			handleCheck();
			break;
		case R.id.btn_new_user_back:
			// Mirrors the hardware back key: leaving step two returns to step one, and leaving
			// step one closes the screen.
			if (rl2.isShown()) {
				showStep1();
			} else if (rl1.isShown()) {
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycled only after the views using it are torn down in super.onDestroy.
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Results that arrive while the screen is paused are not handled here, because the handler
		// is no longer registered.
		if (registerManager != null && handler != null) {
			registerManager.remHandle(handler);
		}
	}

	private int textSize = 15;
}
