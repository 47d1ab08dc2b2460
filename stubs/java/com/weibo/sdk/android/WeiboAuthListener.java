/*
 * Stand-in for com.weibo.sdk.android.WeiboAuthListener of the Sina Weibo SDK, which no registry
 * serves. The callbacks LoginActivity, StreamCountActivity and ShareEditActivity implement;
 * onComplete's Bundle holds "access_token" and "expires_in" (seconds, as text).
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onCancel();

	void onError(WeiboDialogError error);

	void onWeiboException(WeiboException exception);
}
