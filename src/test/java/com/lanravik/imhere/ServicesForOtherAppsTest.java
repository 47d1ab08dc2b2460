/*
 * Each test adds a user to the server's Store, logs in through FriendManager in the launched app,
 * then drives one service as another app would. It either binds RemoteService and calls
 * IMyService, or sends a broadcast. Answers come asynchronously, so receivers made by receive()
 * collect the broadcasts and AppStart.idleUntil waits for them with a timeout. reply() takes
 * wallpaper answers in call order and checks their MsgCode. Each test then reads the Store to see
 * what the app sent. logOut uses m_user to wait until the server sees the user offline.
 */
package com.lanravik.imhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.lanravik.imhere.entity.ClientCarNavigationACK;
import com.lanravik.imhere.entity.ClientSituFortification;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.wallpaper.aidl.IMyService;
import com.lanravik.imhere.wallpaper.aidl.RemoteService;
import com.lanravik.imhere.wallpaper.aidl.WallPaperAck;
import com.lanravik.imhere.wallpaper.aidl.WallpaperInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppStart;
import stubserver.ReplacementServer;
import stubserver.ServiceApi;
import stubserver.Store;

/**
 * Services ImHere offers other apps, driven as the other app does: it binds
 * RemoteService and calls IMyService, or sends ImHere's broadcasts, with a user logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesForOtherAppsTest
{
	private ReplacementServer m_server;
	/**
	 * Set by logIn and read by logOut, so logIn must run in every test.
	 */
	private Store.User m_user;
	private final Application m_app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception
	{
		// A fresh server before each test.
		m_server = ReplacementServer.start();
	}

	/** The user logs out as the side panel does, so the tests after this one start logged out. */
	@After
	public void logOut() throws Exception
	{
		// exitLogin(true) ends the session as the side panel does; the wait lets the server's
		// offline state settle before the next test.
		FriendManager.getInstance().exitLogin(true);
		assertTrue(AppStart.idleUntil(() -> !m_server.isOnline(m_user.id), 10000));
	}

	/** The six IMyService calls answer as broadcasts with the server's data. */
	@Test
	public void wallpaperServiceListsUploadsSavesSendsAndDeletes() throws Exception
	{
		// Each test uses its own phone number, so its user and saved data stay apart from the
		// other tests'.
		Store.User user = logIn("13700000391");
		// The receiver is registered before any call so that no answer is missed.
		List<Intent> replies = receive("com.lanravik.imhere.wallpaper.aidl.data");
		IMyService service = bindWallpaperService();

		// Page 1 of size 3: total counts all 4 recommended wallpapers, while the list holds only
		// the 3 on this page.
		service.getRecomWallPaperACK(1, 3);
		WallPaperAck recommended = (WallPaperAck) reply(replies, 3).getParcelableExtra("WallPaperAck");
		assertEquals(4, recommended.total);
		assertEquals(3, recommended.mList.size());
		assertEquals("海边日落", recommended.mList.get(0).name);
		assertEquals(Store.FILE_URL + "wallpaper_sunset.png", recommended.mList.get(0).url);

		File picture = File.createTempFile("wallpaper", ".jpg");
		picture.deleteOnExit();
		Files.write(picture.toPath(), "my picture".getBytes("UTF-8"));
		// The temp file's known bytes let the check below find the same content in the server's
		// file store.
		service.uploadImage(picture.getPath());
		String url = reply(replies, 9).getStringExtra("imageUrl");
		// The store is keyed from "/fileService" onward, so the scheme and host of the URL are cut
		// off first.
		assertEquals("my picture", new String(m_server.store.file(url.substring(url.indexOf("/fileService"))), "UTF-8"));

		// The last argument is 0 here for a single picture; the multi-picture test passes 1 and
		// gets isMulti 1.
		service.saveWallpaper("我的车", url, 0);
		reply(replies, 7);
		service.getMyWallPaperACK(1, 10);
		WallpaperInfo mine = ((WallPaperAck) reply(replies, 13).getParcelableExtra("WallPaperAck")).mList.get(0);
		assertEquals("我的车", mine.name);
		assertEquals(url, mine.url);

		service.sendWallpaperMsg(mine, 2);
		// The answer with code 5 can come before the server stores the wallpaper, so the device
		// record is polled.
		reply(replies, 5);
		assertTrue(AppStart.idleUntil(() -> m_server.store.deviceWallpaper(user.id) != null, 10000));
		assertEquals(url, m_server.store.deviceWallpaper(user.id).url);
		assertEquals("我的车", m_server.store.deviceWallpaper(user.id).wName);

		service.deleteWallpaper(String.valueOf(mine.id));
		// After the delete (code 11), the list of the user's wallpapers is empty.
		reply(replies, 11);
		service.getMyWallPaperACK(1, 10);
		assertEquals(0, ((WallPaperAck) reply(replies, 13).getParcelableExtra("WallPaperAck")).mList.size());
	}

	/**
	 * A wallpaper of several pictures is saved as {"url":"a,b"}: the list gives "a,b" and the device
	 * gets both pictures. Saving it again keeps one copy (still reported saved); deleting one the user
	 * does not have fails.
	 */
	@Test
	public void multiPictureWallpaperSavedOnceAndSentWhole() throws Exception
	{
		Store.User user = logIn("13700000392");
		List<Intent> replies = receive("com.lanravik.imhere.wallpaper.aidl.data");
		IMyService service = bindWallpaperService();
		String pictures = Store.FILE_URL + "wallpaper_sunset.png," + Store.FILE_URL + "wallpaper_city_night.png";

		// The pictures go in as JSON {"url":"a,b"}; the list gives back only the comma-joined
		// string.
		service.saveWallpaper("组图", "{\"url\":\"" + pictures + "\"}", 1);
		reply(replies, 7);
		// A second save of the same wallpaper still answers 7, but the list below shows one entry.
		service.saveWallpaper("组图", "{\"url\":\"" + pictures + "\"}", 1);
		reply(replies, 7);
		service.getMyWallPaperACK(1, 10);
		List<WallpaperInfo> mine = ((WallPaperAck) reply(replies, 13).getParcelableExtra("WallPaperAck")).mList;
		assertEquals(1, mine.size());
		assertEquals(pictures, mine.get(0).url);
		assertEquals(1, mine.get(0).isMulti);

		service.sendWallpaperMsg(mine.get(0), 2);
		reply(replies, 5);
		assertTrue(AppStart.idleUntil(() -> m_server.store.deviceWallpaper(user.id) != null, 10000));
		assertEquals(pictures, m_server.store.deviceWallpaper(user.id).url);

		// An ID one past the user's only wallpaper is not theirs, so the answer is 12 instead of
		// 11.
		service.deleteWallpaper(String.valueOf(mine.get(0).id + 1));
		reply(replies, 12);
	}

	/** The arming broadcast is sent as 0x0239; the server's 0x023A answer is broadcast back. */
	@Test
	public void vehicleArmingIsSavedForTheUserAndAnswered() throws Exception
	{
		Store.User user = logIn("13700000401");
		List<Intent> replies = receive("com.lanravik.imhere.vehiclewarning.receiver.receiver");

		Intent arm = new Intent("com.lanravik.imhere.vehiclewarning.send.receiver");
		// GregorianCalendar months start at 0, so 4 is May, matching the begin and end dates
		// below.
		arm.putExtra("mtDateTime", new GregorianCalendar(2024, 4, 1, 20, 30, 0));
		arm.putExtra("openFlag", (byte) 1);
		arm.putExtra("phoneNumber", "13700000409");
		arm.putExtra("beginTime", "22:00");
		arm.putExtra("endTime", "06:00");
		// Eight bytes for the week cycle, which the server must store unchanged.
		arm.putExtra("weekCycle", new byte[] { 1, 1, 1, 1, 1, 0, 0, 0 });
		arm.putExtra("beginDate", "2024-5-1");
		arm.putExtra("endDate", "2024-5-31");
		arm.putExtra("timeFlag", (byte) 1);
		m_app.sendBroadcast(arm);

		// The first broadcast on the answer action carries the result the app took from the
		// server's 0x023A answer.
		assertTrue(AppStart.idleUntil(() -> !replies.isEmpty(), 20000));
		assertEquals(15, replies.get(0).getIntExtra("MsgResult", -1));
		ClientSituFortification saved = m_server.store.fortification(user.id);
		assertEquals("13700000409", saved.phoneNumber);
		assertEquals(1, saved.openFlag);
		assertEquals("22:00", saved.beginTime);
		assertEquals("2024-5-31", saved.endDate);
		assertTrue(Arrays.equals(new byte[] { 1, 1, 1, 1, 1, 0, 0, 0 }, saved.weekCycle));
	}

	/**
	 * A 0x0211 push goes out as the car navigation broadcast - a request of type 2 once until
	 * the next login or a type 1 - and the around plugin's row answers its request.
	 */
	@Test
	public void carNavigationPushIsBroadcastAndAroundPluginAnswered() throws Exception
	{
		Store.User user = logIn("13700000411");
		List<Intent> navigations = receive("com.lanravik.imhere.CarNavigationReceiver");

		// Pushes of types 2, 2 and 1 must give two broadcasts: the first type 2, then the type 1;
		// the repeated type 2 is not broadcast.
		assertTrue(ServiceApi.pushCarNavigation(m_server, user.id, 10, "113.324520", "23.106414", 60f, (byte) 2));
		assertTrue(ServiceApi.pushCarNavigation(m_server, user.id, 10, "113.324520", "23.106414", 60f, (byte) 2));
		assertTrue(ServiceApi.pushCarNavigation(m_server, user.id, 10, "113.330000", "23.110000", 0f, (byte) 1));
		assertTrue(AppStart.idleUntil(() -> navigations.size() == 2, 20000));
		ClientCarNavigationACK first = (ClientCarNavigationACK) navigations.get(0).getSerializableExtra("ClientCarNavigationACK");
		assertEquals(2, first.reqType);
		// mnUserID is the sender ID 10 given to the push; mnDestUserID is the logged-in user.
		assertEquals(10, first.mnUserID);
		assertEquals(user.id, first.mnDestUserID);
		assertEquals("113.324520", first.mstrLongi);
		assertEquals(60f, first.speed, 0);
		ClientCarNavigationACK second = (ClientCarNavigationACK) navigations.get(1).getSerializableExtra("ClientCarNavigationACK");
		assertEquals(1, second.reqType);
		assertEquals("23.110000", second.mstrLate);

		// Registered before the request so that the answer broadcast is caught.
		List<Intent> around = receive("com.lanravik.imhere.returnaroundplugin.data");
		m_app.sendBroadcast(new Intent("com.lanravik.imhere.getaroundplugin.data"));
		assertTrue(AppStart.idleUntil(() -> !around.isEmpty(), 10000));
		assertEquals("com.lanravik.imhere.periphery", around.get(0).getStringExtra("around_packagename"));
		assertEquals("com.lanravik.imhere.periphery.activity.MainActivity", around.get(0).getStringExtra("around_mainactivity"));
		assertEquals("周边热点", around.get(0).getStringExtra("around_pluginname"));
		assertTrue(around.get(0).getStringExtra("around_downloadurl").endsWith(".apk"));
	}

	/** A user of the server, logged in through the app started as the launcher starts it. */
	private Store.User logIn(String phone) throws Exception
	{
		// The user is in the Store before login, so the server accepts this phone and password.
		Store.User user = new Store.User();
		user.phone = phone;
		user.password = "secret";
		m_server.store.addUser(user);
		m_user = user;
		AppStart.launch();
		final List<Message> results = new ArrayList<Message>();
		// The handler is added before requestLogin so the result is not missed; Message.obtain
		// copies the message because the looper recycles the original after handleMessage returns.
		FriendManager.getInstance().addHandleMsg(FriendManager.MSG_LOGIN, new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				results.add(Message.obtain(msg));
			}
		});
		FriendManager.getInstance().requestLogin(phone, "secret", true);
		assertTrue(AppStart.idleUntil(() -> !results.isEmpty(), 20000));
		// arg1 holds the login outcome.
		assertEquals(FriendManager.MSG_RESULT_SUCC, results.get(0).arg1);
		return user;
	}

	/** Binds RemoteService as another app does; Android creates it and hands over its binder. */
	private IMyService bindWallpaperService() throws Exception
	{
		Intent intent = new Intent().setClassName(m_app, RemoteService.class.getName());
		// The service is created here and its binder taken from onBind; the shadow then hands that
		// binder to whatever binds the component.
		IBinder binder = Robolectric.buildService(RemoteService.class, intent).create().get().onBind(intent);
		shadowOf(m_app).setComponentNameAndServiceForBindService(new ComponentName(m_app, RemoteService.class), binder);
		// A one-element array, because the anonymous connection can only write a value out through
		// a captured final local.
		final IMyService[] bound = new IMyService[1];
		m_app.bindService(intent, new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				bound[0] = IMyService.Stub.asInterface(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
			}
		}, Context.BIND_AUTO_CREATE);
		// The connection is delivered on the main looper, so the wait lets it run.
		assertTrue(AppStart.idleUntil(() -> bound[0] != null, 5000));
		return bound[0];
	}

	/**
	 * Returns a live list that grows as matching broadcasts arrive.
	 */
	private List<Intent> receive(String action)
	{
		final List<Intent> intents = new ArrayList<Intent>();
		m_app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				intents.add(intent);
			}
		}, new IntentFilter(action));
		return intents;
	}

	/** The next broadcast of the wallpaper service; it must carry msgCode. */
	private static Intent reply(List<Intent> replies, int msgCode) throws Exception
	{
		// Waits for any answer, then takes the oldest, so answers must arrive in call order; an
		// answer with another MsgCode fails the test rather than being skipped.
		assertTrue("no reply " + msgCode, AppStart.idleUntil(() -> !replies.isEmpty(), 20000));
		Intent reply = replies.remove(0);
		assertEquals(msgCode, reply.getIntExtra("MsgCode", -1));
		return reply;
	}
}
