/*
 * One-key navigation reply: a sequence number and a status starting at -1.
 */
package com.lanravik.imhere.entity;

/**
 * 发送一键导航时，服务器详细返回实体类
 */
public class _RETURN_REQUESTTOSERVER {
	public int seq;
	public int mnRet = -1;
}
