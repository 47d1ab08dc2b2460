/*
 * Runs a Looper thread whose handler carries out blocking socket reads on request and quits on
 * message 1. The handler is handed to the main thread as message 257 and is also reachable through
 * the static getHandler, which SendThread uses to start reading after login.
 */
package com.bravinix.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class ReceiveThread implements Runnable {

	private static final String TAG = "ReceiveThread";
	private static Handler myHandler = null;
	private OnLineClient mOnLineClient = null;
	private static ReceiveThread sReceiveThread = null;

	private ReceiveThread(Handler mainHandler, OnLineClient onLineClient) {
		this.mOnLineClient = onLineClient;
	}

	public static ReceiveThread getInstance() {
		return sReceiveThread;
	}

	public static Handler getHandler() {
		return myHandler;
	}

	/**
	 * Once the instance exists, later calls return it and ignore their arguments.
	 */
	public static ReceiveThread getInstance(Handler mainHandler,
			OnLineClient onLineClient) {
		if (sReceiveThread == null) {
			sReceiveThread = new ReceiveThread(mainHandler, onLineClient);
		}

		return sReceiveThread;
	}

	/**
	 * 接收网络数据新线程
	 */
	@Override
	public void run() {
		Log.i(TAG, "receive thread run...");
		Looper.prepare();
		// The handler is created after Looper.prepare so it binds to this thread's looper, and
		// getHandler returns null until this line has run.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: { // quit
					Log.i(TAG, "thread exit...");
					Looper.myLooper().quit();
				}
					break;
				case 1280: { // receive data
					if (mOnLineClient != null) {
						// receiveNetData blocks inside its read loop until the connection ends or
						// fails, so other messages for this thread wait until it returns.
						mOnLineClient.receiveNetData();
						Log.i(TAG, "recvData end...");
					}
				}
					break;
					
					
				}
			}
		};
		// notify the main thread that the receive thread is ready
		NetworkCenter.postMainThreadMessage(
				257, myHandler);

		Looper.loop();
	}

}
