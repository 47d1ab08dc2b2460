package com.lanravik.imhere.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanravik.imhere.ImHereService;
import com.lanravik.imhere.R;

/** J22: ShareSoftActivity -> ShareEditActivity -> Sina Weibo (stand-in), authorizing first. */
@RunWith(RobolectricTestRunner.class)
public class ShareOnWeiboTest {

	private static final String LINK = "http://fileservice.example:88/fileService/downloads/appstore/app_android.apk";

	@Before
	public void startApp() {
		// the device has an SD card; the app's service makes its data folder on it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildService(ImHereService.class).create();
	}

	/** Runs the main looper until the condition holds (the share runs on a worker thread). */
	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	@Test
	public void authorizesThenSharesAndFollowsOnSina() throws Exception {
		ShareSoftActivity soft = Robolectric.setupActivity(ShareSoftActivity.class);
		soft.findViewById(R.id.more_share_xlwo_layout).performClick();
		Intent edit = shadowOf(soft).getNextStartedActivity();
		final ShareEditActivity share = Robolectric.buildActivity(ShareEditActivity.class, edit).setup().get();
		assertEquals("分享到新浪微博", ((TextView) share.findViewById(R.id.tv_share_title)).getText().toString());
		String text = ((TextView) share.findViewById(R.id.tv_share_txt)).getText().toString();

		// no token yet: sending shows the authorization panel
		share.findViewById(R.id.btn_share_send).performClick();
		waitFor("the authorization panel", () -> share.findViewById(R.id.share_linelyt_auth).getVisibility() == View.VISIBLE);
		share.findViewById(R.id.btn_share_auth).performClick();
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());

		share.findViewById(R.id.share_edit_follow_chkbox).performClick();
		share.findViewById(R.id.btn_share_send).performClick();
		waitFor("the share and follow toasts", () -> ShadowToast.showedToast("分享成功") && ShadowToast.showedToast("关注成功"));
		// the status Weibo posted, as the app logs it
		String posted = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("info")) {
			if (item.msg.startsWith("分享到新浪微博，响应=")) {
				posted = new JSONObject(item.msg.substring("分享到新浪微博，响应=".length())).getString("text");
			}
		}
		assertEquals(text + LINK, posted);
	}
}
