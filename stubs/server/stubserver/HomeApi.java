package stubserver;

import com.bravinix.base.CSendPacket;
import com.bravinix.protocol.PublicType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Home screen endpoints of the replacement server: home list and plugin list (814, 817), update
 * check (829 and socket 0x0117), adverts (830, 831), merchant phone (832).
 */
public class HomeApi
{
	public static final String TSI = "/tsi/api/startPageManagerApi/";

	public static void register(final ReplacementServer server)
	{
		final Store store = server.store;
		HttpHandler appList = new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				return appList(store, call.param("userId"), call.param("status"));
			}
		};
		server.onHttp(TSI + "findHomepageList", appList);
		server.onHttp(TSI + "findUserPlugInList", appList);

		server.onHttp(TSI + "checkUpdateVerion", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				boolean update = compareVersions(store.newestVersion, call.param("versionNo")) > 0;
				return Reply.xml(0, Reply.el("isUpdateVerion", update) + Reply.el("upFileUrl", store.newestVersionUrl));
			}
		});

		server.onHttp("/clb/apps/companyIntroduction_queryActivity4Mobile.action", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				return adverts(store, call.param("userId"), call);
			}
		});
		server.onHttp("/clb/apps/companyIntroduction_getDefaultActivity4Mobile.action", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				return adverts(store, "default", call);
			}
		});
		server.onHttp("/clb/apps/consultComplaint_getMerchantBusinessMoblie.action", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				return "{\"moblie\":" + Reply.quote(store.merchantPhone) + "}";
			}
		});

		// 0x0117 -> 0x0118: result, newest version, its download URL
		server.onTcp(0x0117, new TcpHandler()
		{
			@Override
			public void handle(Session session, PublicType.XT_HEAD head, byte[] body)
			{
				CSendPacket cp = new CSendPacket();
				cp.write((byte) PublicType.RET_SUCCESS);
				cp.writeVersion(store.newestVersion);
				cp.writeSpecialStrA(store.newestVersionUrl, 257);
				session.reply(head, 0x0118, ReplacementServer.body(cp));
			}
		});
	}

	/**
	 * The catalogue's plugins in sort order, each with the status the user set (816); a status
	 * other than -1 keeps only those with it.
	 */
	static String appList(Store store, String userId, String status)
	{
		List<Store.App> apps = new ArrayList<Store.App>(store.apps);
		apps.sort(Comparator.comparingInt(app -> app.sortNum));
		StringBuilder data = new StringBuilder("<data>");
		for (Store.App app : apps)
		{
			int appStatus = store.appStatus(userId, app);
			if (status != null && status.length() > 0 && !"-1".equals(status) && !String.valueOf(appStatus).equals(status))
			{
				continue;
			}
			data.append("<rec>")
					.append(Reply.el("appSetId", app.appSetId))
					.append(Reply.el("appName", app.name))
					.append(Reply.el("sortNum", app.sortNum))
					.append(Reply.el("status", appStatus))
					.append(Reply.el("icon", app.icons))
					.append(Reply.el("startAppCode", app.startAppCode))
					.append(Reply.el("iconType", app.iconType))
					.append(Reply.el("versionDesc", app.description))
					.append(Reply.el("versionNo", app.versionNo))
					.append(Reply.el("upFileUrl", app.downloadUrl))
					.append("</rec>");
		}
		return Reply.xml(0, data.append("</data>").toString());
	}

	/** The adverts of owner, page page.currentPage (from 1) of page.perPageSize, as JSON. */
	static String adverts(Store store, String owner, HttpCall call)
	{
		List<Store.Advert> mine = new ArrayList<Store.Advert>();
		for (Store.Advert advert : store.adverts)
		{
			if (advert.owner.equals(owner))
			{
				mine.add(advert);
			}
		}
		int page = Math.max(1, parse(call.param("page.currentPage"), 1));
		int size = Math.max(1, parse(call.param("page.perPageSize"), mine.size()));
		StringBuilder json = new StringBuilder("{\"activitys\":[");
		for (int i = (page - 1) * size; i < Math.min(page * size, mine.size()); i++)
		{
			Store.Advert advert = mine.get(i);
			if (json.charAt(json.length() - 1) == '}')
			{
				json.append(',');
			}
			json.append("{\"topic\":").append(Reply.quote(advert.topic))
					.append(",\"detail\":").append(Reply.quote(advert.detail))
					.append(",\"joinProcess\":").append(Reply.quote(advert.joinProcess))
					.append(",\"url\":").append(Reply.quote(advert.url))
					.append(",\"imgurl\":{\"small\":").append(Reply.quote(advert.smallImage))
					.append(",\"big\":").append(Reply.quote(advert.bigImage)).append("}}");
		}
		return json.append("]}").toString();
	}

	/** Compares dotted versions part by part as numbers ("1.1.0" > "1.0"); a missing part is 0. */
	static int compareVersions(String a, String b)
	{
		String[] pa = (a == null ? "" : a).split("\\.");
		String[] pb = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++)
		{
			int va = i < pa.length ? parse(pa[i], 0) : 0;
			int vb = i < pb.length ? parse(pb[i], 0) : 0;
			if (va != vb)
			{
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	static int parse(String text, int otherwise)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (RuntimeException e)
		{
			return otherwise;
		}
	}
}
