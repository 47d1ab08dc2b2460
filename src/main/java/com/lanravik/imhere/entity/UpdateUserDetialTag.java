/*
 * Collects integer request codes that tell which screen, and which field (avatar, nickname,
 * password or signature), a profile edit was started from.
 */
package com.lanravik.imhere.entity;

/**
 * Codes are grouped by tens per screen: 10011x for the home page, 10012x for the traffic
 * statistics page, 10013x for the no-signature page and 10014x for the nickname page; every value
 * must stay distinct.
 */
public class UpdateUserDetialTag {
	
	/**
	 * 主页选择头像
	 */
	public static final int ACCOUNTACT_UPDATA_HEAD_REQUESTCODE = 100110;
	
	/**
	 * 主页选择昵称
	 */
	public static final int ACCOUNTACT_UPDATA_NICKNAME_REQUESTCODE = 100111;
	
	/**
	 * 主页选择密码
	 */
	public static final int ACCOUNTACT_UPDATA_PWD_REQUESTCODE = 100112;
	
	/**
	 * 主页选择签名
	 */
	public static final int ACCOUNTACT_UPDATA_SIGNATURE_REQUESTCODE = 100113;
	
	
	/**
	 * 流量统计页选择密码
	 */
	public static final int STREAMCOUNTACT_UPDATA_PWD_REQUESTCODE = 100120;
	
	
	
	
	/**
	 * 没有签名界面选择昵称
	 */
	public static final int UPDATESIGNATUREACT_UPDATA_NICKNAME_REQUESTCODE = 100131;
	
	
	/**
	 * 没有签名界面选择签名
	 */
	public static final int UPDATESIGNATUREACT_UPDATA_SIGNATURE_REQUESTCODE = 100130;
	
	
	/**
	 * 昵称界面选择昵称
	 */
	public static final int NIKENAMEACT_UPDATA_NICKNAME_REQUESTCODE = 100140;
	
	
	
	
}
