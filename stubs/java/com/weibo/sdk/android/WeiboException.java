/*
 * Stand-in for com.weibo.sdk.android.WeiboException of the Sina Weibo SDK, which no registry
 * serves. An API call's failure; the callers read its message.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
