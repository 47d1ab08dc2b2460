/*
 * Stand-in for com.tencent.weibo.oauthv1.OAuthV1Client of the Tencent Weibo SDK, which no registry
 * serves. Sign-in is not rebuilt: requestToken hands out a request token, and accessToken trades
 * it, once the authorization page has given a verifier, for the access token of the fixed
 * stand-in account below; without a verifier the status becomes 3 (failed).
 */
package com.tencent.weibo.oauthv1;

public class OAuthV1Client {

	/** The stand-in account: its access token, open id and nick. */
	public static final String STAND_IN_ACCESS_TOKEN = "tencent-stand-in-token";
	public static final String STAND_IN_OPENID = "stand-in-openid";
	public static final String STAND_IN_NICK = "腾讯微博用户";

	private static final String REQUEST_TOKEN = "tencent-stand-in-request";

	public static OAuthV1 requestToken(OAuthV1 oAuth) {
		if (oAuth == null) {
			oAuth = new OAuthV1();
		}
		oAuth.setOauthToken(REQUEST_TOKEN);
		oAuth.setOauthVerifier("");
		oAuth.setStatus(OAuthV1.STATUS_REQUEST_TOKEN);
		return oAuth;
	}

	public static OAuthV1 accessToken(OAuthV1 oAuth) {
		String verifier = oAuth.getOauthVerifier();
		if (oAuth.getStatus() == OAuthV1.STATUS_REQUEST_TOKEN && verifier != null && verifier.length() > 0) {
			oAuth.setOauthToken(STAND_IN_ACCESS_TOKEN);
			oAuth.setStatus(OAuthV1.STATUS_ACCESS_TOKEN);
		} else {
			oAuth.setStatus(OAuthV1.STATUS_FAILED);
		}
		return oAuth;
	}

	/** Whether the token is the stand-in account's access token. */
	public static boolean isAuthorized(OAuthV1 oAuth) {
		return oAuth != null && STAND_IN_ACCESS_TOKEN.equals(oAuth.getOauthToken());
	}
}
