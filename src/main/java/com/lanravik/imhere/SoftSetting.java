package com.lanravik.imhere;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Settings of the installed software itself: the version whose guide pages were last shown.
 */
public class SoftSetting {
	public static final String PREFS_NAME = "soft_setting";
	public static final String KEY_VERSION_CODE = "versionCode";

	private Context m_context;
	private SharedPreferences m_prefs;

	public SoftSetting(Context context) {
		m_context = context;
		m_prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The guide is shown once per installed version: on first run and after an update. */
	public boolean needShowGuide() {
		return m_prefs.getInt(KEY_VERSION_CODE, 0) < getVersionCode();
	}

	public void updataVersionCode() {
		m_prefs.edit().putInt(KEY_VERSION_CODE, getVersionCode()).commit();
	}

	private int getVersionCode() {
		try {
			return m_context.getPackageManager().getPackageInfo(
					m_context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			ImHereDefine.LOGE(this, "version code: " + e.getMessage());
			return 0;
		}
	}
}
