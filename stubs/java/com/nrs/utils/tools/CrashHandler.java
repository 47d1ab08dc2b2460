/*
 * Stand-in for com.nrs.utils.tools.CrashHandler, an outside crash-report library that no registry
 * serves. Only what ImHereApplication calls: it becomes the default uncaught-exception handler,
 * logs the crash and hands it on to the handler that was there before.
 */
package com.nrs.utils.tools;

import android.content.Context;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler m_default;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			m_default = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		if (m_default != null) {
			m_default.uncaughtException(thread, ex);
		}
	}
}
