package stubserver;

/**
 * Plugin endpoints of the replacement server that the home screen and the plugin center change:
 * updateAppStatus 816 (a user switches a plugin on or off) and sortUserApp 820 (the order of a
 * user's tiles). Both keep the user's choice in the Store.
 */
public class PluginApi
{
	public static void register(final ReplacementServer server)
	{
		final Store store = server.store;
		server.onHttp(HomeApi.TSI + "updateAppStatus", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				String userId = call.param("userId");
				int appSetId = HomeApi.parse(call.param("appSetId"), -1);
				String status = call.param("status");
				if (userId == null || store.app(appSetId) == null || !("0".equals(status) || "1".equals(status)))
				{
					return Reply.xml(1, Reply.el("msg", "no such plugin or status"));
				}
				store.setAppStatus(userId, appSetId, Integer.parseInt(status));
				return Reply.xml(0, Reply.el("msg", "ok"));
			}
		});
		server.onHttp(HomeApi.TSI + "sortUserApp", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				String userId = call.param("userId");
				String appSetIds = call.param("appSetIds");
				if (userId == null || appSetIds == null)
				{
					return Reply.xml(1, Reply.el("msg", "no user or order"));
				}
				for (String id : appSetIds.split(","))
				{
					if (id.length() > 0 && store.app(HomeApi.parse(id, -1)) == null)
					{
						return Reply.xml(1, Reply.el("msg", "no such plugin " + id));
					}
				}
				store.appOrder.put(userId, appSetIds);
				return Reply.xml(0, Reply.el("msg", "ok"));
			}
		});
	}
}
