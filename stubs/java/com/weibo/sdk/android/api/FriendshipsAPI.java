/*
 * Stand-in for com.weibo.sdk.android.api.FriendshipsAPI of the Sina Weibo SDK, which no registry
 * serves. Following is not rebuilt: create() reports the followed account to the listener.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendshipsAPI {

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
	}

	public void create(long uid, String screenName, RequestListener listener) {
		try {
			JSONObject user = new JSONObject();
			user.put("id", uid);
			user.put("screen_name", screenName);
			user.put("following", true);
			listener.onComplete(user.toString());
		} catch (JSONException e) {
			listener.onError(new WeiboException(e.getMessage()));
		}
	}
}
