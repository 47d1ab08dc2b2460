/*
 * Both methods build the same explicit launch intent for packageName and mainActivity and send it
 * in a launcher broadcast. Removal matches on the name and intent given at install, so both calls
 * need the same values.
 */
package com.lanravik.imhere.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Adds or removes a plugin's shortcut on the launcher's home screen (launcher broadcasts).
 */
public class OperateShortcut {
	public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	public static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	private static OperateShortcut m_instance;

	private OperateShortcut() {
	}

	public static OperateShortcut getInstance() {
		if (m_instance == null)
			m_instance = new OperateShortcut();
		return m_instance;
	}

	public void addShortcut(Context context, String packageName,
			String mainActivity, String name, Bitmap icon) {
		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// Asks the launcher not to add a second shortcut with this name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getLaunchIntent(packageName, mainActivity));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		context.sendBroadcast(shortcut);
	}

	public void delShortcut(Context context, String packageName,
			String mainActivity, String name) {
		Intent shortcut = new Intent(ACTION_UNINSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getLaunchIntent(packageName, mainActivity));
		context.sendBroadcast(shortcut);
	}

	private Intent getLaunchIntent(String packageName, String mainActivity) {
		// ACTION_MAIN with CATEGORY_LAUNCHER and a set component is how a launcher icon starts an
		// app, so the shortcut opens mainActivity directly.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(packageName, mainActivity));
		return intent;
	}
}
