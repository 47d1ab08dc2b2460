/*
 * Logout reply carrying only a result code, which is -1 until filled.
 */
package com.lanravik.imhere.entity;

/*
 * 
 * 登出回应包
 * 
 */
public class ClientLoginOffACK {
	public int mnRet = -1;
}
