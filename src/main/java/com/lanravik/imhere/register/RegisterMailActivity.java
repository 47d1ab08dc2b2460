/*
 * Runs a two-step screen that either registers a new account by email or resets a password by
 * email, depending on the "type" intent extra. Step one checks that the address is well formed,
 * then asks FriendManager whether the account exists. Only the reply to that check (code 131)
 * decides whether RegisterManager is asked to mail a verification code. Replies come back to one
 * Handler, which is registered with both managers in onResume and removed in onPause. The Handler
 * ignores replies not tagged with activityName, moves to step two, and on success opens
 * RegisterSuccActivity.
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
import com.lanravik.imhere.entity.CheckUserIDAck;
import com.lanravik.imhere.entity.PhoneRegisterInfo;
import com.lanravik.imhere.entity.UserDetail;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.utils.CommonHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 邮箱注册界面
 * 
 */
public class RegisterMailActivity extends Activity implements View.OnClickListener {

	/**
	 * Sent with every request and compared with the "activity_tag" of each reply, so replies meant
	 * for other screens are ignored.
	 */
	private final String activityName = "RegisterMailActivity";
	private RegisterManager registerManager;
	private FriendManager friManager;
	private EditText et_mail;
	private EditText et_password;
	private EditText et_yzm;
	private Button getcode;
	private Button btn_finish;
	private Button del;
	private TextView mailText;

	private int textSize = 15;

	/**
	 * Expected to be "register" or "forgetPwd". Any other value leaves the layout's default
	 * titles, and handleCheck then treats the submit as a registration.
	 */
	private String registerType;
	private RelativeLayout rl1;
	private RelativeLayout rl2;

	/**
	 * Kept as a field so that onDestroy can recycle the bitmap it decoded.
	 */
	private Bitmap bgBitmap;

