/*
 * Owns the one TCP socket to the business server through a process-wide singleton built from the
 * first OnLineClient and NetWorkParams. Connecting opens a socket only when none exists and sets
 * the state to CSS_BUSINESS. Sending, getting the input stream and receiving use the socket only
 * in that state. recvData reads in a loop into a 64 KB buffer and hands each chunk to a
 * NetPackBuffer built with the OnLineClient. Disconnecting closes the socket and sets the state
 * back to CSS_NONE.
 */
package com.bravinix.network;

import android.util.Log;

import com.bravinix.network.PublicEnum.CLIENT_CONNECT_STATE;
import com.bravinix.protocol.NetPackBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketManager {
	private static final String TAG = "SocketManager";
	private static SocketManager sSocketManager = null;
	private PublicEnum.CLIENT_CONNECT_STATE mConnectState;
	private Socket mBusinessSocket = null;
	private byte[] mReadData = null;
	private NetPackBuffer mNetPackBuffer = null;
	private NetWorkParams mNetWorkParams = null;
	private static final int MAX_READBUF_LEN = 64 * 1024;

	private SocketManager(OnLineClient clientSocket, NetWorkParams params) {
		mReadData = new byte[MAX_READBUF_LEN];
		mNetPackBuffer = new NetPackBuffer(clientSocket);
		mConnectState = CLIENT_CONNECT_STATE.CSS_NONE;
		mNetWorkParams = params;
	}

	public static SocketManager getInstance() {
		return sSocketManager;
	}

	/**
	 * Returns null when params is null. Otherwise the first instance is returned and later
	 * arguments are ignored, so changing params needs SetNetWorkParams.
	 */
	public static SocketManager getInstance(OnLineClient clientSocket,
			NetWorkParams params) {

		if (null == params)
			return null;
		
		if (sSocketManager == null) {
			sSocketManager = new SocketManager(clientSocket, params);
		}

		return sSocketManager;
	}

	public NetWorkParams GetNetWorkParams() {

		return mNetWorkParams;

	}

	public boolean SetNetWorkParams(NetWorkParams params) {

		if (null == params)
			return false;

		mNetWorkParams = params;
		return true;

	}

	public boolean connectBusinessService() {
		boolean bRet = true;
		// The pack buffer is reset on every call, even when a socket already exists.
		mNetPackBuffer.resetBufferPosition();

		// An existing socket is reused and true is returned without checking whether it is still
		// connected.
		if (mBusinessSocket == null) {
			try {
				mBusinessSocket = new Socket(
						mNetWorkParams.getBusinessAddress(),
						mNetWorkParams.mBusinessPort);
			} catch (Exception e) {
				e.printStackTrace();
				// 通知号,暂时不做区分，连不上就通知外层登入业务服务器失败
				Log.e(TAG, "connectBusinessService fail... ");
				// Any error while resolving or connecting returns false and leaves the socket
				// null, so the next call tries again.
				return false;
			}
			mConnectState = CLIENT_CONNECT_STATE.CSS_BUSINESS;
			Log.i(TAG, "connectBusinessService success... ");
		}
		return bRet;
	}

	public void disConnectBusinessService() {

		if (mBusinessSocket != null) {
			try {
				mBusinessSocket.shutdownInput();
				mBusinessSocket.shutdownOutput();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// close is in finally so it runs even when a shutdown call throws. The state
					// is then cleared whether or not close succeeded.
					mBusinessSocket.close();
					Log.i(TAG, "mBusinessSocket.close()!!!");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mBusinessSocket = null;
			mConnectState = CLIENT_CONNECT_STATE.CSS_NONE;
		}
	}

	public boolean sendData(byte[] byData, int offset, int length) {
		boolean bRet = false;

		// Null data or a length of 0 or less returns false without touching the socket. An
		// exception from the write is caught and also returns false.
		if ((byData != null) && (length > 0)) {

			Socket socket = null;
			if (mConnectState == CLIENT_CONNECT_STATE.CSS_BUSINESS) {
				socket = mBusinessSocket;
			}

			if (socket != null) {
				try {
					OutputStream outputstream = socket.getOutputStream();
					outputstream.write(byData, offset, length);
					outputstream.flush();
					bRet = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return bRet;
	}

	// 获取输入流对象
	public InputStream GetInputStream() {
		InputStream inputStream = null;

		Socket socket = null;
		if (mConnectState == CLIENT_CONNECT_STATE.CSS_BUSINESS) {
			socket = mBusinessSocket;
		}

		if (socket != null) {
			try {
				inputStream = socket.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return inputStream;
	}

	/**
	 * Returns 0 when there is no connected socket and -1 when the stream cannot be obtained or a
	 * read or sleep throws. At end of stream it returns -2 if the local socket is still open,
	 * meaning the peer ended it, and 1 if the local socket was already closed.
	 */
	public int recvData() {
		int result = -1;

		Socket socket = null;
		if (mConnectState == CLIENT_CONNECT_STATE.CSS_BUSINESS) {
			socket = mBusinessSocket;
		}

		if (socket != null) {

			InputStream inputStream;
			try {
				inputStream = socket.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
				return result;
			}

			int readBytes = -1;
			Log.i(TAG, "recvData begin...");

			// The loop runs until the stream ends or fails, so this call blocks the calling thread
			// for the whole connection.
			while (true) {

				try {
					readBytes = inputStream.read(mReadData);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}

				if (readBytes == -1) {

					try {
						Thread.sleep(10);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}

					if (!socket.isClosed()) {
						Log.e(TAG,
								"the socket of service is  closed...the connect to service is disconnected!!!");
						result = -2;
						break;
					} else {

						Log.i(TAG, "our socket is  closed...");
					}

					result = 1;
					break;
				}
				// Each chunk of readBytes bytes is handed to NetPackBuffer before the next read
				// reuses mReadData. A false return is only logged, and reading goes on.
				if (null != mNetPackBuffer
						&& !mNetPackBuffer.addBuffer(mReadData, readBytes)) {
					Log.e(TAG,
							"mNetPackBuffer.addBuffer(mReadData, realLen) is false");
				}
			}
			return result;
		}
		return 0;
	}

	/**
	 * 将IP整型转换为字符串
	 * 
	 * @param IP
	 *            IP值
	 * @return String 字符串ip
	 */
	public static String getIPString(int IP) {
		byte[] bt = new byte[4];
		String strIP = "";

		bt[3] = (byte) (IP >> 24);
		bt[2] = (byte) (IP >> 16);
		bt[1] = (byte) (IP >> 8);
		bt[0] = (byte) (IP >> 0);
		strIP = (bt[0] & 0xFF) + "." + (bt[1] & 0xFF) + "." + (bt[2] & 0xFF)
				+ "." + (bt[3] & 0xFF);
		return strIP;
	}

	public PublicEnum.CLIENT_CONNECT_STATE getConnectSTATE() {
		return this.mConnectState;
	}
}
