/*
 * Logout request carrying only the user id, which is 0 until set.
 */
package com.lanravik.imhere.entity;

/*
 * 
 * 登出包
 * 
 */
public class ClientLoginOff {
	public int userID = 0;
}
