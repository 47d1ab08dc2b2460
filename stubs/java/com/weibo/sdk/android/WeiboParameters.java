/*
 * Stand-in for com.weibo.sdk.android.WeiboParameters of the Sina Weibo SDK, which no registry
 * serves. The named values of a request, as LoginActivity and StreamCountActivity add them.
 */
package com.weibo.sdk.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {

	private final Map<String, String> m_values = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		m_values.put(key, value);
	}

	public void add(String key, long value) {
		m_values.put(key, String.valueOf(value));
	}

	public String getValue(String key) {
		return m_values.get(key);
	}
}
