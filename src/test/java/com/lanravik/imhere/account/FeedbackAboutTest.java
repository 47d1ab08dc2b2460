/*
 * Covers the feedback and about screens opened from the home screen's side panel, against a
 * replacement server started before each test. Feedback is checked on the server side by reading
 * the last entry the store received. The about screen is checked by its version text and by the
 * intents it asks the system to open, which the screens helper captures.
 */
package com.lanravik.imhere.account;

import static com.lanravik.imhere.account.Screens.text;
import static com.lanravik.imhere.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lanravik.imhere.R;
import com.lanravik.imhere.more.AboutActivity;
import com.lanravik.imhere.more.FeedbackActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppStart;
import stubserver.ReplacementServer;
import stubserver.Store;

/** Feedback and the about screen, from the home screen's side panel. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAboutTest
{
	private ReplacementServer m_server;
	private final Screens m_screens = new Screens();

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

	/** Empty feedback is refused; sent feedback reaches the server with the user, and is thanked for. */
	@Test
	public void sendFeedback() throws Exception
	{
		Store.User user = new Store.User();
		user.phone = "13600000181";
		user.password = "pass1234";
		user.nickName = "老赵";
		m_server.store.addUser(user);
		m_screens.logIn(user.phone, "pass1234");
		m_screens.top().findViewById(R.id.home_shortcut_feedback).performClick();
		FeedbackActivity feedback = m_screens.open(FeedbackActivity.class);
		feedback.findViewById(R.id.more_yjfk_ok).performClick();
		// An empty text is refused at once, with no server call to wait for.
		assertEquals("反馈意见不能为空！", ShadowToast.getTextOfLatestToast());

		type(feedback, R.id.more_yjfk_content, "导航偶尔定位不准");
		feedback.findViewById(R.id.more_yjfk_ok).performClick();
		// Waits until the thank-you dialog is the latest dialog, which follows the server's
		// answer.
		assertTrue(AppStart.idleUntil(() -> thanks() != null, 20000));
		thanks().findViewById(R.id.positiveButton).performClick();
		// Confirming the dialog closes the feedback screen.
		assertTrue(feedback.isFinishing());
		// The newest entry is the last one in the store's list, so any earlier feedback does not
		// matter.
		Map<String, String> received = m_server.store.feedback().get(m_server.store.feedback().size() - 1);
		assertEquals("导航偶尔定位不准", received.get("problemDetail"));
		assertEquals(String.valueOf(user.id), received.get("userid"));
	}

	/** The about screen shows the app's version and opens the web site and the weibo page. */
	@Test
	public void aboutShowsVersionAndOpensLinks() throws Exception
	{
		// No login is needed here; the side panel is used straight after launch.
		m_screens.top().findViewById(R.id.home_shortcut_about).performClick();
		AboutActivity about = m_screens.open(AboutActivity.class);
		// The expected text is built from the installed package's own version name, so the check
		// holds for any version.
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals("版本号：v" + version, text(about, R.id.sorfware_version));

		about.findViewById(R.id.more_about_web).performClick();
		// The web link is asked for as a view intent, with the site address as its data.
		Intent web = m_screens.asked();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.sample-portal.example", web.getDataString());
		about.findViewById(R.id.more_about_weibo).performClick();
		assertEquals("http://weibo.com/exampleaccount", m_screens.asked().getDataString());
	}

	/** The thank-you dialog once it shows. */
	private static Dialog thanks()
	{
		// Returns null while there is no dialog, while it has no message view, or while its
		// message is some other text, so the method can serve as a wait condition.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
		return message != null && "您的反馈我们已经收到，非常感谢！".equals(message.getText().toString()) ? dialog : null;
	}
}
