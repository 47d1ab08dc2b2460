package com.lanravik.imhere.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.lanravik.imhere.LoginActivity;
import com.lanravik.imhere.R;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.home.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppStart;

/** What the account tests do on the screens, as a user does it. */
class Screens
{
	/** The next activity the screen started that is of the class (earlier others, such as the guide, skipped). */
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

	/** The next activity the screen started, left in place; null when none. */
	static Intent peek(Activity from)
	{
		return shadowOf(from).peekNextStartedActivity();
	}

	/** Opens the activity the screen started, created and resumed. */
	static <T extends Activity> T open(Activity from, Class<T> which)
	{
		return Robolectric.buildActivity(which, started(from, which)).setup().get();
	}

	static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks a choice (rb_one / rb_two) of the latest radio button dialog. */
	static void choose(int id)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
	}

	/** The login screen from the home screen's side panel, not logged in. */
	static LoginActivity loginScreen(MainActivity main)
	{
		main.findViewById(R.id.home_shortcut_login).performClick();
		return open(main, LoginActivity.class);
	}

	/** Logs in on the login screen with account and password and waits for the home screen. */
	static void logIn(MainActivity main, String account, String password) throws Exception
	{
		LoginActivity login = loginScreen(main);
		type(login, R.id.main_login_account, account);
		type(login, R.id.main_login_pwd, password);
		login.findViewById(R.id.main_login_login).performClick();
		assertTrue("logged in as " + account, AppStart.idleUntil(() -> login.isFinishing(), 20000));
		started(login, MainActivity.class);
	}

	/** Ends the login the way a lost connection does, so the next test starts logged out. */
	static void logOut() throws Exception
	{
		FriendManager.getInstance().exitLogin(true);
		AppStart.idleUntil(() -> !MainActivity.isLogin, 10000);
	}
}
