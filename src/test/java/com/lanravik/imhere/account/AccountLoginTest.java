package com.lanravik.imhere.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lanravik.imhere.LoginActivity;
import com.lanravik.imhere.R;
import com.lanravik.imhere.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppStart;
import stubserver.ReplacementServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest
{
	private ReplacementServer m_server;

	@Before
	public void startServer() throws Exception
	{
		m_server = ReplacementServer.start();
	}

	/** J10: the home screen's login entry, phone and password typed, login opens the home as logged in. */
	@Test
	public void logInWithPhoneFromTheHomeScreen() throws Exception
	{
		Store.User user = new Store.User();
		user.phone = "13600000101";
		user.password = "pass1234";
		m_server.store.addUser(user);
		MainActivity main = AppStart.launch().get();
		main.findViewById(R.id.home_shortcut_login).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(main, LoginActivity.class)).setup().get();

		((EditText) login.findViewById(R.id.main_login_account)).setText(user.phone);
		((EditText) login.findViewById(R.id.main_login_pwd)).setText("pass1234");
		login.findViewById(R.id.main_login_login).performClick();
		assertTrue(AppStart.idleUntil(() -> login.isFinishing(), 20000));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		started(login, MainActivity.class);
		assertTrue(MainActivity.isLogin);
		assertTrue(m_server.isOnline(user.id));
	}

	/** The next activity the screen started that is of the class, skipping others (guide pages). */
	static Intent started(Activity from, Class<?> which)
	{
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) != null)
		{
			if (which.getName().equals(intent.getComponent().getClassName()))
			{
				return intent;
			}
		}
		throw new AssertionError(which.getSimpleName() + " not started");
	}
}
