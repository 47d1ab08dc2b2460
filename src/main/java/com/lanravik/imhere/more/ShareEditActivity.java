/*
 * Lets the user share a fixed text, a download link and a bundled icon image to one of two
 * microblog services, and optionally follow an account there; the launching intent's flags pick
 * the service. onClick starts a background thread that runs the share request and, when the follow
 * box is checked and a token is stored, the follow request. These requests report back to the main
 * thread through myHandler and runOnUiThread. haveOperated counts finished requests against
 * totalOperation, and handleProgDialog closes the progress dialog and re-enables sending once they
 * match. Sina authorizes through SSO, while Tencent authorizes through a web-view activity whose
 * result arrives in onActivityResult.
 */
package com.lanravik.imhere.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravik.imhere.R;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.utils.AccessTokenKeeper;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.utils.ImhereProgressDialog;
import com.tencent.weibo.api.FriendsAPI;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 分享_编辑
 * 
 */
public class ShareEditActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener, RequestListener, CompoundButton.OnCheckedChangeListener {
	/** 用于写入授权的access token等信息到SharedPreferences */
	public static final String PREFS_NAME = "com_lanravik_imhere";
	/** 新浪appId */
	public static final String CONSUMER_KEY = "YOUR_SINA_APP_KEY";
	/** 新浪app注册时候的重定向地址 */
	public static final String REDIRECT_URL_SINA = "https://api.weibo.com/oauth2/default.html";
	/**
	 * Message codes for myHandler; the background share thread posts these so that toasts and view
	 * changes run on the main thread.
	 */
	private static final int MSG_TOAST = 0;
	/** 授权新浪的标识 */
	private static final int TYPE_AUTH_SINA = 11;
	/** 授权腾讯的标识 */
	private static final int TYPE_AUTH_TECENT = 21;
	/**
	 * MSG_PROGRESS_DIALOG opens the sharing dialog, MSG_SHOW_OUTHER_VIEW opens the auth panel with
	 * the service type in arg1, and MSG_CLOSS_PROGRESS closes the dialog and re-enables send.
	 */
	private static final int MSG_PROGRESS_DIALOG = 1;
	private static final int MSG_SHOW_OUTHER_VIEW = 2;
	private static final int MSG_CLOSS_PROGRESS = 3;
	/**
	 * Start indexes into stateCodesArr: the share result uses slots 0 and 1, and the follow result
	 * uses slots 2 and 3.
	 */
	private static final int START_POSITON_TENCENT_FOLLOW = 2;
	private static final int START_POSITON_TENCENT_SHARE = 0;
	
	
	/**
	 * Set by MSG_PROGRESS_DIALOG and set back to null on every dismiss, so null means no dialog is
	 * showing.
	 */
	private ImhereProgressDialog  mProgressDialog;
	
	/**
	 * Auth panel, hidden again when it loses focus or when an authorization succeeds.
	 */
	private LinearLayout llayout_auth;
	private Button btn_send;
	/**
	 * Only checked for stored tokens under "stoken" for Sina and "accesstoken" for Tencent; an
	 * empty string means the service is not authorized yet.
	 */
	private SharedPreferences prefs;
	/**
	 * Kept in a field so onDestroy can recycle it.
	 */
	private Bitmap backgroundBitmap;
	/**
	 * Tencent OAuth state; onActivityResult replaces it first with the web view's result, then
	 * with the exchanged token.
	 */
	private OAuthV1 oAuth;
	/**
	 * Kept in a field because onActivityResult forwards every result that is not from the Tencent
	 * flow to its authorizeCallBack.
	 */
	private SsoHandler ssoHandler;
	/**
	 * Read by the share methods on the background thread to build the post text.
	 */
	TextView tv_wbTxt;

	/** 当前授权的类型：新浪、腾讯 */
	private int type_auth_curr = -1;
	/**
	 * Mirrors the follow checkbox and is read when the send thread decides whether to follow.
	 */
	private boolean ifFollow = false;
	/** 用于记录腾迅请求的返回码。位置0、1用于分享，位置2、3用于关注，-11表示请求异常 */
	private int[] stateCodesArr = new int[] { -1, -1, -1, -1 };
	/**
	 * Counts finished requests in the current send; it is reset in onClick and handleProgDialog.
	 */
	int haveOperated=0;//操作个数的初始值为0
	/**
	 * Becomes 2 when the follow checkbox is checked and 1 when unchecked; handleProgDialog sets it
	 * back to 1 after a batch completes.
	 */
	int totalOperation=1;//进行的操作总数。发微博的操作消耗1个；在同时关注时，消耗2个
	
