/*
 * Redirect notice: type holds one of the three byte constants, and its default of 0 matches none
 * of them; mnRet starts at -1.
 */
package com.lanravik.imhere.entity;

/**
 * 重定向通知
 */
public class _REDIRECT_NOTIRY {
	/**
	 * 业务过载
	 */
	public final static byte TYPE_BUSI_OVERLOAD = 1;
	/**
	 * 媒体服务过载
	 */
	public final static byte TYPE_MEDIA_OVERLOAD = 2;
	/**
	 * 广告页面跳转
	 */
	public final static byte TYPE_ADPAGE_REDIRECT = 3;
	public int mnRet = -1;
	public byte type = 0;
	public long srvip = 0;
}
