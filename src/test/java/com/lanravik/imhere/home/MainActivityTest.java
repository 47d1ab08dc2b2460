/*
 * Robolectric tests that drive the home screen from a launcher start against the replacement
 * server, checking tile layout, tile taps, the guide, the side panel, logout and exit. Robolectric
 * keeps the app's static state between tests, so setUp rebuilds the singletons and tearDown logs
 * out; each test can then run in any order. Server replies come from app threads, so the tests
 * advance the main looper with HomeHost.waitFor or idleFor instead of sleeping. The helpers read
 * tile captions, send a three-event swipe, and NoExit turns System.exit into an exception the exit
 * test can catch.
 */
package com.lanravik.imhere.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanravik.imhere.ImHereService;
import com.lanravik.imhere.LoginActivity;
import com.lanravik.imhere.R;
import com.lanravik.imhere.SettingDBOper;
import com.lanravik.imhere.SettingInfo;
import com.lanravik.imhere.entity.PluginInfo;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.more.AboutActivity;
import com.lanravik.imhere.more.FeedbackActivity;
import com.lanravik.imhere.more.GuideActivity;
import com.lanravik.imhere.more.ShareSoftActivity;
import com.lanravik.imhere.plugincenter.PluginCenterActivity;
import com.lanravik.imhere.plugincenter.PluginCenterDBOper;

import stubserver.AppStart;

