/*
 * Stand-in for com.tencent.weibo.api.TAPI of the Tencent Weibo SDK, which no registry serves.
 * Sharing is not rebuilt: addPic reports the post as made (ret 0, errcode 0) when the token is the
 * stand-in account's access token, else an error (ret 3) that sends the user to authorize again.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;

import org.json.JSONException;
import org.json.JSONObject;

public class TAPI {

	public TAPI(String apiVersion) {
	}

	public String addPic(OAuthV1 oAuth, String format, String content, String clientIp, String picPath)
			throws JSONException {
		if (!OAuthV1Client.isAuthorized(oAuth)) {
			return result(3, 1).toString();
		}
		JSONObject data = new JSONObject();
		data.put("text", content);
		return result(0, 0).put("data", data).toString();
	}

	/** The answer's status fields: ret 0 and errcode 0 mean done. */
	static JSONObject result(int ret, int errcode) throws JSONException {
		JSONObject result = new JSONObject();
		result.put("ret", ret);
		result.put("errcode", errcode);
		return result;
	}
}
