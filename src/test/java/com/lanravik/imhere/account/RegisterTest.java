/*
 * Walks the registration and password-recovery screens from the login screen, against a
 * replacement server started before each test. Verification codes are read from the server's
 * store, which also shows whether a user was created and with which password. Each successful path
 * ends by logging in and checking that the server lists the user as online. The remaining tests
 * check that the success screen opens nothing after it is left, and that bad numbers, addresses,
 * passwords and codes are refused.
 */
package com.lanravik.imhere.account;

import static com.lanravik.imhere.account.Screens.choose;
import static com.lanravik.imhere.account.Screens.text;
import static com.lanravik.imhere.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanravik.imhere.LoginActivity;
import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.UserDetail;
import com.lanravik.imhere.register.RegisterMailActivity;
import com.lanravik.imhere.register.RegisterPhoneActivity;
import com.lanravik.imhere.register.RegisterSuccActivity;
import com.lanravik.imhere.register.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppStart;
import stubserver.ReplacementServer;
import stubserver.Store;

/** Registration by phone and by mail, and password recovery, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest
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

	/**
	 * Register by phone with the code the server sent, then log in with the number: the home
	 * screen opens the profile, which asks for a photo (none on the server, none fetched).
	 */
	@Test
	public void registerByPhoneThenLogIn() throws Exception
	{
		LoginActivity login = m_screens.loginScreen();
		login.findViewById(R.id.main_login_register).performClick();
		// The first choice in the register dialog picks registration by phone; the second, used
		// below, picks mail.
		choose(R.id.rb_one);
		RegisterPhoneActivity register = m_screens.open(RegisterPhoneActivity.class);
		type(register, R.id.et_reg_phone_three, "13600000111");
		register.findViewById(R.id.btn_reg_phone_get_yzm).performClick();
		// The second step's panel showing means the server accepted the number and sent a code.
		assertTrue(AppStart.idleUntil(() -> register.findViewById(R.id.rl_step_2).isShown(), 20000));

		// Reads the code the store issued for this number, just as a phone would receive it.
		type(register, R.id.et_step2_3, m_server.store.code("13600000111"));
		type(register, R.id.et_step2_6, "abc12345");
		register.findViewById(R.id.btn_reg_phone_finish).performClick();
		m_screens.open(RegisterSuccActivity.class).findViewById(R.id.btn_into).performClick();
		UserInfoActivity userInfo = m_screens.open(UserInfoActivity.class);
		Store.User user = m_server.store.userByPhone("13600000111");
		// The profile form shows the id that the server gave the new user.
		assertEquals(String.valueOf(user.id), text(userInfo, R.id.tv_user_info_userid));

		m_screens.home();
		// A one-element array lets the handler lambda record the fetch, since a plain local would
		// have to stay effectively final.
		boolean[] photoFetched = { false };
		// Any request under the file path sets the flag; the user has no photo, so no such request
		// should come.
		m_server.onHttp(Store.FILE_PATH, call -> {
			photoFetched[0] = true;
			return null;
		});
		m_screens.logIn("13600000111", "abc12345");
		assertTrue(m_server.isOnline(user.id));
		m_screens.open(UserInfoActivity.class).findViewById(R.id.btn_user_info_save).performClick();
		// The form still asks for a photo, since none was fetched from the server.
		assertEquals("请添加头像", ShadowToast.getTextOfLatestToast());
		assertFalse(photoFetched[0]);
	}

	/** Register by mail (address checked unused, code mailed), then log in with the address. */
	@Test
	public void registerByMailThenLogIn() throws Exception
	{
		LoginActivity login = m_screens.loginScreen();
		login.findViewById(R.id.main_login_register).performClick();
		choose(R.id.rb_two);
		RegisterMailActivity register = m_screens.open(RegisterMailActivity.class);
		type(register, R.id.et_reg_mail, "driver12@example.com");
		register.findViewById(R.id.btn_reg_mail_get_yzm).performClick();
		assertTrue(AppStart.idleUntil(() -> register.findViewById(R.id.rl_reg_mail_step_2).isShown(), 20000));

		type(register, R.id.et_reg_mail_code, m_server.store.code("driver12@example.com"));
		type(register, R.id.et_regmail_password, "mail1234");
		register.findViewById(R.id.btn_reg_mail_finish).performClick();
		m_screens.open(RegisterSuccActivity.class).findViewById(R.id.btn_into).performClick();
		m_screens.open(UserInfoActivity.class);
		Store.User user = m_server.store.userByEmail("driver12@example.com");
		// The store holds the password typed at registration.
		assertEquals("mail1234", user.password);

		m_screens.home();
		m_screens.logIn("driver12@example.com", "mail1234");
		assertTrue(m_server.isOnline(user.id));
	}

	/** A forgotten password is replaced with the code sent to the phone; the login screen then logs in with it. */
	@Test
	public void recoverPasswordByPhone() throws Exception
	{
		Store.User user = new Store.User();
		user.phone = "13600000131";
		user.password = "old12345";
		m_server.store.addUser(user);
		LoginActivity login = m_screens.loginScreen();
		// The forgotten-password button leads through the same dialog and phone screen as
		// registration.
		login.findViewById(R.id.main_login_forgin_pwd).performClick();
		choose(R.id.rb_one);
		RegisterPhoneActivity recover = m_screens.open(RegisterPhoneActivity.class);
		type(recover, R.id.et_reg_phone_three, user.phone);
		recover.findViewById(R.id.btn_reg_phone_get_yzm).performClick();
		assertTrue(AppStart.idleUntil(() -> recover.findViewById(R.id.rl_step_2).isShown(), 20000));

		type(recover, R.id.et_step2_3, m_server.store.code(user.phone));
		type(recover, R.id.et_step2_6, "new12345");
		recover.findViewById(R.id.btn_reg_phone_finish).performClick();
		m_screens.open(RegisterSuccActivity.class).findViewById(R.id.btn_into).performClick();
		LoginActivity again = m_screens.open(LoginActivity.class);
		// The login screen opened after recovery logs in by itself with the new password and then
		// finishes.
		assertTrue(AppStart.idleUntil(() -> again.isFinishing(), 20000));
		assertEquals("new12345", user.password);
		assertTrue(m_server.isOnline(user.id));
	}

	/** Back on the success screen before it moves on by itself: no screen opens after the user left. */
	@Test
	public void backOnTheSuccessScreenOpensNothingLater() throws Exception
	{
		RegisterSuccActivity succ = m_screens.start(RegisterSuccActivity.class,
				new Intent().putExtra("type", "register").putExtra("UserDetail", new UserDetail()));
		// Drains the intents asked for so far, so the check at the end only sees an intent asked
		// for after leaving.
		while (m_screens.asked() != null)
		{
		}
		succ.onBackPressed();
		m_screens.back();
		// Gives any delayed move time to happen before checking that none did.
		Thread.sleep(4000);
		assertNull(m_screens.asked());
	}

	/**
	 * The forms refuse a malformed number or address without asking the server and a password out
	 * of 6-16 letters and digits; the server refuses a number already registered and a wrong code.
	 */
	@Test
	public void registrationRefusesBadInput() throws Exception
	{
		Store.User taken = new Store.User();
		taken.phone = "13600000141";
		m_server.store.addUser(taken);
		LoginActivity login = m_screens.loginScreen();
		login.findViewById(R.id.main_login_register).performClick();
		choose(R.id.rb_one);
		RegisterPhoneActivity register = m_screens.open(RegisterPhoneActivity.class);
		// Ten digits, refused at once without waiting for the server.
		type(register, R.id.et_reg_phone_three, "1360000014");
		register.findViewById(R.id.btn_reg_phone_get_yzm).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		type(register, R.id.et_reg_phone_three, taken.phone);
		register.findViewById(R.id.btn_reg_phone_get_yzm).performClick();
		assertTrue(AppStart.idleUntil(() -> "此号码已注册，请使用其他号码".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// No code was issued for the number that is already registered.
		assertNull(m_server.store.code(taken.phone));

		type(register, R.id.et_reg_phone_three, "13600000142");
		register.findViewById(R.id.btn_reg_phone_get_yzm).performClick();
		assertTrue(AppStart.idleUntil(() -> register.findViewById(R.id.rl_step_2).isShown(), 20000));
		String code = m_server.store.code("13600000142");
		type(register, R.id.et_step2_3, code);
		// Five characters, one short of the six needed.
		type(register, R.id.et_step2_6, "abc12");
		register.findViewById(R.id.btn_reg_phone_finish).performClick();
		assertEquals("密码长度为6到16位", ShadowToast.getTextOfLatestToast());
		// The underscore breaks the letters-and-digits rule, even though the length is fine.
		type(register, R.id.et_step2_6, "abc_123");
		register.findViewById(R.id.btn_reg_phone_finish).performClick();
		assertEquals("密码只能由字母和数字组成", ShadowToast.getTextOfLatestToast());
		// A valid password with a code sure to differ from the issued one, so only the server can
		// refuse it.
		type(register, R.id.et_step2_3, code.equals("000000") ? "111111" : "000000");
		type(register, R.id.et_step2_6, "abc123");
		register.findViewById(R.id.btn_reg_phone_finish).performClick();
		assertTrue(AppStart.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// The refused code left no user behind for this number.
		assertNull(m_server.store.userByPhone("13600000142"));

		m_screens.home();
		m_screens.loginScreen().findViewById(R.id.main_login_register).performClick();
		choose(R.id.rb_two);
		RegisterMailActivity mail = m_screens.open(RegisterMailActivity.class);
		// This address is refused on the spot, before any server answer is waited for.
		type(mail, R.id.et_reg_mail, "driver@example");
		mail.findViewById(R.id.btn_reg_mail_get_yzm).performClick();
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
	}
}