	/**
	 * Created as a field, so it is bound to the main thread's looper and runs every message there.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TOAST:
				// msg.obj must be non-null because its toString() is the toast text.
				Toast.makeText(ShareEditActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_PROGRESS_DIALOG:
				// Pressing back while the dialog is up dismisses it and finishes the activity;
				// returning true consumes the key.
				mProgressDialog = CommonHelper.showProgress(ShareEditActivity.this, 
						"正在分享...",
						new DialogInterface.OnKeyListener() {
							
							@Override
							public boolean onKey(DialogInterface arg0, int keyCode,
									KeyEvent arg2) {
								// Returning false for other keys leaves them to the dialog's
								// default handling.
								boolean preventKeyDown = false;
								switch (keyCode) {
								case KeyEvent.KEYCODE_BACK:
									mProgressDialog.dismiss();
									mProgressDialog = null;
									ShareEditActivity.this.finish();
									preventKeyDown = true;
									break;

								default:
									break;
								}
								return preventKeyDown;
							}
						});
				break;
			case MSG_SHOW_OUTHER_VIEW: {
				// arg1 carries TYPE_AUTH_SINA or TYPE_AUTH_TECENT, as set by obtainMessage in the
				// share methods.
				int type_auth = msg.arg1;
				showAuthView(type_auth);
				break;
			}
			case MSG_CLOSS_PROGRESS:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				// Send becomes clickable again even when no dialog was open, as on validation
				// failures.
				btn_send.setClickable(true);
				break;
			}
		}

	};

	ProgressDialog progDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share_edit);
		
		// The decoded bitmap is wrapped as the root layout's background.
		backgroundBitmap=PhotoFile.readBitMap(this, R.drawable.share_bg_fabric);
		findViewById(R.id.ll_layout_share_edit).setBackgroundDrawable(new BitmapDrawable(getResources(),backgroundBitmap));
		initViews();

		// Loads any Tencent OAuth state saved by an earlier authorization.
		oAuth = AccessTokenKeeper.readAccessToken_tx(getApplicationContext());
		prefs = getSharedPreferences(PREFS_NAME, MODE_APPEND);

	}
	@Override
	protected void onResume() {
		super.onResume();
		btn_send.setClickable(true);
	}
	/** 初始化控件视图 */
	private void initViews() {
		llayout_auth = (LinearLayout) findViewById(R.id.share_linelyt_auth);
		RelativeLayout relaLayout = (RelativeLayout) findViewById(R.id.share_edit_content_llayout);
		LinearLayout llayout_blank = (LinearLayout) findViewById(R.id.share_edit_blank);
		llayout_blank.setOnClickListener(this);
		// 让ShareEdit截获空白部分的点击事件，避免触发上面一层的点击事件
		relaLayout.setOnClickListener(this);
		// Shows the label and the link in two colors.
		Spanned myTxt = Html
				.fromHtml("<font color=#535353>下载地址：</font><font color=#246af3>http://fileservice.example:88/fileSer"
						+ " vice/downloads/appstore/app_android.apk</font>");
		TextView tx = (TextView) findViewById(R.id.share_download_tx);
		tx.setText(myTxt);
		TextView tv_title = (TextView) findViewById(R.id.tv_share_title); 
		// The intent's flags value only selects a title here. onClick checks 1847 and 2916 again
		// to choose the service; for 1443 the send thread does nothing.
		int flag_outer = getIntent().getFlags();
		
		switch (flag_outer) {
		case 1443:
			tv_title.setText("分享到微信");
			break;
		case 1847:
			tv_title.setText("分享到新浪微博");
			break;
		case 2916:
			tv_title.setText("分享到腾讯微博");
			break;
		default:
			break;
		}
		
		btn_send = (Button) findViewById(R.id.btn_share_send);
		Button btn_back = (Button) findViewById(R.id.btn_share_back);
		// The field is the one the share methods read. The local of the same name below refers to
		// the same view and is only used to attach the click listener.
		this.tv_wbTxt = (TextView) findViewById(R.id.tv_share_txt);
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		ImageView iv_icon = (ImageView) findViewById(R.id.iv_share_pic);
		TextView tv_wbTxt = (TextView) findViewById(R.id.tv_share_txt);
		iv_icon.setOnClickListener(this);
		tv_wbTxt.setOnClickListener(this);
		// Checkbox changes update ifFollow and totalOperation through onCheckedChanged.
		CheckBox chkbox = (CheckBox) findViewById(R.id.share_edit_follow_chkbox);
		chkbox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share_back:
			finish();
			break;
		// This listener is attached in showAuthView, which also sets type_auth_curr to choose the
		// authorization flow.
		case R.id.btn_share_auth:
			switch (type_auth_curr) {
			case TYPE_AUTH_SINA:
				auth_sina();
				break;
			case TYPE_AUTH_TECENT:
				auth_tx();
				break;
			default:
				break;
			}
			break;
		case R.id.btn_share_send:
			// Without a network, a settings dialog opens and send stays clickable.
			if(!CommonHelper.getInstance().checkNetwork(ShareEditActivity.this)){
				CommonHelper.getInstance().showSetNetWorkDialog(ShareEditActivity.this);
				break;
			}
			
			// Send stays disabled until handleProgDialog finishes a batch, MSG_CLOSS_PROGRESS
			// arrives, Sina authorization completes, or the activity resumes.
			btn_send.setClickable(false);
			// Only the finished count is reset; totalOperation keeps whatever the checkbox last
			// set.
			haveOperated=0;
			// 在后台线程中执行分享和关注请求
			new Thread() {
				@Override
				public void run() {
					int flag_outer = getIntent().getFlags();
					
					switch (flag_outer) {
					case 1847:
						toSinaWb();
						// Following is attempted only if a token is stored at this point. The Sina
						// upload is asynchronous, so the follow request starts without waiting for
						// the share result.
						if (!"".equals(prefs.getString("stoken", ""))) {
							if (ifFollow) {
								toFollowWB_sina();
							}
						}
						break;
					case 2916:
						// The Tencent calls are synchronous. addPic returns its response before
						// this line finishes, so following starts only after the share result is
						// handled.
						toTencentWb();
						if (!"".equals(prefs.getString("accesstoken", ""))){
							if (ifFollow) {
								toFollowWB_tencent();
							}}
						break;
					default:
						break;
					}

				}
			}.start();
			break;

		default:
			break;
		}
	}

	/** 使用新浪的SSO授权 */
	private void auth_sina() {
		// The SSO result is delivered to AuthDialogListener, partly by way of onActivityResult.
		ssoHandler = new SsoHandler(ShareEditActivity.this,
				Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL_SINA));
		ssoHandler.authorize(new AuthDialogListener());
	}

	/**
	 * 1、分享所用的文本少于140个字 2、分享所用图片的尺寸小于5M 3、分享之前需要先检测access token。
	 */
	private void toSinaWb() {
		// The checks run in order: stored token, non-empty text, combined length under 140,
		// mounted external storage, image under 5 MB. The link is 76 characters, so user text of
		// 63 characters gives 139 and passes, while 64 characters gives 140 and is rejected.
		Log.i("info", "share to sina");
		if ("".equals(prefs.getString("stoken", ""))) {
			// With no token, only the auth panel opens. No dialog is shown, and send stays
			// unclickable until Sina authorization completes or the activity resumes.
			myHandler.obtainMessage(MSG_SHOW_OUTHER_VIEW, TYPE_AUTH_SINA, 0)
					.sendToTarget();
		} else {
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken_sina(this);
			String linkStr = "http://fileservice.example:88/fileService"
					+ "/downloads/appstore/app_android.apk";
			if (TextUtils.isEmpty(tv_wbTxt.getText().toString())) {
				myHandler.obtainMessage(MSG_TOAST,
						"请输入内容!").sendToTarget();
				myHandler.obtainMessage(MSG_CLOSS_PROGRESS).sendToTarget();
			} else {
				// The link is appended directly after the user text, with no separator.
				String wbTxt = tv_wbTxt.getText().toString() + linkStr;
				if (wbTxt.length() >= 140) {
					myHandler.obtainMessage(MSG_TOAST,
							"文本超过140个字符!").sendToTarget();
					myHandler.obtainMessage(MSG_CLOSS_PROGRESS).sendToTarget();
				} else if (!Environment.getExternalStorageState().equals(
						"mounted")) {
					myHandler.obtainMessage(MSG_TOAST,
							"没有sd卡!").sendToTarget();
					myHandler.obtainMessage(MSG_CLOSS_PROGRESS).sendToTarget();
				} else {
					// The icon is staged as a file under external storage because the upload call
					// takes a file path.
					String path = Environment.getExternalStorageDirectory()
							+ "/data/com.lanravik.imhere/cache/icon.png";
					File png = new File(path);
					// The asset is written only when the file does not exist yet; an existing file
					// is reused as it is.
					if (!png.exists()) {
						try {
							File root = new File(
									Environment.getExternalStorageDirectory()
											+ "/data/com.lanravik.imhere/cache/");
							// mkdirs also creates any missing parent folders.
							root.mkdirs();
							png.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						writePicToSd(png);
					}
					// 1024 * 1024 * 5 is 5,242,880 bytes; a file of that size or larger only gets
					// a toast.
					if (png.length() >= 1024 * 1024 * 5) {
						myHandler.obtainMessage(MSG_TOAST,
								"图片不要超过5M").sendToTarget();
					} else {
						myHandler.obtainMessage(MSG_PROGRESS_DIALOG,"新浪").sendToTarget();
						// The upload is asynchronous. Its outcome arrives in this activity's
						// onComplete, onError or onIOException callbacks.
						StatusesAPI api = new StatusesAPI(accessToken);
						try {
							// Latitude and longitude are both passed as "0.0".
							api.upload(wbTxt, path, "0.0", "0.0", this);
						} catch (Exception e) {
							Log.i("info",
									"sina share exception=" + e.getMessage());
							myHandler.obtainMessage(MSG_TOAST,
									"操作出错，请稍后重试").sendToTarget();
							myHandler.obtainMessage(MSG_CLOSS_PROGRESS).sendToTarget();
						}
					}

				}
			}
		}
	}

	/** 显示认证界面 */
	private void showAuthView(int type_auth) {
		// Remembers which service the auth button should authorize.
		type_auth_curr = type_auth;
		llayout_auth.setVisibility(View.VISIBLE);
		// Making the panel take focus lets onFocusChange hide it once focus moves elsewhere.
		llayout_auth.setFocusable(true);
		llayout_auth.setFocusableInTouchMode(true);
		llayout_auth.requestFocus();
		llayout_auth.requestFocusFromTouch();
		llayout_auth.setOnFocusChangeListener(this);
		switch (type_auth) {
		case TYPE_AUTH_SINA:
			// The extra prompt text appears only for Sina; the Tencent branch hides it.
			findViewById(R.id.tv_sina_auth_prompt).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_share_auth).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_share_auth).setOnClickListener(this);
			Toast.makeText(ShareEditActivity.this, "需要授权微博帐号",
					Toast.LENGTH_SHORT).show();
			break;
		case TYPE_AUTH_TECENT:
			findViewById(R.id.tv_sina_auth_prompt).setVisibility(View.GONE);
			findViewById(R.id.btn_share_auth).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_share_auth).setOnClickListener(this);
			Toast.makeText(ShareEditActivity.this, "需要授权微博帐号",
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

	}

	/**
	 * Copies the bundled asset "icon.png" into the given file in 1024-byte chunks. If opening,
	 * reading, writing or closing fails, the file is deleted so that no partial image stays
	 * behind.
	 */
	private void writePicToSd(File png) {
		Log.i("info", "write pic to sdcard");
		// 把apk中图片写入SD卡提供给新浪接口
		FileOutputStream fos = null;
		InputStream is = null;
		int byteLen;
		try {
			// apk中图片的输入流
			is = getAssets().open("icon.png");
		} catch (IOException e1) {
			e1.printStackTrace();
			// Deleting the file created by the caller leaves it absent, so the next share tries to
			// write it again.
			png.delete();
			return;
		}
		// png输出流
		try {
			fos = new FileOutputStream(png);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			try {
				// The asset stream is already open, so it is closed before returning.
				is.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			png.delete();
			return;
		}
		byte[] buffer = new byte[1024];
		try {
			// Logs the array's identity string, not the image bytes.
			Log.i("info", "buffer=" + buffer.toString());
			// read returns -1 at end of stream; each chunk writes only the byteLen bytes actually
			// read.
			while ((byteLen = is.read(buffer)) != -1) {
				Log.i("info", "byte length=" + byteLen);
				fos.write(buffer, 0, byteLen);
			}
		} catch (IOException e) {
			e.printStackTrace();
			png.delete();
		}
		// Closing runs after both a normal copy and a failed one; a failed flush or close also
		// deletes the file.
		try {
			is.close();
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			png.delete();
		}
	}

	/**
	 * 分享到腾讯微博
	 */
	private void toTencentWb() {
		// Runs the same checks as toSinaWb, but with a 4 MB image limit (4,194,304 bytes) and a
		// blocking request whose JSON response is parsed here.
		Log.i("info", "share to tencent");
		if ("".equals(prefs.getString("accesstoken", ""))) {
			myHandler.obtainMessage(MSG_SHOW_OUTHER_VIEW, TYPE_AUTH_TECENT, 0)
					.sendToTarget();
		} else {
			String linkStr = "http://fileservice.example:88/fileService"
					+ "/downloads/appstore/app_android.apk";
			if (TextUtils.isEmpty(tv_wbTxt.getText().toString())) {
				myHandler.obtainMessage(MSG_TOAST,
						"请输入内容!").sendToTarget();
				myHandler.obtainMessage(MSG_CLOSS_PROGRESS).sendToTarget();
			} else {
				String wbTxt = tv_wbTxt.getText().toString() + linkStr;
				if (wbTxt.length() >= 140) {
					myHandler.obtainMessage(MSG_TOAST,
							"文本超过140个字符").sendToTarget();
					myHandler.obtainMessage(MSG_CLOSS_PROGRESS).sendToTarget();
				} else if (!Environment.getExternalStorageState().equals(
						"mounted")) {
					myHandler.obtainMessage(MSG_TOAST,
							"没有sd卡!").sendToTarget();
					myHandler.obtainMessage(MSG_CLOSS_PROGRESS).sendToTarget();
				} else {
					String path = Environment.getExternalStorageDirectory()
							+ "/data/com.lanravik.imhere/cache/icon.png";
					File png = new File(path);
					if (!png.exists()) {
						try {
							File root = new File(
									Environment.getExternalStorageDirectory()
											+ "/data/com.lanravik.imhere/cache/");
							root.mkdirs();
							png.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						writePicToSd(png);
					}
					if (png.length() >= 1024 * 1024 * 4) {
						myHandler.obtainMessage(MSG_TOAST,
								"图片不要超过4M!").sendToTarget();
					} else {
						myHandler.obtainMessage(MSG_PROGRESS_DIALOG,"腾讯").sendToTarget();
						// TAPI.addPic blocks this background thread and returns the response text.
						TAPI tecentAPI = new TAPI("1.0");
						String clientIp = "203.0.113.145";
						
						// Stays empty if addPic throws, so the check below then shows the failure
						// toast and closes the dialog as well.
						String resp_json="";
						try {
							resp_json = tecentAPI.addPic(AccessTokenKeeper
										.readAccessToken_tx(getApplicationContext()),
										"json", wbTxt, clientIp, path);
						} catch (Exception e) {
							Log.i("info", "tencent share exception="+e.getMessage());
							myHandler.obtainMessage(MSG_TOAST,"操作出错，请稍后重试").sendToTarget();
						}
							if (TextUtils.isEmpty(resp_json)) {
								myHandler.obtainMessage(MSG_TOAST,
										"分享失败").sendToTarget();
								myHandler.obtainMessage(MSG_CLOSS_PROGRESS).sendToTarget();
							} else {
								// Parsing fills slots 0 and 1, and handleResp_tencent reads them
								// and resets them to -1.
								parseResp_tencent(START_POSITON_TENCENT_SHARE,resp_json);
								handleResp_tencent(START_POSITON_TENCENT_SHARE);
							}
					}

				}
			}
		}

	}
	/** 处理进度对话框 */
	private void handleProgDialog() {
		// Acts only when every expected request has finished. With follow checked, totalOperation
		// is 2: the share callback brings the count to 1 and nothing happens, then the follow
		// callback brings it to 2 and the dialog closes.
		if (haveOperated==totalOperation) {
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
				mProgressDialog=null;
			}
			btn_send.setClickable(true);
			haveOperated=0;
			// Counters go back to 0 and 1. totalOperation becomes 2 again only when the checkbox
			// next changes to checked.
			totalOperation=1;
			Log.i("info", "**********progDialog dismissed");
		}
	}
	/** 使用腾讯微博的OAuth授权 */
	private void auth_tx() {
		Intent intent = new Intent(ShareEditActivity.this,
				OAuthV1AuthorizeWebView.class);
		// Request code 21625 is the value onActivityResult checks to spot the Tencent flow.
		startActivityForResult(intent, 21625);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Losing focus hides the auth panel; gaining focus changes nothing.
		if (!hasFocus) {
			findViewById(R.id.share_linelyt_auth)
					.setVisibility(View.GONE);
		}
	}

	@Override
	public void onComplete(String response) {
		// Called when the Sina upload succeeds. If the count goes past the target it wraps to 1:
		// with totalOperation 1 and haveOperated already 1, it becomes 2 and is set back to 1.
		haveOperated++;
		if(haveOperated>totalOperation){
			haveOperated=1;
		}
		final String resp2=response;
		// handleProgDialog runs once on the callback's thread and once more inside the main-thread
		// runnable; once the first call has reset the count, the second call finds no match.
		handleProgDialog();
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				handleProgDialog();
				Toast.makeText(ShareEditActivity.this, "分享成功",
						Toast.LENGTH_SHORT).show();
				Log.i("info", "分享到新浪微博，响应=" + resp2);
			}
		});
	}
	
	@Override
	public void onError(WeiboException exception) {
		
		String excepStr = exception.getMessage();
		Log.i("info", "sina share error=" + exception.getMessage());
		
		
		// handleResp_sina also increments haveOperated, so this failure counts toward closing the
		// dialog.
		final int errorCode = handleResp_sina(excepStr);
		
		Runnable rnable = new Runnable() {

			@Override
			public void run() {
				handleProgDialog();
				// 20019 and -100 show failure toasts, 21327 and 21315 reopen the Sina auth panel,
				// and any other code reports an account problem.
				if (errorCode==20019) {
					Toast.makeText(getApplicationContext(),
							"分享失败", Toast.LENGTH_LONG).show();
				}else if (errorCode==-100) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.network_err), Toast.LENGTH_LONG).show();
				}else if (errorCode==21327||errorCode==21315) {
					Toast.makeText(ShareEditActivity.this,
							"分享失败，请重新授权", Toast.LENGTH_LONG).show();
					showAuthView(TYPE_AUTH_SINA);
				}else {
					Toast.makeText(ShareEditActivity.this,
							"微博帐号异常", Toast.LENGTH_LONG).show();
				}
			}
		};
		runOnUiThread(rnable);

	}

	@Override
	public void onIOException(IOException exception) {
		Log.i("info", "sina share IOExcetion=" + exception);
		// Counts the failed upload so handleProgDialog can close the dialog.
		haveOperated++;
		Runnable rnable = new Runnable() {

			@Override
			public void run() {
				handleProgDialog();
				Toast.makeText(ShareEditActivity.this,
						"分享失败", Toast.LENGTH_LONG).show();
			}
		};
		runOnUiThread(rnable);
	}

	/**
	 * Receives the result of the Sina SSO authorization started by auth_sina.
	 */
	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onCancel() {
			Log.i("info", "sina auth cancel");
		}

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			// expires_in is a number of seconds in text; parseInt throws if it is missing or not
			// numeric.
			String expires_in = values.getString("expires_in");
			long currTime_ms = System.currentTimeMillis();
			// The 1000L factor makes the multiplication long. For "86400", the deadline is now
			// plus 86,400,000 ms.
			long deadline_ms = currTime_ms + Integer.parseInt(expires_in) * 1000L;
			Log.i("info", "deadline for sina token="
					+ longDateToStr(deadline_ms));
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token,
					expires_in);
			// The token is saved, and the panel hidden, only when the SDK reports the session as
			// valid.
			if (accessToken.isSessionValid()) {
				Toast.makeText(ShareEditActivity.this, "授权成功",
						Toast.LENGTH_SHORT).show();
				llayout_auth.setVisibility(View.GONE);
				// 保存Token到sharedpreferences
				AccessTokenKeeper.keepAccessToken_sina(
						ShareEditActivity.this, accessToken, deadline_ms);
			} else {
				Toast.makeText(ShareEditActivity.this, "授权失败",
						Toast.LENGTH_SHORT).show();
			}
			// Send becomes clickable again after any completed authorization, valid or not.
			btn_send.setClickable(true);
		}

		@Override
		public void onError(WeiboDialogError error) {
			Log.i("info", "auth error--" + error.getMessage());
		}

		@Override
		public void onWeiboException(WeiboException exception) {
			Log.i("info", "auth exception--" + exception.getMessage());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果腾讯授权成功
		if (requestCode == 21625 && data != null && resultCode == 1) {
			Log.i("info", "tencent auth onActivityResult()");
			oAuth = (OAuthV1) data.getExtras().getSerializable("oauth");
			// The token exchange is network I/O, so it runs off the main thread; its result is
			// shown back on it.
			new Thread() {
				public void run() {
					try {
						// The token exchange replaces oAuth. On an exception the thread returns
						// with no toast and nothing saved.
						oAuth = OAuthV1Client.accessToken(oAuth);
						Log.i("info", "tencent auth--get access token--oAuth.status="
										+ oAuth.getStatus() + "/access token="
										+ oAuth.getOauthToken());
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					runOnUiThread(new Runnable() {
						public void run() {
							// Status 3 is treated as failure; any other status saves the token
							// through AccessTokenKeeper.
							if (oAuth.getStatus() != 3) {
								Log.i("info", "tencent auth--get access token ok");
								Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT)
										.show();
								llayout_auth.setVisibility(View.GONE);
								AccessTokenKeeper.keepAccessToken_tx(
										getApplicationContext(), oAuth);
								// Reads the saved token back only to log it.
								String accessToken = AccessTokenKeeper.readAccessToken_tx(
												getApplicationContext())
												.getOauthToken();
								Log.i("info", "access token from prefs="
										+ accessToken);
							} else {
								Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
				}
			}.start();
		} else {
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}

	}

	/**
	 * 解析请求新浪的响应。返回-100表示响应为空、含异常信息或无法解析
	 * 
	 * @param respJson
	 * @return
	 */
	private int handleResp_sina(String respJson) {
		// -100 stays the result unless an error_code field is parsed.
		int error_code = -100;
		Log.i("info", "handle sina resp,json=" + respJson);
		// Increments the finished count as a side effect; both Sina onError callbacks rely on this
		// instead of counting themselves.
		haveOperated++;
		if (!TextUtils.isEmpty(respJson)
				&& !respJson.toLowerCase().contains("exception")) {
			JSONTokener parser = new JSONTokener(respJson);
			try {
				JSONObject response = (JSONObject) parser.nextValue();
				// A missing "error_code" key throws JSONException, which is caught, and the result
				// stays -100.
				error_code = response.getInt("error_code");// 解析错误码
				Log.i("info", "sina error code=" + error_code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return error_code;
	}

	/**
	 * 解析腾讯的返回结果。若返回异常结果，表明appkey或accesstoken的数据有效性有问题
	 * 
	 * @param startPosi_opera
	 * @param jsonStr
	 */
	private int[] parseResp_tencent(final int startPosi_opera, String jsonStr) {
		// Writes ret and errcode into two slots starting at startPosi_opera, or -11 into both when
		// the text contains "exception". An empty or unparseable response leaves the slots at -1.
		// Returns the shared array itself.
		Log.i("info", "response json=" + jsonStr);
		if (!TextUtils.isEmpty(jsonStr)) {
			if (jsonStr.toLowerCase().contains("exception")) {
				stateCodesArr[startPosi_opera + 1] = -11;
				stateCodesArr[startPosi_opera] = -11;
			} else {
				JSONTokener jsonParser = new JSONTokener(jsonStr);
				try {
					JSONObject sendResponse = (JSONObject) jsonParser
							.nextValue();
					int ret = sendResponse.getInt("ret");
					int errcode = sendResponse.getInt("errcode");
					stateCodesArr[startPosi_opera] = ret;
					stateCodesArr[startPosi_opera + 1] = errcode;
					Log.i("info", "handle tencent response,ret=" + ret
							+ "/errcode=" + errcode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return stateCodesArr;
	}

	/**
	 * 操作数组的第一个起始位置，0为分享，2为关注
	 * 
	 * @param operaPosi
	 */
	private void handleResp_tencent(int operaPosi) {
		// The counter increment and dialog check are posted to the main thread, while the toasts
		// below go through myHandler.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				haveOperated++;
		
				handleProgDialog();
			}
		});
		if (operaPosi==START_POSITON_TENCENT_SHARE) {
			// 0/0 means success and -11/-11 shows a failure toast. Any other pair, including -1/-1
			// left by an unparseable response, opens the Tencent auth panel.
			if (stateCodesArr[START_POSITON_TENCENT_SHARE]==0&&stateCodesArr[START_POSITON_TENCENT_SHARE+1]==0) {
				myHandler.obtainMessage(MSG_TOAST, "分享成功")
				.sendToTarget();
			}else if (stateCodesArr[START_POSITON_TENCENT_SHARE]==-11&&stateCodesArr[START_POSITON_TENCENT_SHARE+1]==-11) {
				myHandler.obtainMessage(MSG_TOAST, "分享失败")
				.sendToTarget();
			}else {
				myHandler.obtainMessage(MSG_SHOW_OUTHER_VIEW, TYPE_AUTH_TECENT,0)
		        .sendToTarget();
			}
			//赋值为初始值
			stateCodesArr[START_POSITON_TENCENT_SHARE + 1] = -1;
			stateCodesArr[START_POSITON_TENCENT_SHARE] = -1;
			
		}else if(operaPosi==START_POSITON_TENCENT_FOLLOW){
			// 0/0 and 5/80103 both report the account as followed; every other pair shows a retry
			// toast.
			if (stateCodesArr[START_POSITON_TENCENT_FOLLOW]==0&&stateCodesArr[START_POSITON_TENCENT_FOLLOW+1]==0) {
				myHandler.obtainMessage(MSG_TOAST, "已关注")
				.sendToTarget();
			}else if (stateCodesArr[START_POSITON_TENCENT_FOLLOW]==5&&stateCodesArr[START_POSITON_TENCENT_FOLLOW+1]==80103) {//0表示成功，5表示已经关注
				myHandler.obtainMessage(MSG_TOAST, "已关注")
				.sendToTarget();
			}else {
				myHandler.obtainMessage(MSG_TOAST, "关注失败，请稍候重试")
				.sendToTarget();
			}
			
			stateCodesArr[START_POSITON_TENCENT_FOLLOW+1] = -1;
			stateCodesArr[START_POSITON_TENCENT_FOLLOW] = -1;
		}
	}

	/**
	 * 把毫秒的long型日期转化为字符串型日期
	 * 
	 * @param deadlineMs
	 * @return
	 */
	public static String longDateToStr(long deadlineMs) {
		// "hh" is the 12-hour clock with no AM/PM marker, so morning and evening times look the
		// same.
		SimpleDateFormat myFmt2 = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		return myFmt2.format(new Date(deadlineMs));
	}

	/** 定义CheckBox控件上监听器的接口回调方式 */
	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean ischecked) {
		Log.i("info", "checkBox checked=" + ischecked);
		// Takes effect on the next send; a send already running keeps the values it read.
		ifFollow=ischecked;
		if (ischecked) {
			totalOperation=2;
		}else {
			totalOperation=1;
		}
	}

	/**
	 * 关注腾讯微博帐号
	 */
	private void toFollowWB_tencent() {
		Log.i("info", "to follow tencent weibo");
		// FriendsAPI.add blocks and returns the response text.
		FriendsAPI friendAPI = new FriendsAPI("1.0");
		
		// Stays empty if the call throws, so the slots remain -1 and the follow toast reports
		// failure.
		String resp_follow="";
		try {
			resp_follow = friendAPI.add(
					AccessTokenKeeper.readAccessToken_tx(getApplicationContext()), "json",
					"example_account", "");
		} catch (Exception e) {
			Log.i("info", "tencent follow exception="+e.getMessage());
			myHandler.obtainMessage(MSG_TOAST, "操作出错，请稍后重试").sendToTarget();
		}
		
		parseResp_tencent(START_POSITON_TENCENT_FOLLOW, resp_follow);
		handleResp_tencent(START_POSITON_TENCENT_FOLLOW);
	}

	/**
	 * 关注新浪微博帐号
	 */
	private void toFollowWB_sina() {
		Log.i("info", "to follow sina weibo");
		// The follow request is asynchronous; SinaFollowReqListener receives its result.
		FriendshipsAPI friendAPI = new FriendshipsAPI(
				AccessTokenKeeper.readAccessToken_sina(getApplicationContext()));
		try {
			friendAPI.create(1902435844L, "ExampleAccount", new SinaFollowReqListener());
		} catch (Exception e) {
			Log.i("info", "sina follow exception="+e.getMessage());
			myHandler.obtainMessage(MSG_TOAST, "操作出错，请稍后重试").sendToTarget();
		}
	}

	/**
	 * Handles the Sina follow result and counts it toward closing the progress dialog.
	 */
	class SinaFollowReqListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			Log.i("info", "sina follow onComplete=" + response);
			// Counted here, before the runnable runs handleProgDialog on the main thread.
			haveOperated++;
			Runnable r=new Runnable() {
				
				@Override
				public void run() {
					handleProgDialog();
					Toast.makeText(getApplicationContext(), "关注成功", Toast.LENGTH_SHORT).show();					
				}
			};
			runOnUiThread(r);
		}

		@Override
		public void onError(WeiboException exception) {
			Log.i("info", "sina follow onError=" + exception.getMessage());
			// handleResp_sina increments the finished count and returns the parsed code, or -100.
			final int errorCode = handleResp_sina(exception.getMessage());
			Runnable rnable = new Runnable() {

				@Override
				public void run() {
					handleProgDialog();
					// Codes other than 20506 and -100 show no toast.
					if (errorCode==20506) {//关注时返回20506，表示已经关注
						Toast.makeText(getApplicationContext(),
								"已关注", Toast.LENGTH_LONG).show();
					}
					else if (errorCode==-100) {//网络异常
						Toast.makeText(getApplicationContext(),
								"网络异常，请稍后再关注", Toast.LENGTH_LONG).show();
					}
				}
			};
			runOnUiThread(rnable);
		}

		@Override
		public void onIOException(IOException exception) {
			Log.i("info", "sina follow onIOException="+exception.getMessage());
			// Counts the failed follow so the dialog can still close.
			haveOperated++;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleProgDialog();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the background bitmap decoded in onCreate.
		if (backgroundBitmap!=null) {
			backgroundBitmap.recycle();
		}
	}
}
