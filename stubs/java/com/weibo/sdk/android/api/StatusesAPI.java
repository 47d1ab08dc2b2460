/*
 * Stand-in for com.weibo.sdk.android.api.StatusesAPI of the Sina Weibo SDK, which no registry
 * serves. Sharing is not rebuilt: upload() reports the new status to the listener as posted.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		try {
			JSONObject status = new JSONObject();
			status.put("text", content);
			status.put("pic", file);
			listener.onComplete(status.toString());
		} catch (JSONException e) {
			listener.onError(new WeiboException(e.getMessage()));
		}
	}
}
