/*
 * Builds packets with NetProtocolLayer.createPacket and reads them back through
 * NetProtocolDecode.getRealData and the static header getters. The layer keeps static state: the
 * sequence counter, s_nUserID and the session key. That state decides seq, sid and whether the
 * body is encrypted. So each test resets it first, and the order of createPacket calls sets the
 * seq values checked.
 */
package com.bravinix.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Packets as RequestProtocolLayer builds them and NetworkCenter / OnLineClient decode them. */
@RunWith(RobolectricTestRunner.class)
public class NetProtocolLayerTest {

	/**
	 * UTF-8 Chinese text makes the byte length differ from the character count, so len is checked
	 * in bytes.
	 */
	static final byte[] BODY = "好友在线 0x022B".getBytes(StandardCharsets.UTF_8);

	@Before
	public void newSession() {
		// ReSetSeq also drops the session key, as the second test shows, so every test starts with
		// seq 1 and plain bodies.
		NetProtocolLayer.ReSetSeq();
		NetProtocolLayer.s_nUserID = 0;
	}

	/** The login goes out plain: keyType 0, sid 0, seq from 1, len = body length. */
	@Test
	public void beforeAKeyIsSetTheBodyGoesPlain() {
		byte[] pkt = NetProtocolLayer.getInstance().createPacket((short) 0x0111, BODY, BODY.length);

		PublicType.XT_HEAD head = new PublicType.XT_HEAD();
		byte[] body = new NetProtocolDecode(NetProtocolLayer.getSessionKey()).getRealData(pkt, pkt.length, head);
		assertEquals(PublicType.XT_HEAD.FLAG_CLIENT_REQUEST, head.flag);
		assertEquals(PublicType.XT_HEAD.NO_KEY, head.keyType);
		assertEquals(0, head.sid);
		assertEquals(1, head.seq);
		assertEquals(BODY.length, head.len);
		// A 19-byte header followed by the body as it is.
		assertEquals(19 + BODY.length, pkt.length);
		assertArrayEquals(BODY, body);
	}

	/** After the login ACK hands out a key, bodies are encrypted with it and decode back; a new login drops it. */
	@Test
	public void withASessionKeyTheBodyRoundTripsEncrypted() {
		byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		NetProtocolLayer.setSessionKey(key);
		NetProtocolLayer.s_nUserID = 10001;
		// This packet takes seq 1, so the next one gets seq 2.
		NetProtocolLayer.getInstance().createPacket((short) 0x022B, BODY, BODY.length);
		// The extra argument is the destination ID, which getDid and head.did read back.
		byte[] pkt = NetProtocolLayer.getInstance().createPacket((short) 0x9008, BODY, BODY.length, 20002);

		assertEquals(0x9008, NetProtocolLayer.getCMID(NetProtocolLayer.getCmd(pkt)));
		assertEquals(2, NetProtocolLayer.getSeq(pkt));
		// sid comes from s_nUserID.
		assertEquals(10001, NetProtocolLayer.getSid(pkt));
		assertEquals(20002, NetProtocolLayer.getDid(pkt));
		PublicType.XT_HEAD head = new PublicType.XT_HEAD();
		byte[] body = new NetProtocolDecode(NetProtocolLayer.getSessionKey()).getRealData(pkt, pkt.length, head);
		assertEquals(PublicType.XT_HEAD.SESSION_KEY, head.keyType);
		// len counts the encrypted body, whose length differs from the plain one.
		assertEquals(pkt.length - 19, head.len);
		assertNotEquals(BODY.length, head.len);
		assertEquals(20002, head.did);
		assertArrayEquals(BODY, body);
		// Decoding with another key gives null instead of wrong bytes.
		assertEquals(null, new NetProtocolDecode(new byte[16]).getRealData(pkt, pkt.length, head));

		NetProtocolLayer.ReSetSeq();
		pkt = NetProtocolLayer.getInstance().createPacket((short) 0x0111, BODY, BODY.length);
		// Byte 2 of the packet holds the key type.
		assertEquals(PublicType.XT_HEAD.NO_KEY, pkt[2]);
		assertEquals(1, NetProtocolLayer.getSeq(pkt));
		assertArrayEquals(new byte[16], NetProtocolLayer.getSessionKey());
	}
}
