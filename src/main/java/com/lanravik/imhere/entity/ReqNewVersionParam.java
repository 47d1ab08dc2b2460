package com.lanravik.imhere.entity;

/**
 * 请求新版本信息实体类
 */
public class ReqNewVersionParam {
	/**
	 * 当前用户的id
	 */
	public int mnUserID = 0;
	/**
	 * 系统类型，默认为3
	 */
	public byte bSystemType = 3;
	/**
	 * 当前的版本号
	 */
	public String mStrCurVersion = "";
}
