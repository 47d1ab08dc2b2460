package com.lanravik.imhere.entity;

/**
 * 手机注册信息实体类
 */
public class PhoneRegisterInfo {
	/**
	 * 返回状态，0为成功 ,-1为失败
	 */
	public int mnRet = -1;
	/**
	 * 返回的消息
	 */
	public String strMsg = "";
	/**
	 * 注册后的用户id
	 */
	public String userId = "";
}