	/**
	 * 初始化页面
	 */
	private void steupViews() {

		// Must run before handleCheck or the Handler read registerType, since both branch on it.
		registerType = getIntent().getStringExtra("type");

		TextView title = (TextView) findViewById(R.id.new_user_title_email);
		TextView tvTitle = (TextView) findViewById(R.id.tv_reg_mail_one);
		if ("register".equals(registerType)) {
			title.setText(getResources().getString(R.string.main_create_newuser));
			tvTitle.setText(getResources().getString(R.string.register_by_email));
		} else if ("forgetPwd".equals(registerType)) {
			title.setText(getResources().getString(R.string.register_search_pwd));
			tvTitle.setText(getResources().getString(R.string.register_search_pwd_by_email));
		}

		mailText = (TextView) findViewById(R.id.tv_regmail_step2);

		findViewById(R.id.btn_email_new_user_back).setOnClickListener(this);
		// 背景图片
		bgBitmap = PhotoFile.readBitMap(this, R.drawable.layout_bg);
		findViewById(R.id.rl_top_register_mail).setBackgroundDrawable(new BitmapDrawable(getResources(), bgBitmap));

		getcode = (Button) findViewById(R.id.btn_reg_mail_get_yzm);
		getcode.setOnClickListener(this);
		btn_finish = (Button) findViewById(R.id.btn_reg_mail_finish);
		btn_finish.setOnClickListener(this);
		et_mail = (EditText) findViewById(R.id.et_reg_mail);
		et_password = (EditText) findViewById(R.id.et_regmail_password);
		et_yzm = (EditText) findViewById(R.id.et_reg_mail_code);
		del = (Button) findViewById(R.id.more_name_del);
		del.setOnClickListener(this);

		// This watcher only shows the clear button while the field has text. init adds a second
		// watcher on the same field that enables or disables the get-code button.
		et_mail.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0) {
					del.setVisibility(View.VISIBLE);
				} else {
					del.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable edt) {
			}
		});
		
		final CheckBox cb = (CheckBox) findViewById(R.id.cb_regmail_showpwd);
		// Changing the input type resets the cursor, so in both branches the selection is moved
		// back to the end of the text.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (cb.isChecked()) {
					et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = et_password.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = et_password.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});

		// 两个步骤布局
		rl1 = (RelativeLayout) findViewById(R.id.rl_reg_mail_step_1);
		rl2 = (RelativeLayout) findViewById(R.id.rl_reg_mail_step_2);

		// The screen always opens on step one. Step two is shown only after reply 14 arrives.
		showStep1();
	}

	/**
	 * 让获取验证码按钮不可用
	 */
	private void disableGetcode() {
		getcode.setBackgroundResource(R.drawable.btn_disable);
		// The button is disabled with setClickable(false) and a grey background rather than
		// setEnabled.
		getcode.setClickable(false);
	}

	/**
	 * 让获取验证码按钮可用
	 */
	private void ableGetcode() {
		getcode.setBackgroundResource(R.drawable.btn_icon_s);
		getcode.setClickable(true);
	}

	/**
	 * 显示第一步
	 */
	private void showStep1() {
		rl1.setVisibility(RelativeLayout.VISIBLE);
		rl2.setVisibility(RelativeLayout.GONE);
	}

	/**
	 * 显示第二步
	 */
	private void showStep2() {
		rl1.setVisibility(RelativeLayout.GONE);
		rl2.setVisibility(RelativeLayout.VISIBLE);
		// The address is read from the field each time step two is shown, so it reflects the text
		// the code was requested for, unless the user edits it later.
		mailText.setText(Html.fromHtml("<font color=#666666>包含验证码的邮件已发送到：</font><font color=#246af3>" + et_mail.getText().toString() + "</font>"));
		mailText.setTextSize(textSize);
	}

	private void init() {
		// Needs getcode to be assigned by steupViews first. The button starts disabled because the
		// email field starts empty.
		disableGetcode();
		et_mail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0) {
					ableGetcode();
				} else {
					disableGetcode();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register_mail);
		steupViews();
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back in step two returns to step one instead of leaving the screen.
			if (rl2.isShown()) {
				showStep1();
			} else if (rl1.isShown()) {
				this.finish();
			}
		}
		// Returns true for every back press, including repeats, so the platform's default back
		// handling never runs and finish() is the only exit. Other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both managers are singletons. The handler is subscribed only between onResume and
		// onPause, which undoes the registration.
		registerManager = RegisterManager.getInstance();
		friManager = FriendManager.getInstance();
		// 添加handle消息到集合中
		ArrayList<Integer> msgs = new ArrayList<Integer>();
		// 131 is the account-check reply that the Handler turns into a code request.
		msgs.add(131);
		// 引擎返回的获取验证码回应
		msgs.add(14);
		msgs.add(15);
		msgs.add(16);
		msgs.add(17);
		msgs.add(18);
		msgs.add(19);

		registerManager.addHandleMsg(msgs, handler);
		friManager.addHandleMsg(msgs, handler);
	}

	/**
	 * 校验输入并提交注册或找回密码请求
	 */
	private void handleCheck() {
		// All three fields are trimmed, so leading and trailing spaces in the password are never
		// sent.
		String yzm = et_yzm.getText().toString().trim();
		String pwd = et_password.getText().toString().trim();
		String email = et_mail.getText().toString().trim();
		if (yzm.length() == 0) {
			Toast.makeText(RegisterMailActivity.this, "请输入验证码！", Toast.LENGTH_SHORT).show();
			return;
		}

		// The length is checked on the trimmed password, so 5 characters is rejected and 6 or 16
		// pass. The pattern check from CommonHelper runs only after the length check passes.
		if (pwd.length() < 6 || pwd.length() > 16) {
			Toast.makeText(RegisterMailActivity.this, getResources().getString(R.string.main_pwd_len_prompt), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (!CommonHelper.isPwdPattern(pwd)) {
			Toast.makeText(RegisterMailActivity.this, getResources().getString(R.string.register_pwd_pattern), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		
		if ("forgetPwd".equals(registerType)) {
			CommonHelper.showProgress(this, "正在找回密码...");
			// The first argument "0" and the empty third argument are passed as they stand. The
			// reply arrives as code 18 or 19.
			registerManager.searchPassword("0", pwd, "", email, yzm, activityName);
		} else {
			CommonHelper.showProgress(this, "正在注册...");
			// The reply arrives as code 16 or 17.
			registerManager.reqisterByEmail("0", email, yzm, pwd, activityName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_name_del:
			et_mail.setText("");
			break;
		case R.id.btn_reg_mail_get_yzm:
			// This only validates the address and checks the account. The actual code request is
			// sent later from case 131.
			CommonHelper.getInstance().hideImputMethode(this);
			String email = et_mail.getText().toString().trim();
			// 校验邮箱格式
			if (RegisterUtil.isEmail(email)) {
				CommonHelper.showProgress(this, getResources().getText(R.string.phone_reg_check_mail));
				friManager.checkUserInfo(email, 1, activityName);
			} else {
				Toast.makeText(RegisterMailActivity.this, getResources().getText(R.string.main_email_prompt_keywords),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_reg_mail_finish:
			handleCheck();
			break;
		case R.id.btn_email_new_user_back:
			// The on-screen back button mirrors the back-key behaviour in onKeyDown.
			if (rl2.isShown()) {
				showStep1();
			} else if (rl1.isShown()) {
				this.finish();
			}
			break;

		default:
			break;
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies without this tag skip the whole switch. The timer's -2 message relies on
			// this, because it carries no data.
			String activity = msg.getData().getString("activity_tag");
			// 判断消息是不是这个activity发出请求响应的
			if (activityName.equals(activity)) {
				// Any tagged reply closes the progress dialog before the switch. Some branches
				// then open a new one for the next request.
				CommonHelper.closeProgress();
				switch (msg.what) {
				case 131:
					// 检查用户账号回应
					if (msg.arg1 == 1) {
						// arg2 must be 1, the type passed to checkUserInfo. Other types are
						// ignored.
						int type = msg.arg2;
						CheckUserIDAck ack = (CheckUserIDAck) msg.obj;
						if (type == 1) {
							// A password reset needs an existing account, and a registration needs
							// a free address. The third argument of getEmailValidcode is 1 for a
							// reset and 0 for a registration.
							if ("forgetPwd".equals(registerType)) {
								if (ack.mbExist) {
									CommonHelper.showProgress(RegisterMailActivity.this, "正在向你邮箱发送验证码...");
									registerManager.getEmailValidcode("0", et_mail.getText().toString().trim(), 1, activityName);
								} else {
									Toast.makeText(RegisterMailActivity.this, "该邮箱未注册", Toast.LENGTH_SHORT).show();
								}
							} else {
								if (ack.mbExist) {
									Toast.makeText(RegisterMailActivity.this, "该邮箱已注册，请使用其它邮箱.", Toast.LENGTH_SHORT).show();
								} else {
									CommonHelper.showProgress(RegisterMailActivity.this, "正在向你邮箱发送验证码...");
									registerManager.getEmailValidcode("0", et_mail.getText().toString().trim(), 0, activityName);
								}
							}
						}
					} else if (msg.arg1 == 2) {
						Toast.makeText(RegisterMailActivity.this, "检测邮箱失败，请稍候重试", Toast.LENGTH_SHORT).show();
						CommonHelper.closeProgress();
					}
					break;
				case 14:
					// 获取验证码回应
					// 开启定时器，30秒后重新启用获取验证码按钮，让用户可以再次获取
					disableGetcode();
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(-2);
							timer.cancel();
						}
					}, 30000);

					Toast.makeText(RegisterMailActivity.this, "我们给你发送了一封邮件，请输入邮件中的验证码", Toast.LENGTH_SHORT).show();
					showStep2();
					break;
				case 15:
					// 获取验证码错误
					Toast.makeText(RegisterMailActivity.this, "获取验证码失败，请稍候重试", Toast.LENGTH_SHORT).show();
					break;
				case 16:
					// 注册回应
					PhoneRegisterInfo info = (PhoneRegisterInfo) msg.obj;
					UserDetail uDetail = new UserDetail();
					uDetail.userId = info.userId;
					uDetail.passWord = et_password.getText().toString().trim();
					Intent intent = new Intent(RegisterMailActivity.this, RegisterSuccActivity.class);
					intent.putExtra("userId", info.userId);
					intent.putExtra("password", et_password.getText().toString().trim());
					intent.putExtra("type", "register");
					System.out.println(uDetail.userId + "***************************************");
					Log.e("password", uDetail.userId);
					intent.putExtra("UserDetail", uDetail);
					startActivity(intent);
					break;
				case 17:
					// 注册错误回应
					PhoneRegisterInfo info1 = (PhoneRegisterInfo) msg.obj;
					if (info1 != null) {
						Toast.makeText(RegisterMailActivity.this, info1.strMsg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RegisterMailActivity.this, "注册失败，请稍候重试！", Toast.LENGTH_SHORT).show();
					}

					break;
				case 18:// 找回密码应答
					Intent intent2 = new Intent(RegisterMailActivity.this, RegisterSuccActivity.class);
					// For a password reset, the email address itself is passed as "userId".
					intent2.putExtra("userId", et_mail.getText().toString().trim());
					intent2.putExtra("password", et_password.getText().toString().trim());
					intent2.putExtra("type", "forgetPwd");
					startActivity(intent2);
					break;
				case 19:// 找回密码错误
					CheckMobileNo info2 = (CheckMobileNo) msg.obj;
					// A null reply object falls back to a generic failure toast, as case 17 does.
					if (info2 != null) {
						Toast.makeText(RegisterMailActivity.this, info2.strMsg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RegisterMailActivity.this, "找回密码失败，请稍候重试！", Toast.LENGTH_SHORT).show();
					}
					break;
				default:

					break;
				}
			}
			// 定时器到期后重新启用获取验证码按钮
			if (msg.what == -2) {
				ableGetcode();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check is needed because onCreate may not have run steupViews fully.
		if (bgBitmap != null) {
			bgBitmap.recycle();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes the handler from both managers so that paused instances receive no replies. The
		// null checks cover the case where onResume never ran.
		if (registerManager != null && handler != null) {
			registerManager.remHandle(handler);
		}
		if (friManager != null && handler != null) {
			friManager.remHandle(handler);
		}
	}
}
