/*
 * Runs a Tencent Weibo OAuth v1 login inside a WebView and returns the result to the caller.
 * onCreate shows a progress dialog and starts a worker thread that loads the stored token and
 * requests a request token. The thread posts message 0 or 1 to myHandler on the main thread.
 * Message 0 builds the WebView, whose client watches for a URL carrying oauth_verifier and
 * finishes with the updated OAuthV1. Failure or the back key ends the activity early.
 */
package com.lanravik.imhere.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanravik.imhere.utils.AccessTokenKeeper;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.utils.ImhereProgressDialog;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;

public class OAuthV1AuthorizeWebView extends Activity {
	private static final String TAG = "OAuthV1AuthorizeWebView";
	private ImhereProgressDialog mDialog;

	/**
	 * Written on the worker thread, then read on the main thread only after message 0 is posted.
	 * It is returned as the "oauth" extra once the verifier is set.
	 */
	private OAuthV1 oAuth;
	/**
	 * RESULT_CODE means authorization finished; RESULT_CODE_BACK means the user left with back,
	 * with an empty Intent.
	 */
	public static final int RESULT_CODE = 1;
	public static final int RESULT_CODE_BACK = 2;

	/**
	 * Built on the main thread during construction, so both cases run on the UI thread. Case 0
	 * means the token request succeeded; case 1 means it threw ("授权失败" means authorization
	 * failed).
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setUpView();
				break;
			case 1:
				CommonHelper.closeProgress();
				Toast.makeText(OAuthV1AuthorizeWebView.this, "授权失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDialog = CommonHelper.showProgress(OAuthV1AuthorizeWebView.this, "正在启用授权...", new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back on the progress dialog cancels the whole login. Returning false leaves the
				// key to the dialog's own handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					setResult(RESULT_CODE_BACK, new Intent());
					finish();
				}
				return false;
			}
		});
		// The token request runs off the main thread; any exception becomes message 1.
		new Thread() {
			public void run() {
				oAuth=AccessTokenKeeper.readAccessToken_tx(getApplicationContext());
				try {
					oAuth = OAuthV1Client.requestToken(oAuth);
					myHandler.obtainMessage(0).sendToTarget();
				} catch (Exception e) {
					myHandler.obtainMessage(1).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * 将获取的授权页面填充到当前的activity中
	 */
	private void setUpView() {
		LinearLayout linearLayout = new LinearLayout(this);
		WebView webView = new WebView(this);
		linearLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(linearLayout);
		// 获取用户授权url地址
		String urlStr = "https://open.t.qq.com/cgi-bin/authorize?oauth_token=" + oAuth.getOauthToken();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 允许执行js脚本
		webSettings.setSupportZoom(true);// 允许手动缩放
		webView.requestFocus();// 设置当前的view获取焦点
		webView.loadUrl(urlStr);// 启动webview
		System.out.println(urlStr.toString());
		Log.i(TAG, "WebView Starting....");
		WebViewClient mWebViewClient = new WebViewClient() {
			// 页面开始加载时检查回调地址中的oauth_verifier
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(TAG, "WebView onPageStarted...");
				Log.i(TAG, "URL = " + url);
				Log.i("info", "onPageStarted URL =" + url);
				// For "...?oauth_token=abc&oauth_verifier=123" the token slice is "abc&" because
				// it stops at "oauth_verifier=". The verifier is "123", taken to the end of the
				// URL.
				if (url.indexOf("oauth_verifier=") != -1) {
					int token_start = url.indexOf("oauth_token=") + "oauth_token=".length();
					int token_end = url.indexOf("oauth_verifier=");
					String request_token_authed = url.substring(token_start, token_end);
					// 15 is the length of "oauth_verifier=".
					int verifyCode_start = token_end + 15;
					String verifyCode = url.substring(verifyCode_start);
					Log.i("info", "user auth,request token authed=" + request_token_authed + "/verifyCode=" + verifyCode);
					oAuth.setOauthVerifier(verifyCode);
					Intent intent = new Intent();
					intent.putExtra("oauth", oAuth);
					// Finishing here closes the page before the callback URL loads any further.
					setResult(RESULT_CODE, intent);
					view.destroyDrawingCache();
					finish();
				}
				super.onPageStarted(view, url, favicon);
			}

			// Closes the loading dialog after the first page loads. Nulling it stops a second
			// dismiss here or in onKeyDown.
			public void onPageFinished(WebView view, String url) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		};
		webView.setWebViewClient(mWebViewClient);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from the web page cancels with RESULT_CODE_BACK. Returning true keeps the default
		// back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			setResult(RESULT_CODE_BACK, new Intent());
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
