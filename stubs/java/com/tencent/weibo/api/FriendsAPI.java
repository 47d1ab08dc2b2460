/*
 * Stand-in for com.tencent.weibo.api.FriendsAPI of the Tencent Weibo SDK, which no registry
 * serves. Following is not rebuilt: add() reports the account as followed (ret 0, errcode 0)
 * when the token is the stand-in account's access token, else an error (ret 3).
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;

import org.json.JSONException;

public class FriendsAPI {

	public FriendsAPI(String apiVersion) {
	}

	public String add(OAuthV1 oAuth, String format, String name, String fopenids) throws JSONException {
		if (!OAuthV1Client.isAuthorized(oAuth)) {
			return TAPI.result(3, 1).toString();
		}
		return TAPI.result(0, 0).toString();
	}
}
