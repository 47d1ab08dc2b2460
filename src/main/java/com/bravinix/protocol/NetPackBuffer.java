/*
 * Reassembles packets from TCP chunks: addBuffer appends the bytes, then repeatedly slices off a
 * complete packet whose size is the head size plus the body length held in the head's last four
 * bytes, hands it to the client, and finally moves any partial remainder to the front. The methods
 * are synchronized, so resetting and appending do not interleave.
 */
package com.bravinix.protocol;

import android.util.Log;

import com.bravinix.base.MemOperaotr;
import com.bravinix.network.OnLineClient;

/**
 * 把TCP字节流按包头的len切成完整的数据包，逐个交给OnLineClient.onTransactData
 */
public class NetPackBuffer {
	private static final String TAG = "NetPackBuffer";
	private OnLineClient mClient = null;
	private byte[] mBuffer = new byte[PublicType.MAX_SEND_BUFFERS];
	// 缓冲区中已有的字节数
	private int mPosition = 0;

	public NetPackBuffer(OnLineClient client) {
		mClient = client;
	}

	public synchronized void resetBufferPosition() {
		mPosition = 0;
	}

	/**
	 * @return false 包头的长度不合法，缓冲区已清空
	 */
	public synchronized boolean addBuffer(byte[] data, int len) {
		// Grows when a chunk does not fit; the array is never shrunk afterwards.
		if (mPosition + len > mBuffer.length) {
			byte[] temp = new byte[mPosition + len];
			System.arraycopy(mBuffer, 0, temp, 0, mPosition);
			mBuffer = temp;
		}
		System.arraycopy(data, 0, mBuffer, mPosition, len);
		mPosition += len;

		int headSize = PublicType.XT_HEAD.getSize();
		int start = 0;
		while (mPosition - start >= headSize) {
			int bodyLen = MemOperaotr.getInt(mBuffer, start + headSize - 4);
			// A length outside 0..MAX_SEND_BUFFERS means framing is lost, so all buffered bytes
			// are dropped.
			if (bodyLen < 0 || bodyLen > PublicType.MAX_SEND_BUFFERS) {
				Log.e(TAG, "bad body length: " + bodyLen);
				mPosition = 0;
				return false;
			}
			if (mPosition - start < headSize + bodyLen) {
				break;
			}
			byte[] packet = new byte[headSize + bodyLen];
			System.arraycopy(mBuffer, start, packet, 0, packet.length);
			start += packet.length;
			mClient.onTransactData(packet);
		}
		// E.g. a 19-byte head with len 10 plus 5 extra bytes: 29 go to the client and 5 stay, with
		// mPosition 5.
		System.arraycopy(mBuffer, start, mBuffer, 0, mPosition - start);
		mPosition -= start;
		return true;
	}
}
