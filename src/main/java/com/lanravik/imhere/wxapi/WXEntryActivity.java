/*
 * Shares the text typed on screen, followed by a fixed download link, as a WeChat text message,
 * and shows the SDK's reply as a toast. The "isFriender" extra picks the target: true sends to the
 * timeline, false to a chat. Before sending, the installed client's version is checked against the
 * minimum for that target. A failed check shows a toast and keeps the screen open, while a sent
 * request closes it. Replies come back through handleIntent in onCreate or onNewIntent and end in
 * onResp.
 */
package com.lanravik.imhere.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravik.imhere.R;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.utils.CommonHelper;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.List;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {

	private final String WX_APP_ID = "YOUR_WX_APP_ID";

	private IWXAPI apiWX;

	private TextView tv_wbTxt;
	private LinearLayout linelyt;
	private boolean isFriender;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share_edit);

		isFriender = getIntent().getBooleanExtra("isFriender", false);
		// The app is registered before handleIntent runs, and the launch intent is handled so that
		// a reply which started this activity reaches onResp.
		apiWX = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		apiWX.registerApp(WX_APP_ID);

		initViews();

		apiWX.handleIntent(getIntent(), this);
	}

	private void initViews() {
		// The decoded bitmap is kept in a field so that onDestroy can recycle it.
		bitmap=PhotoFile.readBitMap(this, R.drawable.share_bg_fabric);
		findViewById(R.id.ll_layout_share_edit).setBackgroundDrawable(new BitmapDrawable(getResources(),bitmap));
		
		linelyt = (LinearLayout) findViewById(R.id.share_linelyt_auth);

		TextView tv_title = (TextView) findViewById(R.id.tv_share_title);
		Spanned myTxt = Html.fromHtml("<font color=#535353>下载地址：</font>"
				+ "<font color=#246af3>http://fileservice.example:88/fileSer vice/downloads/appstore/app_android.apk</font>");
		TextView tx = (TextView) findViewById(R.id.share_download_tx);
		tx.setText(myTxt);
		tv_title.setText("分享到微信");
		Button btn_back = (Button) findViewById(R.id.btn_share_back);
		Button btn_send = (Button) findViewById(R.id.btn_share_send);
		tv_wbTxt = (TextView) findViewById(R.id.tv_share_txt);

		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		findViewById(R.id.share_edit_blank).setVisibility(View.GONE);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Codes other than the three below leave result empty, and the toast is still shown.
		String result = "";

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "分享成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "分享取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "分享失败";
			break;
		default:
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();

	}

	// 按钮事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share_back:
			finish();
			break;
		case R.id.btn_share_send:
			// Without a network, the settings dialog is shown and nothing is sent.
			if(!CommonHelper.getInstance().checkNetwork(WXEntryActivity.this)){
				CommonHelper.getInstance().showSetNetWorkDialog(WXEntryActivity.this);
			}else{
				toWeiXin(isFriender);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so handleIntent sees this reply and not
		// the launch one.
		setIntent(intent);
		apiWX.handleIntent(getIntent(), this);
	}

	private void toWeiXin(boolean toTimeline) {
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		String linkStr = "http://fileservice.example:88/fileService/downloads/appstore/app_android.apk";
		// The link is appended directly after the typed text, with no separator.
		textObj.text = tv_wbTxt.getText().toString() + linkStr;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// 发送文本类型的消息时，title字段不起作用
		msg.title = "Will be ignored";
		msg.description = "分享";

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信

		if (req.scene == SendMessageToWX.Req.WXSceneSession) {
			// Returning here skips finish, so the user stays on the share screen.
			if (!isWeChatAtLeast("4.0")) {
				Toast.makeText(getApplicationContext(), "请安装4.0以上微信客户端", Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (req.scene == SendMessageToWX.Req.WXSceneTimeline) {
			if (!isWeChatAtLeast("4.2")) {
				Toast.makeText(getApplicationContext(), "请安装4.2以上微信客户端", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		apiWX.sendReq(req);
		finish();

	}

	private String buildTransaction(final String type) {
		// The current time in milliseconds makes the id differ between calls; for type "text" at
		// time 1234 the id is "text1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Returns true when a non-system package whose name contains "tencent.mm" has a versionName
	 * greater than or equal to minVersion. The dot-separated parts are compared as numbers:
	 * "4.0.2" and "4.0" pass for "4.0", and "4.10" sorts above "4.2".
	 */
	private boolean isWeChatAtLeast(String minVersion) {

		PackageManager pm = getPackageManager();
		List<PackageInfo> packInfos = pm.getInstalledPackages(0);

		for (int i = 0; i < packInfos.size(); i++) {
			PackageInfo pack = packInfos.get(i);
			// Packages flagged FLAG_SYSTEM are skipped, so only user-installed packages are
			// checked.
			if ((pack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
				// 过滤掉系统app
				continue;
			}
			Log.i("info", "pkg name=" + pack.packageName);

			// Matching is by substring, and the method returns at the first match that meets the
			// version; a match that is too old does not stop the search.
			if (pack.packageName.contains("tencent.mm")) {
				String versName_curr = pack.versionName;

				if (compareVersions(versName_curr, minVersion) >= 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns a negative, zero or positive value as Long.compare does. The shorter version is
	 * padded with zeros, so "4" equals "4.0.0". For "4.0.2" against "4.2", the first parts tie and
	 * 0 < 2 gives a negative result.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int c = Long.compare(versionPart(pa, i), versionPart(pb, i));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static long versionPart(String[] parts, int i) {
		if (i >= parts.length) {
			return 0;
		}
		// Keeps at most 18 leading digits of the trimmed part and drops the rest, so "3beta" gives
		// 3 and "rc1" gives 0; 18 digits always fit in a long, so parseLong cannot overflow.
		String digits = parts[i].trim().replaceAll("^(\\d{0,18}).*$", "$1");
		return digits.length() == 0 ? 0 : Long.parseLong(digits);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the background bitmap when the activity is destroyed; the null check covers a
		// bitmap that was never decoded.
		if(bitmap!=null)
			bitmap.recycle();
	}
}
