package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.home.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A login through FriendManager.requestLogin reaches the replacement server and comes back. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	@Test
	public void wrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception
	{
		ReplacementServer server = ReplacementServer.start();
		Store.User user = new Store.User();
		user.phone = "13900000009";
		user.password = "pass1234";
		server.store.addUser(user);
		AppStart.launch();
		final List<Message> results = new ArrayList<Message>();
		FriendManager.getInstance().addHandleMsg(FriendManager.MSG_LOGIN, new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				results.add(Message.obtain(msg));
			}
		});

		FriendManager.getInstance().requestLogin(String.valueOf(user.id), "pass12345", true);
		AppStart.idleUntil(() -> !results.isEmpty(), 20000);
		assertEquals(FriendManager.MSG_RESULT_FAIL, results.get(0).arg1);
		assertEquals(LoginApi.RET_LOGIN_REFUSED, results.get(0).arg2);
		assertFalse(FriendManager.getInstance().isLogined());

		results.clear();
		FriendManager.getInstance().requestLogin(user.phone, "pass1234", true);
		AppStart.idleUntil(() -> !results.isEmpty(), 20000);
		assertEquals(FriendManager.MSG_RESULT_SUCC, results.get(0).arg1);
		assertTrue(FriendManager.getInstance().isLogined());
		assertTrue(MainActivity.isLogin);
		assertTrue(server.isOnline(user.id));
	}
}
