package com.lanravik.imhere.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Keeps the Sina Weibo and Tencent Weibo tokens in preferences "com_lanravik_imhere": Sina's under
 * "stoken" with the time it runs out, Tencent's under "accesstoken" (the keys the share screen
 * checks).
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_lanravik_imhere";
	private static final String KEY_SINA_TOKEN = "stoken";
	private static final String KEY_SINA_DEADLINE = "sdeadline";
	private static final String KEY_TX_TOKEN = "accesstoken";

	/** deadline_ms: the time the token runs out, in ms. */
	public static void keepAccessToken_sina(Context context, Oauth2AccessToken token, long deadline_ms) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_SINA_TOKEN, token.getToken());
		editor.putLong(KEY_SINA_DEADLINE, deadline_ms);
		editor.commit();
	}

	public static Oauth2AccessToken readAccessToken_sina(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		long secondsLeft = (pref.getLong(KEY_SINA_DEADLINE, 0) - System.currentTimeMillis()) / 1000;
		return new Oauth2AccessToken(pref.getString(KEY_SINA_TOKEN, ""), String.valueOf(secondsLeft));
	}

	public static void keepAccessToken_tx(Context context, OAuthV1 oAuth) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_TX_TOKEN, oAuth.getOauthToken());
		editor.commit();
	}

	public static OAuthV1 readAccessToken_tx(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		OAuthV1 oAuth = new OAuthV1();
		oAuth.setOauthToken(pref.getString(KEY_TX_TOKEN, ""));
		return oAuth;
	}
}
