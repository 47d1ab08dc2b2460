/*
 * Checks that NetPackBuffer turns arbitrary socket reads into whole packets, each handed to the
 * client's onTransactData in order. Packets come from NetProtocolLayer.createPacket and are joined
 * into one stream. The stream is fed in cuts that split a packet. RecordingClient keeps what
 * arrives, so the tests can compare it byte for byte with what was built.
 */
package com.bravinix.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bravinix.protocol.NetPackBuffer;
import com.bravinix.protocol.NetProtocolLayer;

/** SocketManager feeds every socket read to NetPackBuffer; whole packets must reach OnLineClient.onTransactData. */
@RunWith(RobolectricTestRunner.class)
public class NetPackBufferTest {

	/**
	 * Keeps each delivered packet in arrival order and answers true every time.
	 */
	static class RecordingClient extends OnLineClient {
		final List<byte[]> packets = new ArrayList<byte[]>();

		RecordingClient() {
			super(null, null);
		}

		@Override
		public boolean onTransactData(byte[] netData) {
			packets.add(netData);
			return true;
		}
	}

	/**
	 * The body bytes use the platform's default charset, and the command is narrowed to a short.
	 */
	static byte[] packet(int cmd, String body) {
		byte[] data = body.getBytes();
		return NetProtocolLayer.getInstance().createPacket((short) cmd, data, data.length);
	}

	/**
	 * Appends each part after the bytes so far; parts of 24 and 26 bytes give 50 bytes, with the
	 * second part starting at index 24.
	 */
	static byte[] join(byte[]... parts) {
		byte[] all = new byte[0];
		for (byte[] part : parts) {
			int start = all.length;
			all = Arrays.copyOf(all, start + part.length);
			System.arraycopy(part, 0, all, start, part.length);
		}
		return all;
	}

	/** Two packets and the head of a third in one read, the rest of the third (cut inside its header) in the next. */
	@Test
	public void readsAreCutIntoWholePackets() {
		// Resets the shared sequence counter so these packets do not depend on tests run before.
		NetProtocolLayer.ReSetSeq();
		byte[] first = packet(0x0112, "login"), second = packet(0x0215, "hello"), third = packet(0x022C, "friends list");
		byte[] stream = join(first, second, third);
		// Packet headers are 19 bytes, as NetProtocolLayerTest asserts, so 10 bytes past the
		// second packet lands inside the third packet's header.
		int cut = first.length + second.length + 10;
		RecordingClient client = new RecordingClient();
		NetPackBuffer buffer = new NetPackBuffer(client);

		// The 64 KiB array is zero-padded past the stream, so addBuffer must go by the count it is
		// given, not by the array length.
		byte[] read = Arrays.copyOf(stream, 64 * 1024);
		assertEquals(true, buffer.addBuffer(read, cut));
		assertEquals(2, client.packets.size());
		// copyOfRange pads with zeros past the stream's end; only stream.length - cut bytes are
		// real.
		read = Arrays.copyOfRange(stream, cut, cut + 64 * 1024);
		assertEquals(true, buffer.addBuffer(read, stream.length - cut));

		assertEquals(3, client.packets.size());
		assertArrayEquals(first, client.packets.get(0));
		assertArrayEquals(second, client.packets.get(1));
		assertArrayEquals(third, client.packets.get(2));
	}

	/** A reconnect drops the half packet of the old connection. */
	@Test
	public void resetDropsAHalfPacket() {
		byte[] whole = packet(0x0112, "login");
		RecordingClient client = new RecordingClient();
		NetPackBuffer buffer = new NetPackBuffer(client);
		// 12 bytes are fewer than a header, so nothing is delivered yet; after the reset the whole
		// packet must come out once, not behind the stale 12 bytes.
		buffer.addBuffer(whole, 12);
		buffer.resetBufferPosition();
		buffer.addBuffer(whole, whole.length);

		assertEquals(1, client.packets.size());
		assertArrayEquals(whole, client.packets.get(0));
	}
}
