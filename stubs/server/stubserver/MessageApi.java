package stubserver;

import com.bravinix.protocol.PublicType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Message endpoints of the replacement server: relays chat messages (socket 0x0215) from sender
 * to receiver - pushed to an online receiver, kept for an offline one and handed over when it
 * asks with 0x0113 - and takes the receivers' 0x9003 acknowledgements; answers the car's last
 * position (queryCarLastTrackInfo 782) and the favourite points (saveMyFavoritePOI 793,
 * getMyFavoriteList 794, delPOI 795) from Store. Pictures and voice travel as file server URLs.
 */
public class MessageApi
{
	public static final String TSI = "/tsi/api/";
	/** The answer the app reads as "no car position" (Chat, message 501). */
	public static final int RET_NO_CAR_TRACK = 9056;
	/** getMyFavoriteList, delPOI: the user has no such point. */
	public static final int RET_NO_FAVORITE = 1;

	public static void register(final ReplacementServer server)
	{
		final Store store = server.store;

		// 0x0215: sender, text, time, nick, sex, 3, description, resources; did is the receiver
		server.onTcp(0x0215, new TcpHandler()
		{
			@Override
			public void handle(Session session, PublicType.XT_HEAD head, byte[] body)
			{
				relay(server, session.userId, head.did, body);
			}
		});

		// 0x0113: the user asks for the messages kept while it was offline; they come as pushes
		server.onTcp(0x0113, new TcpHandler()
		{
			@Override
			public void handle(Session session, PublicType.XT_HEAD head, byte[] body)
			{
				for (Store.KeptMessage kept : store.takeKeptMessages(session.userId))
				{
					if (!server.push(session.userId, kept.from, 0x0215, kept.body))
					{
						store.keepMessage(session.userId, kept);
					}
				}
			}
		});

		// 0x9003: the receiver confirms a pushed message (seq of the push); nothing to answer
		server.onTcp(0x9003, new TcpHandler()
		{
			@Override
			public void handle(Session session, PublicType.XT_HEAD head, byte[] body)
			{
				store.acknowledge(session.userId, head.seq);
			}
		});

		server.onHttp(TSI + "queryCarLastTrackInfo", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				Store.CarTrack track = store.carTrack(intParam(call, "userid"));
				if (track == null)
				{
					return Reply.xml(RET_NO_CAR_TRACK, Reply.el("msg", "no car position"));
				}
				return Reply.xml(0, Reply.el("msg", "ok") + "<data><trackInfo>"
						+ Reply.el("userId", call.param("userid"))
						+ Reply.el("time", track.time)
						+ Reply.el("lat", track.lat)
						+ Reply.el("lng", track.lng)
						+ Reply.el("speed", track.speed)
						+ Reply.el("elevation", track.elevation)
						+ Reply.el("elat", track.elat)
						+ Reply.el("elng", track.elng)
						+ "</trackInfo></data>");
			}
		});

		server.onHttp(TSI + "saveMyFavoritePOI", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				Store.Favorite favorite = new Store.Favorite();
				favorite.userId = intParam(call, "userid");
				favorite.type = intParam(call, "poitype");
				favorite.title = text(call.param("title"));
				favorite.address = text(call.param("addr"));
				favorite.longi = Float.parseFloat(call.param("longi"));
				favorite.late = Float.parseFloat(call.param("late"));
				favorite.data = text(call.param("data"));
				favorite.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				store.addFavorite(favorite);
				return Reply.xml(0, Reply.el("msg", "ok") + "<data>" + Reply.el("id", favorite.id) + "</data>");
			}
		});

		server.onHttp(TSI + "getMyFavoriteList", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				StringBuilder data = new StringBuilder("<data>");
				for (Store.Favorite favorite : store.favorites(intParam(call, "userid"), intParam(call, "dotType")))
				{
					data.append("<rec>")
							.append(Reply.el("id", favorite.id))
							.append(Reply.el("type", favorite.type))
							.append(Reply.el("title", favorite.title))
							.append(Reply.el("address", favorite.address))
							.append(Reply.el("longi", favorite.longi))
							.append(Reply.el("late", favorite.late))
							.append(Reply.el("data", favorite.data))
							.append(Reply.el("createDate", favorite.createDate))
							.append("</rec>");
				}
				return Reply.xml(0, data.append("</data>").toString());
			}
		});

		server.onHttp(TSI + "delPOI", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				boolean deleted = store.delFavorite(intParam(call, "userid"), intParam(call, "poiid"));
				return Reply.xml(deleted ? 0 : RET_NO_FAVORITE, Reply.el("msg", deleted ? "ok" : "no such point"));
			}
		});
	}

	/**
	 * Hands a message body from one user to another: pushed when the receiver is online, else kept
	 * until it asks with 0x0113.
	 */
	public static void relay(ReplacementServer server, int fromUserId, int toUserId, byte[] body)
	{
		if (fromUserId == 0 || server.store.user(toUserId) == null)
		{
			ReplacementServer.log("message from " + fromUserId + " to unknown user " + toUserId + " dropped");
			return;
		}
		if (!server.push(toUserId, fromUserId, 0x0215, body))
		{
			Store.KeptMessage kept = new Store.KeptMessage();
			kept.from = fromUserId;
			kept.body = body;
			server.store.keepMessage(toUserId, kept);
			ReplacementServer.log("message from " + fromUserId + " kept for offline user " + toUserId);
		}
	}

	private static int intParam(HttpCall call, String name)
	{
		try
		{
			return Integer.parseInt(call.param(name));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static String text(String value)
	{
		return value == null ? "" : value;
	}
}
