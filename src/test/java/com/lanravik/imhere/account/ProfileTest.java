/*
 * Tests the profile screens against a replacement server started before each test: the profile
 * form reached after registration, and the account screen reached from the home screen after
 * login. Pictures are faked with a solid 150 by 150 bitmap of COLOUR, handed back as the gallery's
 * answer. They are checked by the middle pixel of the image view that shows them and of the file
 * the server stored. The last test swaps the server's account handlers for refusing ones and
 * restores them in a finally block, so a failed assertion still puts them back.
 */
package com.lanravik.imhere.account;

import static com.lanravik.imhere.account.Screens.choose;
import static com.lanravik.imhere.account.Screens.text;
import static com.lanravik.imhere.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bravinix.protocol.HttpRequestFileServerProrocolLayer;
import com.lanravik.imhere.LoginActivity;
import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.UserDetail;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.more.AccountActivity;
import com.lanravik.imhere.more.NikeNameActivity;
import com.lanravik.imhere.more.Update_Signature_Activity;
import com.lanravik.imhere.register.RegisterSuccActivity;
import com.lanravik.imhere.register.UserInfoActivity;
import com.lanravik.imhere.register.UserInfoForNicknameActivity;
import com.lanravik.imhere.register.UserInfoForSignalActivity;
import com.lanravik.imhere.utils.CommonHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountApi;
import stubserver.AppStart;
import stubserver.ReplacementServer;
import stubserver.Reply;
import stubserver.Store;

