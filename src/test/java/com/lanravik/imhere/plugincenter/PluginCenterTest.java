/*
 * Robolectric tests drive the home screen into the plugin center and a plugin's detail for a
 * logged-in user, checking the screens, the stub server's Store and the shortcut broadcasts.
 * HomeHost holds the shared state: its server, the login and the main activity's tiles, reset
 * before each test and logged out after it. Each test starts MainActivity, logs in, clears the
 * activities started so far, then builds each next screen from the intent the previous one
 * started. The helpers row and lastBroadcast find a list row by its PluginInfo tag and the newest
 * broadcast with an action.
 */
package com.lanravik.imhere.plugincenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.PluginInfo;
import com.lanravik.imhere.home.HomeHost;
import com.lanravik.imhere.home.MainActivity;
import com.lanravik.imhere.utils.OperateShortcut;

import stubserver.Store;

/**
 * The plugin center and a plugin's detail, opened from the home screen's tile 插件中心 by a
 * logged-in user, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginCenterTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test so each starts from HomeHost's reset state rather than what the
		// previous test left.
		HomeHost.reset();
	}

	@After
	public void logOut() throws Exception {
		HomeHost.logOut();
	}

	/** The row of the list with this plugin's name, or null. */
	static View row(ViewGroup list, String name) {
		// Only direct children are scanned; the separator lines carry no PluginInfo tag and are
		// skipped, and the first row with the name wins.
		for (int i = 0; i < list.getChildCount(); i++) {
			Object tag = list.getChildAt(i).getTag();
			if (tag instanceof PluginInfo && name.equals(((PluginInfo) tag).name)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static Intent lastBroadcast(String action) {
		List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Walks the recorded broadcasts from the end so the newest one with the action is
		// returned; with none, null comes back and the caller's getStringExtra fails the test.
		for (int i = intents.size() - 1; i >= 0; i--) {
			if (action.equals(intents.get(i).getAction())) {
				return intents.get(i);
			}
		}
		return null;
	}

	/**
	 * The center lists the enabled plugins; the detail switches one off (816) and its tile and
	 * shortcut go; switching it on needs it installed: first the download with its progress, then
	 * 816 again, the tile comes back and a shortcut is offered.
	 */
	@Test
	public void disableAndEnableAPluginFromItsDetail() throws Exception {
		final MainActivity main = HomeHost.startMainAndLoad();
		final String userId = String.valueOf(HomeHost.loginAndLoad(main, "13800001004").id);
		// Drains every activity started during login, so the next getNextStartedActivity returns
		// the one the tile click starts.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		HomeHost.tile(main, "插件中心").performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<PluginCenterActivity> centerController = Robolectric.buildActivity(
				PluginCenterActivity.class, intent).setup();
		PluginCenterActivity center = centerController.get();
		ViewGroup enabled = (ViewGroup) center.findViewById(R.id.plugin_start_layout);
		ViewGroup disabled = (ViewGroup) center.findViewById(R.id.plugin_close_layout);
		// 14 rows and the lines between them; the center itself is not listed
		assertEquals(27, enabled.getChildCount());
		assertNull(row(enabled, "插件中心"));
		// With nothing disabled yet, the disabled list holds only this hint as its first child.
		assertEquals("你可以停用多余的功能", ((TextView) disabled.getChildAt(0)).getText().toString());

		row(enabled, "查违章").performClick();
		PluginDetailActivity detail = Robolectric.buildActivity(PluginDetailActivity.class,
				shadowOf(center).getNextStartedActivity()).setup().get();
		final Button button = (Button) detail.findViewById(R.id.btn_change_plugin_status);
		assertEquals("停用", button.getText().toString());
		button.performClick();
		// The status change finishes asynchronously, so the test polls until the button offers the
		// opposite action.
		HomeHost.waitFor(() -> "启用".equals(button.getText().toString()));
		final Store store = HomeHost.server.store;
		// The store keeps status 0 for this user and app while it is off, and 1 once it is
		// switched on again.
		assertEquals(0, store.appStatus(userId, store.app(6)));
		assertNull(HomeHost.tile(main, "查违章"));
		assertEquals("查违章", lastBroadcast(OperateShortcut.ACTION_UNINSTALL_SHORTCUT).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The lists are checked only after the center is paused and resumed, which is where they
		// show the move.
		centerController.pause().resume();
		assertNotNull(row(disabled, "查违章"));
		assertNull(row(enabled, "查违章"));

		// not installed: switching on offers the download, whose progress the button shows
		final List<String> texts = new ArrayList<String>();
		// Records every text the button takes, so the download's progress sequence can be checked
		// once it ends.
		button.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				texts.add(s.toString());
			}
		});
		button.performClick();
		assertEquals("你还没有安装查违章应用，是否下载安装？", HomeHost.dialogMessage());
		HomeHost.clickDialogButton(R.id.positiveButton);
		final Activity activity = detail;
		// Peeks rather than takes, so the installer intent is still there for
		// getNextStartedActivity below.
		HomeHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("[下载中（完成100%）, 启用]", texts.toString());
		Intent install = shadowOf(detail).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		// Downloading alone leaves the store status at 0; the plugin is not on until it is
		// installed and enabled.
		assertEquals(0, store.appStatus(userId, store.app(6)));

		// installed now
		HomeHost.installPlugin("com.lanravik.imhere.violationqueries", "com.lanravik.imhere.violationqueries.activity.LaunchActivity");
		button.performClick();
		HomeHost.waitFor(() -> "停用".equals(button.getText().toString()));
		assertEquals(1, store.appStatus(userId, store.app(6)));
		View tile = HomeHost.tile(main, "查违章");
		// The returning tile shows its new marker.
		assertEquals(View.VISIBLE, tile.findViewById(R.id.home_cell_item_new).getVisibility());
		assertEquals("开启后，是否需要在手机主界面上创建该功能的快捷方式？", HomeHost.dialogMessage());
		HomeHost.clickDialogButton(R.id.positiveButton);
		assertEquals("查违章", lastBroadcast(OperateShortcut.ACTION_INSTALL_SHORTCUT).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// Accepting the shortcut offer leaves the detail open.
		assertFalse(detail.isFinishing());
	}

	/** An installed plugin whose icon is no bitmap (an adaptive icon, say) is switched on and gets its shortcut. */
	@Test
	public void shortcutOfAPluginWhoseIconIsNoBitmap() throws Exception {
		final MainActivity main = HomeHost.startMainAndLoad();
		HomeHost.loginAndLoad(main, "13800001006");
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		HomeHost.installPlugin("com.lanravik.imhere.violationqueries", "com.lanravik.imhere.violationqueries.activity.LaunchActivity");
		// The icon is a ColorDrawable, so the shortcut code gets an icon that is no
		// BitmapDrawable.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setUnbadgedApplicationIcon(
				"com.lanravik.imhere.violationqueries", new ColorDrawable(Color.BLUE));
		HomeHost.tile(main, "插件中心").performClick();
		PluginCenterActivity center = Robolectric.buildActivity(PluginCenterActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		row((ViewGroup) center.findViewById(R.id.plugin_start_layout), "查违章").performClick();
		PluginDetailActivity detail = Robolectric.buildActivity(PluginDetailActivity.class,
				shadowOf(center).getNextStartedActivity()).setup().get();
		final Button button = (Button) detail.findViewById(R.id.btn_change_plugin_status);
		button.performClick();
		HomeHost.waitFor(() -> "启用".equals(button.getText().toString()));
		// The first click switched the installed plugin off; this one switches it back on with no
		// download, and the positive button below accepts the shortcut offer.
		button.performClick();
		HomeHost.waitFor(() -> "停用".equals(button.getText().toString()));
		HomeHost.clickDialogButton(R.id.positiveButton);
		assertEquals("查违章", lastBroadcast(OperateShortcut.ACTION_INSTALL_SHORTCUT).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}
}
