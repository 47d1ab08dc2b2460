/*
 * Runs a Looper thread whose single handler carries every socket write. Message 791 connects and
 * sends the login packet, then starts the heartbeat timer and tells the receive thread to start
 * reading. 768 sends a packet, and 792 sends a last packet and reports a disconnect. 4096 sends a
 * heartbeat and re-arms the timer, and 1 stops the timer and quits. The main thread gets the
 * handler through message 256 and gets failures and byte counts back as numbered messages.
 */
package com.bravinix.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bravinix.protocol.NetProtocolLayer;
import com.bravinix.protocol.RequestProtocolLayer;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.entity.ClientLoginACK;

class SendThread implements Runnable {
	private final static String TAG = "SendThread";
	private Handler myHandler = null;
	private Handler mMainHandler = null;
	private OnLineClient mOnLineClient = null;
	private static SendThread sSendThread = null;
	private byte[] mLoginData = null;
	private byte[] mConnectData = null;
	private HeartBeatThread mTimerThread = new HeartBeatThread();
	/**
	 * Heartbeat delay in milliseconds, here 20 seconds.
	 */
	private static final int TIMER_DELAYER = 20 * 1000;
	/**
	 * Stays 0 until OnLineClient sets it from the login reply, and is used to build each heartbeat
	 * packet.
	 */
	private int mnUserID = 0;
	
	private SendThread(Handler mainHandler, OnLineClient onLineClient) {
		mOnLineClient = onLineClient;
		mMainHandler = mainHandler;
	}

	public static SendThread getInstance() {
		return sSendThread;
	}

	public static Handler getHandler() {
		// Throws NullPointerException if called before the instance exists, and returns null until
		// run has created the handler.
		return getInstance().myHandler;
	}

	public void SetUserID(int nUserID) {
		this.mnUserID = nUserID;
	}

	public static SendThread getInstance(Handler mainHandler,
			OnLineClient onLineClient) {
		if (sSendThread == null) {
			sSendThread = new SendThread(mainHandler, onLineClient);
		}

		return sSendThread;
	}

	public void setConnectData(byte[] byData) {
		mConnectData = byData;
	}

	public void setLoginData(byte[] byDATA) {
		mLoginData = byDATA;
	}

	@Override
	public void run() {
		Log.i(TAG, "send thread run...");
		Looper.prepare();
		initHandler();
		Looper.loop();
	}

	/**
	 * After a write attempt, byData.length is posted to the main thread as arg1 of message 263,
	 * whether or not the write succeeded. Null data returns false and posts nothing.
	 */
	private boolean send(byte[] byData) {
		boolean bRet = true;
		if (byData == null) {
			bRet = false;
		} else {
			bRet = mOnLineClient.sendData(byData);
			short cmd = NetProtocolLayer.getCmd(byData);
			Log.i("test", "cmd:0x"+Integer.toHexString(cmd)+"; ret: "+bRet);
			
			// report the number of bytes sent to the main thread
			Message msg = mMainHandler.obtainMessage(
					263, byData.length, 0);
			msg.sendToTarget();
		}

		return bRet;
	};
	
	/**
	 * Works like send but posts no byte-count message; it is used for heartbeats.
	 */
	private boolean send2(byte[] byData) {
		boolean bRet = true;
		if (byData == null) {
			bRet = false;
		} else {
			bRet = mOnLineClient.sendData(byData);
			short cmd = NetProtocolLayer.getCmd(byData);
			Log.i("test", "cmd:0x"+Integer.toHexString(cmd)+"; ret: "+bRet);
		}

		return bRet;
	};

	/**
	 * 初始化Hadler
	 * 
	 */
	private void initHandler() {
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: { // quit
					mTimerThread.StopTimer();
					Log.i(TAG, "thread exit...");
					Looper.myLooper().quit();
				}
					break;

				case 791:
					 {
						// 连接业务服务器
						boolean bRet = mOnLineClient.connectBusService() == 1;
						if (bRet) {
							bRet = send( (byte[])msg.obj);
							if (bRet) {
	
								// The timer posts 4096 back to this same handler, so heartbeats
								// are sent on this thread. ReceiveThread.getHandler returns null
								// until the receive thread has run, so that thread has to be
								// started before login.
								mTimerThread.SetTimer(myHandler,	4096, TIMER_DELAYER);
								Message msg1 = ReceiveThread.getHandler().obtainMessage(1280);
								msg1.sendToTarget();
							} else {
								Message msg1 = mMainHandler.obtainMessage(
										261);
								msg1.sendToTarget();
							}

						} else {
							// A failed connect is reported as message 265 carrying a login reply
							// whose mnRet is -16, also passed as arg1.
							ClientLoginACK obj = new ClientLoginACK();
							obj.mnRet = -16;
							Message tmsg = mMainHandler.obtainMessage(
									265, obj.mnRet,
									0, obj);
							tmsg.sendToTarget();
						}
					}
					break;
				case 768: { // send data
					System.out.println("");
					boolean bRet = send( (byte[])msg.obj);
					if (!bRet) {
						Message msg1 = mMainHandler.obtainMessage(
								261);
						msg1.sendToTarget();
					}
				}
					break;
				case 4096: { // heartbeat

					RequestProtocolLayer protocolLayer = new RequestProtocolLayer();
					byte[] heart = protocolLayer.MakeHeartbeatStreadm_0x001F(mnUserID);
					// The heartbeat's send result is ignored, and the timer is re-armed even when
					// the write failed.
					send2(heart);
					//重新计时
					mTimerThread.SetTimer(myHandler, 4096,
							TIMER_DELAYER);
				}
					break;
				case 792: { // close socket
					// Unlike case 768, the send result is ignored and 261 is always posted. Its
					// arg1 differs from the 0 used on the 768 failure path. This case does not
					// close the socket itself.
					send((byte[])msg.obj);
					ImHereDefine.LOGD(this, "  ====>>>11   ThreadMessage.SN_OFF_SOCKET");
					Message msg1 = mMainHandler.obtainMessage(
							261);
					msg1.arg1 = -16777211;
					
					msg1.sendToTarget();
					ImHereDefine.LOGD(this, "  ====>>>22   ThreadMessage.SN_OFF_SOCKET");

				}
					break;

				}
			}
		};

		// notify the main thread that the send thread is ready
		NetworkCenter.postMainThreadMessage(
				256, myHandler);
	}
}
