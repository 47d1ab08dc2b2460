/*
 * Stand-in for com.weibo.sdk.android.Oauth2AccessToken of the Sina Weibo SDK, which no registry
 * serves. A token and the time it runs out: valid while it is not empty and that time is ahead.
 */
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	private final String m_token;
	private long m_expiresTime;

	/** expiresIn: seconds from now, as text. */
	public Oauth2AccessToken(String token, String expiresIn) {
		m_token = token;
		try {
			m_expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		} catch (NumberFormatException e) {
			m_expiresTime = 0;
		}
	}

	public String getToken() {
		return m_token;
	}

	public boolean isSessionValid() {
		return m_token != null && m_token.length() > 0 && System.currentTimeMillis() < m_expiresTime;
	}
}
