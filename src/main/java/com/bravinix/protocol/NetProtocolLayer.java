/*
 * Builds outgoing packets and reads fields from received ones. Static state shared by all callers,
 * namely the sequence counter, the session key and whether one is set, is guarded by s_lock;
 * ReSetSeq clears it before login, and setSessionKey switches later packets to encrypted bodies.
 * createPacket takes the next sequence number, encrypts the body when a key is set, sets len to
 * the bytes actually produced and serialises head and body through CSendPacket.
 */
package com.bravinix.protocol;

import com.bravinix.base.CSendPacket;
import com.bravinix.base.MemOperaotr;
import com.bravinix.xteajni.xtealib;

/**
 * 打包协议数据: 19字节包头(小端, CSendPacket.writeHead) + 包体。
 * 有会话密钥时包体用xtea加密(keyType SESSION_KEY)，登录前包体明文(keyType NO_KEY)。
 * 包头的len为其后包体的字节数。
 */
public class NetProtocolLayer {
	private static NetProtocolLayer s_instance = null;
	private static final Object s_lock = new Object();
	// 序列号，每个连接从1开始
	private static short s_nSeq = 0;
	private static byte[] s_sessionKey = new byte[16];
	private static boolean s_bHasSessionKey = false;

	public static String s_nPWD = "";
	public static int s_nUserID = 0;

	public static NetProtocolLayer getInstance() {
		synchronized (s_lock) {
			if (s_instance == null) {
				s_instance = new NetProtocolLayer();
			}
			return s_instance;
		}
	}

	/**
	 * 登录前调用：新会话的序列号重新开始，旧的会话密钥作废(登录包明文发送)
	 */
	public static void ReSetSeq() {
		synchronized (s_lock) {
			s_nSeq = 0;
			s_sessionKey = new byte[16];
			s_bHasSessionKey = false;
		}
	}

	public static byte[] getSessionKey() {
		synchronized (s_lock) {
			// Returns a copy so callers cannot alter the shared key.
			return s_sessionKey.clone();
		}
	}

	public static void setSessionKey(byte[] key) {
		synchronized (s_lock) {
			s_sessionKey = new byte[16];
			// Shorter keys are zero-padded to 16 bytes and longer ones cut to 16.
			System.arraycopy(key, 0, s_sessionKey, 0, Math.min(key.length, 16));
			s_bHasSessionKey = true;
		}
	}

	public byte[] createPacket(short cmd, byte[] body, int len) {
		return createPacket(cmd, body, len, PublicType.XT_HEAD.DID_SERVER);
	}

	/**
	 * @param id 接收方用户id，发给服务器为0
	 */
	public byte[] createPacket(short cmd, byte[] body, int len, int id) {
		PublicType.XT_HEAD head = new PublicType.XT_HEAD();
		NetProtocolEncode.initHead(head);
		head.cmd = cmd;
		// The sender is the static s_nUserID shared by every packet.
		head.sid = s_nUserID;
		head.did = id;

		byte[] data;
		synchronized (s_lock) {
			// Incremented inside the lock, so the first packet after ReSetSeq gets 1; past 32767
			// the short wraps to negative.
			head.seq = ++s_nSeq;
			if (s_bHasSessionKey) {
				head.keyType = PublicType.XT_HEAD.SESSION_KEY;
				data = new byte[len + 8];
				// len becomes the cipher length returned, so head.len describes the encrypted
				// body, not the input.
				len = xtealib.xTEAEncryptWithKey(body, len, s_sessionKey, data);
				if (len < 0) {
					return null;
				}
			} else {
				data = body;
			}
		}
		head.len = len;

		CSendPacket cp = new CSendPacket();
		// A zero-length body writes only the head.
		if (!cp.writeHead(head) || (len > 0 && !cp.writePacket(data, len))) {
			return null;
		}
		byte[] packet = new byte[cp.getSize()];
		System.arraycopy(cp.getData(), 0, packet, 0, packet.length);
		return packet;
	}

	/**
	 * The readers take fields at fixed head offsets: cmd at 3, seq at 5, sid at 7, did at 11.
	 */
	public static short getCmd(byte[] packet) {
		return MemOperaotr.getShort(packet, 3);
	}

	public static short getSeq(byte[] packet) {
		return MemOperaotr.getShort(packet, 5);
	}

	public static int getSid(byte[] packet) {
		return MemOperaotr.getInt(packet, 7);
	}

	public static int getDid(byte[] packet) {
		return MemOperaotr.getInt(packet, 11);
	}

	/**
	 * 命令号按无符号数取出，如0x9008为36872
	 */
	public static int getCMID(short cmd) {
		// Masking keeps the low 16 bits as a positive int, undoing the sign of the short.
		return cmd & 0xFFFF;
	}
}
