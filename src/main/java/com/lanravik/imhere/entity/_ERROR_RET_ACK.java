package com.lanravik.imhere.entity;

/**
 * The error array has 41 slots: the 40-char message maximum plus one extra.
 */
public class _ERROR_RET_ACK {
	//返回状态码
	public int mnRet = -1;
	//msg 最大长度40
	public char[] error = new char[41];
}
