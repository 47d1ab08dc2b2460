/*
 * Stand-in for com.weibo.sdk.android.Weibo of the Sina Weibo SDK, which no registry serves. The
 * sign-in service is not rebuilt: every authorization signs in the one fixed stand-in account
 * below, and the stand-in API calls answer for that account alone.
 */
package com.weibo.sdk.android;

public class Weibo {

	/** The stand-in account: its uid (a number, as the callers parse it), name and token. */
	public static final String STAND_IN_UID = "1000000001";
	public static final String STAND_IN_NAME = "微博用户";
	public static final String STAND_IN_TOKEN = "sina-stand-in-token";
	/** How long a token lasts, in seconds. */
	public static final String STAND_IN_EXPIRES_IN = "86400";

	private Weibo() {
	}

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}
}
