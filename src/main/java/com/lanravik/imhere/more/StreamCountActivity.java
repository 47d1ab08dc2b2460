/*
 * Shows the account settings screen: the user's id and whether a phone, email, Sina Weibo and
 * Tencent Weibo account are bound, and starts a bind or unbind for each. Phone and email hand off
 * to another activity, picked by whether a value is already stored, and the label is re-read in
 * onActivityResult. Sina uses SSO and then a token-info request to learn the uid. Tencent uses an
 * OAuth v1 web view and then a background thread to get the access token and openid. Either id
 * goes to RegisterManager.bindActOuterAccount as "add" or "del". The result comes back as message
 * 22 or 23 to a handler that init registers and onDestroy removes.
 */
package com.lanravik.imhere.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.protocol.NetProtocolLayer;
import com.lanravik.imhere.R;
import com.lanravik.imhere.SettingInfo;
import com.lanravik.imhere.entity.UpdateUserDetialTag;
import com.lanravik.imhere.friends.FriendInfo;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.register.RegisterManager;
import com.lanravik.imhere.utils.AccessTokenKeeper;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.utils.ImhereProgressDialog;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamCountActivity extends Activity implements View.OnClickListener {
	public static final String PREFS_NAME = "com_lanravik_imhere";
	private FriendManager m_friManager;
	private RegisterManager m_registerManager;
	private FriendInfo m_selfInfo;
	private Handler m_friHandler;
	private Handler m_registerHandler;
	private TextView tx_carId, tx_phone, tx_sina, tx_tencent, tx_email;

	/**
	 * Kept in a field so that onActivityResult can pass later results to authorizeCallBack once a
	 * Sina login has started.
	 */
	private SsoHandler ssoHandler;
	// 用户申请的新浪SSO应用
	public static final String CONSUMER_KEY = "YOUR_SINA_APP_KEY";//appkey，注册完新浪的自带的
	public static final String REDIRECT_URL_SINA = "https://api.weibo.com/oauth2/default.html";
	/**
	 * Written on the network callback of the token-info request and read by the register handler
	 * on message 22 with arg1 2, so it must be set before the bind call is made.
	 */
	private String sinaUid = "";
	private OAuthV1 oAuth;// 用于请求认证的对象
	private ImhereProgressDialog myProgressDialog;
	/** A failed authorization, on the main thread: the failure toast, and the progress closed. */
	private final Runnable authFailed = new Runnable() {
		public void run() {
			Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
				myProgressDialog = null;
			}
		}
	};
	/**
	 * Written on the Tencent background thread before bindActOuterAccount, then read by the
	 * register handler on message 22 with arg1 1.
	 */
	private String tensentId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.more_stream_count);
		this.setUpView();
		this.init();
	}

	private void init() {
		m_friManager = FriendManager.getInstance();
		// Handles only the modify-info message. arg1 of 1 is the success path, and arg2 must be
		// the password-update request code for either toast to show.
		m_friHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FriendManager.MSG_NET_MODIFY_FRIEND_INFO:
					if (msg.arg1 == 1) {
						if (msg.arg2 == UpdateUserDetialTag.STREAMCOUNTACT_UPDATA_PWD_REQUESTCODE) {
							m_selfInfo.m_pwd = (String) msg.obj;
							String desc = getResources().getString(R.string.pwd);
							SettingInfo settingInfo = m_friManager
									.getCurSettingInfo();
							if (settingInfo != null) {
								settingInfo.m_pwd = m_selfInfo.m_pwd;
								m_friManager.updataSettingInfo(settingInfo, 2);
							}
							// The static handler is non-null only while the password screen has
							// set it; message 0 tells that screen the change went through.
							if (UpdatePasswordActivity.mainHandler != null) {
								UpdatePasswordActivity.mainHandler
										.sendEmptyMessage(0);
							}
							String strInfo = String.format(getResources()
									.getString(R.string.net_modify_succ), desc);
							Toast.makeText(StreamCountActivity.this, strInfo,
									Toast.LENGTH_SHORT).show();
							m_friManager.updataFriendInfo(m_selfInfo, 131);
						}
					} else {
						if (msg.arg2 == UpdateUserDetialTag.STREAMCOUNTACT_UPDATA_PWD_REQUESTCODE) {
							String desc = getResources().getString(R.string.pwd);
							String strInfo = String.format(getResources()
									.getString(R.string.net_modify_fail), desc);
							Toast.makeText(StreamCountActivity.this, strInfo,
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					break;
				}
			}
		};
		ArrayList<Integer> msgsFri = new ArrayList<Integer>();
		msgsFri.add(FriendManager.MSG_NET_MODIFY_FRIEND_INFO);
		m_friManager.addHandleMsg(msgsFri, m_friHandler);

		m_registerManager = RegisterManager.getInstance();
		// Message 22 is treated as success and 23 as failure, with msg.obj "add" or "del". arg1
		// matches the type string passed to bindActOuterAccount: "1" in auth_tx is Tencent, "2" in
		// the Sina callback is Sina.
		m_registerHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 22: {
					if (myProgressDialog != null) {
						myProgressDialog.dismiss();
						myProgressDialog = null;
					}
					String type = (String) msg.obj;
					if ("add".equals(type)) {
						Toast.makeText(StreamCountActivity.this, "绑定成功",
								Toast.LENGTH_SHORT).show();
						if (msg.arg1 == 1) {
							// The local uid is updated only here, so the next click on the same
							// row sends "del" instead of "add".
							m_selfInfo.m_baseInfo.m_base.qqUid = tensentId;
							tx_tencent.setText("已绑定");
						} else if (msg.arg1 == 2) {
							m_selfInfo.m_baseInfo.m_base.sinaUid = sinaUid;
							tx_sina.setText("已绑定");
						}
					} else if ("del".equals(type)) {
						Toast.makeText(StreamCountActivity.this, "解绑成功",
								Toast.LENGTH_SHORT).show();
						if (msg.arg1 == 1) {
							m_selfInfo.m_baseInfo.m_base.qqUid = "";
							tx_tencent.setText("未绑定");
						} else if (msg.arg1 == 2) {
							m_selfInfo.m_baseInfo.m_base.sinaUid = "";
							tx_sina.setText("未绑定");
						}
					}
				}
				break;
				case 23:
					if (myProgressDialog != null) {
						myProgressDialog.dismiss();
						myProgressDialog = null;
					}
					String type1 = (String) msg.obj;
					if ("add".equals(type1)) {
						// An arg2 of 9090 gets the "account already bound" toast, and any other
						// failed add gets the generic one.
						if (msg.arg2 == 9090) {
							Toast.makeText(StreamCountActivity.this,
									"该帐号已被绑定", Toast.LENGTH_SHORT).show();
						} else
							Toast.makeText(StreamCountActivity.this,
									"绑定失败", Toast.LENGTH_SHORT).show();
					} else if ("del".equals(type1)) {
						Toast.makeText(StreamCountActivity.this,
								"解绑失败", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};
		ArrayList<Integer> msgsRegister = new ArrayList<Integer>();
		msgsRegister.add(22);
		msgsRegister.add(23);
		m_registerManager.addHandleMsg(msgsRegister, m_registerHandler);

		// If there is no self info, every label keeps its layout text.
		m_selfInfo = m_friManager.getSelfInfo();
		if (m_selfInfo != null) {
			tx_carId.setText(m_selfInfo.m_id);
			// A blank value, a whitespace-only value or the literal string "null" all count as
			// unbound. The same three-way test is repeated in onClick, the auth callbacks and
			// onActivityResult, and all of them must agree.
			if (m_selfInfo.m_baseInfo.m_phone == null
					|| "".equals(m_selfInfo.m_baseInfo.m_phone.trim())
					|| "null".equals(m_selfInfo.m_baseInfo.m_phone.trim()))
				tx_phone.setText("未绑定");
			else
				tx_phone.setText(m_selfInfo.m_baseInfo.m_phone);

			if (m_selfInfo.m_baseInfo.m_base.email == null
					|| "".equals(m_selfInfo.m_baseInfo.m_base.email.trim())
					|| "null".equals(m_selfInfo.m_baseInfo.m_base.email.trim()))
				tx_email.setText("未绑定");
			else
				tx_email.setText(m_selfInfo.m_baseInfo.m_base.email);

			if (m_selfInfo.m_baseInfo.m_base.qqUid == null
					|| "".equals(m_selfInfo.m_baseInfo.m_base.qqUid.trim())
					|| "null".equals(m_selfInfo.m_baseInfo.m_base.qqUid.trim()))
				tx_tencent.setText("未绑定");
			else
				tx_tencent.setText("已绑定");

			if (m_selfInfo.m_baseInfo.m_base.sinaUid == null
					|| "".equals(m_selfInfo.m_baseInfo.m_base.sinaUid.trim())
					|| "null".equals(m_selfInfo.m_baseInfo.m_base.sinaUid.trim()))
				tx_sina.setText("未绑定");
			else
				tx_sina.setText("已绑定");
		}
	}

	private void setUpView() {
		this.findViewById(R.id.set_myacount_password).setOnClickListener(this);
		this.findViewById(R.id.set_myacount_phone).setOnClickListener(this);
		this.findViewById(R.id.set_myacount_email).setOnClickListener(this);
		this.findViewById(R.id.set_myacount_sina).setOnClickListener(this);
		this.findViewById(R.id.set_myacount_tencent).setOnClickListener(this);
		this.findViewById(R.id.more_goback).setOnClickListener(this);
		tx_carId = (TextView) this.findViewById(R.id.set_myacount_carid_tx);
		tx_phone = (TextView) this.findViewById(R.id.set_myacount_phone_tx);
		tx_sina = (TextView) this.findViewById(R.id.set_myacount_sina_tx);
		tx_tencent = (TextView) this.findViewById(R.id.set_myacount_tencent_tx);
		tx_email = (TextView) this.findViewById(R.id.set_myacount_email_tx);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_goback:
			this.finish();
			break;
		case R.id.set_myacount_phone:
			Intent mobileIntent = new Intent();
			// The request code is also placed in the intent flags, because
			// UnBindMobileEmailActivity reads getFlags() to tell phone (1001) from email (1002).
			mobileIntent.addFlags(1001);
			if (m_selfInfo.m_baseInfo.m_phone == null
					|| "".equals(m_selfInfo.m_baseInfo.m_phone.trim())
					|| "null".equals(m_selfInfo.m_baseInfo.m_phone.trim())) {
				mobileIntent.setClass(StreamCountActivity.this, BindGeCodeActivity.class);
			} else {
				mobileIntent.setClass(StreamCountActivity.this, UnBindMobileEmailActivity.class);
			}
			// The result code is ignored: the 1001 branch of onActivityResult just re-reads
			// m_selfInfo, which the child activity clears on a successful unbind.
			this.startActivityForResult(mobileIntent, 1001);
			break;
		case R.id.set_myacount_email:
			Intent emailIntent = new Intent();
			emailIntent.addFlags(1002);
			if (m_selfInfo.m_baseInfo.m_base.email == null
					|| "".equals(m_selfInfo.m_baseInfo.m_base.email.trim())
					|| "null".equals(m_selfInfo.m_baseInfo.m_base.email.trim())) {
				emailIntent.setClass(StreamCountActivity.this, BindGeCodeActivity.class);
			} else {
				emailIntent.setClass(StreamCountActivity.this, UnBindMobileEmailActivity.class);
			}
			this.startActivityForResult(emailIntent, 1002);
			break;
		case R.id.set_myacount_sina:
			// The dialog stays open across the async auth. authFailed, the register handler or a
			// cancel path dismisses it.
			myProgressDialog = CommonHelper.showProgress(StreamCountActivity.this, "正在认证中...");
			auth_sina();
			break;
		case R.id.set_myacount_tencent:
			myProgressDialog = CommonHelper.showProgress(StreamCountActivity.this, "正在认证中...");
			auth_tx();
			break;
		case R.id.set_myacount_password:
			Intent pwdIntent = new Intent(this, UpdatePasswordActivity.class);
			this.startActivity(pwdIntent);
			break;

		default:
			break;
		}
	}

	private void auth_sina() {
		ssoHandler = new SsoHandler(StreamCountActivity.this,
				Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL_SINA));
		ssoHandler.authorize(new AuthDialogListener());
	}

	class AuthDialogListener implements WeiboAuthListener {
		// 取消授权
		@Override
		public void onCancel() {
			Log.i("info", "sina auth cancel");
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
		}

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");//获取token的标识
			String expires_in = values.getString("expires_in");//获取过期时间
			long currTime_ms = System.currentTimeMillis();
			// expires_in is in seconds, so "86400" adds 86,400,000 ms. The 1000L makes the product
			// a long, so large values don't overflow int.
			long deadline_ms = currTime_ms + Integer.parseInt(expires_in) * 1000L;
			Log.i("info", "deadline for sina token="
					+ longDateToStr(deadline_ms));
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token,
					expires_in);
			if (accessToken.isSessionValid()) {//有效的已经授权的数据
				WeiboParameters parameters = new WeiboParameters();
				parameters.add("access_token", token);
				// get_token_info returns JSON carrying the uid. The listener callbacks use
				// runOnUiThread for every UI change.
				AsyncWeiboRunner.request(
						"https://api.weibo.com/oauth2/get_token_info",
						parameters, "POST", new RequestListener() {

							@Override
							public void onIOException(IOException arg0) {
								Log.i("msg", "获得账号：onIOException" + arg0);
								runOnUiThread(authFailed);
							}

							@Override
							public void onError(WeiboException arg0) {
								Log.i("msg", "获得账号：onError" + arg0);
								runOnUiThread(authFailed);
							}

							@Override
							public void onComplete(String arg0) {
								Log.i("msg", "获得账号：onComplete" + arg0);
								JSONObject info;
								try {
									info = new JSONObject(arg0);
									sinaUid = info.getString("uid");

									if (m_selfInfo.m_baseInfo.m_base.sinaUid == null
											|| "".equals(m_selfInfo.m_baseInfo.m_base.sinaUid.trim())
											|| "null".equals(m_selfInfo.m_baseInfo.m_base.sinaUid.trim())) {
										// The same row toggles: "add" when no Sina uid is stored,
										// otherwise "del" with the uid just obtained.
										m_registerManager.bindActOuterAccount(String.valueOf(NetProtocolLayer.s_nUserID), sinaUid, "2", "add", "StreamCountActivity");
									} else {
										m_registerManager.bindActOuterAccount(String.valueOf(NetProtocolLayer.s_nUserID), sinaUid, "2", "del", "StreamCountActivity");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									runOnUiThread(authFailed);
								}
								System.out.println("sina uid:" + sinaUid);
							}
						});
			} else {
				// An invalid session fails right away on this callback, without the network
				// request.
				Toast.makeText(StreamCountActivity.this, "授权失败",
						Toast.LENGTH_SHORT).show();
				if (myProgressDialog != null) {
					myProgressDialog.dismiss();
					myProgressDialog = null;
				}
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Log.i("info", "auth error--" + e.getMessage());
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.i("info", "auth exception--" + e.getMessage());
		}
	}

	public static String longDateToStr(long format) {
		// "hh" is a 12-hour hour with no AM/PM marker. The result is used in the log line above.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		return sdf.format(new Date(format));
	}

	/**
	 * 腾讯微博认证
	 */
	private void auth_tx() {
		Intent intent = new Intent(StreamCountActivity.this,
				OAuthV1AuthorizeWebView.class);
		// 0x5479 is the request code that onActivityResult checks to take the Tencent branch.
		startActivityForResult(intent, 0x5479);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 carries the serialized OAuthV1 under "oauth". A result code of 2 only
		// dismisses the progress dialog.
		if (requestCode == 0x5479 && data != null) {
			// 授权成功
			if (resultCode == 1) {
				Log.i("info", "tencent auth onActivityResult()");
				oAuth = (OAuthV1) data.getExtras().getSerializable("oauth");
				// The token exchange and the user lookup are network I/O, so they run off the main
				// thread; a failure is shown back on it.
				new Thread() {
					public void run() {
						try {
							// 获取正式令牌
							oAuth = OAuthV1Client.accessToken(oAuth);
							Log.i("info", "tencent auth--get access token--oAuth.status="
											+ oAuth.getStatus());
							// A status of 3 skips the bind and falls through to authFailed.
							if (oAuth.getStatus() != 3) {
								Log.i("info", "tencent auth--get access token ok");
								AccessTokenKeeper.keepAccessToken_tx(
										getApplicationContext(), oAuth);
								UserAPI userAPI = new UserAPI("1.0");
								String response = userAPI.info(oAuth, "json");
								// The openid is read from the "data" object of the user info JSON;
								// a missing key throws and lands in the catch.
								tensentId = new JSONObject(response).getJSONObject("data").getString("openid");
								// 获取该用户信息，此处记录下来tensentId
								
								if (m_selfInfo.m_baseInfo.m_base.qqUid == null
										|| "".equals(m_selfInfo.m_baseInfo.m_base.qqUid.trim())
										|| "null".equals(m_selfInfo.m_baseInfo.m_base.qqUid.trim())) {
									m_registerManager.bindActOuterAccount(String.valueOf(NetProtocolLayer.s_nUserID), tensentId, "1", "add", "StreamCountActivity");
								} else
									m_registerManager.bindActOuterAccount(String.valueOf(NetProtocolLayer.s_nUserID), tensentId, "1", "del", "StreamCountActivity");
								// This return skips authFailed. Only an exception or status 3
								// reaches it.
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						runOnUiThread(authFailed);
					}
				}.start();
				// Returning here skips passing the Tencent result to ssoHandler.
				return;
			} else if (resultCode == 2) {
				if (myProgressDialog != null) {
					myProgressDialog.dismiss();
				}
			}
		} else if (requestCode == 1001){
			if (m_selfInfo.m_baseInfo.m_phone == null
					|| "".equals(m_selfInfo.m_baseInfo.m_phone.trim())
					|| "null".equals(m_selfInfo.m_baseInfo.m_phone.trim()))
				tx_phone.setText("未绑定");
			else
				tx_phone.setText(m_selfInfo.m_baseInfo.m_phone);
		} else if (requestCode == 1002){
			if (m_selfInfo.m_baseInfo.m_base.email == null
					|| "".equals(m_selfInfo.m_baseInfo.m_base.email.trim())
					|| "null".equals(m_selfInfo.m_baseInfo.m_base.email.trim()))
				tx_email.setText("未绑定");
			else
				tx_email.setText(m_selfInfo.m_baseInfo.m_base.email);
		}
		// Every other result, including the phone and email request codes, is passed on once a
		// Sina login has created ssoHandler, so the SSO flow can finish.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the handlers stops the managers from sending messages to a destroyed activity.
		m_friManager.remHandle(m_friHandler);
		m_friManager = null;
		m_registerManager.remHandle(m_registerHandler);
		m_registerManager = null;
	}
}
