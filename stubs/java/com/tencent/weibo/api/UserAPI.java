/*
 * Stand-in for com.tencent.weibo.api.UserAPI of the Tencent Weibo SDK, which no registry serves.
 * info() answers with the stand-in account's profile (the "data" fields LoginActivity and
 * StreamCountActivity read) when the token is its access token, else with an error (ret 3).
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAPI {

	public UserAPI(String apiVersion) {
	}

	public String info(OAuthV1 oAuth, String format) throws JSONException {
		if (!OAuthV1Client.isAuthorized(oAuth)) {
			return TAPI.result(3, 1).toString();
		}
		JSONObject data = new JSONObject();
		data.put("openid", OAuthV1Client.STAND_IN_OPENID);
		data.put("nick", OAuthV1Client.STAND_IN_NICK);
		data.put("location", "北京");
		data.put("sex", 1);
		return TAPI.result(0, 0).put("data", data).toString();
	}
}
