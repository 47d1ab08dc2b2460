package stubserver;

import com.lanravik.imhere.entity.ClientSituFortification;
import com.lanravik.imhere.entity.WallpaperMessage;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The replacement server's data, in memory: users, stored files and the catalogue read from
 * catalogue.txt (plugins of the home list, adverts, newest app version, merchant phone). Area
 * classes add their own data here.
 */
public class Store
{
	/** Where uploads and catalogue pictures are stored: file server path + NAME. */
	public static final String FILE_PATH = "/fileService/files/";
	public static final String FILE_URL = "http://fileservice.service.example:88" + FILE_PATH;

	public static class User
	{
		public int id;
		public String password = "";
		public String nickName = "";
		public String phone = "";
		public String email = "";
		/** PublicType.UserBaseInfo: 0 woman, 1 man, 2 unknown, -1 not given. */
		public int sex = -1;
		public String signature = "";
		/** Head picture: the URL (or file name) the app uploaded and set; "user_photo.gif" is none. */
		public String photoUrl = "user_photo.gif";
		public String city = "";
		/** Outer accounts: type (as the app sends it) -> uid. */
		public Map<String, String> outerAccounts = new HashMap<String, String>();
	}

	/** A plugin of the home list (findHomepageList 814, findUserPlugInList 817). */
	public static class App
	{
		public int appSetId;
		public int sortNum;
		/** 1 enabled, 0 disabled. */
		public int status;
		public String name;
		/** small,main,big file names. */
		public String icons;
		/** package,main activity. */
		public String startAppCode;
		public int iconType;
		public String versionNo;
		public String downloadUrl;
		public String description;
	}

	public static class Advert
	{
		/** "default", or the id of the user it is for. */
		public String owner;
		public String topic;
		public String detail;
		public String joinProcess;
		public String url;
		public String smallImage;
		public String bigImage;
	}

	/** A wallpaper: recommended (catalogue) or saved by a user (798). */
	public static class Wallpaper
	{
		public int id;
		public String name = "";
		public String url = "";
		public String description = "";
		public String recomLevel = "";
		public int viewNum;
		public int isMulti;
		public int fromType;
	}

	private final Map<Integer, User> m_users = new HashMap<Integer, User>();
	private int m_nextUserId = 10001;
	private final Map<String, byte[]> m_files = new HashMap<String, byte[]>();

	public final List<App> apps = new ArrayList<App>();
	public final List<Advert> adverts = new ArrayList<Advert>();
	public String newestVersion = "";
	public String newestVersionUrl = "";
	public String merchantPhone = "";
	/** Per user: appSetId -> the status he set (updateAppStatus 816), over the catalogue's. */
	private final Map<String, Map<Integer, Integer>> m_appStatus = new HashMap<String, Map<Integer, Integer>>();
	/** Per user: the order of his tiles, appSetIds comma-separated (sortUserApp 820). */
	public final Map<String, String> appOrder = new ConcurrentHashMap<String, String>();
	public final List<Wallpaper> recommendedWallpapers = new ArrayList<Wallpaper>();
	private final Map<Integer, List<Wallpaper>> m_userWallpapers = new HashMap<Integer, List<Wallpaper>>();
	private int m_nextWallpaperId = 1001;
	/** The last wallpaper sent to each user's device (0x0240), by user id. */
	private final Map<Integer, WallpaperMessage> m_deviceWallpapers = new HashMap<Integer, WallpaperMessage>();
	/** Each user's vehicle arming setting (0x0239). */
	private final Map<Integer, ClientSituFortification> m_fortifications = new HashMap<Integer, ClientSituFortification>();
	/** Whom each user follows (FriendApi): user id -> followed id -> FriendApi.TYPE_*, in the order followed. */
	private final Map<Integer, Map<Integer, Integer>> m_follows = new HashMap<Integer, Map<Integer, Integer>>();

