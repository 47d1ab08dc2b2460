package com.lanravik.imhere.account;

import static com.lanravik.imhere.account.Screens.choose;
import static com.lanravik.imhere.account.Screens.open;
import static com.lanravik.imhere.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanravik.imhere.LoginActivity;
import com.lanravik.imhere.R;
import com.lanravik.imhere.home.MainActivity;
import com.lanravik.imhere.register.RegisterPhoneActivity;
import com.lanravik.imhere.register.RegisterSuccActivity;
import com.lanravik.imhere.register.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppStart;
import stubserver.ReplacementServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest
{
	private ReplacementServer m_server;
	private MainActivity m_main;

	@Before
	public void start() throws Exception
	{
		m_server = ReplacementServer.start();
		m_main = AppStart.launch().get();
	}

	@After
	public void logOut() throws Exception
	{
		Screens.logOut();
	}

	/** J11: register by phone with the code the server sent, then log in with the number. */
	@Test
	public void registerByPhoneThenLogIn() throws Exception
	{
		LoginActivity login = Screens.loginScreen(m_main);
		login.findViewById(R.id.main_login_register).performClick();
		choose(R.id.rb_one);
		RegisterPhoneActivity register = open(login, RegisterPhoneActivity.class);
		type(register, R.id.et_reg_phone_three, "13600000111");
		register.findViewById(R.id.btn_reg_phone_get_yzm).performClick();
		assertTrue(AppStart.idleUntil(() -> register.findViewById(R.id.rl_step_2).isShown(), 20000));

		type(register, R.id.et_step2_3, m_server.store.code("13600000111"));
		type(register, R.id.et_step2_6, "abc12345");
		register.findViewById(R.id.btn_reg_phone_finish).performClick();
		AppStart.idleUntil(() -> Screens.peek(register) != null, 20000);
		RegisterSuccActivity succ = open(register, RegisterSuccActivity.class);
		succ.findViewById(R.id.btn_into).performClick();
		UserInfoActivity userInfo = open(succ, UserInfoActivity.class);
		Store.User user = m_server.store.userByPhone("13600000111");
		assertNotNull(user);
		assertEquals(String.valueOf(user.id), ((android.widget.TextView) userInfo.findViewById(R.id.tv_user_info_userid)).getText().toString());

		Screens.logIn(m_main, "13600000111", "abc12345");
		assertTrue(m_server.isOnline(user.id));
	}
}
