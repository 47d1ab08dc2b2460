/*
 * Drives the login screen end to end against a replacement server that is started fresh before
 * each test. The screens are launched after the server starts and quit after each test. One test
 * logs in by phone and checks the home screen, the server's online list and the saved settings
 * row. It then ends the process and relaunches to see auto-login. The other test checks the
 * refusals for empty fields and for a wrong password.
 */
package com.lanravik.imhere.account;

import static com.lanravik.imhere.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanravik.imhere.LoginActivity;
import com.lanravik.imhere.R;
import com.lanravik.imhere.SettingDBOper;
import com.lanravik.imhere.SettingInfo;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.home.MainActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppStart;
import stubserver.ReplacementServer;
import stubserver.Store;

/** Logging in on the login screen, and the next start logging in by itself. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest
{
	private ReplacementServer m_server;
	private Screens m_screens = new Screens();

	@Before
	public void start() throws Exception
	{
		m_server = ReplacementServer.start();
		m_screens.launch();
	}

	@After
	public void close() throws Exception
	{
		m_screens.quit();
	}

	/** Phone and password typed, the home screen comes back logged in; the next start logs in by itself. */
	@Test
	public void logInWithPhoneAndAgainAtTheNextStart() throws Exception
	{
		Store.User user = user("13600000101", "pass1234");
		LoginActivity login = m_screens.loginScreen();
		type(login, R.id.main_login_account, user.phone);
		type(login, R.id.main_login_pwd, "pass1234");
		login.findViewById(R.id.main_login_login).performClick();
		// The login screen finishing is the sign of success; the wait gives up after 20000 and
		// then fails the assertion.
		assertTrue(AppStart.idleUntil(() -> login.isFinishing(), 20000));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		m_screens.open(MainActivity.class);
		assertTrue(MainActivity.isLogin);
		assertTrue(m_server.isOnline(user.id));
		ArrayList<SettingInfo> saved = new ArrayList<SettingInfo>();
		new SettingDBOper(RuntimeEnvironment.getApplication()).loadLoginInfos(saved);
		// Entry 0 is the most recent login, the one taken for auto-login at the next start.
		assertEquals(String.valueOf(user.id), saved.get(0).m_id);
		assertEquals("pass1234", saved.get(0).m_pwd);
		assertTrue(saved.get(0).m_bAutoLogin && saved.get(0).m_bRememberPwd);

		m_screens.closeAll();
		Screens.endProcess();
		// Ending the process must drop the connection before the relaunch, or the online check
		// below would pass without a new login.
		assertTrue(AppStart.idleUntil(() -> !m_server.isOnline(user.id), 10000));
		m_screens = new Screens();
		m_screens.launch();
		// No fields are typed here: the saved auto-login flag and password have to log in by
		// themselves.
		assertTrue(AppStart.idleUntil(() -> FriendManager.getInstance().isLogined() && m_server.isOnline(user.id), 20000));
	}

	/** An empty account or password is refused on the screen; a wrong password by the server. */
	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() throws Exception
	{
		Store.User user = user("13600000102", "pass1234");
		LoginActivity login = m_screens.loginScreen();
		// With both fields empty the combined message appears; typing only the account next gives
		// the password-only message.
		login.findViewById(R.id.main_login_login).performClick();
		assertEquals("帐号,密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.main_login_account, user.phone);
		login.findViewById(R.id.main_login_login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		type(login, R.id.main_login_pwd, "pass4321");
		login.findViewById(R.id.main_login_login).performClick();
		assertTrue(AppStart.idleUntil(() -> "登录失败，帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// A refused login leaves the login screen open and the home screen's login flag false.
		assertFalse(login.isFinishing());
		assertFalse(MainActivity.isLogin);
	}

	private Store.User user(String phone, String password)
	{
		Store.User user = new Store.User();
		user.phone = phone;
		user.password = password;
		// Returns the user as the store keeps it, with the id that the assertions compare against.
		return m_server.store.addUser(user);
	}
}
