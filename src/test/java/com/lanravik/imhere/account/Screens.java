package com.lanravik.imhere.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravik.imhere.LoginActivity;
import com.lanravik.imhere.R;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.home.MainActivity;

import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppStart;

/**
 * The account tests' task stack, driven as Android drives it: a screen the top one starts is
 * opened over it (the top paused, then stopped); a screen that finished is closed and the one
 * under it resumed, with its result when it was started for one.
 */
@SuppressWarnings("unchecked")
class Screens
{
	private final Deque<ActivityController<? extends Activity>> m_stack = new ArrayDeque<ActivityController<? extends Activity>>();
	private final Deque<Integer> m_requestCodes = new ArrayDeque<Integer>();

	/**
	 * The app started as the launcher starts it, in a new process: no login left in memory from
	 * an earlier test (the settings table keeps what it holds); its home screen.
	 */
	MainActivity launch()
	{
		endProcess();
		ActivityController<MainActivity> main = AppStart.launch();
		m_stack.push(main);
		m_requestCodes.push(-1);
		return main.get();
	}

	/**
	 * Opens the screen of this class the app starts (waiting for it up to 20 s); screens started
	 * before it, such as the guide, are passed over.
	 */
	<T extends Activity> T open(Class<T> which) throws InterruptedException
	{
		final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		boolean found = AppStart.idleUntil(() -> {
			while ((next[0] = shadowOf(top()).getNextStartedActivityForResult()) != null)
			{
				if (next[0].intent.getComponent() != null
						&& which.getName().equals(next[0].intent.getComponent().getClassName()))
				{
					return true;
				}
			}
			return false;
		}, 20000);
		assertTrue(which.getSimpleName() + " started", found);
		ActivityController<? extends Activity> under = m_stack.peek();
		under.pause();
		ActivityController<T> controller = Robolectric.buildActivity(which, next[0].intent).setup();
		under.stop();
		m_stack.push(controller);
		m_requestCodes.push(next[0].requestCode);
		return controller.get();
	}

	/** Opens a screen over the top one as the top one would start it with this intent. */
	<T extends Activity> T start(Class<T> which, Intent intent)
	{
		ActivityController<? extends Activity> under = m_stack.peek();
		under.pause();
		ActivityController<T> controller = Robolectric.buildActivity(which, intent.setClass(under.get(), which)).setup();
		under.stop();
		m_stack.push(controller);
		m_requestCodes.push(-1);
		return controller.get();
	}

	/** The next screen the top one asked Android to show (one of another app, say); null when none. */
	Intent asked()
	{
		ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
		return next == null ? null : next.intent;
	}

	/** The app quit (logged out) and started again by the launcher; its home screen. */
	MainActivity restart() throws Exception
	{
		quit();
		return launch();
	}

	/** Another app (gallery, camera) answers what the top screen asked it for with this action. */
	void answer(String action, int resultCode, Intent data)
	{
		ShadowActivity.IntentForResult asked;
		do
		{
			asked = shadowOf(top()).getNextStartedActivityForResult();
			assertTrue(action + " asked for", asked != null);
		}
		while (!action.equals(asked.intent.getAction()));
		ActivityController<? extends Activity> controller = m_stack.peek();
		controller.pause();
		shadowOf(top()).callOnActivityResult(asked.requestCode, resultCode, data);
		controller.resume();
	}

	/** The top screen finished: it is closed and the one under it comes back (with the result it asked for). */
	Activity back()
	{
		ActivityController<? extends Activity> done = m_stack.pop();
		int requestCode = m_requestCodes.pop();
		assertTrue(done.get().getClass().getSimpleName() + " finished", done.get().isFinishing());
		done.pause();
		ActivityController<? extends Activity> under = m_stack.peek();
		under.restart();
		if (requestCode >= 0)
		{
			shadowOf(under.get()).callOnActivityResult(requestCode, shadowOf(done.get()).getResultCode(),
					shadowOf(done.get()).getResultIntent());
		}
		under.resume();
		done.stop().destroy();
		return under.get();
	}

	Activity top()
	{
		return m_stack.peek().get();
	}

	/** Back to the home screen: the screens over it closed, it resumed. */
	MainActivity home()
	{
		if (m_stack.size() > 1)
		{
			m_stack.peek().pause().stop();
			shadowOf(Looper.getMainLooper()).idle();
			while (m_stack.size() > 1)
			{
				m_stack.pop().destroy();
				m_requestCodes.pop();
			}
			m_stack.peek().restart().resume();
		}
		return (MainActivity) top();
	}

	/**
	 * Leaves the app's screens: all are stopped, the replies already on their way to them handled,
	 * then the screens over the home screen destroyed. The home screen (the launcher's, which lives
	 * as long as the process) is left stopped: the replies its requests still bring reach it.
	 */
	void closeAll()
	{
		if (!m_stack.isEmpty())
		{
			m_stack.peek().pause().stop();
		}
		shadowOf(Looper.getMainLooper()).idle();
		while (m_stack.size() > 1)
		{
			m_stack.pop().destroy();
		}
		m_stack.clear();
		m_requestCodes.clear();
	}

	static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks a choice (rb_one / rb_two) of the radio button dialog last shown. */
	static void choose(int id)
	{
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** The login screen from the home screen's side panel, not logged in. */
	LoginActivity loginScreen() throws InterruptedException
	{
		top().findViewById(R.id.home_shortcut_login).performClick();
		return open(LoginActivity.class);
	}

	/** Logs in from the home screen with account and password; back on the home screen after it. */
	void logIn(String account, String password) throws Exception
	{
		LoginActivity login = loginScreen();
		type(login, R.id.main_login_account, account);
		type(login, R.id.main_login_pwd, password);
		login.findViewById(R.id.main_login_login).performClick();
		assertTrue("logged in as " + account, AppStart.idleUntil(() -> login.isFinishing(), 20000));
		back();
	}

	/**
	 * Leaves the app: logged out as the user does it on the home screen (when logged in), every
	 * screen closed, then the process ends (FriendManager's state gone, the settings table kept).
	 */
	void quit() throws Exception
	{
		MainActivity main = home();
		if (FriendManager.getInstance().isLogined())
		{
			Intent logout = new Intent(main, MainActivity.class);
			logout.putExtra("flag", MainActivity.FLAG_LOGOUT);
			((ActivityController<MainActivity>) m_stack.peek()).newIntent(logout);
		}
		closeAll();
		endProcess();
	}

	/**
	 * The process ends without a logout: the connection drops, FriendManager's state and the login
	 * flag MainActivity keeps in a static field are gone.
	 */
	static void endProcess()
	{
		FriendManager.getInstance().exitLogin(false);
		FriendManager.getInstance().destroy();
		MainActivity.isLogin = false;
	}
}
