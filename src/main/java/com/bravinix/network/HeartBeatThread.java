/*
 * Schedules one delayed message to a given Handler: SetTimer cancels any pending task and
 * schedules a new one that posts the stored message id when it fires. StopTimer cancels both the
 * task and the Timer and drops the Timer, and the next SetTimer creates a new one.
 */
package com.bravinix.network;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

class HeartBeatThread {
	private Timer timer = new Timer();
	private int mnTimerID = 0;
	private MyTimerTask mTask = null;
	private Handler mMainHandler = null;

	public HeartBeatThread() {

	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {

			if ((mMainHandler != null) && (mnTimerID != 0)) {
				Message message = mMainHandler.obtainMessage(mnTimerID);
				message.sendToTarget();
			}
		}
	};

	public synchronized void SetTimer(Handler mainHandler, int timeid, long l_timer) {

		if (null==timer) timer = new Timer();

		mMainHandler = mainHandler;
		mnTimerID = timeid;
		if (mTask!=null){
			mTask.cancel();
		}
		mTask = new MyTimerTask();
		// This is a one-shot schedule, not a repeating one, so a periodic beat needs SetTimer to
		// be called again each time the message arrives.
		timer.schedule(mTask, l_timer);
	}

	public synchronized void StopTimer() {

		if (mTask!=null){
			mTask.cancel();
		}
		if (timer!=null){
			timer.cancel();
			timer = null;
		}
	}
}
