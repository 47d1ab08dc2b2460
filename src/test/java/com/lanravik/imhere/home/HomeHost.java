package com.lanravik.imhere.home;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravinix.protocol.NetProtocolLayer;
import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.ClientLogin;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.plugincenter.PluginCenterDBOper;

import stubserver.AppStart;
import stubserver.ReplacementServer;
import stubserver.Store;

/**
 * The home screen under test: started as the launcher starts it (AppStart.launch), with the
 * replacement server. Robolectric keeps the app's static state between tests; the singletons the
 * home screen holds are made anew for each test.
 */
public class HomeHost {

	public static ReplacementServer server;

	public static void reset() throws Exception {
		server = ReplacementServer.start();
		MainActivity.isLogin = false;
		MainActivity.m_handler = null;
		NetProtocolLayer.s_nUserID = 0;
		setStatic(PluginCenterDBOper.class, "dbOper", null);
		setStatic(FriendManager.class, "m_manager", null);
		Constructor<HomeNetManager> constructor = HomeNetManager.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		setStatic(HomeNetManager.class, "homeNetManager", constructor.newInstance());
	}

	/**
	 * After a test: a logged-in user logs out as the home screen does it (the server's answer may
	 * come after the socket is closed), so later tests start logged out.
	 */
	public static void logOut() throws Exception {
		if (FriendManager.getInstance().isLogined()) {
			FriendManager.getInstance().exitLogin(true);
			waitFor(() -> !server.isOnline(ClientLogin.mnUserID));
		}
		MainActivity.isLogin = false;
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds (replies come from the app's threads). */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		if (!AppStart.idleUntil(condition, 15000)) {
			throw new AssertionError("timed out");
		}
	}

	public static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts the home screen and waits until the splash is gone and the server's list is in. */
	public static MainActivity startMainAndLoad() throws Exception {
		final MainActivity main = AppStart.launch().get();
		waitFor(() -> tile(main, "车友活动") != null);
		idleFor(2500);
		return main;
	}

	/** A new user of the server logs in through the app (FriendManager.requestLogin). */
	public static Store.User login(String phone) throws Exception {
		Store.User user = new Store.User();
		user.phone = phone;
		return login(user);
	}

	public static Store.User login(Store.User user) throws Exception {
		user.password = "secret";
		server.store.addUser(user);
		FriendManager.getInstance().requestLogin(user.phone, user.password, true);
		waitFor(() -> MainActivity.isLogin);
		return user;
	}

	/**
	 * Logs a new user in and waits for his own list (814) to rebuild the pages: 车友活动 (the 9th
	 * of the list) then sits on page 0.
	 */
	public static Store.User loginAndLoad(final MainActivity main, String phone) throws Exception {
		Store.User user = login(phone);
		waitFor(() -> tile(main, "车友活动") != null && tile(main, "车友活动").getParent() == workspace(main).getChildAt(0));
		return user;
	}

	/**
	 * Installs a plugin on the device: its main activity and its icon, a picture. (Robolectric
	 * matches an explicit intent with an action against the activity's filters, where Android does
	 * not.)
	 */
	public static void installPlugin(String packageName, String mainActivity) {
		ComponentName component = new ComponentName(packageName, mainActivity);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(component);
		pm.addIntentFilterForActivity(component, new IntentFilter(Intent.ACTION_VIEW));
		pm.setUnbadgedApplicationIcon(packageName, new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
				Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
	}

	public static Workspace workspace(MainActivity main) {
		return (Workspace) main.findViewById(R.id.workspace);
	}

	/** The tile with this label, or null. */
	public static View tile(MainActivity main, String name) {
		Workspace workspace = workspace(main);
		for (int s = 0; s < workspace.getChildCount(); s++) {
			ViewGroup page = (ViewGroup) workspace.getChildAt(s);
			for (int i = 0; i < page.getChildCount(); i++) {
				View tile = page.getChildAt(i);
				if (name.equals(((TextView) tile.findViewById(R.id.home_cell_item_txt)).getText().toString())) {
					return tile;
				}
			}
		}
		return null;
	}

	public static DragLayer dragLayer(MainActivity main) {
		return (DragLayer) main.findViewById(R.id.drag_layer);
	}

	/** A finger on the drag layer, which covers the pages (x, y in the drag layer). */
	public static void touch(MainActivity main, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		dragLayer(main).dispatchTouchEvent(event);
		event.recycle();
	}

	/** The centre of a view of the pages, in the drag layer. */
	public static float[] centre(MainActivity main, View view) {
		Rect rect = new Rect();
		view.getDrawingRect(rect);
		dragLayer(main).offsetDescendantRectToMyCoords(view, rect);
		return new float[] { rect.exactCenterX(), rect.exactCenterY() };
	}

	/** Holds a finger on the tile until the long press starts a drag. */
	public static void longPress(MainActivity main, View tile) {
		float[] p = centre(main, tile);
		touch(main, MotionEvent.ACTION_DOWN, p[0], p[1]);
		idleFor(1000);
	}

	/** Clicks a button (R.id.positiveButton / negativeButton) of the dialog shown last. */
	public static void clickDialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** How many handlers HomeNetManager holds for the message. */
	public static int listeners(int what) {
		List<Handler> handlers = HomeNetManager.getInstance().m_mapHandleMsg.get(what);
		return handlers == null ? 0 : handlers.size();
	}

	public static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}
}
