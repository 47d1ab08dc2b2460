/*
 * Drives the Sina binding row of StreamCountActivity against a ReplacementServer. A new user is
 * added to the server store and logged in through FriendManager, and the account screen is opened
 * from the home side panel with the intent it starts. Each tap on the Sina row toggles the
 * binding, which the test checks in the row text, the latest toast and the user's outerAccounts
 * map on the server. A third tap, made after another user has taken the same outer uid, must leave
 * the row unbound and the user without the key. closeApp uses the fields set during the test to
 * tear the screen down and log out.
 */
package com.lanravik.imhere.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.lanravik.imhere.R;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.home.MainActivity;
import com.weibo.sdk.android.Weibo;

import stubserver.AppStart;
import stubserver.ReplacementServer;
import stubserver.Store;

/** StreamCountActivity binds and unbinds the Sina account (bindActOuterAccount 827). */
@RunWith(RobolectricTestRunner.class)
public class BindOuterAccountTest {

	/**
	 * Key of the Sina platform in Store.User.outerAccounts.
	 */
	private static final String SINA = "2";

	/**
	 * Kept in fields so closeApp can reach the server, user and screens the test created.
	 */
	private ReplacementServer m_server;
	private Store.User m_user;
	private MainActivity m_main;
	private ActivityController<StreamCountActivity> m_screen;

	/**
	 * The account screen ends as Android ends it (its handlers leave RegisterManager), and the user
	 * logs out on the side panel, so the tests after this one start logged out.
	 */
	@After
	public void closeApp() throws Exception {
		m_screen.pause().stop().destroy();
		m_main.findViewById(R.id.home_shortcut_changeacount).performClick();
		// Waits up to 10 s for the server to see the user offline after the logout click; if it
		// never does, the teardown fails.
		assertTrue(AppStart.idleUntil(() -> !m_server.isOnline(m_user.id), 10000));
	}

	@Test
	public void bindsThenUnbindsSinaAndRefusesOneBoundElsewhere() throws Exception {
		ReplacementServer server = m_server = ReplacementServer.start();
		final Store.User user = m_user = new Store.User();
		user.phone = "13900000121";
		user.password = "pass1234";
		server.store.addUser(user);
		// Any user already holding the same outer uid would make the first bind be refused, so
		// that binding is removed before the test starts.
		Store.User holder = server.store.userByOuterAccount(SINA, Weibo.STAND_IN_UID);
		if (holder != null) {
			holder.outerAccounts.remove(SINA);
		}
		MainActivity main = m_main = AppStart.launch().get();
		// Login results arrive as messages on the main looper; Message.obtain copies each one
		// because the original is recycled once handleMessage returns.
		final List<Message> results = new ArrayList<Message>();
		FriendManager.getInstance().addHandleMsg(FriendManager.MSG_LOGIN, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(Message.obtain(msg));
			}
		});
		FriendManager.getInstance().requestLogin(user.phone, user.password, true);
		// Up to 20 s for the first login result; its arg1 carries the result code.
		assertTrue(AppStart.idleUntil(() -> !results.isEmpty(), 20000));
		assertEquals(FriendManager.MSG_RESULT_SUCC, results.get(0).arg1);

		// the side panel's account item
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		// Activities started before are drained first, so getNextStartedActivity returns the
		// screen this click starts.
		main.findViewById(R.id.home_shortcut_moreset).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// setup takes the screen through create, start and resume so its views can be clicked.
		m_screen = Robolectric.buildActivity(StreamCountActivity.class, open).setup();
		StreamCountActivity account = m_screen.get();
		final TextView sina = (TextView) account.findViewById(R.id.set_myacount_sina_tx);
		assertEquals("未绑定", sina.getText().toString());

		account.findViewById(R.id.set_myacount_sina).performClick();
		// The row text changes only after the server answers, so the test polls for it rather than
		// checking at once.
		assertTrue(AppStart.idleUntil(() -> "已绑定".equals(sina.getText().toString()), 20000));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Weibo.STAND_IN_UID, user.outerAccounts.get(SINA));

		account.findViewById(R.id.set_myacount_sina).performClick();
		assertTrue(AppStart.idleUntil(() -> "未绑定".equals(sina.getText().toString()), 20000));
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		assertNull(user.outerAccounts.get(SINA));

		// another user has bound it meanwhile
		Store.User other = new Store.User();
		// A second user now holds the same uid, so the server must refuse this user's bind.
		other.outerAccounts.put(SINA, Weibo.STAND_IN_UID);
		server.store.addUser(other);
		account.findViewById(R.id.set_myacount_sina).performClick();
		// showedToast looks at every toast shown so far, not only the latest one.
		assertTrue(AppStart.idleUntil(() -> ShadowToast.showedToast("该帐号已被绑定"), 20000));
		assertEquals("未绑定", sina.getText().toString());
		assertFalse(user.outerAccounts.containsKey(SINA));
		// The uid is released again so it does not stay bound after this test.
		other.outerAccounts.remove(SINA);
	}
}
