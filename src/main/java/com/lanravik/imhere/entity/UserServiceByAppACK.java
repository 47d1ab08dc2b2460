/*
 * Reply to opening or closing a service: status 1 means ordered, 0 not ordered.
 */
package com.lanravik.imhere.entity;

/**
 * 
 * 开通和关闭服务
 */
public class UserServiceByAppACK {
	public int mnRet = -1;
	public int status = -1; //订购状态0-未订购，1-已订购
}
