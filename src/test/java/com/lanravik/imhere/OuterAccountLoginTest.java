package com.lanravik.imhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanravik.imhere.entity.UserDetail;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.home.MainActivity;
import com.lanravik.imhere.more.OAuthV1AuthorizeWebView;
import com.lanravik.imhere.register.UserInfoActivity;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.weibo.sdk.android.Weibo;

import stubserver.AppStart;
import stubserver.ReplacementServer;
import stubserver.Store;

/**
 * LoginActivity's Sina / Tencent buttons -> validOuterAccount 813 -> userDetialInfoApi 821 ->
 * updateCYHLUserInfo 812 -> UserInfoActivity (profile to complete) or the login.
 */
@RunWith(RobolectricTestRunner.class)
public class OuterAccountLoginTest {

	private static final String TENCENT = "1", SINA = "2";

	private ReplacementServer m_server;
	private MainActivity m_main;
	private final List<ActivityController<?>> m_screens = new ArrayList<ActivityController<?>>();

	@Before
	public void startApp() throws Exception {
		m_server = ReplacementServer.start();
		m_main = AppStart.launch().get();
	}

	/**
	 * The screens opened here end as Android ends them (their handlers leave the app's managers),
	 * and a user logged in logs out on the side panel, so the tests after this one start logged out.
	 */
	@After
	public void closeApp() throws Exception {
		closeScreens();
		if (FriendManager.getInstance().isLogined()) {
			final int id = FriendManager.getInstance().getSelfInfo().getIdInt();
			m_main.findViewById(R.id.home_shortcut_changeacount).performClick();
			assertTrue(AppStart.idleUntil(() -> !m_server.isOnline(id), 10000));
		}
	}

	private void closeScreens() {
		for (ActivityController<?> screen : m_screens) {
			screen.pause().stop().destroy();
		}
		m_screens.clear();
	}

	private <T extends Activity> ActivityController<T> open(Class<T> which, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(which, intent).setup();
		m_screens.add(screen);
		return screen;
	}

	/** The login screen from the side panel's switch-account item (which logs out whoever is logged in). */
	private ActivityController<LoginActivity> loginScreen() throws Exception {
		m_main.findViewById(R.id.home_shortcut_changeacount).performClick();
		return open(LoginActivity.class, waitForStart(shadowOf(m_main), LoginActivity.class));
	}

	/**
	 * The Tencent button; the Tencent page opens over the login screen (paused, stopped) and, once
	 * the user allows it, goes to the callback with the verifier; the login screen gets the result.
	 */
	private void tencent(ActivityController<LoginActivity> login) throws Exception {
		login.get().findViewById(R.id.btn_login_qq).performClick();
		ShadowActivity.IntentForResult authorize = shadowOf(login.get()).getNextStartedActivityForResult();
		login.pause();
		OAuthV1AuthorizeWebView page = open(OAuthV1AuthorizeWebView.class, authorize.intent).get();
		login.stop();
		ViewGroup content = page.findViewById(android.R.id.content);
		assertTrue(AppStart.idleUntil(() -> content.getChildCount() > 0 && ((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof WebView, 20000));
		WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		String requestToken = shadowOf(web).getLastLoadedUrl().split("oauth_token=")[1];
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://callback.example/?oauth_token=" + requestToken + "&oauth_verifier=623145", null);
		assertTrue(page.isFinishing());
		login.restart();
		shadowOf(login.get()).receiveResult(authorize.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		login.resume();
	}

	/** The next activity the screen starts that is of the class (others, such as the guide, skipped). */
	private static Intent waitForStart(ShadowActivity screen, Class<?> next) throws Exception {
		assertTrue(AppStart.idleUntil(() -> {
			Intent intent;
			while ((intent = screen.peekNextStartedActivity()) != null && (intent.getComponent() == null || !next.getName().equals(intent.getComponent().getClassName()))) {
				screen.getNextStartedActivity();
			}
			return intent != null;
		}, 20000));
		return screen.getNextStartedActivity();
	}

	/** No user holds the stand-in account of this type any more. */
	private void release(String type, String account) {
		Store.User holder = m_server.store.userByOuterAccount(type, account);
		if (holder != null) {
			holder.outerAccounts.remove(type);
		}
	}

	@Test
	public void firstSinaLoginCreatesTheUserAndOpensTheProfile() throws Exception {
		release(SINA, Weibo.STAND_IN_UID);
		LoginActivity login = loginScreen().get();

		login.findViewById(R.id.btn_login_sina).performClick();

		Intent profile = waitForStart(shadowOf(login), UserInfoActivity.class);
		Store.User user = m_server.store.userByOuterAccount(SINA, Weibo.STAND_IN_UID);
		assertNotNull(user);
		assertEquals("888888", user.password);
		UserDetail detail = (UserDetail) profile.getSerializableExtra("UserDetail");
		assertEquals(String.valueOf(user.id), detail.userId);
		assertEquals(Weibo.STAND_IN_NAME, detail.nickName);
	}

	/** The first Tencent login opens the profile, whose save logs in; the next logs in at once. */
	@Test
	public void tencentLoginCompletesTheProfileThenLogsInAtOnce() throws Exception {
		release(TENCENT, OAuthV1Client.STAND_IN_OPENID);
		ActivityController<LoginActivity> login = loginScreen();
		tencent(login);

		UserInfoActivity profile = open(UserInfoActivity.class, waitForStart(shadowOf(login.get()), UserInfoActivity.class)).get();
		Store.User user = m_server.store.userByOuterAccount(TENCENT, OAuthV1Client.STAND_IN_OPENID);
		profile.findViewById(R.id.iv_user_info_photo).performClick();
		shadowOf(profile).getNextStartedActivityForResult(); // the nickname screen the click falls through to
		ShadowDialog.getLatestDialog().findViewById(R.id.rb_two).performClick();
		shadowOf(profile).callOnActivityResult(shadowOf(profile).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
		profile.findViewById(R.id.btn_user_info_save).performClick();
		LoginActivity saved = open(LoginActivity.class, waitForStart(shadowOf(profile), LoginActivity.class)).get();
		assertTrue(AppStart.idleUntil(() -> saved.isFinishing() && m_server.isOnline(user.id), 20000));
		closeScreens();

		login = loginScreen();
		tencent(login);
		waitForStart(shadowOf(login.get()), MainActivity.class);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(user.id, FriendManager.getInstance().getSelfInfo().getIdInt());
	}
}
