/*
 * Stand-in for com.weibo.sdk.android.net.AsyncWeiboRunner of the Sina Weibo SDK, which no registry
 * serves. The Weibo service is not rebuilt: the two requests the app sends are answered for the
 * stand-in account (Weibo.STAND_IN_*) when they carry its token: oauth2/get_token_info gives the
 * uid, 2/users/show.json the profile fields the callers read. Anything else is an error.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWeiboRunner {

	public static void request(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		if (!Weibo.STAND_IN_TOKEN.equals(params.getValue("access_token"))) {
			listener.onError(new WeiboException("invalid access_token"));
			return;
		}
		try {
			JSONObject response = new JSONObject();
			if (url.endsWith("/oauth2/get_token_info")) {
				response.put("uid", Weibo.STAND_IN_UID);
				response.put("expire_in", Long.parseLong(Weibo.STAND_IN_EXPIRES_IN));
			} else if (url.endsWith("/2/users/show.json") && Weibo.STAND_IN_UID.equals(params.getValue("uid"))) {
				response.put("id", Long.parseLong(Weibo.STAND_IN_UID));
				response.put("screen_name", Weibo.STAND_IN_NAME);
				response.put("location", "北京");
				response.put("gender", "m");
				response.put("avatar_large", "");
			} else {
				listener.onError(new WeiboException("unknown request " + httpMethod + " " + url));
				return;
			}
			listener.onComplete(response.toString());
		} catch (JSONException e) {
			listener.onError(new WeiboException(e.getMessage()));
		}
	}
}
