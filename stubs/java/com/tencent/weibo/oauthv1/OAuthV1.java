/*
 * Stand-in for com.tencent.weibo.oauthv1.OAuthV1 of the Tencent Weibo SDK, which no registry
 * serves. The state of one OAuth 1 sign-in, passed between screens as a Serializable extra
 * ("oauth"): the token (request token, then access token), the verifier the authorization page
 * returns, and the status, where 3 means the sign-in failed.
 */
package com.tencent.weibo.oauthv1;

import java.io.Serializable;

public class OAuthV1 implements Serializable {

	private static final long serialVersionUID = 1L;

	static final int STATUS_NEW = 0;
	static final int STATUS_REQUEST_TOKEN = 1;
	static final int STATUS_ACCESS_TOKEN = 2;
	static final int STATUS_FAILED = 3;

	private String m_oauthToken = "";
	private String m_oauthVerifier = "";
	private int m_status = STATUS_NEW;

	public String getOauthToken() {
		return m_oauthToken;
	}

	public void setOauthToken(String oauthToken) {
		m_oauthToken = oauthToken;
	}

	public void setOauthVerifier(String oauthVerifier) {
		m_oauthVerifier = oauthVerifier;
	}

	String getOauthVerifier() {
		return m_oauthVerifier;
	}

	public int getStatus() {
		return m_status;
	}

	void setStatus(int status) {
		m_status = status;
	}
}
