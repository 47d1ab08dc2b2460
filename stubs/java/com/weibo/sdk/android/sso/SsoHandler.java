/*
 * Stand-in for com.weibo.sdk.android.sso.SsoHandler of the Sina Weibo SDK, which no registry
 * serves. Sign-in is not rebuilt: authorize() signs in the fixed stand-in account at once and
 * hands the listener its token, so nothing comes back through authorizeCallBack.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", Weibo.STAND_IN_TOKEN);
		values.putString("expires_in", Weibo.STAND_IN_EXPIRES_IN);
		values.putString("uid", Weibo.STAND_IN_UID);
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
