/*
 * Runs the WeChat share flow under Robolectric, with ReplacementServer started and WXAPIFactory
 * from the stubs answering sendReq. Each test installs a package named com.tencent.mm of some
 * version, or none, opens the share screen through MainActivity and ShareSoftActivity, and presses
 * send. It then checks whether the screen finishes, what was logged under the WXAPIFactory tag and
 * which toast appeared. Versions 5.0 and 4.2 both send, and with no such package the chat share is
 * refused with a toast before anything is logged or started.
 */
package com.lanravik.imhere.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.lanravik.imhere.R;
import com.lanravik.imhere.home.MainActivity;
import com.lanravik.imhere.more.ShareSoftActivity;

import stubserver.AppStart;
import stubserver.ReplacementServer;

/** ShareSoftActivity -> WXEntryActivity -> WeChat (stand-in) -> WXEntryActivity.onResp. */
@RunWith(RobolectricTestRunner.class)
public class ShareOnWeChatTest {

	/**
	 * The download link that the sent text must end with, placed right after the text shown in
	 * tv_share_txt.
	 */
	private static final String LINK = "http://fileservice.example:88/fileService/downloads/appstore/app_android.apk";

	/**
	 * Registers the package with the given versionName in Robolectric's package manager, so the
	 * app's check for WeChat and its version finds it.
	 */
	private static void installWeChat(String versionName) {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.versionName = versionName;
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = weChat.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
	}

	/** Opens the WeChat share screen from the side panel's share item and ShareSoftActivity's row. */
	private static WXEntryActivity openShare(int row) throws Exception {
		ReplacementServer.start();
		MainActivity main = AppStart.launch().get();
		// Drains every activity MainActivity started while launching, so that the next started
		// activity read after the click is the share screen.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		main.findViewById(R.id.home_shortcut_share).performClick();
		ShareSoftActivity soft = Robolectric.buildActivity(ShareSoftActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		soft.findViewById(row).performClick();
		Intent share = shadowOf(soft).getNextStartedActivity();
		return Robolectric.buildActivity(WXEntryActivity.class, share).setup().get();
	}

	@Test
	public void sharesToTheTimelineAndToastsWeChatsAnswer() throws Exception {
		installWeChat("5.0");
		WXEntryActivity entry = openShare(R.id.more_share_wx_friends_layout);
		String text = ((TextView) entry.findViewById(R.id.tv_share_txt)).getText().toString();

		entry.findViewById(R.id.btn_share_send).performClick();

		assertTrue(entry.isFinishing());
		// The logged line reads "sent <transaction> to scene <n>: <text>", and scene 1 is the
		// timeline, which the friends row leads to.
		String sent = ShadowLog.getLogsForTag("WXAPIFactory").get(0).msg;
		assertTrue(sent, sent.endsWith(" to scene 1: " + text + LINK));
		// WeChat answers by starting the app's entry screen, which toasts the result
		Intent answer = shadowOf(entry).getNextStartedActivity();
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatOfExactlyTheNeededVersionShares() throws Exception {
		installWeChat("4.2");
		WXEntryActivity entry = openShare(R.id.more_share_wx_friends_layout);

		entry.findViewById(R.id.btn_share_send).performClick();

		assertTrue(entry.isFinishing());
		assertEquals(1, ShadowLog.getLogsForTag("WXAPIFactory").size());
	}

	@Test
	public void withoutWeChatTheChatShareIsRefused() throws Exception {
		WXEntryActivity entry = openShare(R.id.more_share_wx_layout);

		entry.findViewById(R.id.btn_share_send).performClick();

		assertEquals("请安装4.0以上微信客户端", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowLog.getLogsForTag("WXAPIFactory").isEmpty());
		assertNull(shadowOf(entry).getNextStartedActivity());
	}
}
