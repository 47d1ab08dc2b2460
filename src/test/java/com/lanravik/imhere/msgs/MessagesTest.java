/*
 * Runs the chat features end to end between two users on one app: each test adds users to the
 * ReplacementServer store, launches MainActivity, logs one user in through FriendManager, opens
 * Chat with a friend intent and sends text, voice, pictures or locations. The other user then logs
 * in on the same app and receives what the server kept for it. Sent and received messages are read
 * back from MsgsManager's chat records, keyed by "1" plus own id plus the other's id, and what is
 * shown is read from the chat list's rows. Every screen opened through launch or open is recorded
 * in s_screens, and s_loggedIn tracks who must be logged out, so the teardown can log out and
 * destroy them in order.
 */
package com.lanravik.imhere.msgs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Environment;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.network.NetworkCenter;
import com.lanravik.imhere.MsgsSettingInfo;
import com.lanravik.imhere.R;
import com.lanravik.imhere.favorite.BrowseActivity;
import com.lanravik.imhere.favorite.FavoritePointInfo;
import com.lanravik.imhere.SettingDBOper;
import com.lanravik.imhere.SettingInfo;
import com.lanravik.imhere.friends.FriendInfo;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.home.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppStart;
import stubserver.MessageApi;
import stubserver.ReplacementServer;
import stubserver.Store;

