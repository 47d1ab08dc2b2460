/*
 * Runs the login screen. The account form calls login, which checks the fields and asks
 * FriendManager to log in; the result comes back as message 6 on mFriHandler, which opens
 * MainActivity or a plugin activity. Tencent and Sina Weibo sign-ins first get an OAuth token and
 * the outer account id, then call RegisterManager.validOuterAccount. The replies reach handler,
 * which either logs in with the password held in uDetail or opens UserInfoActivity to finish the
 * profile. uDetail and clientUserDetailACK carry data from one reply to the next, so each step
 * relies on the one before having filled them.
 */
package com.lanravik.imhere;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bravinix.protocol.Protocol_base;
import com.lanravik.imhere.entity.ClientUserDetailACK;
import com.lanravik.imhere.entity.UserDetail;
import com.lanravik.imhere.entity.ValidOuterAccountInfo;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.home.MainActivity;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.more.OAuthV1AuthorizeWebView;
import com.lanravik.imhere.register.RegisterMailActivity;
import com.lanravik.imhere.register.RegisterManager;
import com.lanravik.imhere.register.RegisterPhoneActivity;
import com.lanravik.imhere.register.UserInfoActivity;
import com.lanravik.imhere.utils.AccessTokenKeeper;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.widget.CustomDialog;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面，支持账号、新浪微博和腾讯微博登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	public static final String BUNDLE_DATA_LOGE_MODE = "Bundle-data-loge-mode";
	/**
	 * Id of the managed network-settings dialog, used by showDialog, onCreateDialog and
	 * dismissDialog.
	 */
	public static final int DIALOG_NETSET = 10;
	public static final int LOGE_MODE_AUTO = 2;
	public static final int LOGE_MODE_FORE_SHOW = 1;

	private CheckBox m_rememberPwd;

	private EditText accountText, pwdText;
	private Button accountText_del, pwdText_del;
	private Button register, login;

	private FriendManager m_friManager;
	private SettingInfo m_curSettingInfo;
	private Handler mFriHandler;

	private String m_account, m_password;
	/**
	 * The account, password and remember flag that setupLoginView puts into the form. They come
	 * from the saved SettingInfo in init and after a successful login, or from initLoginData.
	 */
	private String m_account_tag, m_password_tag;
	private boolean m_remember_tag;
	CustomDialog.Builder dialog;

	private Bitmap bgBitmap;

	private RegisterManager registerManager;
	/**
	 * Type codes sent to validOuterAccount and compared with ValidOuterAccountInfo.type in case 9
	 * of handler.
	 */
	private final int LOGIN_TYPE_QQ = 1, LOGIN_TYPE_SINAWB = 2;

	private SsoHandler ssoHandler;

	private OAuthV1 oAuth;

	/**
	 * Sina access token set in AuthDialogListener.onComplete; updateUserDetailForSina reads it, so
	 * that call only works after onComplete has run.
	 */
	private String token;
	/**
	 * Matches case 11 in mFriHandler. The Sina request callbacks send it so that the progress is
	 * closed and the failure toast is shown by that handler.
	 */
	private final int LOGIN_WB_FAIL = 11;
	private final String activityName = "LoginActivity";

	/**
	 * Stays -1 unless the starting intent carries a non-negative flagType.
	 */
	private int flag = -1;
	String pluginPackageName = "";
	String pluginMainActivity = "";
	/**
	 * Set true only by login() and cleared once message 6 is handled, so a login result that
	 * arrives when this screen started no login is ignored.
	 */
	private boolean isLoginActivty = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		Intent in = getIntent();
		flag = in.getIntExtra("flagType", -1);
		if (flag >= 0) {// flag>=0 表示从插件进入，登录完成后若插件已安装则跳转到插件
			pluginPackageName = in.getStringExtra("PluginPackageName");
			pluginMainActivity = in.getStringExtra("PluginMainActivity");
		}
		setupViews();
		init();
		// Runs after setupViews and init, so the form is built before the network dialog can
		// appear.
		if (!CommonHelper.getInstance().checkNetwork(this)) {
			checkNetPrompt();
		}
		Intent intent = getIntent();
		String page = intent.getStringExtra("frowardPage");
		// After registration the passed id and password are placed in the text fields first. This
		// matters because login() validates the fields, not its arguments, so the check passes
		// only once initLoginData has filled them.
		if ("RegisterSuccActivity".equals(page)) {
			initLoginData(intent.getStringExtra("userId"), intent.getStringExtra("password"));
			login(m_account, m_password);
		}
	}

	/**
	 * Fills both the fields and the tag copies, with remember set to true, so a later
	 * setupLoginView shows the same values instead of blanking the password.
	 */
	private void initLoginData(String userName, String password) {
		m_account = userName;
		m_password = password;
		accountText.setText(m_account);
		pwdText.setText(m_password);

		m_account_tag = m_account;
		m_password_tag = m_password;
		m_remember_tag = true;
	}

	public void init() {
		m_friManager = FriendManager.getInstance();
		// Created on the main thread from onCreate, so the toasts and activity starts below run
		// there. It handles message 6 from FriendManager and the local code 11.
		mFriHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 6:// 登录结果
					if (isLoginActivty) {
						CommonHelper.closeProgress();
						if (msg.arg1 == 1) { // 登录成功
							// 读取账号密码
							m_curSettingInfo = m_friManager.getCurSettingInfo();
							// Settings are read again after success so the tags match the account
							// just logged in.
							if (m_curSettingInfo != null) {
								m_account_tag = m_curSettingInfo.m_id;
								m_password_tag = m_curSettingInfo.m_pwd;
								m_remember_tag = m_curSettingInfo.m_bRememberPwd;
							}
							if (flag >= 0) {// flag>=0 表示从插件进入，若插件已安装则跳转到插件
								Intent result = CommonHelper.getInstance().isSetupPlugin(LoginActivity.this,
										pluginPackageName, pluginMainActivity);
								// A null result means the plugin is not installed, so the code
								// falls back to MainActivity.
								if (result != null) {
									startActivity(result);
								} else {
									Intent intent = new Intent(LoginActivity.this, MainActivity.class);
									// With CLEAR_TOP, any activities above an existing
									// MainActivity in the task are removed instead of a second
									// copy being stacked.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							} else {
								Intent intent = new Intent(LoginActivity.this, MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}

							Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
							finish();
						} else if (msg.arg1 == 2) {// 登录失败，提示错误
							// The three checks are separate ifs; an error code that matches none
							// of them closes the progress but shows no toast.
							int nRet = msg.arg2;
							if (nRet == Protocol_base.RET_NETWORK_TIMEOUT) {// 登录超时

								String strTmp = getResources().getString(R.string.main_prompt_login_fail_timeout);

								Toast.makeText(LoginActivity.this, strTmp, Toast.LENGTH_SHORT).show();
							}
							if (nRet == 2)// 拒绝访问
							{
								String strTmp = getResources().getString(R.string.main_prompt_login_fail);
								Toast.makeText(LoginActivity.this, strTmp, Toast.LENGTH_SHORT).show();
							}
							if (nRet == -16)// 连接被拒绝
							{
								Toast.makeText(LoginActivity.this, "登录失败，连接被拒绝", Toast.LENGTH_SHORT).show();
							}

						} else if (msg.arg1 == 3) { // 网络错误
							String prompt = getResources().getString(R.string.main_prompt_login_fail_neterr);
							Toast.makeText(LoginActivity.this, prompt, Toast.LENGTH_SHORT).show();
						}
						// Reset for every arg1 value, so the next message 6 is ignored until
						// login() is called again.
						isLoginActivty = false;
					}
					break;
				case 11:
					CommonHelper.closeProgress();
					Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// Only code 6 is registered with FriendManager; code 11 is sent straight to mFriHandler by
		// this class.
		m_friManager.addHandleMsg(6, mFriHandler);

		// Loads the saved account so that setupLoginView, called in onResume, can fill the form.
		m_curSettingInfo = m_friManager.getCurSettingInfo();
		if (m_curSettingInfo != null) {
			m_account_tag = m_curSettingInfo.m_id;
			m_password_tag = m_curSettingInfo.m_pwd;
			m_remember_tag = m_curSettingInfo.m_bRememberPwd;
		}
	}

	public void settingPage() {
		startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The form is refilled on every resume from the tag fields.
		setupLoginView();

		registerManager = RegisterManager.getInstance();

		// These are the RegisterManager reply codes that handler's switch handles.
		ArrayList<Integer> msgs = new ArrayList<Integer>();
		msgs.add(9);
		msgs.add(10);
		msgs.add(26);
		msgs.add(27);

		msgs.add(7);
		msgs.add(8);
		registerManager.addHandleMsg(msgs, handler);
	}

	/**
	 * Sends uDetail to the profile screen and passes the plugin extras on, so that screen can jump
	 * to the plugin after it finishes.
	 */
	private void forwardToUserInfoActivity(UserDetail uDetail) {
		Intent intent = new Intent(LoginActivity.this, UserInfoActivity.class);
		intent.putExtra("UserDetail", uDetail);
		if (flag >= 0) {// 从插件进入时把插件信息一并传递
			intent.putExtra("flagType", flag);
			intent.putExtra("PluginPackageName", pluginPackageName);
			intent.putExtra("PluginMainActivity", pluginMainActivity);
		}
		startActivity(intent);
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages whose activity_tag is not activityName are dropped. Only replies to
			// requests this class tagged with activityName get through the switch.
			String activity = msg.getData().getString("activity_tag");
			if (activityName.equals(activity)) {
				switch (msg.what) {
				case 26:// 保存用户详细信息并更新头像
					CommonHelper.closeProgress();
					// Kept in the field because case 7 reads its photo, sex and nickname later.
					clientUserDetailACK = (ClientUserDetailACK) msg.obj;

					// The update carries the id and password from uDetail and the photo URL the
					// server returned.
					UserDetail info = new UserDetail();
					info.userId = uDetail.userId;
					info.passWord = uDetail.passWord;
					info.userPhoto = clientUserDetailACK.mUserBase.photoUrl;
					registerManager.updateUserInfo(info, activity);
					break;
				case 27:
					CommonHelper.closeProgress();
					forwardToUserInfoActivity(uDetail);
					break;
				case 7:// 资料完整则直接登录，否则转到用户信息页
					// The server value "user_photo.gif" counts as no photo. For example, a
					// photoUrl of "user_photo.gif" leaves photo as "", the length test fails, and
					// the user is sent to UserInfoActivity.
					String photo = "";
					if (!"user_photo.gif".equals(clientUserDetailACK.mUserBase.photoUrl))
						photo = clientUserDetailACK.mUserBase.photoUrl;

					System.out.println(clientUserDetailACK);
					// A direct login needs all three: a photo, cSex of 0 or more, and a non-empty
					// nickname.
					if (photo.length() > 0 && clientUserDetailACK.mUserBase.cSex >= 0
							&& clientUserDetailACK.mUserBase.wcsNickName.length() > 0) {
						// initLoginData goes first because login() checks the text fields rather
						// than its arguments.
						initLoginData(uDetail.userId, uDetail.passWord);
						login(uDetail.userId, uDetail.passWord);
					} else {
						forwardToUserInfoActivity(uDetail);
					}
					break;
				case 8:
					CommonHelper.closeProgress();
					forwardToUserInfoActivity(uDetail);
					break;
				case 9:// 外部账号验证结果
					ValidOuterAccountInfo ack = (ValidOuterAccountInfo) msg.obj;
					if (ack.type == LOGIN_TYPE_SINAWB) {// 新浪微博登录，需要更新用户昵称等信息
						updateUserDetailForSina(ack.account, ack.userId);
					} else if (ack.type == LOGIN_TYPE_QQ) {// QQ登录
						// For Tencent, uDetail was built in onActivityResult without a userId; the
						// id comes from this reply. Sina instead builds uDetail in
						// updateUserDetailForSina.
						uDetail.userId = ack.userId;
						registerManager.getUserDetail(ack.userId, activityName);
					}
					break;
				case 10:// 外部账号验证失败
					CommonHelper.closeProgress();
					Toast.makeText(LoginActivity.this, "登录失败，请稍候重试！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();

		// This undoes onResume's registration. It is also why onActivityResult registers codes 9
		// and 10 again.
		if (registerManager != null && handler != null)
			registerManager.remHandle(handler);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The builder field is only set inside onCreateDialog, so a non-null value shows
		// DIALOG_NETSET was created. dismissDialog throws for an id that was never shown.
		if (dialog != null)
			dismissDialog(DIALOG_NETSET);
	}

	protected Dialog onCreateDialog(int id) {
		// This local dialog hides the field of the same name; this.dialog holds the builder.
		Dialog dialog;
		if (id == DIALOG_NETSET) {
			this.dialog = new CustomDialog.Builder(this);
			this.dialog.setTitle(R.string.main_net_setting);
			this.dialog.setMessage(R.string.main_net_prompt);

			this.dialog.setPositiveButton(R.string.main_net_setting, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					settingPage();
					dialog.cancel();
				}
			});
			this.dialog.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			dialog = this.dialog.create();
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	public void checkNetPrompt() {
		// A managed dialog: onCreateDialog builds it the first time and later calls reuse it.
		showDialog(DIALOG_NETSET);
	}

	public void setupLoginView() {
		// 如果记住密码，显示账号和密码，否则只显示账号
		if (m_curSettingInfo != null) {
			accountText.setText(m_account_tag);

			if (m_remember_tag) {
				pwdText.setText(m_password_tag);
			} else {
				pwdText.setText("");
			}

			m_rememberPwd.setChecked(m_remember_tag);
		}
	}

	/**
	 * Returns 0 when both fields have text and -1 otherwise. It also copies the fields into
	 * m_account and m_password. When both are empty the toast joins the account string, a comma,
	 * the password string, then the null_not_allow string.
	 */
	public int CheckLoginInfo() {
		int ret = 0;
		m_account = accountText.getText().toString();
		m_password = pwdText.getText().toString();
		String strTmp = null;
		if (m_account == null || m_account.length() == 0) {
			strTmp = getResources().getString(R.string.account);
		}

		if (m_password == null || m_password.length() == 0) {
			if (strTmp != null) {
				strTmp = strTmp + "," + getResources().getString(R.string.pwd);
			} else {
				strTmp = getResources().getString(R.string.pwd);
			}
		}

		if (strTmp != null) {
			strTmp = strTmp + getResources().getString(R.string.null_not_allow);
			Toast.makeText(LoginActivity.this, strTmp, Toast.LENGTH_SHORT).show();
			ret = -1;
		}
		return ret;
	}

	public void setupViews() {
		// This bitmap is recycled in onDestroy.
		bgBitmap = PhotoFile.readBitMap(this, R.drawable.share_bg_fabric);
		findViewById(R.id.main_login_onoff).setBackgroundDrawable(new BitmapDrawable(getResources(), bgBitmap));
		findViewById(R.id.btn_login_qq).setOnClickListener(this);
		findViewById(R.id.btn_login_sina).setOnClickListener(this);
		findViewById(R.id.btn_login_back).setOnClickListener(this);
		accountText = (EditText) findViewById(R.id.main_login_account);
		pwdText = (EditText) findViewById(R.id.main_login_pwd);

		register = (Button) findViewById(R.id.main_login_register);
		login = (Button) findViewById(R.id.main_login_login);

		accountText_del = (Button) findViewById(R.id.main_login_account_del);
		pwdText_del = (Button) findViewById(R.id.main_login_pwd_del);

		m_rememberPwd = (CheckBox) findViewById(R.id.main_login_checkbox);
		// Each change of the box is saved through FriendManager, but only when saved settings
		// exist.
		m_rememberPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (m_curSettingInfo != null && m_friManager != null) {
					m_curSettingInfo.m_bRememberPwd = buttonView.isChecked();
					m_friManager.updataSettingInfo(m_curSettingInfo, 8);
				}
			}
		});

		accountText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button shows only while the field has text; the password watcher below
				// works the same way.
				if (s != null && s.length() > 0) {
					accountText_del.setVisibility(View.VISIBLE);
				} else {
					accountText_del.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		pwdText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0) {
					pwdText_del.setVisibility(View.VISIBLE);
				} else {
					pwdText_del.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		accountText_del.setOnClickListener(this);
		pwdText_del.setOnClickListener(this);
		register.setOnClickListener(this);
		login.setOnClickListener(this);
		findViewById(R.id.main_login_forgin_pwd).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_login_account_del:
			accountText.setText("");
			break;
		case R.id.main_login_pwd_del:
			pwdText.setText("");
			break;
		case R.id.main_login_register:// 注册
			// Both registration and password recovery check the network first and otherwise show
			// the settings dialog.
			if (CommonHelper.getInstance().checkNetwork(this)) {
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle("选择注册方式");

				View view = LayoutInflater.from(this).inflate(R.layout.radiobutton_item, null);
				builder.setContentView(view);
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				final Dialog finalDialog = builder.create();
				RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg_choice);
				((RadioButton) view.findViewById(R.id.rb_one)).setText("手机注册（推荐）");
				((RadioButton) view.findViewById(R.id.rb_two)).setText("邮箱注册");

				// Picking a radio option opens the screen at once and closes the chooser; there is
				// no confirm button.
				rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_one:// 手机注册
							Intent intent2 = new Intent(LoginActivity.this, RegisterPhoneActivity.class);
							// Registration and password recovery open the same two activities,
							// told apart only by the type extra, "register" or "forgetPwd".
							intent2.putExtra("type", "register");
							LoginActivity.this.startActivity(intent2);
							finalDialog.dismiss();
							break;
						case R.id.rb_two:// 邮箱注册
							Intent intent4 = new Intent(LoginActivity.this, RegisterMailActivity.class);
							intent4.putExtra("type", "register");
							LoginActivity.this.startActivity(intent4);
							finalDialog.dismiss();
							break;
						}
					}
				});
				finalDialog.show();
			} else
				checkNetPrompt();
			break;
		case R.id.main_login_login:
			login(accountText.getText().toString(), pwdText.getText().toString());
			break;
		case R.id.btn_login_back:
			// The back button returns to MainActivity only when this screen was opened from it;
			// otherwise it just finishes.
			String page = getIntent().getStringExtra("frowardPage");
			if ("MainActivity".equals(page)) {
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Recovery sends the same activities the type extra "forgetPwd" instead of
				// "register".
				intent.putExtra("loginForNiMing", 0);
				startActivity(intent);
			} else
				finish();
			break;
		case R.id.main_login_forgin_pwd:
			if (CommonHelper.getInstance().checkNetwork(this)) {
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle("选择找回密码方式");

				View view = LayoutInflater.from(this).inflate(R.layout.radiobutton_item, null);
				builder.setContentView(view);
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				final Dialog finalDialog = builder.create();
				RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg_choice);
				((RadioButton) view.findViewById(R.id.rb_one)).setText("手机找回密码（推荐）");
				((RadioButton) view.findViewById(R.id.rb_two)).setText("邮箱找回密码");

				rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_one:// 手机找回密码
							Intent intent2 = new Intent(LoginActivity.this, RegisterPhoneActivity.class);
							intent2.putExtra("type", "forgetPwd");
							LoginActivity.this.startActivity(intent2);
							finalDialog.dismiss();
							break;
						case R.id.rb_two:// 邮箱找回密码
							Intent intent4 = new Intent(LoginActivity.this, RegisterMailActivity.class);
							intent4.putExtra("type", "forgetPwd");
							LoginActivity.this.startActivity(intent4);
							finalDialog.dismiss();
							break;
						}
					}
				});
				finalDialog.show();
			} else
				checkNetPrompt();
			break;
		case R.id.btn_login_sina:
			if (CommonHelper.getInstance().checkNetwork(this)) {
				loginForSinaWb();
			} else
				checkNetPrompt();
			break;
		case R.id.btn_login_qq:
			if (CommonHelper.getInstance().checkNetwork(this)) {
				loginForTxWb();
			} else
				checkNetPrompt();
			break;
		}
	}

	/**
	 * Steps run in order: check the fields, check the network, set isLoginActivty, then send the
	 * request; the result arrives later as message 6 on mFriHandler.
	 */
	public void login(String userId, String password) {
		if (CheckLoginInfo() == 0) {
			if (CommonHelper.getInstance().checkNetwork(this)) {
				// Must be set before the request so the result is not dropped by the check in
				// mFriHandler.
				isLoginActivty = true;
				CommonHelper.getInstance().hideImputMethode(this);
				// Cancelling the progress dialog asks FriendManager to log out, which abandons the
				// pending login.
				CommonHelper.showProgress(this, getResources().getString(R.string.main_logining),
						new DialogInterface.OnCancelListener() {// 取消进度框时同时取消登录
					@Override
					public void onCancel(DialogInterface dialog) {
						ImHereDefine.LOGD(this, "=================================<<<<< ");
						FriendManager.getInstance().requestLoginOut();
						ImHereDefine.LOGD(this, "=================================<<<<< ");
					}
				});
				// The remember flag comes from the checkbox, not from the saved settings.
				FriendManager.getInstance().requestLogin(userId, password, m_rememberPwd.isChecked());
			} else
				checkNetPrompt();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitSystemPrompt();
		}
		// Always returns true for Back, so the key never finishes the activity by default; the
		// exit prompt is shown instead.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void exitSystemPrompt() {
		CustomDialog.Builder dialog = new CustomDialog.Builder(this);
		dialog.setTitle(R.string.exit);
		dialog.setMessage(R.string.exit_4s);

		dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Confirming exit starts MainActivity with CLEAR_TOP and the extra flag 2080; this
				// class does not finish itself here.
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("flag", 2080);
				startActivity(intent);
			}
		});
		dialog.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the background bitmap loaded in setupViews.
		if (bgBitmap != null)
			bgBitmap.recycle();
	}

	/*********************************************** 腾讯微博授权登录逻辑———*************************************************************/

	/** 用户信息对象 */
	UserDetail uDetail;
	/**
	 * Set by case 26 of handler and read by case 7.
	 */
	ClientUserDetailACK clientUserDetailACK;

	private void loginForTxWb() {

		Intent intent = new Intent(LoginActivity.this, OAuthV1AuthorizeWebView.class);
		// Request code 999 is the one onActivityResult checks for the Tencent result.
		LoginActivity.this.startActivityForResult(intent, 999);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result comes before onResume: the validOuterAccount reply must find the handler.
		registerManager.addHandleMsg(9, handler);
		registerManager.addHandleMsg(10, handler);
		// Only request 999 with result code 1 and data starts the Tencent path. Any other result
		// goes to the Sina SsoHandler, if one exists.
		if (requestCode == 999 && data != null && resultCode == 1) {
			oAuth = (OAuthV1) data.getExtras().getSerializable("oauth");
			CommonHelper.showProgress(LoginActivity.this, "正在认证中...");
			// The token exchange and the user lookup are network I/O, so they run off the main
			// thread; a failure is shown back on it.
			new Thread() {
				public void run() {
					try {
						oAuth = OAuthV1Client.accessToken(oAuth);
						// Any status other than 3 counts as a good token.
						if (oAuth.getStatus() != 3) {
							Log.i("info", "tencent auth--get access token ok");
							AccessTokenKeeper.keepAccessToken_tx(getApplicationContext(), oAuth);

							UserAPI userAPI = new UserAPI("1.0");
							String response = userAPI.info(oAuth, "json");
							Log.v("TxWbInfo:", response);
							System.out.println(response);

							// getString and getInt throw JSONException when a key is missing. The
							// catch below then leads to the failure toast.
							JSONObject dataobj = new JSONObject(response).getJSONObject("data");
							String openId = dataobj.getString("openid");
							String headUrl = "";
							String location = dataobj.getString("location");
							String nike = dataobj.getString("nick");
							int sex = dataobj.getInt("sex");

							// userId is left unset here; case 9 of handler fills it from the
							// validation reply.
							uDetail = new UserDetail();
							uDetail.cityName = location;
							uDetail.email = "";
							uDetail.mobileNo = "";
							uDetail.nickName = nike;
							uDetail.passWord = "888888";
							uDetail.sex = sex;
							uDetail.userPhoto = headUrl;

							registerManager.validOuterAccount("0", openId, LOGIN_TYPE_QQ, activityName);
							// Returning skips the failure toast below. The progress stays open
							// until handler gets a reply.
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached when the status is 3 or when any exception was thrown, and the toast
					// runs on the main thread.
					runOnUiThread(new Runnable() {
						public void run() {
							CommonHelper.closeProgress();
							Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}.start();
		} else if (ssoHandler != null)
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	/*********************************************** 新浪微博授权登录逻辑———*************************************************************/

	private void loginForSinaWb() {
		Log.i("info", "share to sina");

		// The SsoHandler is kept in a field because onActivityResult has to pass it the
		// authorization result.
		ssoHandler = new SsoHandler(LoginActivity.this,
				Weibo.getInstance("YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html"));
		ssoHandler.authorize(new AuthDialogListener());
	}

	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onCancel() {
			Log.i("info", "sina auth cancel");
		}

		@Override
		public void onComplete(Bundle values) {
			// Stored in a field so updateUserDetailForSina can send it later.
			token = values.getString("access_token");
			String expires_in = values.getString("expires_in");

			long currTime_ms = System.currentTimeMillis();
			// expires_in is in seconds. Multiplying by 1000L makes the product a long, so "3600"
			// gives now plus 3,600,000 ms, and a value past about 2,147,483 seconds does not
			// overflow int. parseInt throws NumberFormatException for a null or non-numeric value.
			long deadline_ms = currTime_ms + Integer.parseInt(expires_in) * 1000L;

			Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				CommonHelper.showProgress(LoginActivity.this, "正在认证中...");

				AccessTokenKeeper.keepAccessToken_sina(LoginActivity.this, accessToken, deadline_ms);
				WeiboParameters parameters = new WeiboParameters();
				parameters.add("access_token", token);
				// The token info reply gives the uid that validOuterAccount needs.
				request("https://api.weibo.com/oauth2/get_token_info", parameters, "POST", new RequestListener() {

					@Override
					public void onIOException(IOException arg0) {
						Log.i("msg", "获得账号：onIOException" + arg0);
						// mFriHandler was created on the main thread, so code 11 closes the
						// progress and shows the toast there.
						mFriHandler.sendEmptyMessage(LOGIN_WB_FAIL);
					}

					@Override
					public void onError(WeiboException arg0) {
						Log.i("msg", "获得账号：onError" + arg0);
						mFriHandler.sendEmptyMessage(LOGIN_WB_FAIL);
					}

					@Override
					public void onComplete(String arg0) {
						Log.i("msg", "获得账号：onComplete" + arg0);
						String account = "";
						try {
							JSONObject userobj = new JSONObject(arg0);
							// If the reply has no uid, account stays empty and is still sent to
							// validOuterAccount.
							account = userobj.getString("uid");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						registerManager.validOuterAccount("0", account, LOGIN_TYPE_SINAWB, activityName);
					}
				});
			} else
				Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(WeiboDialogError e) {
			// No progress is shown before onComplete, so the cancel and error callbacks only log.
			Log.i("info", "auth error--" + e.getMessage());
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.i("info", "auth exception--" + e.getMessage());
		}

	}

	/**
	 * Called from case 9 with the Sina uid and the id from the validation reply. It requires a
	 * decimal account, since Long.parseLong throws NumberFormatException otherwise. It uses the
	 * token field set in AuthDialogListener.onComplete.
	 */
	private void updateUserDetailForSina(String account, final String userId) {
		WeiboParameters parameters = new WeiboParameters();
		parameters.add("source", "YOUR_SINA_APP_KEY");
		parameters.add("access_token", token);
		parameters.add("uid", Long.parseLong(account));
		request("https://api.weibo.com/2/users/show.json", parameters, "GET", new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {
				Log.i("msg", "用户信息onIOException：" + arg0);
				mFriHandler.sendEmptyMessage(LOGIN_WB_FAIL);
			}

			@Override
			public void onError(WeiboException arg0) {
				Log.i("msg", "用户信息onError：" + arg0);
				mFriHandler.sendEmptyMessage(LOGIN_WB_FAIL);
			}

			@Override
			public void onComplete(String arg0) {
				Log.i("msg", "用户信息onComplete：" + arg0);
				try {
					JSONObject userobj = new JSONObject(arg0);
					String nike = userobj.getString("screen_name");
					String location = userobj.getString("location");
					String sex = userobj.getString("gender");
					// Only "m" maps to 1. "f", and any other or unknown gender, leave 0.
					int sexflag = 0;
					if ("m".equals(sex))
						sexflag = 1;
					else if ("f".equals(sex))
						sexflag = 0;
					String headurl = userobj.getString("avatar_large");
					Log.i("msg", "nike:" + nike + ",sex:" + sex + ",location:" + location + ",headurl:" + headurl);

					uDetail = new UserDetail();
					uDetail.userId = userId;
					uDetail.cityName = location;
					uDetail.email = "";
					uDetail.mobileNo = "";
					uDetail.nickName = nike;
					uDetail.passWord = "888888";
					uDetail.sex = sexflag;
					uDetail.userPhoto = headurl;

					// The reply comes back tagged activityName, and handler then goes on with case
					// 26 or 27.
					registerManager.getUserDetail(userId, activityName);
				} catch (JSONException e) {
					e.printStackTrace();
					mFriHandler.sendEmptyMessage(LOGIN_WB_FAIL);
				}
			}
		});
	}

	/**
	 * OAuth2的request请求
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param httpMethod
	 *            GET或POST请求
	 * @param listener
	 *            接口调用结果的监听接口
	 */
	protected void request(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		// Passes the call to AsyncWeiboRunner; results reach the listener's onComplete, onError or
		// onIOException.
		AsyncWeiboRunner.request(url, params, httpMethod, listener);
	}
}
