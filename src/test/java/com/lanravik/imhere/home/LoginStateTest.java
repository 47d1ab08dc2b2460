package com.lanravik.imhere.home;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.lanravik.imhere.LoginContentProvider;
import com.lanravik.imhere.R;
import com.lanravik.imhere.friends.FriendManager;

/**
 * The login state plugins read: LoginContentProvider's row LoginInfo, written by the home
 * screen when the user logs in (8611) and reset when he logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStateTest {

	static final Uri LOGIN_INFO = Uri.parse("content://com.lanravik.imhere.LoginContentProvider/LoginInfo");

	@Before
	public void setUp() throws Exception {
		HomeHost.reset();
	}

	@After
	public void logOut() throws Exception {
		HomeHost.logOut();
	}

	/** userId, islogin, type, password as a plugin reads them through the ContentResolver. */
	static String row() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(LOGIN_INFO, null, null, null, null);
		c.moveToFirst();
		String row = c.getString(c.getColumnIndex(LoginContentProvider.USER_ID)) + ","
				+ c.getInt(c.getColumnIndex(LoginContentProvider.ISLOGIN)) + ","
				+ c.getInt(c.getColumnIndex(LoginContentProvider.TYPE)) + ","
				+ c.getString(c.getColumnIndex(LoginContentProvider.PASSWORD));
		c.close();
		return row;
	}

	/** A refused login leaves the row; a login writes it; logging out resets it. */
	@Test
	public void loginWritesTheRowAndLogoutResetsIt() throws Exception {
		MainActivity main = HomeHost.startMainAndLoad();
		assertEquals("0,0,0,0", row());

		final ArrayList<Integer> results = new ArrayList<Integer>();
		FriendManager.getInstance().addHandleMsg(new ArrayList<Integer>(Arrays.asList(FriendManager.MSG_LOGIN)),
				new Handler() {
					public void handleMessage(Message msg) {
						results.add(msg.arg1);
					}
				});
		FriendManager.getInstance().requestLogin("13800001009", "wrong", true);
		HomeHost.waitFor(() -> results.contains(FriendManager.MSG_RESULT_FAIL));
		assertEquals("0,0,0,0", row());

		final String expected = HomeHost.login("13800001009").id + ",1,0,secret";
		HomeHost.waitFor(() -> expected.equals(row()));

		main.findViewById(R.id.home_shortcut_changeacount).performClick();
		assertEquals("0,0,0,0", row());
	}
}