	Store() throws IOException
	{
		InputStream in = Store.class.getResourceAsStream("/catalogue.txt");
		if (in == null)
		{
			throw new IOException("catalogue.txt is not on the class path");
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null)
		{
			if (line.isEmpty() || line.startsWith("#"))
			{
				continue;
			}
			String[] f = line.split("\t", -1);
			if ("app".equals(f[0]))
			{
				App app = new App();
				app.appSetId = Integer.parseInt(f[1]);
				app.sortNum = Integer.parseInt(f[2]);
				app.status = Integer.parseInt(f[3]);
				app.name = f[4];
				app.icons = f[5];
				app.startAppCode = f[6];
				app.iconType = Integer.parseInt(f[7]);
				app.versionNo = f[8];
				app.downloadUrl = f[9];
				app.description = f[10];
				apps.add(app);
				for (String icon : app.icons.split(","))
				{
					putFile(FILE_PATH + icon, picture(icon));
				}
				if (app.downloadUrl.length() > 0)
				{
					putFile(pathOf(app.downloadUrl), ("placeholder plugin package: " + app.name).getBytes(StandardCharsets.UTF_8));
				}
			}
			else if ("advert".equals(f[0]))
			{
				Advert advert = new Advert();
				advert.owner = f[1];
				advert.topic = f[2];
				advert.detail = f[3];
				advert.joinProcess = f[4];
				advert.url = f[5];
				advert.smallImage = FILE_URL + f[6];
				advert.bigImage = FILE_URL + f[7];
				adverts.add(advert);
				putFile(FILE_PATH + f[6], picture(f[6]));
				putFile(FILE_PATH + f[7], picture(f[7]));
			}
			else if ("version".equals(f[0]))
			{
				newestVersion = f[1];
				newestVersionUrl = f[2];
				putFile(pathOf(newestVersionUrl), ("placeholder app package " + newestVersion).getBytes(StandardCharsets.UTF_8));
			}
			else if ("wallpaper".equals(f[0]))
			{
				Wallpaper wallpaper = new Wallpaper();
				wallpaper.id = Integer.parseInt(f[1]);
				wallpaper.name = f[2];
				wallpaper.description = f[3];
				wallpaper.recomLevel = f[4];
				wallpaper.viewNum = Integer.parseInt(f[5]);
				wallpaper.url = FILE_URL + f[6];
				recommendedWallpapers.add(wallpaper);
				putFile(FILE_PATH + f[6], picture(f[6]));
			}
			else if ("merchant".equals(f[0]))
			{
				merchantPhone = f[1];
			}
		}
		reader.close();
	}

	/** Adds a registered user; an id of 0 gets the next free one. */
	public synchronized User addUser(User user)
	{
		if (user.id == 0)
		{
			user.id = m_nextUserId++;
		}
		m_nextUserId = Math.max(m_nextUserId, user.id + 1);
		m_users.put(user.id, user);
		return user;
	}

	public synchronized User user(int id)
	{
		return m_users.get(id);
	}

	public synchronized User userByPhone(String phone)
	{
		for (User user : m_users.values())
		{
			if (phone != null && phone.length() > 0 && phone.equals(user.phone))
			{
				return user;
			}
		}
		return null;
	}

	public synchronized User userByEmail(String email)
	{
		for (User user : m_users.values())
		{
			if (email != null && email.length() > 0 && email.equalsIgnoreCase(user.email))
			{
				return user;
			}
		}
		return null;
	}

	/** The user an outer account (type as the app sends it, uid) is bound to, or null. */
	public synchronized User userByOuterAccount(String type, String account)
	{
		for (User user : m_users.values())
		{
			if (account != null && account.equals(user.outerAccounts.get(type)))
			{
				return user;
			}
		}
		return null;
	}

	/** The catalogue plugin with this appSetId, or null. */
	public App app(int appSetId)
	{
		for (App app : apps)
		{
			if (app.appSetId == appSetId)
			{
				return app;
			}
		}
		return null;
	}

	public synchronized void setAppStatus(String userId, int appSetId, int status)
	{
		Map<Integer, Integer> mine = m_appStatus.get(userId);
		if (mine == null)
		{
			mine = new HashMap<Integer, Integer>();
			m_appStatus.put(userId, mine);
		}
		mine.put(appSetId, status);
	}

