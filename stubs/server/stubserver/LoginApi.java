package stubserver;

import com.bravinix.base.CRecivePacket;
import com.bravinix.base.CSendPacket;
import com.bravinix.protocol.PublicType;

import java.security.SecureRandom;
import java.util.Calendar;

/**
 * Login, logout and heartbeat of the replacement server (socket 0x0111 -> 0x0112, 0x0103 ->
 * 0x0104, 0x001F).
 */
public class LoginApi
{
	/** The code LoginActivity shows as a refused login (main_prompt_login_fail). */
	public static final byte RET_LOGIN_REFUSED = PublicType.RET_INVALID_CLIENT;

	private static final SecureRandom s_random = new SecureRandom();

	public static void register(final ReplacementServer server)
	{
		// 0x0111: user id, email, password, state, system type, 32 reserved bytes, version,
		// login type, phone, time, key (RequestProtocolLayer.MakeLoginStream_0x0111)
		server.onTcp(0x0111, new TcpHandler()
		{
			@Override
			public void handle(Session session, PublicType.XT_HEAD head, byte[] body)
			{
				session.setOffline();
				CRecivePacket in = new CRecivePacket(body, body.length);
				StringBuffer text = new StringBuffer();
				int userId = in.readInt();
				String email = in.readSpecialStrA(text, 65) ? text.toString() : "";
				String password = in.readSpecialStrA(text, 17) ? text.toString() : "";
				in.readByte();
				in.readByte();
				in.readPacket(new byte[32], 32);
				in.readInt();
				in.readByte();
				String phone = in.readSpecialStrA(text, 33) ? text.toString() : "";

				// phone and email belong to this request; the user id is a static the app keeps
				// from an earlier login, so it counts only when neither is given
				Store.User user;
				if (phone.length() > 0)
				{
					user = server.store.userByPhone(phone);
				}
				else if (email.length() > 0)
				{
					user = server.store.userByEmail(email);
				}
				else
				{
					user = server.store.user(userId);
				}
				boolean ok = user != null && user.password.equals(password);

				byte[] key = new byte[16];
				if (ok)
				{
					s_random.nextBytes(key);
					session.userId = user.id;
				}
				CSendPacket cp = new CSendPacket();
				cp.write(ok ? (byte) PublicType.RET_SUCCESS : RET_LOGIN_REFUSED);
				cp.writePacket(key, 16);
				cp.write(Calendar.getInstance());
				cp.write(ok ? user.id : 0);
				cp.write((byte) 0);
				ReplacementServer.log("login of " + (phone + email).trim() + (userId != 0 ? " " + userId : "")
						+ (ok ? " as " + user.id : " refused"));
				// the ACK hands out the key, so it goes out plain
				session.reply(head, 0x0112, ReplacementServer.body(cp), false);
				if (ok)
				{
					session.sessionKey = key;
					session.setOnline();
				}
			}
		});

		// 0x0103 -> 0x0104: the user leaves; the app closes the connection after it
		server.onTcp(0x0103, new TcpHandler()
		{
			@Override
			public void handle(Session session, PublicType.XT_HEAD head, byte[] body)
			{
				CSendPacket cp = new CSendPacket();
				cp.write((byte) PublicType.RET_SUCCESS);
				session.reply(head, 0x0104, ReplacementServer.body(cp));
				session.setOffline();
			}
		});

		// 0x001F: the app's heartbeat keeps the connection; it waits for no answer
		server.onTcp(0x001F, new TcpHandler()
		{
			@Override
			public void handle(Session session, PublicType.XT_HEAD head, byte[] body)
			{
			}
		});
	}
}
