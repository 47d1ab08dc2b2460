package com.lanravik.imhere.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.lanravik.imhere.R;
import com.lanravik.imhere.home.HomeHost;
import com.lanravik.imhere.home.HomeNetManager;
import com.lanravik.imhere.home.MainActivity;

import stubserver.HomeApi;

/**
 * The update check: the start asks the server (829); MoreActivity's "update" offers the newest
 * version, downloads it and hands it to the installer when it is this app, signed as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Before
	public void setUp() throws Exception {
		HomeHost.reset();
	}

	@After
	public void logOut() throws Exception {
		HomeHost.logOut();
	}

	/**
	 * A check the server does not answer is reported; an answered one is offered on start,
	 * downloaded from MoreActivity and installed from where it was saved.
	 */
	@Test
	public void updateOfferedDownloadedAndInstalled() throws Exception {
		HomeHost.server.onHttp(HomeApi.TSI + "checkUpdateVerion", call -> null);
		try {
			HomeHost.startMainAndLoad();
			HomeHost.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			HomeApi.register(HomeHost.server);
		}

		HomeHost.reset();
		final MainActivity main = HomeHost.startMainAndLoad();
		HomeHost.waitFor(() -> main.findViewById(R.id.home_btn_set1).getVisibility() == View.VISIBLE);
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		main.findViewById(R.id.home_btn_set).performClick();
		int listeners = HomeHost.listeners(HomeNetManager.MSG_CHECKUPDATEVERSION_FAIL);
		ActivityController<MoreActivity> moreScreen = Robolectric.buildActivity(MoreActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		final MoreActivity more = moreScreen.get();

		// the device reads the downloaded file as this app, signed as the installed one
		File apk = new File(Environment.getExternalStorageDirectory(), "ImHere.apk");
		ShadowPackageManager pm = shadowOf(more.getPackageManager());
		pm.getInternalMutablePackageInfo(more.getPackageName()).signatures = new Signature[] { new Signature("0a0b0c") };
		PackageInfo archive = new PackageInfo();
		archive.packageName = more.getPackageName();
		archive.signatures = new Signature[] { new Signature("0a0b0c") };
		pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);

		more.findViewById(R.id.more_main_updata).performClick();
		// the reply of 829 names no version number (ReqNewVersionACK.strNewVersion stays empty)
		assertEquals("发现新版本，是否更新？", HomeHost.dialogMessage());
		HomeHost.clickDialogButton(R.id.positiveButton);
		HomeHost.waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
		Intent install = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(apk.length() > 0);

		// a download signed by someone else is not installed but deleted
		archive.signatures = new Signature[] { new Signature("0d0e0f") };
		more.findViewById(R.id.more_main_updata).performClick();
		HomeHost.clickDialogButton(R.id.positiveButton);
		HomeHost.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(apk.exists());
		assertEquals(null, shadowOf(more).getNextStartedActivity());

		// once closed, the screen is no longer among HomeNetManager's listeners
		moreScreen.pause().stop().destroy();
		assertEquals(listeners, HomeHost.listeners(HomeNetManager.MSG_CHECKUPDATEVERSION_FAIL));
	}
}