	/** The status of the plugin for the user: the one he set, else the catalogue's. */
	public synchronized int appStatus(String userId, App app)
	{
		Map<Integer, Integer> mine = m_appStatus.get(userId);
		Integer status = mine == null ? null : mine.get(app.appSetId);
		return status == null ? app.status : status;
	}

	/** A code the real server would send by SMS or mail: printed to the log instead. */
	public void sendCode(String to, String code)
	{
		ReplacementServer.log("validation code for " + to + ": " + code);
	}

	// Account (AccountApi): validation codes, nickname lookup, feedback

	/** The validation code last sent to each phone number or mail address. */
	private final Map<String, String> m_codes = new HashMap<String, String>();
	private final Random m_codeRandom = new Random();
	/** Feedback received (Biz 796): the request's parameters each. */
	private final List<Map<String, String>> m_feedback = new ArrayList<Map<String, String>>();

	/** Makes a six-digit validation code for a phone number or mail address, keeps and sends it. */
	public String newCode(String to)
	{
		String code = String.format("%06d", m_codeRandom.nextInt(1000000));
		synchronized (this)
		{
			m_codes.put(to, code);
		}
		sendCode(to, code);
		return code;
	}

	/** The code last sent to a phone number or mail address (what the user reads), or null. */
	public synchronized String code(String to)
	{
		return m_codes.get(to);
	}

	/** True when code is the one last sent to to; it is then used up. */
	public synchronized boolean useCode(String to, String code)
	{
		if (code == null || code.length() == 0 || !code.equals(m_codes.get(to)))
		{
			return false;
		}
		m_codes.remove(to);
		return true;
	}

	public synchronized User userByNickName(String nickName)
	{
		for (User user : m_users.values())
		{
			if (nickName != null && nickName.length() > 0 && nickName.equals(user.nickName))
			{
				return user;
			}
		}
		return null;
	}

	public synchronized void addFeedback(Map<String, String> feedback)
	{
		m_feedback.add(feedback);
	}

	public synchronized List<Map<String, String>> feedback()
	{
		return new ArrayList<Map<String, String>>(m_feedback);
	}

	/** The wallpapers a user saved (lock the list while using it), null for an unknown user. */
	public synchronized List<Wallpaper> wallpapersOf(int userId)
	{
		if (m_users.get(userId) == null)
		{
			return null;
		}
		if (!m_userWallpapers.containsKey(userId))
		{
			m_userWallpapers.put(userId, new ArrayList<Wallpaper>());
		}
		return m_userWallpapers.get(userId);
	}

	public synchronized int nextWallpaperId()
	{
		return m_nextWallpaperId++;
	}

	public synchronized void putDeviceWallpaper(WallpaperMessage message)
	{
		m_deviceWallpapers.put(message.wDestUserID, message);
	}

	public synchronized WallpaperMessage deviceWallpaper(int userId)
	{
		return m_deviceWallpapers.get(userId);
	}

	public synchronized void putFortification(ClientSituFortification setting)
	{
		m_fortifications.put(setting.mUserID, setting);
	}

	public synchronized ClientSituFortification fortification(int userId)
	{
		return m_fortifications.get(userId);
	}

	public synchronized List<User> users()
	{
		return new ArrayList<User>(m_users.values());
	}

	/** A copy of the users userId follows: followed id -> FriendApi.TYPE_*. */
	public synchronized Map<Integer, Integer> follows(int userId)
	{
		Map<Integer, Integer> follows = m_follows.get(userId);
		return follows == null ? new LinkedHashMap<Integer, Integer>() : new LinkedHashMap<Integer, Integer>(follows);
	}

	public synchronized void follow(int userId, int followedId, int type)
	{
		if (!m_follows.containsKey(userId))
		{
			m_follows.put(userId, new LinkedHashMap<Integer, Integer>());
		}
		m_follows.get(userId).put(followedId, type);
	}

	public synchronized void unfollow(int userId, int followedId)
	{
		if (m_follows.containsKey(userId))
		{
			m_follows.get(userId).remove(followedId);
		}
	}

