/*
 * Stand-in for com.weibo.sdk.android.net.RequestListener of the Sina Weibo SDK, which no registry
 * serves. The result of an API request: the response JSON, or the failure.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {

	void onComplete(String response);

	void onIOException(IOException exception);

	void onError(WeiboException exception);
}
