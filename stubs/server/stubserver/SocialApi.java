package stubserver;

/**
 * Outer accounts (Sina Weibo, Tencent Weibo) of the replacement server: log in with one
 * (validOuterAccount 813) and bind / unbind one to the logged-in user (bindActOuterAccount 827).
 * The account type is the one the app sends: "1" Tencent, "2" Sina.
 */
public class SocialApi
{
	public static final String USERINFO = "/tsi/api/userinfo/";
	/** bindActOuterAccount: the outer account is bound to another user (StreamCountActivity's "该帐号已被绑定"). */
	public static final int RET_BOUND_ELSEWHERE = 9090;
	/** Unknown user, or an unbind of an account the user does not hold. */
	public static final int RET_FAIL = 1;

	public static void register(final ReplacementServer server)
	{
		final Store store = server.store;

		// 813: userId ("0" when nobody is logged in), account, type -> the user that holds this
		// outer account; a first login creates that user (no profile and no password yet: the app
		// sets them with updateCYHLUserInfo 812 before it logs in)
		server.onHttp(USERINFO + "validOuterAccount", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				String account = call.param("account");
				String type = call.param("type");
				if (account == null || account.length() == 0 || type == null)
				{
					return Reply.xml(RET_FAIL, Reply.el("msg", "no account"));
				}
				Store.User user;
				synchronized (store)
				{
					user = store.userByOuterAccount(type, account);
					if (user == null)
					{
						user = new Store.User();
						user.outerAccounts.put(type, account);
						store.addUser(user);
						ReplacementServer.log("outer account " + type + ":" + account + " is new user " + user.id);
					}
				}
				return Reply.xml(0, Reply.el("msg", "")
						+ "<data>" + Reply.el("userId", user.id) + Reply.el("account", account) + Reply.el("type", type) + "</data>");
			}
		});

		// 827: userId, account, type, act "add" or "del"
		server.onHttp(USERINFO + "bindActOuterAccount", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				String account = call.param("account");
				String type = call.param("type");
				String act = call.param("act");
				int code = RET_FAIL;
				synchronized (store)
				{
					Store.User user = store.user(parseId(call.param("userId")));
					if (user != null && account != null && account.length() > 0 && type != null)
					{
						if ("add".equals(act))
						{
							Store.User holder = store.userByOuterAccount(type, account);
							if (holder != null && holder != user)
							{
								code = RET_BOUND_ELSEWHERE;
							}
							else
							{
								user.outerAccounts.put(type, account);
								code = 0;
							}
						}
						else if ("del".equals(act) && account.equals(user.outerAccounts.get(type)))
						{
							user.outerAccounts.remove(type);
							code = 0;
						}
					}
				}
				ReplacementServer.log(act + " outer account " + type + ":" + account + " of " + call.param("userId") + ": " + code);
				return Reply.xml(code, Reply.el("msg", ""));
			}
		});
	}

	private static int parseId(String id)
	{
		try
		{
			return Integer.parseInt(id);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
