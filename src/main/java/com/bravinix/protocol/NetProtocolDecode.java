/*
 * Turns a received packet into its body: reads the head through CRecivePacket, checks that the
 * head's len fits within the bytes given, copies the body, and for SESSION_KEY packets decrypts it
 * with the key passed to the constructor.
 */
package com.bravinix.protocol;

import android.util.Log;

import com.bravinix.base.CRecivePacket;
import com.bravinix.xteajni.xtealib;

/**
 * 解析收到的数据包：取出包头，返回包体(keyType为SESSION_KEY时用会话密钥解密)
 */
public class NetProtocolDecode {
	private static final String TAG = "NetProtocolDecode";
	private byte[] mKey = null;

	public NetProtocolDecode(byte[] key) {
		mKey = key;
	}

	/**
	 * @return 包体，包不完整或解密失败时为null
	 */
	public byte[] getRealData(byte[] packet, int len, PublicType.XT_HEAD head) {
		CRecivePacket rePacket = new CRecivePacket(packet, len);
		if (!rePacket.readHead(head)) {
			Log.e(TAG, "packet shorter than head: " + len);
			return null;
		}
		int bodyLen = head.len;
		// Guards the copy below, which would otherwise run past the bytes after the head.
		if (bodyLen < 0 || bodyLen > len - PublicType.XT_HEAD.getSize()) {
			Log.e(TAG, "bad body length: " + bodyLen);
			return null;
		}
		byte[] body = new byte[bodyLen];
		System.arraycopy(packet, PublicType.XT_HEAD.getSize(), body, 0, bodyLen);
		if (head.keyType != PublicType.XT_HEAD.SESSION_KEY) {
			return body;
		}

		byte[] plain = new byte[bodyLen];
		int plainLen = xtealib.xTEADecryptWithKey(body, bodyLen, mKey, plain);
		if (plainLen < 0) {
			Log.e(TAG, "decrypt failed, cmd: 0x" + Integer.toHexString(head.cmd & 0xFFFF));
			return null;
		}
		// Decryption can yield fewer bytes than the cipher text, so the result is cut to plainLen.
		byte[] data = new byte[plainLen];
		System.arraycopy(plain, 0, data, 0, plainLen);
		return data;
	}
}
