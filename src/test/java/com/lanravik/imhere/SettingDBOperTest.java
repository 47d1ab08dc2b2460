/*
 * Checks the app's saved login settings table through SettingDBOper, using Robolectric's
 * application context. One test inserts a row and then updates it with the bit masks the screens
 * use. It reads the row back after each update to prove that a mask writes only its own columns.
 * The other test checks that loading sorts by last login and replaces the list's contents. Each
 * test closes the database when it is done.
 */
package com.lanravik.imhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingDBOperTest {

	/**
	 * Loads every saved row and returns the one whose id matches, or null when none does; callers
	 * read fields straight off the result, so a missing row fails with an exception.
	 */
	private static SettingInfo load(SettingDBOper oper, String id) {
		ArrayList<SettingInfo> list = new ArrayList<SettingInfo>();
		oper.loadLoginInfos(list);
		for (SettingInfo info : list) {
			if (info.m_id.equals(id)) {
				return info;
			}
		}
		return null;
	}

	/** Each mask the app uses writes its own SetInfo columns and leaves the others as saved. */
	@Test
	public void masksWriteOnlyTheirFields() {
		SettingDBOper oper = new SettingDBOper(RuntimeEnvironment.getApplication());
		SettingInfo info = new SettingInfo();
		info.m_msgSetting.defaultSetting();
		info.m_id = "10001";
		info.m_pwd = "pw1";
		info.m_bAutoLogin = true;
		info.m_bRememberPwd = true;
		info.m_lastLogin = 1000L;
		oper.insertSettingInfo(info);

		// logout (MainActivity): a bare info with the id and auto-login off, mask 4
		SettingInfo logout = new SettingInfo();
		logout.m_id = "10001";
		logout.m_bAutoLogin = false;
		// Mask 4 writes only the auto-login flag, so the bare info's empty password and defaults
		// do not overwrite pw1, the remember flag, the login time or the message settings checked
		// below.
		oper.updataSettingInfo(logout, 4);
		SettingInfo read = load(oper, "10001");
		assertFalse(read.m_bAutoLogin);
		assertEquals("pw1", read.m_pwd);
		assertTrue(read.m_bRememberPwd);
		assertEquals(1000L, read.m_lastLogin);
		assertEquals(1, read.m_msgSetting.m_pushMsg);

		// login (FriendManager): password, auto-login, remember and login time, mask 526
		info.m_pwd = "pw2";
		info.m_bRememberPwd = false;
		info.m_lastLogin = 2000L;
		info.m_msgSetting.m_pushMsg = 0;
		// 526 is 512 + 8 + 4 + 2 and leaves out 128, so the push setting just set to 0 is not
		// written and the saved value stays 1.
		oper.updataSettingInfo(info, 526);
		read = load(oper, "10001");
		assertEquals("pw2", read.m_pwd);
		assertTrue(read.m_bAutoLogin);
		assertFalse(read.m_bRememberPwd);
		assertEquals(2000L, read.m_lastLogin);
		assertEquals(1, read.m_msgSetting.m_pushMsg);

		// reminders (PromptActivity) 128, password (StreamCountActivity) 2, remember (LoginActivity) 8
		oper.updataSettingInfo(info, 128);
		assertEquals(0, load(oper, "10001").m_msgSetting.m_pushMsg);
		info.m_pwd = "pw3";
		oper.updataSettingInfo(info, 2);
		info.m_bRememberPwd = true;
		oper.updataSettingInfo(info, 8);
		info.m_mapSetting.lat = 39900000;
		oper.updataSettingInfo(info, 16);
		read = load(oper, "10001");
		assertEquals("pw3", read.m_pwd);
		assertTrue(read.m_bRememberPwd);
		assertEquals(39900000, read.m_mapSetting.lat);
		assertEquals(1, read.m_msgSetting.m_newMsgSound);
		oper.closeDataBaseForce();
	}

	/** The last user logged in comes first: FriendManager.Login takes entry 0 for auto-login. */
	@Test
	public void lastLoginFirstAndListReplaced() {
		SettingDBOper oper = new SettingDBOper(RuntimeEnvironment.getApplication());
		SettingInfo first = new SettingInfo();
		first.m_id = "10001";
		first.m_lastLogin = 1000L;
		oper.insertSettingInfo(first);
		SettingInfo second = new SettingInfo();
		second.m_id = "10002";
		second.m_lastLogin = 3000L;
		oper.insertSettingInfo(second);

		ArrayList<SettingInfo> list = new ArrayList<SettingInfo>();
		oper.loadLoginInfos(list);
		// Loading twice into the same list still gives two entries, so each load replaces the list
		// rather than appending to it.
		oper.loadLoginInfos(list);
		assertEquals(2, list.size());
		assertEquals("10002", list.get(0).m_id);
		oper.closeDataBaseForce();
	}
}
