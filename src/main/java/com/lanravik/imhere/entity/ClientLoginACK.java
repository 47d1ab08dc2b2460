/*
 * Login reply: a result code, a 16-byte session key buffer, a time set when the object is created,
 * the user id and the user type.
 */
package com.lanravik.imhere.entity;

import java.util.Date;

public class ClientLoginACK {
	public int mnRet = -1;
	public byte[] sessionKey =new byte[16];
	public Date time =new Date();
	public int mnUserID = 0;
	public byte userType = 0;
}
