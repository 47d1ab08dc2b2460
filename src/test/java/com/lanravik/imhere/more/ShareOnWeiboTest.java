package com.lanravik.imhere.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.lanravik.imhere.R;
import com.lanravik.imhere.home.MainActivity;

import stubserver.AppStart;
import stubserver.ReplacementServer;

/** ShareSoftActivity -> ShareEditActivity -> Sina Weibo (stand-in), authorizing first. */
@RunWith(RobolectricTestRunner.class)
public class ShareOnWeiboTest {

	private static final String LINK = "http://fileservice.example:88/fileService/downloads/appstore/app_android.apk";

	@Test
	public void authorizesThenSharesAndFollowsOnSina() throws Exception {
		// the device has an SD card, where the share screen puts the picture it posts
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReplacementServer.start();
		MainActivity main = AppStart.launch().get();
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		// the side panel's share item
		main.findViewById(R.id.home_shortcut_share).performClick();
		ShareSoftActivity soft = Robolectric.buildActivity(ShareSoftActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		soft.findViewById(R.id.more_share_xlwo_layout).performClick();
		Intent edit = shadowOf(soft).getNextStartedActivity();
		final ShareEditActivity share = Robolectric.buildActivity(ShareEditActivity.class, edit).setup().get();
		assertEquals("分享到新浪微博", ((TextView) share.findViewById(R.id.tv_share_title)).getText().toString());
		String text = ((TextView) share.findViewById(R.id.tv_share_txt)).getText().toString();

		// no token yet: sending shows the authorization panel
		share.findViewById(R.id.btn_share_send).performClick();
		assertTrue(AppStart.idleUntil(() -> share.findViewById(R.id.share_linelyt_auth).getVisibility() == View.VISIBLE, 10000));
		share.findViewById(R.id.btn_share_auth).performClick();
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());

		share.findViewById(R.id.share_edit_follow_chkbox).performClick();
		share.findViewById(R.id.btn_share_send).performClick();
		assertTrue(AppStart.idleUntil(() -> ShadowToast.showedToast("分享成功") && ShadowToast.showedToast("关注成功"), 10000));
		// both done: the progress dialog is gone and the next share can be sent
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(share.findViewById(R.id.btn_share_send).isClickable());
		// the status Weibo posted, as the app logs it
		String posted = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("info")) {
			if (item.msg.startsWith("分享到新浪微博，响应=")) {
				posted = new JSONObject(item.msg.substring("分享到新浪微博，响应=".length())).getString("text");
			}
		}
		assertEquals(text + LINK, posted);

		// nothing typed, no follow: it asks for text and the button can be pressed again
		share.findViewById(R.id.share_edit_follow_chkbox).performClick();
		((TextView) share.findViewById(R.id.tv_share_txt)).setText("");
		share.findViewById(R.id.btn_share_send).performClick();
		assertTrue(AppStart.idleUntil(() -> ShadowToast.showedToast("请输入内容!"), 10000));
		assertTrue(share.findViewById(R.id.btn_share_send).isClickable());
	}
}
