/*
 * Serves the app's account requests from the users in Store. Each HTTP handler reads named
 * parameters through HttpCall and answers with Reply.xml, where 0 is success and any other code
 * carries a msg. Registration, recovery and binding go ahead only when store.useCode accepts the
 * validCode for the same trimmed number or mail. The socket handler 0x0231 and HTTP 822 both
 * change fields through modify().
 */
package stubserver;

import com.bravinix.base.CRecivePacket;
import com.bravinix.base.CSendPacket;
import com.bravinix.protocol.PublicType;

import java.util.HashMap;

/**
 * Account endpoints of the replacement server: registration by phone and by mail with the
 * validation codes it makes (Tsi 809-811, 823, 824), profile and binding (812, 821, 822, 826),
 * password recovery (825), login configuration (828), the Biz register / check user info /
 * feedback (772, 780, 796) and the socket profile change 0x0231. Users live in Store; a
 * registered user logs in (0x0111) with what they registered.
 */
public class AccountApi
{
	public static final String CYHL = "/tsi/api/cyhl/";
	public static final String USERINFO = "/tsi/api/userinfo/";
	public static final String BIZ = "/biz/api/";

	public static void register(final ReplacementServer server)
	{
		final Store store = server.store;

		// 809: data.mobileNo true when no account has the number yet
		server.onHttp(CYHL + "checkValidUserInfo", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				boolean free = store.userByPhone(call.param("mobileNo")) == null;
				return Reply.xml(0, "<data>" + Reply.el("mobileNo", free) + "</data>");
			}
		});
		HttpHandler sendCode = new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				String to = call.param("mobileNo") != null ? call.param("mobileNo") : call.param("email");
				if (to == null || to.trim().length() == 0)
				{
					return Reply.xml(1, Reply.el("msg", "没有号码或邮箱"));
				}
				store.newCode(to.trim());
				return Reply.xml(0, "");
			}
		};
		server.onHttp(CYHL + "getMbValidCode", sendCode);
		server.onHttp(CYHL + "getEmailValidCode", sendCode);

		// 811, 824: a new user with the number or mail the code was sent to
		HttpHandler registerUser = new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				String phone = trim(call.param("mobileNo"));
				String email = trim(call.param("email"));
				String to = phone.length() > 0 ? phone : email;
				if (to.length() == 0 || store.userByPhone(phone) != null || store.userByEmail(email) != null)
				{
					return Reply.xml(1, Reply.el("msg", "此帐号已注册"));
				}
				if (!store.useCode(to, call.param("validCode")))
				{
					return Reply.xml(2, Reply.el("msg", "验证码错误"));
				}
				Store.User user = new Store.User();
				user.phone = phone;
				user.email = email;
				user.password = trim(call.param("passWord"));
				store.addUser(user);
				return Reply.xml(0, "<data>" + Reply.el("userId", user.id) + "</data>");
			}
		};
		server.onHttp(CYHL + "registCYHLUser", registerUser);
		server.onHttp(CYHL + "registEmailCYHLUser", registerUser);

		// 812: sets the fields given; a blank number or mail unbinds it
		server.onHttp(CYHL + "updateCYHLUserInfo", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				Store.User user = user(store, call.param("userId"));
				if (user == null)
				{
					return Reply.xml(1, Reply.el("msg", "用户不存在"));
				}
				synchronized (store)
				{
					if (call.param("sex") != null)
					{
						user.sex = HomeApi.parse(call.param("sex"), user.sex);
					}
					if (call.param("passWord") != null)
					{
						user.password = trim(call.param("passWord"));
					}
					if (call.param("userPhoto") != null)
					{
						user.photoUrl = trim(call.param("userPhoto"));
					}
					if (call.param("nickName") != null)
					{
						user.nickName = trim(call.param("nickName"));
					}
					if (call.param("cityName") != null)
					{
						user.city = trim(call.param("cityName"));
					}
					if (call.param("mobileNo") != null)
					{
						user.phone = trim(call.param("mobileNo"));
					}
					if (call.param("email") != null)
					{
						user.email = trim(call.param("email"));
					}
					if (call.param("signature") != null)
					{
						user.signature = trim(call.param("signature"));
					}
				}
				return Reply.xml(0, "");
			}
		});

		// 821
		server.onHttp(USERINFO + "userDetialInfoApi", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				Store.User user = user(store, call.param("userId"));
				if (user == null)
				{
					return Reply.xml(1, Reply.el("msg", "用户不存在"));
				}
				synchronized (store)
				{
					return Reply.xml(0, "<data><userBaseInfo>" + Reply.el("userId", user.id)
							+ Reply.el("nickName", user.nickName) + Reply.el("sex", user.sex)
							+ Reply.el("city", user.city) + Reply.el("userPhoto", user.photoUrl)
							+ Reply.el("signature", user.signature) + Reply.el("mobileNo", user.phone)
							+ Reply.el("email", user.email) + Reply.el("qqUid", outer(user, "1"))
							+ Reply.el("sinaUid", outer(user, "2")) + "</userBaseInfo></data>");
				}
			}
		});

		// 822: modifyType as in 0x0231
		server.onHttp(USERINFO + "updateUserInfoApi", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				Store.User user = user(store, call.param("userId"));
				boolean done = user != null
						&& modify(store, user, HomeApi.parse(call.param("modifyType"), -1), call.param("newValue"));
				return Reply.xml(done ? 0 : 1, "");
			}
		});

		// 825: a new password for the account of the number or mail the code was sent to
		server.onHttp(CYHL + "updateCYHLUserPwd", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				String phone = trim(call.param("mobileNo"));
				String email = trim(call.param("email"));
				Store.User user = phone.length() > 0 ? store.userByPhone(phone) : store.userByEmail(email);
				if (user == null)
				{
					return Reply.xml(1, Reply.el("msg", "此帐号未注册"));
				}
				if (!store.useCode(phone.length() > 0 ? phone : email, call.param("validCode")))
				{
					return Reply.xml(2, Reply.el("msg", "验证码错误"));
				}
				synchronized (store)
				{
					user.password = trim(call.param("passWord"));
				}
				return Reply.xml(0, "");
			}
		});

		// 826: binds the number or mail the code was sent to
		server.onHttp(CYHL + "bindCYHLUserInfo", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				Store.User user = user(store, call.param("userId"));
				String phone = trim(call.param("mobileNo"));
				String email = trim(call.param("email"));
				if (user == null)
				{
					return Reply.xml(1, Reply.el("msg", "用户不存在"));
				}
				Store.User other = phone.length() > 0 ? store.userByPhone(phone) : store.userByEmail(email);
				if (other != null && other != user)
				{
					return Reply.xml(3, Reply.el("msg", "已被其他帐号绑定"));
				}
				if (!store.useCode(phone.length() > 0 ? phone : email, call.param("validCode")))
				{
					return Reply.xml(2, Reply.el("msg", "验证码错误"));
				}
				synchronized (store)
				{
					if (phone.length() > 0)
					{
						user.phone = phone;
					}
					if (email.length() > 0)
					{
						user.email = email;
					}
				}
				return Reply.xml(0, "");
			}
		});

		// 828: the app reports where it logged in from; the log keeps it
		server.onHttp(HomeApi.TSI + "upLoadLoginConfigInfo", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				ReplacementServer.log("login of " + call.param("userId") + " from " + call.param("platformName") + " "
						+ call.param("appName") + " " + call.param("versionNo"));
				return Reply.xml(0, "");
			}
		});

		// Biz 772: a new user with mail, nickname and password
		server.onHttp(BIZ + "register", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				String email = trim(call.param("email"));
				if (email.length() == 0 || store.userByEmail(email) != null)
				{
					return Reply.xml(1, Reply.el("msg", "此邮箱已注册"));
				}
				Store.User user = new Store.User();
				user.email = email;
				user.nickName = trim(call.param("nickName"));
				user.password = trim(call.param("password"));
				store.addUser(user);
				return Reply.xml(0, "<data>" + Reply.el("userId", user.id) + "</data>");
			}
		});

		// Biz 780: type 0 user id, 1 mail, 2 nickname; exist true when an account uses it
		server.onHttp(BIZ + "checkUserInfo", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				String info = trim(call.param("userInfo"));
				int type = HomeApi.parse(call.param("type"), -1);
				boolean exist;
				if (type == 0)
				{
					exist = user(store, info) != null;
				}
				else if (type == 1)
				{
					exist = store.userByEmail(info) != null;
				}
				else if (type == 2)
				{
					exist = store.userByNickName(info) != null;
				}
				else
				{
					return Reply.xml(1, Reply.el("msg", "未知的类型"));
				}
				return Reply.xml(0, "<data>" + Reply.el("exist", exist) + "</data>");
			}
		});

		// Biz 796: the feedback is kept in the store
		server.onHttp(BIZ + "feedback", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				if (trim(call.param("problemDetail")).length() == 0)
				{
					return Reply.xml(1, Reply.el("msg", "反馈内容为空"));
				}
				store.addFeedback(new HashMap<String, String>(call.params));
				return Reply.xml(0, "");
			}
		});

		// 0x0231 -> 0x0232: user id, type (0 nickname, 1 password, 2 head picture file, 3
		// signature), the new value (wide string for 0 and 3, narrow for 1 and 2); result byte
		server.onTcp(0x0231, new TcpHandler()
		{
			@Override
			public void handle(Session session, PublicType.XT_HEAD head, byte[] body)
			{
				CRecivePacket packet = new CRecivePacket(body, body.length);
				int userId = packet.readInt();
				byte type = packet.readByte();
				StringBuffer value = new StringBuffer();
				if (type == 0 || type == 3)
				{
					packet.readSpecialStrW(value, 130);
				}
				else if (type == 1 || type == 2)
				{
					packet.readSpecialStrA(value, 257);
				}
				// A session can change only its own profile: any other userId gives result 1 and
				// leaves the store untouched.
				Store.User user = userId == session.userId ? store.user(userId) : null;
				boolean done = user != null && modify(store, user, type, value.toString());
				CSendPacket cp = new CSendPacket();
				cp.write((byte) (done ? PublicType.RET_SUCCESS : 1));
				session.reply(head, 0x0232, ReplacementServer.body(cp));
			}
		});
	}

	/** Sets one field of the user: 0 nickname, 1 password, 2 head picture, 3 signature. */
	static boolean modify(Store store, Store.User user, int type, String value)
	{
		if (value == null)
		{
			return false;
		}
		synchronized (store)
		{
			switch (type)
			{
			case 0:
				user.nickName = value.trim();
				return true;
			case 1:
				user.password = value;
				return true;
			case 2:
				user.photoUrl = value.trim();
				return true;
			case 3:
				user.signature = value.trim();
				return true;
			default:
				return false;
			}
		}
	}

	static Store.User user(Store store, String userId)
	{
		// Id 0 never names a user here, so a parse result of 0 gives null without asking the
		// store.
		int id = HomeApi.parse(userId, 0);
		return id == 0 ? null : store.user(id);
	}

	private static String outer(Store.User user, String type)
	{
		String uid = user.outerAccounts.get(type);
		return uid == null ? "" : uid;
	}

	private static String trim(String text)
	{
		return text == null ? "" : text.trim();
	}
}