	public synchronized void putFile(String path, byte[] data)
	{
		m_files.put(path.replaceAll("/+", "/"), data);
	}

	/** The stored file at a URL path (repeated slashes count as one), or null. */
	public synchronized byte[] file(String path)
	{
		return m_files.get(path.replaceAll("/+", "/"));
	}

	/** A chat message (0x0215 body) kept for a receiver that was offline (MessageApi). */
	public static class KeptMessage
	{
		public int from;
		public byte[] body;
	}

	/** A favourite point or route of a user (MessageApi: 793, 794, 795). */
	public static class Favorite
	{
		public int id;
		public int userId;
		/** The dotType the list asks for: 4 points, 6 routes. */
		public int type;
		public String title = "";
		public String address = "";
		public float longi;
		public float late;
		public String data = "";
		/** yyyy-MM-dd HH:mm:ss */
		public String createDate = "";
	}

	/** The last position the car of a user reported (MessageApi: 782). */
	public static class CarTrack
	{
		public String time = "";
		public String lat = "";
		public String lng = "";
		public String speed = "";
		public String elevation = "";
		/** The position on the AMap map, which the app shows. */
		public String elat = "";
		public String elng = "";
	}

	private final Map<Integer, List<KeptMessage>> m_keptMessages = new HashMap<Integer, List<KeptMessage>>();
	private final List<Favorite> m_favorites = new ArrayList<Favorite>();
	private int m_nextFavoriteId = 1;
	private final Map<Integer, CarTrack> m_carTracks = new HashMap<Integer, CarTrack>();
	private final Map<Integer, List<Short>> m_acknowledgements = new HashMap<Integer, List<Short>>();

	public synchronized void keepMessage(int toUserId, KeptMessage message)
	{
		m_keptMessages.computeIfAbsent(toUserId, id -> new ArrayList<KeptMessage>()).add(message);
	}

	/** The messages kept for a user, oldest first; they are no longer kept. */
	public synchronized List<KeptMessage> takeKeptMessages(int userId)
	{
		List<KeptMessage> kept = m_keptMessages.remove(userId);
		return kept == null ? new ArrayList<KeptMessage>() : kept;
	}

	/** A user confirmed (0x9003) the push of this seq. */
	public synchronized void acknowledge(int userId, short seq)
	{
		m_acknowledgements.computeIfAbsent(userId, id -> new ArrayList<Short>()).add(seq);
	}

	/** The seqs of the pushes a user confirmed, in order. */
	public synchronized List<Short> acknowledgements(int userId)
	{
		return new ArrayList<Short>(m_acknowledgements.getOrDefault(userId, new ArrayList<Short>()));
	}

	public synchronized Favorite addFavorite(Favorite favorite)
	{
		favorite.id = m_nextFavoriteId++;
		m_favorites.add(favorite);
		return favorite;
	}

	/** The favourites of a user of one type, in the order they were saved. */
	public synchronized List<Favorite> favorites(int userId, int type)
	{
		List<Favorite> mine = new ArrayList<Favorite>();
		for (Favorite favorite : m_favorites)
		{
			if (favorite.userId == userId && favorite.type == type)
			{
				mine.add(favorite);
			}
		}
		return mine;
	}

	/** False when the user has no favourite of that id. */
	public synchronized boolean delFavorite(int userId, int id)
	{
		return m_favorites.removeIf(favorite -> favorite.userId == userId && favorite.id == id);
	}

	public synchronized void setCarTrack(int userId, CarTrack track)
	{
		m_carTracks.put(userId, track);
	}

	public synchronized CarTrack carTrack(int userId)
	{
		return m_carTracks.get(userId);
	}

	private static String pathOf(String url)
	{
		return URI.create(url).getPath();
	}

	/** A small solid placeholder picture; its colour comes from the name, so pictures differ. */
	private static byte[] picture(String name) throws IOException
	{
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
		for (int y = 0; y < image.getHeight(); y++)
		{
			for (int x = 0; x < image.getWidth(); x++)
			{
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
