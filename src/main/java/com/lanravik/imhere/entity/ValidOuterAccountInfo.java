/*
 * Account check reply: status, message, user, account, type, timestamp and login key, all starting
 * unset.
 */
package com.lanravik.imhere.entity;

public class ValidOuterAccountInfo {
	public int mnRet = -1;
	public String strMsg = "";
	public String userId = "";
	public String account = "";
	public int type = -1;
	public String timestamp = "";
	public String loginKey = "";	// 安全秘钥
}
