package stubserver;

import com.bravinix.base.CRecivePacket;
import com.bravinix.base.CSendPacket;
import com.bravinix.protocol.PublicType;
import com.lanravik.imhere.entity.ClientSituFortification;
import com.lanravik.imhere.entity.WallpaperMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Services for other apps (part of the replacement server): wallpapers (Web4s 797 recommended
 * list, 798 save, 800 my list, 801 delete), a wallpaper sent to the user's device (socket 0x0240),
 * vehicle arming (0x0239 -> 0x023A) and the car navigation push (0x0211).
 */
public class ServiceApi
{
	public static final String TSI = "/tsi/api/";
	/** A save of a wallpaper the user already has: the app counts it as saved. */
	public static final int RET_ALREADY_SAVED = 9050;
	public static final int RET_NO_SUCH_USER = 1;
	public static final int RET_NO_SUCH_WALLPAPER = 2;

	public static void register(final ReplacementServer server)
	{
		final Store store = server.store;

		// 797: userid, page (from 1), pageSize, isVisitCount, sign
		server.onHttp(TSI + "getRecomWallpaperList", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				return page(store.recommendedWallpapers, call, true);
			}
		});

		// 800: the same parameters, the user's own wallpapers
		server.onHttp(TSI + "getMyWallpaperList", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				List<Store.Wallpaper> mine = store.wallpapersOf(number(call.param("userid"), 0));
				if (mine == null)
				{
					return Reply.xml(RET_NO_SUCH_USER, Reply.el("msg", "no such user"));
				}
				synchronized (mine)
				{
					return page(mine, call, false);
				}
			}
		});

		// 798 (POST): userid, name, url, isMulti, fromType, isVisitCount, sign
		server.onHttp(TSI + "saveMyWallpaper", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				List<Store.Wallpaper> mine = store.wallpapersOf(number(call.param("userid"), 0));
				if (mine == null)
				{
					return Reply.xml(RET_NO_SUCH_USER, Reply.el("msg", "no such user"));
				}
				synchronized (mine)
				{
					for (Store.Wallpaper wallpaper : mine)
					{
						if (wallpaper.url.equals(call.param("url")))
						{
							return Reply.xml(RET_ALREADY_SAVED, Reply.el("msg", "already saved"));
						}
					}
					Store.Wallpaper wallpaper = new Store.Wallpaper();
					wallpaper.id = store.nextWallpaperId();
					wallpaper.name = text(call.param("name"));
					wallpaper.url = text(call.param("url"));
					wallpaper.isMulti = number(call.param("isMulti"), 0);
					wallpaper.fromType = number(call.param("fromType"), 0);
					mine.add(wallpaper);
				}
				return Reply.xml(0, Reply.el("msg", "ok"));
			}
		});

		// 801: userid, ids (comma separated), isVisitCount, sign
		server.onHttp(TSI + "deleteWallpaper", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				List<Store.Wallpaper> mine = store.wallpapersOf(number(call.param("userid"), 0));
				if (mine == null)
				{
					return Reply.xml(RET_NO_SUCH_USER, Reply.el("msg", "no such user"));
				}
				List<String> ids = new ArrayList<String>();
				for (String id : text(call.param("ids")).split(","))
				{
					ids.add(id.trim());
				}
				boolean removed;
				synchronized (mine)
				{
					removed = mine.removeIf(wallpaper -> ids.contains(String.valueOf(wallpaper.id)));
				}
				return removed ? Reply.xml(0, Reply.el("msg", "ok")) : Reply.xml(RET_NO_SUCH_WALLPAPER, Reply.el("msg", "no such wallpaper"));
			}
		});

		// 0x0240: user id, destination user id, name, from type, count, then per picture a record
		// length, a byte and the URL (RequestProtocolLayer.MakeWallpaperStream_0x0240). The app
		// waits for no answer; the device of the destination user gets it (kept in the store).
		server.onTcp(0x0240, new TcpHandler()
		{
			@Override
			public void handle(Session session, PublicType.XT_HEAD head, byte[] body)
			{
				CRecivePacket in = new CRecivePacket(body, body.length);
				StringBuffer text = new StringBuffer();
				WallpaperMessage message = new WallpaperMessage();
				message.wUserID = in.readInt();
				message.wDestUserID = in.readInt();
				message.wName = in.readSpecialStrW(text, 258) ? text.toString() : "";
				message.fromType = in.readByte();
				int count = in.readByte() & 0xFF;
				List<String> urls = new ArrayList<String>();
				for (int i = 0; i < count; i++)
				{
					in.readShort();
					in.readByte();
					urls.add(in.readSpecialStrA(text, 257) ? text.toString() : "");
				}
				message.url = String.join(",", urls);
				if (message.wUserID != session.userId)
				{
					ReplacementServer.log("0x0240 of user " + message.wUserID + " on the connection of " + session.userId + " dropped");
					return;
				}
				store.putDeviceWallpaper(message);
				ReplacementServer.log("wallpaper " + message.url + " sent to the device of " + message.wDestUserID);
			}
		});

		// 0x0239 -> 0x023A: the user's vehicle arming setting
		// (RequestProtocolLayer.MakeSituFortificationStream_0x0239); answer: the result byte
		server.onTcp(0x0239, new TcpHandler()
		{
			@Override
			public void handle(Session session, PublicType.XT_HEAD head, byte[] body)
			{
				CRecivePacket in = new CRecivePacket(body, body.length);
				StringBuffer text = new StringBuffer();
				ClientSituFortification setting = new ClientSituFortification();
				setting.mUserID = in.readInt();
				in.read4STime(setting.mtDateTime);
				setting.openFlag = in.readByte();
				setting.phoneNumber = in.readSpecialStrA(text, 17) ? text.toString() : "";
				setting.beginTime = in.readSpecialStrA(text, 17) ? text.toString() : "";
				setting.endTime = in.readSpecialStrA(text, 17) ? text.toString() : "";
				setting.weekCycle = new byte[8];
				in.readPacket(setting.weekCycle, 8);
				setting.beginDate = date(in);
				setting.endDate = date(in);
				setting.timeFlag = in.readByte();
				byte ret = (byte) PublicType.RET_SUCCESS;
				if (session.userId == 0 || setting.mUserID != session.userId)
				{
					ret = (byte) PublicType.RET_PERMISSION;
				}
				else
				{
					store.putFortification(setting);
				}
				ReplacementServer.log("arming of user " + setting.mUserID + " from " + session.userId + (ret == 0 ? " saved" : " refused"));
				CSendPacket cp = new CSendPacket();
				cp.write(ret);
				session.reply(head, 0x023A, ReplacementServer.body(cp));
			}
		});
	}

	/**
	 * Pushes 0x0211 (car navigation: destination, sender, time, speed, longitude, latitude,
	 * request type; ResponseProtocolLayer.MakeCarNavigationACKObj_0x0211) to a logged-in user.
	 * False when the user is not online.
	 */
	public static boolean pushCarNavigation(ReplacementServer server, int toUserId, int fromUserId, String longitude,
			String latitude, float speed, byte reqType)
	{
		CSendPacket cp = new CSendPacket();
		cp.write(toUserId);
		cp.write(fromUserId);
		cp.write(Calendar.getInstance());
		cp.write(speed);
		cp.writeSpecialStrA(longitude, 13);
		cp.writeSpecialStrA(latitude, 13);
		cp.write(reqType);
		return server.push(toUserId, fromUserId, 0x0211, ReplacementServer.body(cp));
	}

	/** One page of wallpapers: {@code <data total=".." rows="..."><rec>...</rec>...</data>}. */
	private static String page(List<Store.Wallpaper> wallpapers, HttpCall call, boolean recommended)
	{
		int page = Math.max(1, number(call.param("page"), 1));
		int pageSize = number(call.param("pageSize"), wallpapers.size());
		int from = Math.min(wallpapers.size(), (page - 1) * pageSize);
		int to = Math.min(wallpapers.size(), from + pageSize);
		StringBuilder recs = new StringBuilder();
		for (Store.Wallpaper wallpaper : wallpapers.subList(from, to))
		{
			recs.append("<rec>").append(Reply.el("id", wallpaper.id)).append(Reply.el("name", wallpaper.name)).append(Reply.el("url", wallpaper.url));
			if (recommended)
			{
				recs.append(Reply.el("description", wallpaper.description)).append(Reply.el("recomLevel", wallpaper.recomLevel))
						.append(Reply.el("viewNum", wallpaper.viewNum));
			}
			else
			{
				recs.append(Reply.el("isMulti", wallpaper.isMulti));
			}
			recs.append("</rec>");
		}
		return Reply.xml(0, Reply.el("msg", "ok") + "<data total=\"" + wallpapers.size() + "\" rows=\"" + (to - from) + "\">" + recs + "</data>");
	}

	/** A date the app wrote with CSendPacket.write(String): "year-month-day". */
	private static String date(CRecivePacket in)
	{
		Calendar time = Calendar.getInstance();
		in.read4STime(time);
		return time.get(Calendar.YEAR) + "-" + (time.get(Calendar.MONTH) + 1) + "-" + time.get(Calendar.DAY_OF_MONTH);
	}

	private static int number(String text, int otherwise)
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

	private static String text(String text)
	{
		return text == null ? "" : text;
	}
}