/**
 * The home screen from the launcher: start, open a tile, guide pages, side
 * panel, logout and exit, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		// Starts a new replacement server and new HomeNetManager, FriendManager and plugin
		// database singletons before each test.
		HomeHost.reset();
	}

	@After
	public void logOut() throws Exception {
		// Logs out after each test, waiting until the server sees the user offline, so the next
		// test starts logged out.
		HomeHost.logOut();
	}

	static String label(View tile) {
		// The tile must contain the caption view home_cell_item_txt; the cast and lookup assume it
		// does.
		return ((TextView) tile.findViewById(R.id.home_cell_item_txt)).getText().toString();
	}

	static ArrayList<String> labels(ViewGroup page) {
		// Captions in child order; an empty page gives an empty list.
		ArrayList<String> labels = new ArrayList<String>();
		for (int i = 0; i < page.getChildCount(); i++) {
			labels.add(label(page.getChildAt(i)));
		}
		return labels;
	}

	/** Splash, then the tiles of table PluginInfo on their pages, the server's list merged in. */
	@Test
	public void startShowsTheTilesWithTheServersListMergedIn() throws Exception {
		final MainActivity main = AppStart.launch().get();
		// 车友活动 is on the server's home list (814) only
		HomeHost.waitFor(() -> HomeHost.tile(main, "车友活动") != null);
		// Advances the main looper's clock by 2.5 s so delayed posts run, such as hiding the
		// splash, before visibility is checked.
		HomeHost.idleFor(2500);
		assertEquals(View.GONE, main.findViewById(R.id.main_loading_layout).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_home_view_layout).getVisibility());

		Workspace workspace = HomeHost.workspace(main);
		assertEquals(2, workspace.getChildCount());
		// The page counter reads current page over page count: the first of two pages shows "1/2".
		assertEquals("1/2", ((TextView) main.findViewById(R.id.home_show_page)).getText().toString());
		CellLayout first = (CellLayout) workspace.getChildAt(0);
		assertEquals(10, first.getChildCount());
		assertEquals("保养预约", label(first.getChildViewInfo(0, 1).cell));
		assertTrue(labels((CellLayout) workspace.getChildAt(1)).contains("车友活动"));
		// the merged plugin got the first free cell of the last page, stored in PluginInfo
		PluginInfo merged = null;
		// Looks for the merged tile among status "0" rows; if it is missing, merged stays null and
		// the next line throws.
		for (PluginInfo info : PluginCenterDBOper.getInstance(main).queryByStatus("0", 1)) {
			if ("车友活动".equals(info.name)) {
				merged = info;
			}
		}
		// pagesize is the page index, so 1 is the second page; row 0, column 2 is the first free
		// cell there.
		assertEquals("1,0,2", merged.pagesize + "," + merged.row + "," + merged.column);
		assertEquals(15, PluginCenterDBOper.getInstance(main).queryAllPlugin("0").size());
		// the default adverts (831) replace the placeholder page
		assertEquals(3, ((ViewFlipper) main.findViewById(R.id.home_adview)).getChildCount());
	}

	/** A tile starts its plugin, asks for login first, offers the download, or opens the center. */
	@Test
	public void tileOpensPluginLoginDownloadOrPluginCenter() throws Exception {
		// Only these two plugins are installed, so the 查违章 tile takes the download path further
		// down.
		HomeHost.installPlugin("com.lanravik.imhere.ScanLife", "com.lanravik.imhere.ScanLife.CaptureActivity");
		HomeHost.installPlugin("com.lanravik.imhere.carposition", "com.lanravik.imhere.carposition.WelcomeActivity");
		MainActivity main = HomeHost.startMainAndLoad();
		// Drains the activities started on load, such as the first-run guide, so the later checks
		// see only what the taps start.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}

		// a long press shows the close buttons; the next tap only hides them
		View scan = HomeHost.tile(main, "二维码");
		HomeHost.longPress(main, scan);
		float[] p = HomeHost.centre(main, scan);
		// Lifting the finger where it went down ends the drag without moving the tile, leaving the
		// close buttons visible.
		HomeHost.touch(main, MotionEvent.ACTION_UP, p[0], p[1]);
		assertEquals(View.VISIBLE, scan.findViewById(R.id.home_cell_item_close).getVisibility());
		// This first tap is used up hiding the close buttons, so nothing is started.
		scan.performClick();
		assertEquals(View.GONE, scan.findViewById(R.id.home_cell_item_close).getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());

		// installed, usable without login
		scan.performClick();
		assertEquals("com.lanravik.imhere.ScanLife.CaptureActivity",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// installed, but login first
		HomeHost.tile(main, "车追踪").performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("com.lanravik.imhere.carposition", login.getStringExtra("PluginPackageName"));
		// The login screen gets the plugin's package and flagType 1 along with the request.
		assertEquals(1, login.getIntExtra("flagType", -1));
		// the center
		HomeHost.tile(main, "插件中心").performClick();
		assertEquals(PluginCenterActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// not installed: download it from the tile's URL, then the installer opens
		HomeHost.tile(main, "查违章").performClick();
		assertEquals("你还没有安装查违章应用，是否下载安装？", HomeHost.dialogMessage());
		HomeHost.clickDialogButton(R.id.positiveButton);
		final Activity activity = main;
		// The download finishes off the main thread; peek leaves the intent queued so the next
		// line can still take it.
		HomeHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("查违章.apk", apk.getName());
		// A nonzero length shows the file was written, not just named.
		assertTrue(apk.length() > 0);
	}

	/**
	 * A swipe at y 200 from fromX to toX: down, a move at the midpoint, up, 10 ms apart. Example:
	 * 300 to 50 covers 250 px in 20 ms, fast enough to count as a fling.
	 */
	void fling(Activity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	/** The first run opens the guide; flings turn its pages, close or the last page end it. */
	@Test
	public void firstRunOpensGuidePagesTurnedByFlings() throws Exception {
		MainActivity main = HomeHost.startMainAndLoad();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		ViewFlipper flipper = (ViewFlipper) guide.findViewById(R.id.ViewFlipper1);
		// back from the first page: nothing to go back to
		fling(guide, 50, 250);
		// A rightward swipe (50 to 250) goes back a page; on page 0 the flipper stays at 0.
		assertEquals(0, flipper.getDisplayedChild());
		fling(guide, 300, 50);
		fling(guide, 300, 50);
		// Two leftward swipes move 0 to 1 to 2; then back to 1, and two more reach page 3, the
		// last.
		assertEquals(2, flipper.getDisplayedChild());
		fling(guide, 50, 250);
		assertEquals(1, flipper.getDisplayedChild());
		fling(guide, 300, 50);
		fling(guide, 300, 50);
		assertEquals(3, flipper.getDisplayedChild());
		assertFalse(guide.isFinishing());
		fling(guide, 300, 50);
		// A leftward swipe on the last page finishes the guide instead of turning.
		assertTrue(guide.isFinishing());

		// A second guide from the same intent checks the close button apart from the swipes.
		guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		guide.findViewById(R.id.guide_close_one).performClick();
		assertTrue(guide.isFinishing());

		// the next start shows no guide
		HomeHost.reset();
		// reset rebuilds singletons but keeps what the first start stored, and this start opens no
		// guide.
		main = HomeHost.startMainAndLoad();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** exitSystem ends the process with System.exit: this test's JVM refuses it. */
	static class NoExit extends SecurityManager {
		@Override
		public void checkPermission(Permission permission) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	/** The side panel opens its screens; logout clears the login; exit stops the service. */
	@Test
	public void sidePanelLogoutAndExit() throws Exception {
		MainActivity main = HomeHost.startMainAndLoad();
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		// The control button opens the right-hand side panel.
		main.findViewById(R.id.home_btn_control).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_right).getVisibility());
		// items and screens are parallel arrays; while logged out, both the login and
		// more-settings entries open LoginActivity.
		int[] items = { R.id.home_shortcut_about, R.id.home_shortcut_guide, R.id.home_shortcut_share,
				R.id.home_shortcut_feedback, R.id.home_shortcut_login, R.id.home_shortcut_moreset };
		Class<?>[] screens = { AboutActivity.class, GuideActivity.class, ShareSoftActivity.class,
				FeedbackActivity.class, LoginActivity.class, LoginActivity.class };
		for (int i = 0; i < items.length; i++) {
			main.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// A real login gives the change-account button a session to end.
		String userId = String.valueOf(HomeHost.login("13800001008").id);
		assertTrue(FriendManager.getInstance().isLogined());
		main.findViewById(R.id.home_shortcut_changeacount).performClick();
		assertFalse(MainActivity.isLogin);
		assertFalse(FriendManager.getInstance().isLogined());
		ArrayList<SettingInfo> saved = new ArrayList<SettingInfo>();
		// The saved login record keeps the user's id, with auto-login turned off.
		new SettingDBOper(main).loadLoginInfos(saved);
		assertEquals(userId, saved.get(0).m_id);
		assertFalse(saved.get(0).m_bAutoLogin);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("MainActivity", login.getStringExtra("frowardPage"));

		// back asks first; confirming stops the service and ends the process
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Lets the main looper run so the back key's confirmation dialog is shown before its
		// button is looked up.
		HomeHost.idleFor(10);
		// Installed just before the click because exit happens inside it; finally removes it again
		// so later code in this JVM can exit.
		System.setSecurityManager(new NoExit());
		try {
			HomeHost.clickDialogButton(R.id.positiveButton);
			fail("the process goes on");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// The service stop is recorded before System.exit throws, so it is visible after the
		// exception.
		assertEquals(ImHereService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
