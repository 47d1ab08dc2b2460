/*
 * Drives the friend screens end to end under Robolectric against a replacement server whose store
 * each test fills with users and follows before logging in. Each test calls openFriends, which
 * launches the app, registers m_watch with FriendManager, logs m_me in and builds FriendsActivity.
 * Later screens are built from the intents the screen below started, through start and open, and
 * are recorded in m_screens. m_watch's counters let loadedList wait until both list syncs have
 * answered and reloads have stopped. After each test, logOut logs out, waits for the server to see
 * m_me offline and destroys the recorded screens top first; every test sets m_me, since logOut
 * reads its id.
 */
package com.lanravik.imhere.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.ui.RecognizerDialog;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.R;
import com.lanravik.imhere.home.MainActivity;
import com.lanravik.imhere.imageview.ReviewImage;
import com.lanravik.imhere.msgs.Chat;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppStart;
import stubserver.FriendApi;
import stubserver.ReplacementServer;
import stubserver.Store;

/**
 * The friend screens, each from its start - MainActivity's friends button, logged in -
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest
{
	/**
	 * Started fresh before each test; its store is where tests add users and follows and where
	 * they check what the app changed.
	 */
	private ReplacementServer m_server;
	/**
	 * The logged-in user; openFriends logs in with its phone and password, and logOut waits for
	 * its id to go offline.
	 */
	private Store.User m_me;
	/** The screens a test opened, closed after it as the user would leave them. */
	private final List<ActivityController<? extends Activity>> m_screens = new ArrayList<ActivityController<? extends Activity>>();
	/** What FriendManager reported: login results, synced list pages, when a page or reload last came. */
	private final List<Message> m_logins = new ArrayList<Message>();
	/**
	 * Number of successful friend-list responses; loadedList waits for at least two, one from the
	 * login and one from the list screen.
	 */
	private int m_syncs = 0;
	/**
	 * System.nanoTime of the last non-login report, so loadedList can tell when pages and reloads
	 * have stopped arriving.
	 */
	private long m_lastLoad = 0;
	/**
	 * Bound to the main looper, so reports are handled whenever a test idles it; registered in
	 * openFriends for login, friend-list and load-all messages, and removed in logOut.
	 */
	private final Handler m_watch = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == FriendManager.MSG_LOGIN)
			{
				// Copied because the looper recycles the Message once handleMessage returns, which
				// would clear the arg1 that openFriends reads later.
				m_logins.add(Message.obtain(msg));
			}
			else
			{
				// Only a friend-list response with a success result counts as a sync; a load-all
				// report or a failed page only moves m_lastLoad.
				m_syncs += msg.what == FriendManager.MSG_NET_GET_FRIEND_LIST && msg.arg1 == FriendManager.MSG_RESULT_SUCC ? 1 : 0;
				m_lastLoad = System.nanoTime();
			}
		}
	};

	@Before
	public void startServer() throws Exception
	{
		// A new server per test, so users and follows from one test never reach another.
		m_server = ReplacementServer.start();
	}

	@After
	public void logOut() throws Exception
	{
		// exitLogin(true) logs out; the wait then holds, up to 10 s, until the server no longer
		// lists m_me as online.
		FriendManager.getInstance().exitLogin(true);
		assertTrue(AppStart.idleUntil(() -> !m_server.isOnline(m_me.id), 10000));
		// Removed before the screens are torn down, so m_watch receives no reports after the test.
		FriendManager.getInstance().remHandle(m_watch);
		// Walks in the reverse of the order of opening, so the top screen is paused, stopped and
		// destroyed before the screens under it.
		for (int i = m_screens.size() - 1; i >= 0; i--)
		{
			m_screens.get(i).pause().stop().destroy();
		}
	}

	/**
	 * The followed list comes from the server (two pages of 20) into table friends, under the
	 * names' letters.
	 */
	@Test
	public void friendListShowsFollowedUsersUnderTheirLetter() throws Exception
	{
		m_me = user("13500000240", "我");
		// 19 Amy users with phones 13500024010 to 13500024028, plus 张伟 and Bob, make 21 follows: a
		// first page of 20 and a second page of 1.
		for (int i = 0; i < 19; i++)
		{
			m_server.store.follow(m_me.id, user("135000240" + (10 + i), "Amy" + i).id, FriendApi.TYPE_NORMAL);
		}
		m_server.store.follow(m_me.id, user("13500000241", "张伟").id, FriendApi.TYPE_NORMAL);
		m_server.store.follow(m_me.id, user("13500000242", "Bob").id, FriendApi.TYPE_NORMAL);
		FriendsActivity friends = openFriends();

		// Expected rows: header A at 0, Amy0 to Amy18 at 1 to 19, header B at 20, Bob at 21,
		// header Z at 22 and 张伟 at 23.
		ListView list = loadedList(friends, 21);
		assertEquals("A", text(row(list, 0), R.id.fri_all_lvi_prefix));
		assertEquals("Amy0", text(row(list, 1), R.id.fri_all_lvi_name));
		assertEquals("B", text(row(list, 20), R.id.fri_all_lvi_prefix));
		assertEquals("Bob", text(row(list, 21), R.id.fri_all_lvi_name));
		assertEquals("Z", text(row(list, 22), R.id.fri_all_lvi_prefix));
		assertEquals("张伟", text(row(list, 23), R.id.fri_all_lvi_name));
		// touching Z on the letter index brings the Z section into view
		assertTrue(list.getLastVisiblePosition() < 22);
		View index = friends.findViewById(R.id.fri_all_letterIndex_view);
		// A y of 25.5/27 of the index height is the middle of the 26th of 27 equal bands, the band
		// the comment above calls Z.
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, index.getHeight() * 25.5f / 27, 0));
		// The list scrolls on the looper, so the test idles it until rows 22 and 23 are in view
		// and the first row has scrolled off.
		assertTrue(AppStart.idleUntil(() -> list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() >= 23, 5000));
		// The letter prompt is looked up through the window's decor view rather than through the
		// list.
		assertEquals("Z", text(friends.getWindow().getDecorView(), R.id.fri_all_letterIndexPrompt_view));
	}

	/** Typed text and recognised speech filter my own friends. */
	@Test
	public void searchMyFriendsByTextAndVoice() throws Exception
	{
		Store.User zhang = user("13500000251", "张伟");
		Store.User bob = user("13500000252", "Bob");
		m_me = user("13500000250", "我");
		m_server.store.follow(m_me.id, zhang.id, FriendApi.TYPE_NORMAL);
		m_server.store.follow(m_me.id, bob.id, FriendApi.TYPE_NORMAL);
		FriendsActivity friends = openFriends();
		// Two friends, so loadedList waits for exactly two enabled rows.
		ListView list = loadedList(friends, 2);

		((EditText) friends.findViewById(R.id.fri_all_editText)).setText("bo");
		// The filter result arrives through the looper, so the count is polled: 2 means Bob's row
		// plus the footer divider at position 1.
		assertTrue(AppStart.idleUntil(() -> list.getAdapter().getCount() == 2, 10000));
		assertEquals("Bob", text(row(list, 0), R.id.fri_all_lvi_name));
		// The account column shows the id the server assigned, not the phone number.
		assertEquals(String.valueOf(bob.id), text(row(list, 0), R.id.fri_all_lvi_acount));
		// a touch on the footer divider below the result opens nothing
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The started-intent queue was cleared just before, so a null below can only mean this
		// click on the footer started nothing.
		list.performItemClick(row(list, 1), 1, -1);
		assertNull(shadowOf(friends).getNextStartedActivity());

		// The stubbed recognizer returns text ending in a full stop, and the edit box is expected
		// to hold it without the stop.
		RecognizerDialog.setResultText("张伟。");
		friends.findViewById(R.id.fri_all_search_voice).performClick();
		assertEquals("张伟", text(friends.getWindow().getDecorView(), R.id.fri_all_editText));
		// Both conditions together wait until the list has been rebuilt for 张伟 rather than still
		// showing Bob.
		assertTrue(AppStart.idleUntil(() -> list.getAdapter().getCount() == 2
				&& "张伟".equals(text(row(list, 0), R.id.fri_all_lvi_name)), 10000));

		// "xyz" finds no one; selecting it and deleting it with the keyboard brings the whole list back
		EditText edit = (EditText) friends.findViewById(R.id.fri_all_editText);
		edit.setText("xyz");
		// With no match, the list view is hidden rather than left empty.
		assertTrue(AppStart.idleUntil(() -> !list.isShown(), 10000));
		edit.selectAll();
		// Selecting all and sending one delete key clears the box as a user would, which goes
		// through the key path rather than setText.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		// Back on the full list, the rows are header B, Bob, header Z, 张伟 and the footer at 4, so
		// friendCount sees 2.
		assertTrue(AppStart.idleUntil(() -> list.isShown() && friendCount(list) == 2, 10000));
		// nor does one on the full list's footer divider
		list.performItemClick(row(list, 4), 4, -1);
		assertNull(shadowOf(friends).getNextStartedActivity());
	}

	/**
	 * The profile shows the detail the server has now (821), the head picture opens in
	 * ReviewImage and "send message" opens Chat with the friend.
	 */
	@Test
	public void friendProfileShowsDetailPictureAndOpensChat() throws Exception
	{
		// The head picture is stored as real PNG bytes, so the profile and ReviewImage can load it
		// from FILE_URL.
		m_server.store.putFile(Store.FILE_PATH + "lina_head.png", png());
		Store.User lina = user("13500000261", "李娜");
		// Sex 0 is expected to show as the R.string.girle label checked below.
		lina.sex = 0;
		lina.city = "深圳";
		lina.signature = "周末自驾";
		lina.photoUrl = Store.FILE_URL + "lina_head.png";
		m_me = user("13500000260", "我");
		m_server.store.follow(m_me.id, lina.id, FriendApi.TYPE_NORMAL);
		FriendsActivity friends = openFriends();
		ListView list = loadedList(friends, 1);
		// Changed after the list loaded, so seeing it on the profile shows the detail is fetched
		// again rather than taken from the list's copy.
		lina.signature = "去西藏了";
		// my own profile is incomplete: the home screen opened it after login, and I went back
		assertTrue(AppStart.idleUntil(() -> String.valueOf(shadowOf(friends).peekNextStartedActivity()).contains("UserInfoActivity"), 10000));
		shadowOf(friends).clearNextStartedActivities();

		// Row 0 is the letter header, so the friend is at row 1.
		list.performItemClick(row(list, 1), 1, 1);
		Activity intro = start(friends);
		// Polled because the detail arrives from the server after the screen is built.
		assertTrue(AppStart.idleUntil(() -> "去西藏了".equals(text(intro.getWindow().getDecorView(), R.id.fri_intro_signature)), 10000));
		View page = intro.getWindow().getDecorView();
		// Nothing has been started from the profile yet, so the next start(intro) gets the picture
		// viewer.
		assertNull(shadowOf(intro).peekNextStartedActivity());
		assertEquals("李娜", text(page, R.id.fri_intro_nickName));
		assertEquals(String.valueOf(lina.id), text(page, R.id.fri_intro_id));
		assertEquals(intro.getString(R.string.girle), text(page, R.id.fri_intro_sex));
		assertEquals("深圳", text(page, R.id.fri_intro_city));

		page.findViewById(R.id.fri_intro_head).performClick();
		ReviewImage picture = (ReviewImage) start(intro);
		// The viewer gets the picture as the intent's data, whose path ends with the stored file
		// name.
		assertTrue(picture.getIntent().getData().getPath().endsWith("lina_head.png"));
		assertFalse(picture.isFinishing());

		page.findViewById(R.id.btn_intr_send_msgs).performClick();
		Intent chat = shadowOf(intro).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		// Chat receives the recipients as a FriendInfo list under the same key that
		// FriendsSelectActivity uses.
		ArrayList<FriendInfo> to = chat.getParcelableArrayListExtra(FriendsSelectActivity.BUNDLE_DATA_SEL_LIST);
		assertEquals(String.valueOf(lina.id), to.get(0).getId());
	}

	/**
	 * An empty search is refused; a nick finds users a page at a time, scrolling to the end
	 * loads the next page; an id finds that user.
	 */
	@Test
	public void findUsersOnlineByNickPagedAndById() throws Exception
	{
		List<Store.User> drivers = new ArrayList<Store.User>();
		for (int i = 0; i < 21; i++)
		{
			// Phones run from "1350000271A" to "1350000271U" ('A' plus 0 to 20), and every nick
			// contains 越野, so the nick search matches all 21 users.
			drivers.add(user("1350000271" + (char) ('A' + i), "越野车友" + i));
		}
		m_me = user("13500000270", "我");
		FriendFindOnlineActivity find = openFindOnline(openFriends());
		// Taken after all users exist, so the end of the test can check that searching created
		// none.
		int before = m_server.store.users().size();

		// Searching with the box still empty only shows the error toast.
		find.findViewById(R.id.fri_find_search).performClick();
		assertEquals(find.getString(R.string.fri_search_str_error), ShadowToast.getTextOfLatestToast());

		ListView list = search(find, "越野");
		// The first page is 20 users plus one footer row.
		assertTrue(AppStart.idleUntil(() -> list.getAdapter().getCount() == 20 + 1, 10000));
		// fri_net_searchFoundPrompt is a format string, filled here with the page count of 20.
		assertEquals(String.format(find.getString(R.string.fri_net_searchFoundPrompt), 20), text(find.getWindow().getDecorView(), R.id.fri_find_result));
		// Reaching the last row asks for the next page, which holds the 21st user.
		scrollToEnd(list);
		assertTrue(AppStart.idleUntil(() -> list.getAdapter().getCount() == 21 + 1, 10000));

		search(find, String.valueOf(drivers.get(7).id));
		// One user plus the footer.
		assertTrue(AppStart.idleUntil(() -> list.getAdapter().getCount() == 1 + 1, 10000));
		assertEquals("越野车友7", text(row(list, 0), R.id.fri_find_lvi_name));
		assertEquals(before, m_server.store.users().size());
	}

	/**
	 * A found user is followed from the results and shows in my list; unfollowed from the
	 * profile, they leave it.
	 */
	@Test
	public void followFromResultsAndUnfollowFromProfile() throws Exception
	{
		Store.User zhao = user("13500000281", "赵敏");
		m_me = user("13500000280", "我");
		FriendsActivity friends = openFriends();
		FriendFindOnlineActivity find = openFindOnline(friends);
		ListView results = search(find, "赵敏");
		// One result plus the footer.
		assertTrue(AppStart.idleUntil(() -> results.getAdapter().getCount() == 2, 10000));

		View found = row(results, 0);
		found.findViewById(R.id.fri_find_lvi_add).performClick();
		// The follow is confirmed through the dialog's positive button.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// The toast appears only once the server has answered, so its text is polled.
		assertTrue(AppStart.idleUntil(() -> find.getString(R.string.fri_add_ok).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(m_server.store.follows(m_me.id).containsKey(zhao.id));
		// The friend list under the search screen reloads to one friend: row 0 is the letter
		// header, row 1 the friend.
		ListView list = loadedList(friends, 1);
		assertEquals("赵敏", text(row(list, 1), R.id.fri_all_lvi_name));

		FriendsIntroActivity intro = openProfile(friends, list, 1);
		// Item 1 of the profile menu deletes the follow and then closes the profile.
		assertEquals("删除好友", menu(intro, 1));
		assertTrue(AppStart.idleUntil(() -> intro.isFinishing(), 10000));
		assertEquals(intro.getString(R.string.fri_delete_ok), ShadowToast.getTextOfLatestToast());
		assertFalse(m_server.store.follows(m_me.id).containsKey(zhao.id));
		// Only the footer row is left.
		assertTrue(AppStart.idleUntil(() -> list.getAdapter().getCount() == 1, 10000));
	}

	/** The profile menu puts a friend on the black list and takes them off it. */
	@Test
	public void blackListAddAndRemoveFromProfileMenu() throws Exception
	{
		Store.User zhou = user("13500000291", "周杰");
		m_me = user("13500000290", "我");
		m_server.store.follow(m_me.id, zhou.id, FriendApi.TYPE_NORMAL);
		FriendsActivity friends = openFriends();
		ListView list = loadedList(friends, 1);

		FriendsIntroActivity intro = openProfile(friends, list, 1);
		// Item 0 toggles the black list, and its text shows which way it will go.
		assertEquals("加入黑名单", menu(intro, 0));
		assertTrue(AppStart.idleUntil(() -> intro.isFinishing(), 10000));
		assertEquals(intro.getString(R.string.fri_add_todirty_ok), ShadowToast.getTextOfLatestToast());
		// The follow stays, but its type on the server becomes TYPE_DIRTY.
		assertEquals(FriendApi.TYPE_DIRTY, (int) m_server.store.follows(m_me.id).get(zhou.id));
		// Waits for FriendManager's copy of the friend to reach m_state 1 before the profile is
		// reopened, so that the menu read below reflects the change.
		assertTrue(AppStart.idleUntil(() -> FriendManager.getInstance().getFriendBaseInfoFromAllList(new Point(25, 1)) != null
				&& FriendManager.getInstance().getFriendBaseInfoFromAllList(new Point(25, 1)).m_state == 1, 10000));
		// Lets the list settle again after the reload, still holding one friend.
		loadedList(friends, 1);

		FriendsIntroActivity again = openProfile(friends, list, 1);
		assertEquals("移出黑名单", menu(again, 0));
		assertTrue(AppStart.idleUntil(() -> again.isFinishing(), 10000));
		assertEquals(again.getString(R.string.fri_remove_from_dirty_ok), ShadowToast.getTextOfLatestToast());
		// Removing the friend from the black list puts the type back to TYPE_NORMAL.
		assertEquals(FriendApi.TYPE_NORMAL, (int) m_server.store.follows(m_me.id).get(zhou.id));
	}

	/**
	 * The phone's contacts are matched on the server; the registered one is added, the other
	 * is invited by SMS.
	 */
	@Test
	public void contactsMatchedAddedAndInvited() throws Exception
	{
		Store.User wang = user("13500000301", "王强");
		m_me = user("13500000300", "我");
		// Each row is id, name and number: the first number is 王强's phone written with dashes, the
		// second is an unregistered number with a +86 prefix.
		Contacts.rows = new String[][] { { "1", "王强", "135-0000-0301" }, { "2", "陈静", "+8613900000309" } };
		// Registers Contacts under the contacts authority, so the app's contact queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		FriendsActivity friends = openFriends();
		friends.findViewById(R.id.fri_find_btn).performClick();
		Activity findMenu = start(friends);
		findMenu.findViewById(R.id.fri_find_phone).performClick();
		// Accepts the dialog that the phone search shows before it reads the contacts.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		FriendFindOnlineActivity find = (FriendFindOnlineActivity) start(findMenu);
		ListView list = (ListView) find.findViewById(R.id.fri_find_lv);
		// Both contacts are listed, plus the footer.
		assertTrue(AppStart.idleUntil(() -> list.getAdapter().getCount() == 2 + 1, 10000));

		View registered = contactRow(list, "王强");
		View unregistered = contactRow(list, "陈静");
		assertEquals("邀请", text(unregistered, R.id.fri_find_lvi_contact_add));
		unregistered.findViewById(R.id.fri_find_lvi_contact_add).performClick();
		Intent sms = shadowOf(find).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The +86 prefix is dropped from the number the SMS goes to.
		assertEquals("smsto:13900000309", sms.getDataString());
		// The invitation text carries m_me's id.
		assertTrue(sms.getStringExtra("sms_body").contains(String.valueOf(m_me.id)));

		assertEquals("添加", text(registered, R.id.fri_find_lvi_contact_add));
		registered.findViewById(R.id.fri_find_lvi_contact_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(AppStart.idleUntil(() -> find.getString(R.string.fri_add_ok).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(m_server.store.follows(m_me.id).containsKey(wang.id));
		// Once the contact is followed, the add button on 王强's row is hidden; the row is rebuilt
		// through contactRow so that the new state can be seen.
		assertEquals(View.INVISIBLE, contactRow(list, "王强").findViewById(R.id.fri_find_lvi_contact_add).getVisibility());
	}

	/**
	 * Friends picked in FriendsSelectActivity go back to the caller; none picked is refused; the
	 * letter index leaves a black-listed friend out; a point a plugin shares goes to Chat with the pick.
	 */
	@Test
	public void selectFriendsReturnsTheSelection() throws Exception
	{
		Store.User zhang = user("13500000311", "张伟");
		Store.User bob = user("13500000312", "Bob");
		m_me = user("13500000310", "我");
		m_server.store.follow(m_me.id, zhang.id, FriendApi.TYPE_NORMAL);
		m_server.store.follow(m_me.id, bob.id, FriendApi.TYPE_NORMAL);
		// Amy is followed but black-listed, and still counts among the three friends that
		// loadedList waits for.
		m_server.store.follow(m_me.id, user("13500000313", "Amy").id, FriendApi.TYPE_DIRTY);
		loadedList(openFriends(), 3);
		// as MessageSet.switchFriendSelectPage asks for it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendsSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(FriendsSelectActivity.BUNDLE_DATA_SEL_LIST, new ArrayList<FriendInfo>());
		intent.putExtra("Bundle-data", bundle);
		// The number of MSG_LOAD_ALL listeners before the picker registers, compared again after
		// the picker is destroyed.
		int listeners = FriendManager.getInstance().m_mapHandleMsg.get(FriendManager.MSG_LOAD_ALL).size();
		ActivityController<FriendsSelectActivity> picker = Robolectric.buildActivity(FriendsSelectActivity.class, intent);
		FriendsSelectActivity select = open(picker);
		ListView list = (ListView) select.findViewById(R.id.fri_select_lv);
		assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 10000));
		// touching Z on the letter index leaves the black-listed Amy out
		View index = select.findViewById(R.id.fri_select_letterIndex_view);
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, index.getHeight() * 25.5f / 27, 0));
		// A 200 ms idle with a condition that is never true just lets the work the touch started
		// run.
		AppStart.idleUntil(() -> false, 200);
		assertEquals(4, list.getAdapter().getCount());

		select.findViewById(R.id.fri_select_friends_btn).performClick();
		// With nothing picked, a toast is shown and the picker stays open.
		assertEquals("请选择好友", ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());

		// Row 3 is 张伟, as the result below shows; the button then counts one pick.
		list.performItemClick(row(list, 3), 3, 3);
		assertEquals("确定(1)", ((Button) select.findViewById(R.id.fri_select_friends_btn)).getText().toString());
		select.findViewById(R.id.fri_select_friends_btn).performClick();
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		ArrayList<FriendInfo> picked = shadowOf(select).getResultIntent().getParcelableArrayListExtra(FriendsSelectActivity.BUNDLE_DATA_SEL_LIST);
		assertEquals(1, picked.size());
		assertEquals(String.valueOf(zhang.id), picked.get(0).getId());
		// once closed, the picker is no longer among FriendManager's listeners
		m_screens.remove(picker);
		picker.pause().stop().destroy();
		assertEquals(listeners, FriendManager.getInstance().m_mapHandleMsg.get(FriendManager.MSG_LOAD_ALL).size());

		// a plugin shares a point: it starts the picker by name with flag 16
		Intent share = new Intent().setClassName("com.lanravik.imhere", FriendsSelectActivity.class.getName()).setFlags(16)
				.putExtra(ImHereDefine.POINT_NAME, "西湖").putExtra(ImHereDefine.POINT_LON, "120.15").putExtra(ImHereDefine.POINT_LATE, "30.25");
		// The picker must be exported for another app to start it by class name.
		assertTrue(select.getPackageManager().resolveActivity(share, 0).activityInfo.exported);
		FriendsSelectActivity sharing = open(Robolectric.buildActivity(FriendsSelectActivity.class, share));
		ListView friends = (ListView) sharing.findViewById(R.id.fri_select_lv);
		assertTrue(AppStart.idleUntil(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 4, 10000));
		// Row 1 is Bob here, as the Chat intent below shows.
		friends.performItemClick(row(friends, 1), 1, 1);
		sharing.findViewById(R.id.fri_select_friends_btn).performClick();
		// Instead of returning a result, the sharing picker starts Chat with the pick and passes
		// the point's name, longitude and latitude as extras.
		Intent chat = shadowOf(sharing).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(bob.id), ((FriendInfo) chat.getParcelableArrayListExtra(FriendsSelectActivity.BUNDLE_DATA_SEL_LIST).get(0)).getId());
		assertEquals("西湖 120.15 30.25", chat.getStringExtra(ImHereDefine.POINT_NAME) + " " + chat.getStringExtra(ImHereDefine.POINT_LON) + " " + chat.getStringExtra(ImHereDefine.POINT_LATE));
	}

	private Store.User user(String phone, String nick)
	{
		Store.User user = new Store.User();
		user.phone = phone;
		user.password = "pw" + phone;
		user.nickName = nick;
		// The password is derived from the phone, so openFriends can log in with m_me.password;
		// the store hands back the user with its id set.
		return m_server.store.addUser(user);
	}

	/** Starts the app, logs m_me in and opens the friend list from the home screen. */
	private FriendsActivity openFriends() throws Exception
	{
		ActivityController<MainActivity> home = AppStart.launch();
		m_screens.add(home);
		MainActivity main = home.get();
		ArrayList<Integer> reports = new ArrayList<Integer>();
		// Registered before the login request, so the MSG_LOGIN report cannot arrive unseen.
		reports.add(FriendManager.MSG_LOGIN);
		reports.add(FriendManager.MSG_NET_GET_FRIEND_LIST);
		reports.add(FriendManager.MSG_LOAD_ALL);
		FriendManager.getInstance().addHandleMsg(reports, m_watch);
		FriendManager.getInstance().requestLogin(m_me.phone, m_me.password, true);
		assertTrue(AppStart.idleUntil(() -> !m_logins.isEmpty(), 20000));
		// Only the first login report is checked, and it must carry a success result.
		assertEquals(FriendManager.MSG_RESULT_SUCC, m_logins.get(0).arg1);
		main.findViewById(R.id.home_btn_freinds).performClick();
		return (FriendsActivity) start(main);
	}

	/**
	 * The friend list once it holds count friends (rows: one header per letter, the footer) and
	 * has settled: both syncs (the login's and the list screen's) answered, no page or reload for
	 * 500 ms.
	 */
	private ListView loadedList(FriendsActivity friends, int count) throws Exception
	{
		ListView list = (ListView) friends.findViewById(R.id.fri_all_lv);
		// 500000000 ns is 500 ms without any page or reload report.
		assertTrue(AppStart.idleUntil(() -> m_syncs >= 2 && friendCount(list) == count
				&& System.nanoTime() - m_lastLoad > 500000000L, 20000));
		return list;
	}

	private static int friendCount(ListView list)
	{
		int count = 0;
		// Stops before the last position, the footer, and counts only enabled positions, so the
		// letter headers are left out.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
		{
			count += list.getAdapter().isEnabled(i) ? 1 : 0;
		}
		return count;
	}

	private FriendFindOnlineActivity openFindOnline(FriendsActivity friends)
	{
		friends.findViewById(R.id.fri_find_btn).performClick();
		Activity findMenu = start(friends);
		// The find button opens a menu screen, whose online button then opens the search screen.
		findMenu.findViewById(R.id.fri_find_online).performClick();
		return (FriendFindOnlineActivity) start(findMenu);
	}

	private static ListView search(FriendFindOnlineActivity find, String key)
	{
		((EditText) find.findViewById(R.id.fri_find_editText)).setText(key);
		// Returns the results list, which fills in later through the looper.
		find.findViewById(R.id.fri_find_search).performClick();
		return (ListView) find.findViewById(R.id.fri_find_lv);
	}

	private FriendsIntroActivity openProfile(FriendsActivity friends, ListView list, int position) throws Exception
	{
		// The position is passed as both the position and the id.
		list.performItemClick(row(list, position), position, position);
		FriendsIntroActivity intro = (FriendsIntroActivity) start(friends);
		return intro;
	}

	/** Opens the profile's menu and picks an item; returns its text. */
	private static String menu(FriendsIntroActivity intro, int item)
	{
		intro.findViewById(R.id.friends_intro_menuBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView items = (ListView) dialog.findViewById(R.id.content_listview);
		// A fresh view for the item is built from the adapter instead of the one on screen; it is
		// enough to click it and read its text.
		View picked = items.getAdapter().getView(item, null, items);
		items.performItemClick(picked, item, item);
		return text(picked, R.id.dialog_menu_item_tv);
	}

	/** Builds the activity the given one started last. */
	private Activity start(Activity from)
	{
		// Consumes the next started intent, so successive calls walk through the started screens
		// in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try
		{
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return open(Robolectric.buildActivity(type, intent));
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	private <T extends Activity> T open(ActivityController<T> screen)
	{
		// Recorded before setup, so logOut still tears the screen down if setup throws; setup
		// takes the activity through create, start and resume.
		m_screens.add(screen);
		return screen.setup().get();
	}

	/** Drags the list up slowly (no fling), and again until its last row shows. */
	private static void scrollToEnd(ListView list) throws Exception
	{
		long time = 0;
		// The first drag always runs; further drags follow, up to 10 in all, until the last row
		// shows.
		for (int drag = 0; drag == 0 || (drag < 10 && list.getLastVisiblePosition() < list.getCount() - 1); drag++)
		{
			// For example, a list 800 px high starts at y 790 and moves up 79 px per step, one
			// second apart, reaching 0 after 10 steps; this slow pace gives the drag no fling
			// velocity.
			float bottom = list.getHeight() - 10;
			list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, bottom, 0));
			for (int step = 1; step <= 10; step++)
			{
				time += 1000;
				list.dispatchTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_MOVE, 50, bottom - step * bottom / 10, 0));
			}
			time += 1000;
			list.dispatchTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_UP, 50, 0, 0));
			// Gives the page load that reaching the end started 200 ms to run.
			AppStart.idleUntil(() -> false, 200);
		}
	}

	private static View row(ListView list, int position)
	{
		return list.getAdapter().getView(position, null, list);
	}

	private static View contactRow(ListView list, String name)
	{
		// The last position is the footer, so it is skipped.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
		{
			View row = row(list, i);
			if (name.equals(text(row, R.id.fri_find_lvi_contact_name)))
			{
				return row;
			}
		}
		throw new AssertionError("no contact " + name);
	}

	private static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static byte[] png() throws Exception
	{
		// A 32 by 32 RGB image, all black since nothing is drawn on it, encoded as PNG bytes.
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The phone's contacts (a device the test stands in for): id, name, number per row. */
	public static class Contacts extends ContentProvider
	{
		/**
		 * Set by a test before the provider is registered; each row is id, display name and
		 * number.
		 */
		static String[][] rows = new String[0][];

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			// The contact list query reports every row as having a phone number.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI))
			{
				MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				for (String[] row : rows)
				{
					cursor.addRow(new Object[] { row[0], row[1], 1 });
				}
				return cursor;
			}
			// Any other URI is treated as the phone lookup and returns the number and type for the
			// contacts whose id ends the selection.
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.TYPE });
			for (String[] row : rows)
			{
				// Matches selections ending in "= " plus the id, so the query must put the id
				// last.
				if (selection.endsWith("= " + row[0]))
				{
					// Type "2" is the mobile phone type in ContactsContract.
					cursor.addRow(new Object[] { row[2], "2" });
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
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
}
