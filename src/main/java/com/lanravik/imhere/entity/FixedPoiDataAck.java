/*
 * Reply giving a fixed point's position as longitude and latitude text, plus a result code and a
 * message.
 */
package com.lanravik.imhere.entity;

public class FixedPoiDataAck {
	public int mnRet = -1;
	public String strMsg = "";
	public String longi = "";
	public String late = "";
}
