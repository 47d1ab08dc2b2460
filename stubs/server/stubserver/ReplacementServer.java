package stubserver;

import com.bravinix.base.CSendPacket;
import com.bravinix.protocol.PublicType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers: the TCP business server (conn.service.example:8090) and the
 * HTTP servers (Web4s www.service.example, Tsi tsi.carservice.example, activity route
 * port.carservice.example, Biz port.service.example, file server fileservice.service.example:88,
 * plugin downloads cdn.carservice.example:88). Listens on 127.0.0.1 at 8090 (TCP), 80 and 88
 * (HTTP); stubs/hosts points those names here. Data lives in memory (Store), the catalogue comes
 * from catalogue.txt. Each area class registers its handlers.
 */
public class ReplacementServer
{
	public static final String HOST = "127.0.0.1";
	public static final int TCP_PORT = 8090;
	public static final int[] HTTP_PORTS = { 80, 88 };
	/** The activity route dispatches on its "url" parameter, not on its path. */
	public static final String ROUTE_PATH = "/agent/interface/clb_route.action";

	private static ReplacementServer s_server = null;

	public final Store store;
	private final Map<Integer, TcpHandler> m_tcpHandlers = new HashMap<Integer, TcpHandler>();
	private final Map<String, HttpHandler> m_httpHandlers = new HashMap<String, HttpHandler>();
	/** Logged-in users: user id -> its connection. */
	private final Map<Integer, Session> m_online = new ConcurrentHashMap<Integer, Session>();
	private ServerSocket m_tcp = null;
	private final List<HttpServer> m_http = new ArrayList<HttpServer>();

	private ReplacementServer() throws IOException
	{
		store = new Store();
		LoginApi.register(this);
		HomeApi.register(this);
		FileApi.register(this);
		MessageApi.register(this);
		PluginApi.register(this);
		SocialApi.register(this);
		ServiceApi.register(this);
		AccountApi.register(this);
		FriendApi.register(this);
	}

	/**
	 * Starts the server once; later calls return the running one, so test classes can share it.
	 */
	public static synchronized ReplacementServer start() throws IOException
	{
		if (s_server == null)
		{
			ReplacementServer server = new ReplacementServer();
			server.listen();
			s_server = server;
		}
		return s_server;
	}

	public static synchronized void stop()
	{
		if (s_server != null)
		{
			s_server.close();
			s_server = null;
		}
	}

	public static void main(String[] args) throws IOException
	{
		start();
		log("listening on " + HOST + ": TCP " + TCP_PORT + ", HTTP " + Arrays.toString(HTTP_PORTS));
	}

	public static void log(String text)
	{
		System.out.println("[server] " + text);
	}

	/** The handler of socket command cmd (a request such as 0x0111). */
	public void onTcp(int cmd, TcpHandler handler)
	{
		m_tcpHandlers.put(cmd & 0xFFFF, handler);
	}

	/**
	 * The handler of an HTTP path such as "/tsi/api/startPageManagerApi/findHomepageList"; for
	 * the activity route the value of its url parameter, such as
	 * "/clb/apps/companyIntroduction_queryActivity4Mobile.action".
	 */
	public void onHttp(String path, HttpHandler handler)
	{
		m_httpHandlers.put(path, handler);
	}

	/**
	 * Sends a server push (flag FLAG_SRV_ACTION) to a logged-in user, encrypted with that user's
	 * session key; sid is the sender (0 = the server). False when the user is not online.
	 */
	public boolean push(int toUserId, int fromUserId, int cmd, byte[] body)
	{
		Session session = m_online.get(toUserId);
		if (session == null)
		{
			return false;
		}
		return session.send(PublicType.XT_HEAD.FLAG_SRV_ACTION, cmd, session.nextPushSeq(), fromUserId, body, true);
	}

	public boolean isOnline(int userId)
	{
		return m_online.containsKey(userId);
	}

	/** The bytes a CSendPacket holds, for reply and push. */
	public static byte[] body(CSendPacket packet)
	{
		return Arrays.copyOf(packet.getData(), packet.getSize());
	}

	void setOnline(Session session)
	{
		Session old = m_online.put(session.userId, session);
		if (old != null && old != session)
		{
			old.close();
		}
	}

	void setOffline(Session session)
	{
		if (session.userId != 0)
		{
			m_online.remove(session.userId, session);
		}
	}

	TcpHandler tcpHandler(int cmd)
	{
		return m_tcpHandlers.get(cmd & 0xFFFF);
	}

	private void listen() throws IOException
	{
		InetAddress host = InetAddress.getByName(HOST);
		m_tcp = new ServerSocket(TCP_PORT, 50, host);
		Thread accept = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				accept();
			}
		}, "server-tcp");
		accept.setDaemon(true);
		accept.start();
		for (int port : HTTP_PORTS)
		{
			HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
			http.createContext("/", this::dispatch);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			m_http.add(http);
		}
	}

	private void accept()
	{
		while (!m_tcp.isClosed())
		{
			try
			{
				final Socket socket = m_tcp.accept();
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						new Session(ReplacementServer.this, socket).serve();
					}
				}, "server-session");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException e)
			{
				if (!m_tcp.isClosed())
				{
					log("accept: " + e);
				}
			}
		}
	}

	private void close()
	{
		try
		{
			m_tcp.close();
		}
		catch (IOException e)
		{
			log("close: " + e);
		}
		for (Session session : m_online.values())
		{
			session.close();
		}
		m_online.clear();
		for (HttpServer http : m_http)
		{
			http.stop(0);
		}
		m_http.clear();
	}

	private void dispatch(HttpExchange exchange) throws IOException
	{
		int status = 404;
		byte[] reply = new byte[0];
		String type = "text/plain";
		try
		{
			HttpCall call = HttpCall.read(exchange);
			String key = call.path;
			if (ROUTE_PATH.equals(key) && call.param("url") != null)
			{
				key = call.param("url");
			}
			HttpHandler handler = m_httpHandlers.get(key);
			if (handler != null)
			{
				String text = handler.handle(call);
				if (text != null)
				{
					status = 200;
					reply = text.getBytes("UTF-8");
					type = (text.startsWith("<") ? "text/xml" : "application/json") + "; charset=UTF-8";
				}
			}
			else if ("GET".equals(call.method) && store.file(call.path) != null)
			{
				status = 200;
				reply = store.file(call.path);
				type = "application/octet-stream";
			}
			log(call.method + " " + exchange.getRequestURI() + " -> " + status);
		}
		catch (Exception e)
		{
			log("HTTP " + exchange.getRequestURI() + ": " + e);
			e.printStackTrace();
			status = 500;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}
}
