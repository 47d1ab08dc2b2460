/*
 * Request to change one user attribute. mbModifyType picks the attribute from the TYPE_* values,
 * and mstrNewValue carries the new value as text.
 */
package com.lanravik.imhere.entity;

public class ClientModifyUserInfo {
	public final static byte TYPE_NICKNAME = 0;
	public final static byte TYPE_PWD = 1;
	public final static byte TYPE_LOGO= 2;
	public final static byte TYPE_SIGNATURE= 3;
	
	public int mnUserID = 0;
	/**
	 * Defaults to TYPE_PWD.
	 */
	public byte mbModifyType = TYPE_PWD;
	public String mstrNewValue = "";
}
