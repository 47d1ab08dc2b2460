package stubserver;

import com.bravinix.protocol.PublicType;
import com.bravinix.xteajni.xtealib;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * One TCP connection of the app (part of the replacement server). Cuts the stream into packets
 * (19-byte little-endian header, then len body bytes), decrypts session-key bodies and hands each
 * request to the handler of its command. userId and sessionKey are set by the login.
 */
public class Session
{
	private final ReplacementServer m_server;
	private final Socket m_socket;
	private OutputStream m_out = null;
	/** Pushes count down from -2, so they never repeat the seq of the reply before them. */
	private short m_pushSeq = -1;

	public int userId = 0;
	public byte[] sessionKey = new byte[16];

	Session(ReplacementServer server, Socket socket)
	{
		m_server = server;
		m_socket = socket;
	}

	/**
	 * Replies to a request: flag FLAG_SRV_RESPONSE, the request's seq, the body encrypted with
	 * the session key (plain when encrypt is false, as for the login ACK).
	 */
	public boolean reply(PublicType.XT_HEAD request, int cmd, byte[] body, boolean encrypt)
	{
		return send(PublicType.XT_HEAD.FLAG_SRV_RESPONSE, cmd, request.seq, 0, body, encrypt);
	}

	public boolean reply(PublicType.XT_HEAD request, int cmd, byte[] body)
	{
		return reply(request, cmd, body, true);
	}

	synchronized short nextPushSeq()
	{
		m_pushSeq--;
		if (m_pushSeq >= -1)
		{
			m_pushSeq = -2;
		}
		return m_pushSeq;
	}

	synchronized boolean send(byte flag, int cmd, short seq, int sid, byte[] body, boolean encrypt)
	{
		byte[] wire = body;
		if (encrypt)
		{
			wire = new byte[body.length + 8];
			int len = xtealib.xTEAEncryptWithKey(body, body.length, sessionKey, wire);
			wire = Arrays.copyOf(wire, len);
		}
		ByteBuffer packet = ByteBuffer.allocate(PublicType.XT_HEAD.getSize() + wire.length).order(ByteOrder.LITTLE_ENDIAN);
		packet.put(flag);
		packet.put(PublicType.XT_HEAD.VER_MMEDIA);
		packet.put(encrypt ? PublicType.XT_HEAD.SESSION_KEY : PublicType.XT_HEAD.NO_KEY);
		packet.putShort((short) cmd);
		packet.putShort(seq);
		packet.putInt(sid);
		packet.putInt(userId);
		packet.putInt(wire.length);
		packet.put(wire);
		try
		{
			m_out.write(packet.array());
			m_out.flush();
			return true;
		}
		catch (IOException e)
		{
			ReplacementServer.log("send to " + userId + ": " + e);
			close();
			return false;
		}
	}

	void serve()
	{
		try
		{
			m_out = m_socket.getOutputStream();
			DataInputStream in = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));
			byte[] headBytes = new byte[PublicType.XT_HEAD.getSize()];
			while (true)
			{
				in.readFully(headBytes);
				ByteBuffer b = ByteBuffer.wrap(headBytes).order(ByteOrder.LITTLE_ENDIAN);
				PublicType.XT_HEAD head = new PublicType.XT_HEAD();
				head.flag = b.get();
				head.ver = b.get();
				head.keyType = b.get();
				head.cmd = b.getShort();
				head.seq = b.getShort();
				head.sid = b.getInt();
				head.did = b.getInt();
				head.len = b.getInt();
				byte[] body = new byte[head.len];
				in.readFully(body);
				if (head.keyType == PublicType.XT_HEAD.SESSION_KEY)
				{
					byte[] plain = new byte[body.length + 8];
					int len = xtealib.xTEADecryptWithKey(body, body.length, sessionKey, plain);
					if (len < 0)
					{
						ReplacementServer.log(String.format("0x%04X from %d: body does not decrypt", head.cmd, head.sid));
						continue;
					}
					body = Arrays.copyOf(plain, len);
				}
				TcpHandler handler = m_server.tcpHandler(head.cmd);
				ReplacementServer.log(String.format("TCP 0x%04X seq %d from %d to %d, %d bytes%s", head.cmd, head.seq,
						head.sid, head.did, body.length, handler == null ? " (no handler)" : ""));
				if (handler != null)
				{
					try
					{
						handler.handle(this, head, body);
					}
					catch (RuntimeException e)
					{
						ReplacementServer.log(String.format("0x%04X: %s", head.cmd, e));
						e.printStackTrace();
					}
				}
			}
		}
		catch (EOFException e)
		{
			// the app closed the connection
		}
		catch (Exception e)
		{
			if (!m_socket.isClosed())
			{
				ReplacementServer.log("session of " + userId + ": " + e);
				e.printStackTrace();
			}
		}
		close();
	}

	/** Marks this connection as the one of userId (after a login). */
	public void setOnline()
	{
		m_server.setOnline(this);
	}

	/** Ends the login of this connection (logout, or a new login on it). */
	public void setOffline()
	{
		m_server.setOffline(this);
		userId = 0;
	}

	public void close()
	{
		m_server.setOffline(this);
		try
		{
			m_socket.close();
		}
		catch (IOException e)
		{
			ReplacementServer.log("close: " + e);
		}
	}
}
