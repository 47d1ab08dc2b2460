/*
 * Generic HTTP call result: an integer code that is -1 until set, and a response string that
 * starts null.
 */
package com.lanravik.imhere.entity;

public class HttpResult {
	public int mnRet=-1;
	public String mstrRet =null;
}
