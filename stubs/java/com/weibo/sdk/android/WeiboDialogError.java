/*
 * Stand-in for com.weibo.sdk.android.WeiboDialogError of the Sina Weibo SDK, which no registry
 * serves. An authorization's failure; the callers read its message.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {

	public WeiboDialogError(String message) {
		super(message);
	}
}