/** The user's profile: completed after registration and changed on the account screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest
{
	private ReplacementServer m_server;
	private final Screens m_screens = new Screens();
	/** The colour of the picked picture. */
	private static final int COLOUR = Color.rgb(60, 120, 200);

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

	/** Photo from the gallery, nickname, sex and signature saved after registering; then logged in. */
	@Test
	public void completeProfileAfterRegistering() throws Exception
	{
		Store.User user = user("13600000151", "pass1234");
		// what the phone registration hands the success screen
		UserDetail registered = new UserDetail();
		registered.userId = String.valueOf(user.id);
		registered.passWord = "pass1234";
		// The extras copy what a phone registration passes on: the user id, its password, the type
		// register and the detail object.
		Intent done = new Intent().putExtra("userId", registered.userId).putExtra("password", "pass1234")
				.putExtra("type", "register").putExtra("UserDetail", registered);
		// Starting the success screen directly skips the registration steps; its button leads to
		// the profile form.
		m_screens.start(RegisterSuccActivity.class, done).findViewById(R.id.btn_into).performClick();
		UserInfoActivity userInfo = m_screens.open(UserInfoActivity.class);

		userInfo.findViewById(R.id.btn_user_info_save).performClick();
		// Saving with no head picture is refused at once.
		assertEquals("请添加头像", ShadowToast.getTextOfLatestToast());
		userInfo.findViewById(R.id.iv_user_info_photo).performClick();
		// The second choice in the picture dialog asks for a gallery pick, which is answered next
		// with the fake picture.
		choose(R.id.rb_two);
		m_screens.answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, picture());
		assertEquals(COLOUR, shown(userInfo, R.id.iv_user_info_photo));
		userInfo.findViewById(R.id.ll_userinfo_nickname).performClick();
		UserInfoForNicknameActivity nickname = m_screens.open(UserInfoForNicknameActivity.class);
		type(nickname, R.id.et_user_info_nickname, "老张");
		nickname.findViewById(R.id.btn_user_info_nickname_save).performClick();
		// Leaves the nickname screen so that the profile form is on top again.
		m_screens.back();
		userInfo.findViewById(R.id.ll_userinfo_sex).performClick();
		// The first choice sets the sex that is shown as 男 and stored as 1.
		choose(R.id.rb_one);
		userInfo.findViewById(R.id.ll_userinfo_signal).performClick();
		UserInfoForSignalActivity signal = m_screens.open(UserInfoForSignalActivity.class);
		type(signal, R.id.et_user_info_signal, "一路平安");
		signal.findViewById(R.id.btn_user_info_signal_save).performClick();
		m_screens.back();
		assertEquals("老张", text(userInfo, R.id.tv_user_info_nickname));
		assertEquals("男", text(userInfo, R.id.tv_user_info_sex));
		assertEquals("一路平安", text(userInfo, R.id.tv_user_info_signal));

		userInfo.findViewById(R.id.btn_user_info_save).performClick();
		// Saving moves to the login screen, which logs in by itself with the registration's
		// credentials.
		LoginActivity login = m_screens.open(LoginActivity.class);
		assertEquals("老张", user.nickName);
		assertEquals(1, user.sex);
		assertEquals("一路平安", user.signature);
		// The head picture the server stored has the picked colour in its middle.
		assertEquals(COLOUR, uploaded(user));
		assertTrue(AppStart.idleUntil(() -> login.isFinishing() && m_server.isOnline(user.id), 20000));
	}

	/** With a head picture on the server: picking another is given up, the profile is saved keeping it. */
	@Test
	public void completeProfileKeepingTheServerPhoto() throws Exception
	{
		Store.User user = user("13600000154", "pass1234");
		// The server already holds a head picture for this user, and the detail points at it with
		// the file server's head prefix plus the same name.
		user.photoUrl = "face154.png";
		UserDetail known = new UserDetail();
		known.userId = String.valueOf(user.id);
		known.passWord = "pass1234";
		known.nickName = "老赵";
		known.sex = 1;
		known.userPhoto = HttpRequestFileServerProrocolLayer.HEAD_URL + user.photoUrl;
		UserInfoActivity userInfo = m_screens.start(UserInfoActivity.class, new Intent().putExtra("UserDetail", known));

		userInfo.findViewById(R.id.iv_user_info_photo).performClick();
		choose(R.id.rb_two);
		// The gallery pick is cancelled with no data, so there is no new picture and the save has
		// to go through with the server's one.
		m_screens.answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_CANCELED, null);
		userInfo.findViewById(R.id.btn_user_info_save).performClick();
		LoginActivity login = m_screens.open(LoginActivity.class);
		assertEquals("老赵", user.nickName);
		// The photo name on the server is unchanged, showing that no upload replaced it.
		assertEquals("face154.png", user.photoUrl);
		assertTrue(AppStart.idleUntil(() -> login.isFinishing() && m_server.isOnline(user.id), 20000));
	}

	/**
	 * On the account screen the head picture (upload + 0x0231), the nickname (checked unused,
	 * too short refused), the signature and the sex are changed.
	 */
	@Test
	public void changeProfileOnTheAccountScreen() throws Exception
	{
		Store.User user = user("13600000152", "pass1234");
		user.nickName = "老李";
		user.sex = 1;
		// A second user owns the nickname 小王, so the nickname check below has something to collide
		// with.
		user("13600000153", "pass1234").nickName = "小王";
		m_screens.logIn(user.phone, "pass1234");
		// Waits for the user's own info to load, so the account screen opens with the nickname
		// already known.
		assertTrue(AppStart.idleUntil(() -> "老李".equals(FriendManager.getInstance().getSelfInfo().m_nickName), 20000));
		m_screens.top().findViewById(R.id.home_shortcut_login).performClick();
		AccountActivity account = m_screens.open(AccountActivity.class);
		assertEquals("老李", text(account, R.id.more_acount_nikename));

		account.findViewById(R.id.more_acount_head).performClick();
		choose(R.id.rb_two);
		m_screens.answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, picture());
		assertTrue(AppStart.idleUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// The upload reached the server, and the account screen shows the same colour.
		assertEquals(COLOUR, uploaded(user));
		assertEquals(COLOUR, shown(account, R.id.more_acount_head));

		account.findViewById(R.id.more_acount_update_nikename).performClick();
		NikeNameActivity nickname = m_screens.open(NikeNameActivity.class);
		// One character, under the two the rule asks for, so it is refused at once.
		type(nickname, R.id.more_name_input, "王");
		nickname.findViewById(R.id.more_name_save).performClick();
		assertEquals("昵称至少2个字符", ShadowToast.getTextOfLatestToast());
		type(nickname, R.id.more_name_input, "小王");
		nickname.findViewById(R.id.more_name_save).performClick();
		// 小王 belongs to the other user, so the server's check refuses it.
		assertTrue(AppStart.idleUntil(() -> "此昵称已被使用,请重新输入".equals(ShadowToast.getTextOfLatestToast()), 20000));
		type(nickname, R.id.more_name_input, "老李头");
		nickname.findViewById(R.id.more_name_save).performClick();
		assertTrue(AppStart.idleUntil(() -> nickname.isFinishing(), 20000));
		m_screens.back();
		assertEquals("老李头", text(account, R.id.more_acount_nikename));
		assertEquals("老李头", user.nickName);

		account.findViewById(R.id.more_acount_update_signature).performClick();
		Update_Signature_Activity signature = m_screens.open(Update_Signature_Activity.class);
		type(signature, R.id.more_signature_input, "开车不喝酒");
		signature.findViewById(R.id.more_signature_save).performClick();
		assertTrue(AppStart.idleUntil(() -> signature.isFinishing(), 20000));
		m_screens.back();
		assertEquals("开车不喝酒", text(account, R.id.set_acount_signature));
		assertEquals("开车不喝酒", user.signature);

		account.findViewById(R.id.more_acount_update_sex).performClick();
		// The second choice sets the sex that is shown as 女 and stored as 0.
		choose(R.id.rb_two);
		assertTrue(AppStart.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertEquals("女", text(account, R.id.set_acount_sex));
		assertEquals(0, user.sex);

		// the server refuses: the stored sex and nickname are shown again, the head's progress closes
		m_server.onHttp(AccountApi.CYHL + "updateCYHLUserInfo", call -> Reply.xml(1, ""));
		// The 0x0231 request is answered with 0x0232 and the single byte 1, which the head-picture
		// failure below shows to be a refusal.
		m_server.onTcp(0x0231, (session, head, body) -> session.reply(head, 0x0232, new byte[] { 1 }));
		try
		{
			account.findViewById(R.id.more_acount_update_sex).performClick();
			choose(R.id.rb_one);
			assertTrue(AppStart.idleUntil(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()), 20000));
			// After the refusal the screen shows the stored sex again, still 女.
			assertEquals("女", text(account, R.id.set_acount_sex));
			account.findViewById(R.id.more_acount_update_nikename).performClick();
			NikeNameActivity refused = m_screens.open(NikeNameActivity.class);
			type(refused, R.id.more_name_input, "老李二");
			refused.findViewById(R.id.more_name_save).performClick();
			assertTrue(AppStart.idleUntil(() -> "昵称修改失败".equals(ShadowToast.getTextOfLatestToast()), 20000));
			refused.findViewById(R.id.more_name_back).performClick();
			m_screens.back();
			// The refused nickname is not kept; the screen still shows 老李头.
			assertEquals("老李头", text(account, R.id.more_acount_nikename));
			account.findViewById(R.id.more_acount_head).performClick();
			choose(R.id.rb_two);
			m_screens.answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, picture());
			assertTrue(AppStart.idleUntil(() -> "头像修改失败".equals(ShadowToast.getTextOfLatestToast()), 20000));
			// The progress indicator shown for the upload is closed even when the upload fails.
			assertFalse(CommonHelper.progressIsShowing());
		}
		finally
		{
			// Registers the default account handlers again, replacing the refusing ones, whether
			// or not the block above failed.
			AccountApi.register(m_server);
		}
	}

	private Store.User user(String phone, String password)
	{
		Store.User user = new Store.User();
		user.phone = phone;
		user.password = password;
		return m_server.store.addUser(user);
	}

	/** What a gallery hands back when asked for a cropped picture: the bitmap in "data". */
	private static Intent picture()
	{
		// A solid fill makes every pixel COLOUR, so the middle pixel read later stands for the
		// whole picture.
		Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(COLOUR);
		return new Intent().putExtra("data", bitmap);
	}

	/** The colour in the middle of the head picture the server keeps for the user. */
	private int uploaded(Store.User user)
	{
		// The stored file name comes from the user's photoUrl, set by the upload, under the
		// store's file path.
		byte[] file = m_server.store.file(Store.FILE_PATH + user.photoUrl);
		Bitmap bitmap = BitmapFactory.decodeByteArray(file, 0, file.length);
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** The colour in the middle of the picture an image view shows. */
	private static int shown(Activity activity, int id)
	{
		// Reads the view's drawable as a bitmap drawable; any other kind of drawable would throw a
		// ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
