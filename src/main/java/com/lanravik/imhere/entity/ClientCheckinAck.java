/*
 * Check-in reply: a result code, plus a business server IP as text and a port held in a short.
 */
package com.lanravik.imhere.entity;

public class ClientCheckinAck {
	/*
	 * 
	 * 报道回应ret ：0 成功 1 不需返回这个包
	 */
	public int mnRet = -1;
	public String mstrBusiIP = "";
	public short miPort = 0;
}
