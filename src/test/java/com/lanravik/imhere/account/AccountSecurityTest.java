/*
 * Exercises the account and password screen, reached from the home screen's side panel, against a
 * replacement server and user store started before each test. After each step the store's user
 * objects are read to see what the server saved. That covers the changed password, which then logs
 * in after a restart, and the bound and then unbound phone number. Refusals that a screen makes on
 * the spot are asserted right after the click; answers from the server are waited for.
 */
package com.lanravik.imhere.account;

import static com.lanravik.imhere.account.Screens.text;
import static com.lanravik.imhere.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanravik.imhere.R;
import com.lanravik.imhere.more.BindGeCodeActivity;
import com.lanravik.imhere.more.BindMobileEmailActivity;
import com.lanravik.imhere.more.StreamCountActivity;
import com.lanravik.imhere.more.UnBindMobileEmailActivity;
import com.lanravik.imhere.more.UpdatePasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppStart;
import stubserver.ReplacementServer;
import stubserver.Store;

/** The account and password screen: changing the password, binding and unbinding a phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest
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

	/** A wrong current password and a short new one are refused; the new password then logs in. */
	@Test
	public void changePasswordThenLogInWithIt() throws Exception
	{
		Store.User user = user("13600000161");
		m_screens.logIn(user.phone, "pass1234");
		StreamCountActivity settings = accountScreen();
		settings.findViewById(R.id.set_myacount_password).performClick();
		UpdatePasswordActivity password = m_screens.open(UpdatePasswordActivity.class);
		// pass4321 differs from the stored pass1234, so the save is refused with the
		// current-password message, which is asserted with no wait.
		type(password, R.id.more_pwd_current, "pass4321");
		type(password, R.id.more_pwd_new, "newpass1");
		password.findViewById(R.id.more_pwd_save).performClick();
		assertEquals("当前密码输入错误", ShadowToast.getTextOfLatestToast());
		type(password, R.id.more_pwd_current, "pass1234");
		// new1 has 4 characters, under the 6 that the length rule needs.
		type(password, R.id.more_pwd_new, "new1");
		password.findViewById(R.id.more_pwd_save).performClick();
		assertEquals("新密码长度为6到16位", ShadowToast.getTextOfLatestToast());

		type(password, R.id.more_pwd_new, "newpass1");
		password.findViewById(R.id.more_pwd_save).performClick();
		assertTrue(AppStart.idleUntil(() -> password.isFinishing(), 20000));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The store's user object itself carries the new password, so the server side saw the
		// change.
		assertEquals("newpass1", user.password);

		m_screens.restart();
		m_screens.logIn(user.phone, "newpass1");
		assertTrue(m_server.isOnline(user.id));
	}

	/** A phone number is bound with the code sent to it (bad number, wrong code refused), then unbound. */
	@Test
	public void bindAndUnbindPhone() throws Exception
	{
		// This user has only a mail address, so the account screen starts with the phone shown as
		// unbound.
		Store.User user = new Store.User();
		user.email = "driver17@example.com";
		user.password = "pass1234";
		m_server.store.addUser(user);
		m_screens.logIn(user.email, "pass1234");
		StreamCountActivity settings = accountScreen();
		assertEquals("未绑定", text(settings, R.id.set_myacount_phone_tx));

		settings.findViewById(R.id.set_myacount_phone).performClick();
		BindGeCodeActivity getCode = m_screens.open(BindGeCodeActivity.class);
		// Ten digits, one short of the eleven in 13600000171, so the number is refused without
		// waiting for the server.
		type(getCode, R.id.et_reg_phone_three, "1360000017");
		getCode.findViewById(R.id.btn_reg_phone_get_yzm).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(getCode, R.id.et_reg_phone_three, "13600000171");
		getCode.findViewById(R.id.btn_reg_phone_get_yzm).performClick();
		BindMobileEmailActivity bind = m_screens.open(BindMobileEmailActivity.class);
		String code = m_server.store.code("13600000171");
		// Types a six-digit code that is sure to differ from the one the store issued.
		type(bind, R.id.more_name_input, code.equals("000000") ? "111111" : "000000");
		bind.findViewById(R.id.more_name_save).performClick();
		assertTrue(AppStart.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
		type(bind, R.id.more_name_input, code);
		bind.findViewById(R.id.more_name_save).performClick();
		assertTrue(AppStart.idleUntil(() -> bind.isFinishing(), 20000));
		m_screens.back();
		m_screens.back();
		// The settings screen shows the bound number once the screens above it have been left.
		assertEquals("13600000171", text(settings, R.id.set_myacount_phone_tx));
		assertEquals("13600000171", user.phone);

		settings.findViewById(R.id.set_myacount_phone).performClick();
		UnBindMobileEmailActivity unbind = m_screens.open(UnBindMobileEmailActivity.class);
		unbind.findViewById(R.id.more_name_save).performClick();
		assertTrue(AppStart.idleUntil(() -> unbind.isFinishing(), 20000));
		m_screens.back();
		assertEquals("未绑定", text(settings, R.id.set_myacount_phone_tx));
		// Unbinding leaves an empty string in the store, not null.
		assertEquals("", user.phone);
	}

	/** The account and password screen, from the home screen's side panel. */
	private StreamCountActivity accountScreen() throws InterruptedException
	{
		// Opens the side panel entry on whichever screen is on top, which is expected to be the
		// home screen after login.
		m_screens.top().findViewById(R.id.home_shortcut_moreset).performClick();
		return m_screens.open(StreamCountActivity.class);
	}

	private Store.User user(String phone)
	{
		Store.User user = new Store.User();
		user.phone = phone;
		user.password = "pass1234";
		return m_server.store.addUser(user);
	}
}
