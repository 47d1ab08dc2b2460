/*
 * Reply for a mobile number check: a result code, a message and a boolean that starts false.
 */
package com.lanravik.imhere.entity;

public class CheckMobileNo {
	public int mnRet=-1;
	public String strMsg="";
	public boolean mobileNo=false;
}