/**
 * The chat jobs: user A sends to user B through the replacement server. One app runs in the
 * process, as on one phone: A logs in and sends, the server keeps the message while B is offline,
 * then B logs in on the same app and the server hands it over (0x0113).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest
{
	/**
	 * Counter that gives each new user a distinct phone number; being static, it keeps counting
	 * across the tests of one run.
	 */
	private static int s_users = 0;
	/** The screens a test opened, closed after it so none of them keeps listening to the managers. */
	private static final List<ActivityController<? extends Activity>> s_screens = new ArrayList<ActivityController<? extends Activity>>();
	/** The user the app is logged in as. */
	private static Store.User s_loggedIn = null;
	/**
	 * Set before each test from ReplacementServer.start(); the helpers read and change its store.
	 */
	private ReplacementServer m_server;

	@Before
	public void startServer() throws Exception
	{
		// The memory card is mounted before any screen starts, because the chat writes pictures
		// and clips to external storage.
		m_server = ReplacementServer.start();
		// the phone's memory card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void logOutAndCloseScreens() throws Exception
	{
		// Logout comes before the screens are closed; idleUntil allows up to 10 s for the server
		// to mark the user offline, and s_loggedIn is cleared so the next test starts fresh.
		if (s_loggedIn != null)
		{
			FriendManager.getInstance().exitLogin(true);
			assertTrue(AppStart.idleUntil(() -> !m_server.isOnline(s_loggedIn.id), 10000));
			s_loggedIn = null;
			// what the home screen asks for after a logout comes back first
			AppStart.idleUntil(() -> false, 1000);
		}
		// Screens close newest first, the reverse of opening order; any the test already destroyed
		// itself are skipped.
		for (int i = s_screens.size() - 1; i >= 0; i--)
		{
			if (!s_screens.get(i).get().isDestroyed())
			{
				s_screens.get(i).pause().stop().destroy();
			}
		}
		// Emptied so the next test's teardown sees only its own screens.
		s_screens.clear();
	}

	@Test
	public void textGoesFromAToB() throws Exception
	{
		Store.User a = newUser("小王");
		Store.User b = newUser("小李");
		launch();
		login(a);
		Chat chat = openChat(b).get();
		sendText(chat, "你好，明天见");
		// The sender's record appears asynchronously after the send; exactly one is expected.
		assertTrue(AppStart.idleUntil(() -> records(a, b).length == 1, 10000));
		assertEquals("你好，明天见", records(a, b)[0].mContent.mText);
		assertEquals("你好，明天见", text(row(chat, 0), R.id.tv_chatcontent));
		// A successful send also empties the input field.
		assertEquals("", ((EditText) chat.findViewById(R.id.text_msg_content)).getText().toString());

		// receive logs B in on the same app, replacing A as s_loggedIn; the message the server
		// kept arrives unread.
		MsgBaseInfo received = receive(b, a, 1)[0];
		assertEquals("你好，明天见", received.mContent.mText);
		assertEquals(MsgBaseInfo.READ_STATE_UNREAD, received.mReadState);
		// The notification is titled with the sender's nickname and carries the text.
		assertTrue(AppStart.idleUntil(() -> notifications().size() == 1, 10000));
		Notification notification = notifications().get(0);
		assertEquals("小王发来消息", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("你好，明天见", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// In the receiver's chat the message is row 1, and opening the chat turns the stored
		// record to read.
		Chat chatOfB = openChat(a).get();
		assertEquals("你好，明天见", text(row(chatOfB, 1), R.id.tv_chatcontent));
		assertEquals(MsgBaseInfo.READ_STATE_READ, records(b, a)[0].mReadState);
	}

	@Test
	public void emptyTextAndVoiceUnderASecondAreRefused() throws Exception
	{
		Store.User a = newUser("小赵");
		Store.User b = newUser("小钱");
		launch();
		login(a);
		Chat chat = openChat(b).get();
		// A send with an empty field shows the empty-content toast and adds nothing.
		chat.findViewById(R.id.send).performClick();
		// idleUntil with a condition that never holds simply runs the looper for the given time,
		// 300 ms here, so posted toasts and sends get a chance to happen.
		AppStart.idleUntil(() -> false, 300);
		assertEquals("消息内容为空", ShadowToast.getTextOfLatestToast());

		// Switching to voice input shows the hold-to-talk button.
		chat.findViewById(R.id.chat_switch_text).performClick();
		View speak = chat.findViewById(R.id.long_click_speak);
		assertEquals(View.VISIBLE, speak.getVisibility());
		touch(speak, MotionEvent.ACTION_DOWN);
		// 600 ms of main-looper time is under one second, so releasing now refuses the clip with
		// the too-short toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		touch(speak, MotionEvent.ACTION_UP);
		AppStart.idleUntil(() -> false, 300);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		// Neither a record nor a chat row may come from either refusal.
		assertEquals(0, records(a, b).length);
		assertEquals(0, rows(chat));
	}

	@Test
	public void pictureFromTheCameraGoesFromAToBAndIsPreviewed() throws Exception
	{
		Store.User a = newUser("小孙");
		Store.User b = newUser("小周");
		launch();
		login(a);
		// sendPicture already checks the record, the upload and its colour; the URL is kept to
		// compare with what B receives.
		String url = sendPicture(openChat(b).get(), a, b, Color.rgb(200, 40, 40));

		MsgBaseInfo received = receive(b, a, 1)[0];
		assertEquals(MsgBaseInfo.CONTENT_TYPE_PICTURE, received.mContent.mType);
		assertEquals(url, received.mContent.mPhotoFile.mNetUri);
		// the chat downloads the picture, keeps it and shows it; a tap previews the kept file
		Chat chatOfB = openChat(a).get();
		// Polls until B's chat has downloaded the picture and filled in a local path.
		assertTrue(AppStart.idleUntil(() -> records(b, a)[0].mContent.mPhotoFile.mLocalUri.length() > 0, 10000));
		ImageView picture = (ImageView) row(chatOfB, 1).findViewById(R.id.iv_chatcontent);
		assertTrue(AppStart.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable, 10000));
		picture.performClick();
		Intent preview = shadowOf(chatOfB).getNextStartedActivity();
		// A picture that was kept is previewed from its local file, and the preview shows the sent
		// colour within assertColor's tolerance.
		assertEquals(MsgsConstantsSet.LOCAL_URI, preview.getIntExtra(MsgsConstantsSet.EXTRA_DATA_URI_TYPE, 0));
		assertColor(Color.rgb(200, 40, 40), previewedColor(preview));
	}

	@Test
	public void twoPicturesTakenBeforeTheFirstIsUploadedKeepTheirOwnFiles() throws Exception
	{
		Store.User a = newUser("小毛");
		Store.User b = newUser("小邱");
		launch();
		login(a);
		Chat chat = openChat(b).get();
		int[] colors = { Color.rgb(200, 40, 40), Color.rgb(40, 40, 200) };
		for (int color : colors)
		{
			// Two camera shots are taken before the first upload has finished; each record's local
			// file must still hold its own colour, in sending order.
			chat.findViewById(R.id.take_picture_send).performClick();
			ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
			// The picture is written to the path the chat put in EXTRA_OUTPUT, as a camera app
			// would, before RESULT_OK is delivered.
			writePicture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), color);
			shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		}
		assertTrue(AppStart.idleUntil(() -> records(a, b).length == 2, 10000));
		for (int i = 0; i < 2; i++)
		{
			// Pixel (32, 24) is the centre of the 64 x 48 picture.
			assertColor(colors[i], BitmapFactory.decodeFile(records(a, b)[i].mContent.mPhotoFile.mLocalUri).getPixel(32, 24));
		}
	}

	@Test
	public void galleryPictureThatCannotBeReadIsNotSent() throws Exception
	{
		Store.User a = newUser("小江");
		Store.User b = newUser("小童");
		// The media provider answers with a path that has no file behind it, so the chosen picture
		// cannot be read.
		ShadowContentResolver.registerProviderInternal("media", new MediaStoreStandIn("/sdcard/gone.jpg"));
		launch();
		login(a);
		Chat chat = openChat(b).get();
		chat.findViewById(R.id.choice_picture_send).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		// After a second of looper time the chat must still show no row and keep no record.
		AppStart.idleUntil(() -> false, 1000);
		assertEquals(0, rows(chat));
		assertEquals(0, records(a, b).length);
	}

	@Test
	public void pictureFromTheGalleryIsSent() throws Exception
	{
		Store.User a = newUser("小金");
		Store.User b = newUser("小魏");
		// the phone's gallery: a picture the media store knows
		File beach = new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.jpg");
		writePicture(beach.getPath(), Color.rgb(40, 40, 200));
		ShadowContentResolver.registerProviderInternal("media", new MediaStoreStandIn(beach.getPath()));
		launch();
		login(a);
		Chat chat = openChat(b).get();
		chat.findViewById(R.id.choice_picture_send).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertTrue(AppStart.idleUntil(() -> records(a, b).length == 1, 10000));
		// The uploaded bytes are fetched from the server store by the path part of the record's
		// URL and decoded to check the colour.
		byte[] uploaded = m_server.store.file(Uri.parse(records(a, b)[0].mContent.mPhotoFile.mNetUri).getPath());
		assertColor(Color.rgb(40, 40, 200), BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getPixel(32, 24));
	}

	@Test
	public void pictureNotYetDownloadedIsPreviewedFromTheNet() throws Exception
	{
		Store.User a = newUser("小吴");
		Store.User b = newUser("小郑");
		launch();
		login(a);
		String url = sendPicture(openChat(b).get(), a, b, Color.rgb(40, 160, 40));
		receive(b, a, 1);
		// the file server cannot give the picture while the chat opens, so the chat keeps no copy
		String path = Uri.parse(url).getPath();
		// The bytes are removed while the chat opens and restored just before the preview loads,
		// so the preview can only get the picture from the network.
		byte[] stored = m_server.store.file(path);
		m_server.store.putFile(path, null);
		Chat chatOfB = openChat(a).get();
		AppStart.idleUntil(() -> false, 1000);
		row(chatOfB, 1).findViewById(R.id.iv_chatcontent).performClick();
		Intent preview = shadowOf(chatOfB).getNextStartedActivity();
		// With no local copy, the preview intent carries the network URL instead.
		assertEquals(MsgsConstantsSet.NET_URI, preview.getIntExtra(MsgsConstantsSet.EXTRA_DATA_URI_TYPE, 0));
		assertEquals(url, preview.getStringExtra(MsgsConstantsSet.EXTRA_DATA_PICTURE_URI));
		m_server.store.putFile(path, stored);
		assertColor(Color.rgb(40, 160, 40), previewedColor(preview));
	}

	@Test
	public void voiceClipGoesFromAToBAndIsPlayed() throws Exception
	{
		Store.User a = newUser("小冯");
		Store.User b = newUser("小陈");
		// the phone's audio decoder: every clip lasts two seconds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		launch();
		login(a);
		Chat chat = openChat(b).get();
		chat.findViewById(R.id.chat_switch_text).performClick();
		View speak = chat.findViewById(R.id.long_click_speak);
		// a press too short to send, then held again at once
		touch(speak, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		touch(speak, MotionEvent.ACTION_UP);
		// Idling lets the refused short press finish before the real hold begins.
		shadowOf(Looper.getMainLooper()).idle();
		byte[] clip = holdToSpeak(chat, speak);
		assertTrue(AppStart.idleUntil(() -> records(a, b).length == 1, 10000));
		RecordFile sent = records(a, b)[0].mContent.mRecordFile;
		// mRecordDuration is in whole seconds: 2000 ms gives 2.
		assertEquals(2, sent.mRecordDuration);
		// The clip is uploaded under the file server's URL with an .amr name, and the stored bytes
		// equal what was written as the microphone's output.
		assertTrue(sent.mNetUri, sent.mNetUri.startsWith(Store.FILE_URL) && sent.mNetUri.endsWith(".amr"));
		assertArrayEquals(clip, m_server.store.file(Uri.parse(sent.mNetUri).getPath()));
		// The duration label shows the seconds followed by two apostrophes.
		assertEquals("2''", text(row(chat, 0), R.id.record_duration));

		MsgBaseInfo received = receive(b, a, 1)[0];
		assertEquals(MsgBaseInfo.CONTENT_TYPE_VOICE, received.mContent.mType);
		assertEquals(sent.mNetUri, received.mContent.mRecordFile.mNetUri);
		// the chat downloads the clip and shows its length; a tap plays it
		Chat chatOfB = openChat(a).get();
		View clipRow = row(chatOfB, 1);
		assertTrue(AppStart.idleUntil(() -> text(clipRow, R.id.record_duration).equals("2''"), 10000));
		RecordFile kept = records(b, a)[0].mContent.mRecordFile;
		// B's chat keeps the downloaded bytes at the record's mLocalUri.
		assertArrayEquals(clip, Files.readAllBytes(Paths.get(kept.mLocalUri)));
		clipRow.findViewById(R.id.chat_item_rl).performClick();
		ImageView icon = (ImageView) clipRow.findViewById(R.id.voice_play_icon);
		// Tapping the row plays the clip, which runs the icon's frame animation.
		assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
	}

	@Test
	public void voiceClipThatCouldNotBeDownloadedIsFetchedOnTheNextVisit() throws Exception
	{
		Store.User a = newUser("小卢");
		Store.User b = newUser("小邓");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		launch();
		login(a);
		Chat chat = openChat(b).get();
		chat.findViewById(R.id.chat_switch_text).performClick();
		View speak = chat.findViewById(R.id.long_click_speak);
		byte[] clip = holdToSpeak(chat, speak);
		assertTrue(AppStart.idleUntil(() -> records(a, b).length == 1, 10000));
		String path = Uri.parse(records(a, b)[0].mContent.mRecordFile.mNetUri).getPath();
		receive(b, a, 1);
		// the file server cannot give the clip while the chat is first open
		m_server.store.putFile(path, null);
		// The first visit cannot download the clip; after it is destroyed and the file put back,
		// the second visit must fetch it, which shows as the duration label.
		ActivityController<Chat> first = openChat(a);
		AppStart.idleUntil(() -> false, 1000);
		first.pause().stop().destroy();
		m_server.store.putFile(path, clip);
		Chat chatOfB = openChat(a).get();
		View clipRow = row(chatOfB, 1);
		assertTrue(AppStart.idleUntil(() -> text(clipRow, R.id.record_duration).equals("2''"), 10000));
	}

	@Test
	public void carPositionGoesFromAToBAndOpensTheMap() throws Exception
	{
		Store.User a = newUser("小蒋");
		Store.User b = newUser("小沈");
		// A car track stored for A gives the car-position choice (rb_two) its coordinates.
		Store.CarTrack track = new Store.CarTrack();
		track.time = "2026-12-16 08:00:00";
		track.elat = "23.135";
		track.elng = "113.327";
		m_server.store.setCarTrack(a.id, track);
		launch();
		login(a);
		Chat chat = openChat(b).get();
		chooseLocation(chat, R.id.rb_two);
		assertTrue(AppStart.idleUntil(() -> records(a, b).length == 1, 10000));
		LocationInfo sent = records(a, b)[0].mContent.mLocationInfo;
		assertEquals("爱车位置", sent.mName);
		// The track's string coordinates come back as these doubles on the sent record.
		assertEquals(23.135, sent.getSrcLat(), 1e-9);
		assertEquals(113.327, sent.getSrcLong(), 1e-9);

		LocationInfo received = receive(b, a, 1)[0].mContent.mLocationInfo;
		assertEquals("爱车位置", received.mName);
		assertEquals(23.135, received.getSrcLat(), 1e-9);
		assertEquals(113.327, received.getSrcLong(), 1e-9);
		// with the around plugin installed, the location opens its map
		ComponentName around = new ComponentName("com.lanravik.imhere.periphery", "com.lanravik.imhere.periphery.activity.MainActivity");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(around);
		packages.addIntentFilterForActivity(around, new IntentFilter(Intent.ACTION_VIEW));
		Chat chatOfB = openChat(a).get();
		row(chatOfB, 1).findViewById(R.id.chat_item_rl).performClick();
		Intent map = shadowOf(chatOfB).getNextStartedActivity();
		assertEquals("com.lanravik.imhere.periphery.activity.AroundDetailMapActivity", map.getComponent().getClassName());
		assertEquals("爱车位置", map.getStringExtra("name"));
		assertEquals("113.327", map.getStringExtra("lon"));
		assertEquals("23.135", map.getStringExtra("lat"));

		// the record keeps its location through a parcel too
		Parcel parcel = Parcel.obtain();
		// setDataPosition(0) rewinds the parcel so CREATOR reads the record from its start.
		records(b, a)[0].writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		LocationInfo parcelled = MsgBaseInfo.CREATOR.createFromParcel(parcel).mContent.mLocationInfo;
		assertEquals("爱车位置", parcelled.mName);
		assertEquals(113.327, parcelled.getSrcLong(), 1e-9);
		assertEquals(23.135, parcelled.getSrcLat(), 1e-9);
	}

	@Test
	public void myPositionIsSentAndAMissingCarIsTold() throws Exception
	{
		Store.User a = newUser("小韩");
		Store.User b = newUser("小杨");
		// the phone's last position fix
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(113.95);
		fix.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The last known network location gives the my-position choice (rb_one) its coordinates.
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		launch();
		login(a);
		Chat chat = openChat(b).get();
		chooseLocation(chat, R.id.rb_two);
		// No car track is stored for A, so the car choice shows a toast and sends nothing.
		assertTrue(AppStart.idleUntil(() -> "暂无爱车位置".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(0, records(a, b).length);

		// The same dialog's own-position choice then sends the last known location.
		chooseLocation(chat, R.id.rb_one);
		assertTrue(AppStart.idleUntil(() -> records(a, b).length == 1, 10000));
		LocationInfo sent = records(a, b)[0].mContent.mLocationInfo;
		assertEquals("我的位置点", sent.mName);
		assertEquals(22.54, sent.getSrcLat(), 1e-9);
		assertEquals(113.95, sent.getSrcLong(), 1e-9);
	}

	@Test
	public void messageIsHandedOverAtLoginPushedNotifiedAcknowledgedAndShown() throws Exception
	{
		Store.User a = newUser("小尤");
		Store.User b = newUser("小许");
		MainActivity main = launch().get();
		login(a);
		sendText(openChat(b).get(), "在吗");
		// what A sent waits for B (a copy is kept here); B logs in as on a fresh start, with no
		// one listening for messages yet, on a phone that takes a second to start listening
		List<Store.KeptMessage> sent = new ArrayList<Store.KeptMessage>();
		// takeKeptMessages removes what the server kept for B; idleUntil polls until addAll has
		// added something, and the first message is put back so the server still hands it over at
		// B's login.
		assertTrue(AppStart.idleUntil(() -> sent.addAll(m_server.store.takeKeptMessages(b.id)), 10000));
		m_server.store.keepMessage(b.id, sent.get(0));
		// Clearing NetworkCenter's private mMicroMsgNotify by reflection leaves no message
		// listener registered.
		Field notify = NetworkCenter.class.getDeclaredField("mMicroMsgNotify");
		notify.setAccessible(true);
		notify.set(NetworkCenter.GetInstance(), null);
		// ShadowLog.stream is replaced by one that discards output and stalls one second on any
		// line containing *recvMsg, which delays the thread that logs a received message; the
		// original stream is restored once B's login returns.
		PrintStream log = ShadowLog.stream;
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream())
		{
			@Override
			public void println(String line)
			{
				LockSupport.parkNanos(line.contains("*recvMsg") ? 1000000000L : 0);
			}
		};
		login(b);
		ShadowLog.stream = log;
		assertTrue(AppStart.idleUntil(() -> records(b, a).length == 1, 10000));
		assertEquals(MsgBaseInfo.READ_STATE_UNREAD, records(b, a)[0].mReadState);
		TextView badge = (TextView) main.findViewById(R.id.home_btn_msg1);
		// Both the notification and the home badge's count of 1 must appear.
		assertTrue(AppStart.idleUntil(() -> notifications().size() == 1 && badge.getText().toString().equals("1"), 10000));
		Notification notification = notifications().get(0);
		assertEquals("在吗", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sound and vibration must both be among the notification's defaults.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE,
				notification.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The server records B's acknowledgement of the message it handed over.
		assertTrue(AppStart.idleUntil(() -> m_server.store.acknowledgements(b.id).size() == 1, 10000));

		// a message that comes while the chat is open shows there at once, as read
		Chat chatOfB = openChat(a).get();
		// The one message received so far takes two rows in this chat.
		assertEquals(2, rows(chatOfB));
		// relay pushes the same body again while the chat is open; it becomes the third row,
		// stored as read, and the server gets a second acknowledgement.
		MessageApi.relay(m_server, a.id, b.id, sent.get(0).body);
		assertTrue(AppStart.idleUntil(() -> rows(chatOfB) == 3, 10000));
		assertEquals("在吗", text(row(chatOfB, 2), R.id.tv_chatcontent));
		assertEquals(MsgBaseInfo.READ_STATE_READ, records(b, a)[1].mReadState);
		assertTrue(AppStart.idleUntil(() -> m_server.store.acknowledgements(b.id).size() == 2, 10000));
	}

	@Test
	public void messageListShowsUnreadCountsAndOpensTheChat() throws Exception
	{
		Store.User a = newUser("小何");
		Store.User b = newUser("小吕");
		MainActivity main = launch().get();
		login(a);
		Chat chat = openChat(b).get();
		sendText(chat, "第一条");
		sendText(chat, "第二条");
		assertTrue(AppStart.idleUntil(() -> records(a, b).length == 2, 10000));
		// a copy of what A sent is kept here
		List<Store.KeptMessage> sent = new ArrayList<Store.KeptMessage>();
		// Both kept messages are taken once two have arrived, then all are put back so B's login
		// receives both.
		assertTrue(AppStart.idleUntil(() -> sent.addAll(m_server.store.takeKeptMessages(b.id)) && sent.size() == 2, 10000));
		sent.forEach(kept -> m_server.store.keepMessage(b.id, kept));
		receive(b, a, 2);

		ActivityController<MessageList> list = openMessageList(main);
		ListView conversations = (ListView) list.get().findViewById(R.id.message_page_message_list);
		// A single conversation, from A, with an unread count of 2 and the last text shown.
		assertEquals(1, conversations.getAdapter().getCount());
		View conversation = conversations.getChildAt(0);
		assertEquals("小何", text(conversation, R.id.message_page_nickname));
		assertEquals("2", text(conversation, R.id.unread_msg_number));
		assertEquals("第二条", text(conversation, R.id.message_page_message_type));
		conversations.performItemClick(conversation, 0, 0);
		Intent opened = shadowOf(list.get()).getNextStartedActivity();
		// The chat id is "1" + B's id + A's id, the key records() reads with.
		assertEquals("1" + b.id + a.id, opened.getStringExtra(MsgsConstantsSet.EXTRA_CHAT_ID));
		Chat chatOfB = open(Chat.class, opened).get();
		assertEquals("第一条", text(row(chatOfB, 1), R.id.tv_chatcontent));
		assertEquals("第二条", text(row(chatOfB, 2), R.id.tv_chatcontent));
		// back in the list, the conversation has nothing unread
		list.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, conversations.getChildAt(0).findViewById(R.id.unread_msg_number).getVisibility());

		// a message that comes while the chat's settings are open is counted
		chatOfB.findViewById(R.id.chat_page_setting).performClick();
		// MessageSet now covers the chat, so the next relayed message is not shown in an open
		// chat.
		open(MessageSet.class, shadowOf(chatOfB).getNextStartedActivity());
		MessageApi.relay(m_server, a.id, b.id, sent.get(1).body);
		// The relayed message becomes B's third record and is counted as unread on the list's next
		// refresh.
		assertTrue(AppStart.idleUntil(() -> records(b, a).length == 3, 10000));
		list.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(conversations.getChildAt(0), R.id.unread_msg_number));
	}

	@Test
	public void messageSetClearsTheRecordsAndReminderSettingsPersist() throws Exception
	{
		Store.User a = newUser("小施");
		Store.User b = newUser("小张");
		MainActivity main = launch().get();
		login(a);
		sendText(openChat(b).get(), "记录");
		assertTrue(AppStart.idleUntil(() -> records(a, b).length == 1, 10000));
		MessageList list = openMessageList(main).get();
		list.findViewById(R.id.message_page_setting).performClick();
		Intent setting = shadowOf(list).getNextStartedActivity();
		assertEquals(MsgsConstantsSet.ACTION_MSG_SWITCH_TO_MSG_SET, setting.getAction());
		MessageSet set = open(MessageSet.class, setting).get();
		set.findViewById(R.id.btn_clear_chat_record_layout).performClick();
		// Confirming the dialog deletes every record of the chat.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(0, records(a, b).length);

		// both push options off; on a later visit sound and vibration off too
		set.findViewById(R.id.btn_comming_remind_way_layout).performClick();
		Intent reminders = shadowOf(set).getNextStartedActivity();
		ActivityController<PromptActivity> prompt = open(PromptActivity.class, reminders);
		// The first visit turns both push toggles off; the second turns sound and vibration off.
		prompt.get().findViewById(R.id.more_prompt_push_msg_layout).performClick();
		prompt.get().findViewById(R.id.more_prompt_pushmsg_notify_layout).performClick();
		prompt.pause().stop().destroy();
		prompt = open(PromptActivity.class, reminders);
		prompt.get().findViewById(R.id.more_prompt_voices_on).performClick();
		prompt.get().findViewById(R.id.more_prompt_shake_on).performClick();
		assertEquals(View.VISIBLE, prompt.get().findViewById(R.id.more_prompt_voices_off).getVisibility());
		prompt.pause().stop().destroy();
		// The saved settings are read back from SettingDBOper and matched to A by m_id; only
		// m_newMsgNotify stays at 1.
		ArrayList<SettingInfo> saved = new ArrayList<SettingInfo>();
		new SettingDBOper(RuntimeEnvironment.getApplication()).loadLoginInfos(saved);
		MsgsSettingInfo reminder = null;
		for (SettingInfo info : saved)
		{
			if (info.m_id.equals(String.valueOf(a.id)))
			{
				reminder = info.m_msgSetting;
			}
		}
		assertEquals(1, reminder.m_newMsgNotify);
		assertEquals(0, reminder.m_newMsgSound);
		assertEquals(0, reminder.m_newMsgShark);
		assertEquals(0, reminder.m_pushMsg);
		assertEquals(0, reminder.m_pushMsgShowBrief);
	}

	@Test
	public void favouritePointIsListedPickedIntoAChatAndDeleted() throws Exception
	{
		Store.User a = newUser("小严");
		Store.User b = newUser("小华");
		favorite(a, "家", "广东省 广州市 海珠区 江南西路", 113.27f, 23.10f, "2026-11-20 20:00:00");
		favorite(a, "公司", "广东省 广州市 天河区 体育西路", 113.32f, 23.13f, "2026-12-01 09:30:00");
		launch();
		login(a);
		Chat chat = openChat(b).get();
		ActivityController<BrowseActivity> browse = openFavorites(chat);
		ListView points = (ListView) browse.get().findViewById(R.id.favorite_list);
		// getCount includes the footer divider, so footers are subtracted to count points.
		assertEquals(2, points.getCount() - points.getFooterViewsCount());
		// The later-created point is listed first.
		View newest = points.getChildAt(0);
		assertEquals("公司", text(newest, R.id.fri_all_lvi_name));
		assertEquals("广东省 广州市 天河区 体育西路", text(newest, R.id.fri_all_lvi_acount));
		assertEquals("2026-12-01 09:30:00", text(newest, R.id.more_fav_lv_item_tv_date));
		assertEquals(23.13, ((FavoritePointInfo) points.getItemAtPosition(0)).getLat(), 1e-5);
		assertEquals(113.32, ((FavoritePointInfo) points.getItemAtPosition(0)).getLong(), 1e-5);
		// a touch on the footer divider below the points picks nothing
		points.performItemClick(null, 2, -1);
		// The footer click leaves BrowseActivity open; picking a point finishes it.
		assertFalse(browse.get().isFinishing());
		points.performItemClick(newest, 0, 0);
		assertTrue(browse.get().isFinishing());
		// BrowseActivity's result code and intent are handed back to the chat as its activity
		// result.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
				shadowOf(browse.get()).getResultCode(), shadowOf(browse.get()).getResultIntent());
		assertTrue(AppStart.idleUntil(() -> records(a, b).length == 1, 10000));
		LocationInfo sent = records(a, b)[0].mContent.mLocationInfo;
		assertEquals(23.13, sent.getSrcLat(), 1e-9);
		assertEquals(113.32, sent.getSrcLong(), 1e-9);
		// The chat row shows the address with its spaces removed.
		assertEquals("广东省广州市天河区体育西路", text(row(chat, 0), R.id.my_location_tv));

		// select all and delete: the server keeps none
		browse = openFavorites(chat);
		browse.get().findViewById(R.id.fri_edit_sel_all).performClick();
		browse.get().findViewById(R.id.fri_edit_del).performClick();
		// Type 4 is the type the favourites were stored with; the server's list for it empties
		// once the delete reaches it.
		assertTrue(AppStart.idleUntil(() -> m_server.store.favorites(a.id, 4).isEmpty(), 10000));
		ListView left = (ListView) browse.get().findViewById(R.id.favorite_list);
		assertEquals(0, left.getCount() - left.getFooterViewsCount());

		// B gets the point's address level by level
		LocationInfo received = receive(b, a, 1)[0].mContent.mLocationInfo;
		// The address's space-separated parts come back by level: LEVEL_1 gives the second of the
		// four parts and LEVEL_3 the fourth.
		assertEquals("广州市", received.getPositonName(PostionLevel.LEVEL_1));
		assertEquals("体育西路", received.getPositonName(PostionLevel.LEVEL_3));
		assertEquals(23.13, received.getSrcLat(), 1e-9);
	}

	Store.User newUser(String nickName)
	{
		Store.User user = new Store.User();
		// The phone is a fixed prefix plus the counter padded to four digits, so counter 7 ends in
		// 0007.
		user.phone = String.format("1391414%04d", s_users++);
		user.password = "pw141414";
		user.nickName = nickName;
		// Returns the store's addUser result; its id is what chat keys and server lookups use.
		return m_server.store.addUser(user);
	}

	/** The app started as the launcher starts it (AppStart.launch). */
	static ActivityController<MainActivity> launch()
	{
		// Recorded so the teardown destroys the home screen too.
		ActivityController<MainActivity> main = AppStart.launch();
		s_screens.add(main);
		return main;
	}

	/** A screen of the app, started with the intent the app starts it with. */
	static <T extends Activity> ActivityController<T> open(Class<T> which, Intent intent)
	{
		// setup brings the screen to resumed; registering it lets the teardown destroy it.
		ActivityController<T> screen = Robolectric.buildActivity(which, intent).setup();
		s_screens.add(screen);
		return screen;
	}

	/** Logs the user in through the app (FriendManager.requestLogin, as LoginActivity does). */
	static void login(Store.User user) throws Exception
	{
		// The handler is registered for this login only and removed afterwards, so later logins do
		// not add to these results.
		final List<Message> results = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				results.add(Message.obtain(msg));
			}
		};
		FriendManager.getInstance().addHandleMsg(FriendManager.MSG_LOGIN, handler);
		FriendManager.getInstance().requestLogin(user.phone, user.password, true);
		// Up to 20 s for the result; the first message's arg1 must be success.
		AppStart.idleUntil(() -> !results.isEmpty(), 20000);
		FriendManager.getInstance().remHandle(handler);
		assertEquals(FriendManager.MSG_RESULT_SUCC, results.get(0).arg1);
		// Recorded so the teardown logs this user out.
		s_loggedIn = user;
	}

	/** B logs in on the same app and waits for the count messages kept for it by the server. */
	static MsgBaseInfo[] receive(Store.User b, Store.User a, int count) throws Exception
	{
		login(b);
		// Waits until exactly count records exist in B's chat with A.
		assertTrue(AppStart.idleUntil(() -> records(b, a).length == count, 10000));
		return records(b, a);
	}

	/** The chat with one friend, opened with the intent the friend's profile opens it with. */
	static ActivityController<Chat> openChat(Store.User with)
	{
		// The chat takes its partner from a parcelable FriendInfo list under the
		// "Bundle-data-selectedlist" extra; only id and nickname are filled in.
		FriendInfo friend = new FriendInfo();
		friend.setId(with.id);
		friend.setNickName(with.nickName);
		ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
		list.add(friend);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Chat.class);
		intent.putParcelableArrayListExtra("Bundle-data-selectedlist", list);
		// Pending started activities are cleared so the test later reads only what the chat
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return open(Chat.class, intent);
	}

	/** The message list, opened with the home screen's message button. */
	static ActivityController<MessageList> openMessageList(MainActivity main)
	{
		// Cleared first, so the next started activity is the one the message button opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		main.findViewById(R.id.home_btn_msg).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageList.class.getName(), intent.getComponent().getClassName());
		return open(MessageList.class, intent);
	}

	static void sendText(Chat chat, String text)
	{
		((EditText) chat.findViewById(R.id.text_msg_content)).setText(text);
		chat.findViewById(R.id.send).performClick();
	}

	/** Holds the talk button two seconds while the microphone records; returns the clip it recorded. */
	static byte[] holdToSpeak(Chat chat, View speak) throws Exception
	{
		// After DOWN, the chat's private recordAudio field gives the path its recorder writes to;
		// the clip is written there, then 2.1 s of looper time pass, over one second, before UP.
		touch(speak, MotionEvent.ACTION_DOWN);
		// the microphone: AMR frames in the file the recorder was given
		byte[] clip = "#!AMR\n clip of two seconds".getBytes(StandardCharsets.ISO_8859_1);
		Field recorder = Chat.class.getDeclaredField("recordAudio");
		recorder.setAccessible(true);
		Files.write(Paths.get(((RecordAudio) recorder.get(chat)).savePath), clip);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		touch(speak, MotionEvent.ACTION_UP);
		return clip;
	}

	/** Takes a picture of one colour with the camera and sends it; returns its URL on the file server. */
	String sendPicture(Chat chat, Store.User a, Store.User b, int color) throws Exception
	{
		// The options panel is opened before the camera button is used.
		chat.findViewById(R.id.chat_show_options_two).performClick();
		chat.findViewById(R.id.take_picture_send).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		// The chat must start the camera with the image-capture action and name an output file.
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// the camera writes the picture where it is asked to
		writePicture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), color);
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		assertTrue(AppStart.idleUntil(() -> records(a, b).length == 1, 10000));
		String url = records(a, b)[0].mContent.mPhotoFile.mNetUri;
		// The URL must point into the server's file store, where the uploaded bytes are then read
		// and checked.
		assertTrue(url, url.startsWith(Store.FILE_URL));
		byte[] uploaded = m_server.store.file(Uri.parse(url).getPath());
		assertColor(color, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getPixel(32, 24));
		return url;
	}

	/** A JPEG picture of one colour, as the camera takes it. */
	static void writePicture(String path, int color) throws Exception
	{
		// A 64 x 48 JPEG at quality 90; JPEG shifts colours slightly, hence assertColor's
		// tolerance.
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		FileOutputStream out = new FileOutputStream(path);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The phone's media store: every picture it is asked for is the one file. */
	static class MediaStoreStandIn extends ContentProvider
	{
		/**
		 * The one file path returned for every query.
		 */
		private final String m_path;

		MediaStoreStandIn(String path)
		{
			m_path = path;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			// Any query gets a one-row cursor whose DATA column holds m_path, whatever the uri,
			// projection or selection.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { m_path });
			return cursor;
		}

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public String getType(Uri uri)
		{
			// Every uri is reported as a JPEG image.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			// Writes are not supported: insert returns null, and delete and update report no rows
			// changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}
	}

	/** The colour in the middle of the picture PreviewPicture shows for the intent. */
	static int previewedColor(Intent intent) throws Exception
	{
		// Opens PreviewPicture with the intent, waits up to 10 s for a bitmap and samples its
		// centre pixel.
		PreviewPicture preview = open(PreviewPicture.class, intent).get();
		ImageView image = (ImageView) preview.findViewById(R.id.image_view);
		assertTrue(AppStart.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable, 10000));
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	/** A favourite point the user saved earlier (on the server). */
	void favorite(Store.User user, String title, String address, float longi, float late, String createDate)
	{
		Store.Favorite point = new Store.Favorite();
		point.userId = user.id;
		// Type 4 is the type openFavorites lists and the delete check queries.
		point.type = 4;
		point.title = title;
		point.address = address;
		point.longi = longi;
		point.late = late;
		point.createDate = createDate;
		m_server.store.addFavorite(point);
	}

	/** The favourite points, opened from the chat's location dialog; waits until they are listed. */
	static ActivityController<BrowseActivity> openFavorites(Chat chat) throws Exception
	{
		// Cleared so peek sees the activity the location dialog starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		chooseLocation(chat, R.id.rb_three);
		// peek leaves the request queued, so the caller can still take it and hand the result
		// back.
		ShadowActivity.IntentForResult pick = shadowOf(chat).peekNextStartedActivityForResult();
		assertEquals(BrowseActivity.class.getName(), pick.intent.getComponent().getClassName());
		ActivityController<BrowseActivity> browse = open(BrowseActivity.class, pick.intent);
		ListView points = (ListView) browse.get().findViewById(R.id.favorite_list);
		// Waits until at least one point is listed beyond the footer.
		assertTrue(AppStart.idleUntil(() -> points.getCount() > points.getFooterViewsCount(), 10000));
		return browse;
	}

	/** Picks a source in the chat's location dialog. */
	static void chooseLocation(Chat chat, int source)
	{
		// The location button shows a dialog; the chosen source is clicked in the latest dialog.
		chat.findViewById(R.id.choice_location_send).performClick();
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
	}

	/** The same colour, give or take what JPEG changes. */
	static void assertColor(int expected, int actual)
	{
		// Sums the absolute RGB channel differences, which must be 12 or less; expected
		// (40,40,200) against actual (42,39,205) gives 2+1+5=8 and passes, and a failure shows the
		// actual colour in hex.
		int off = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(Integer.toHexString(actual), off <= 12);
	}

	/** The records of the logged-in user's single chat with the other one, oldest first. */
	static MsgBaseInfo[] records(Store.User self, Store.User other)
	{
		MsgBaseInfo[] records = MsgsManager.getInstance().getChatRecordByChatId("1" + self.id + other.id);
		// A null from MsgsManager becomes an empty array, so length checks can poll before the
		// first message.
		return records == null ? new MsgBaseInfo[0] : records;
	}

	/** The number of rows of the chat list (time rows too). */
	static int rows(Chat chat)
	{
		ListView list = (ListView) chat.findViewById(R.id.chat_msgs_list);
		// Adapter count minus header and footer views.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view the chat list shows for a row (0 = the first row under the pull-down header). */
	static View row(Chat chat, int position)
	{
		ListView list = (ListView) chat.findViewById(R.id.chat_msgs_list);
		// Idling first lets the list lay out pending rows.
		shadowOf(Looper.getMainLooper()).idle();
		// The child index is shifted by the headers and the first visible position: position 1
		// with one header and first visible 0 is child 2; a row out of view gives null.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A finger put down on (action DOWN) or lifted from (UP) the middle of the view. */
	static void touch(View view, int action)
	{
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, at view-local (10, 10), with no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	/** The notifications the app shows now. */
	static List<Notification> notifications()
	{
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notifications currently posted through the app's NotificationManager.
		return shadowOf(manager).getAllNotifications();
	}
}
