package com.lanravik.imhere.entity;

import java.io.Serializable;

/**
 * 用户详细信息，返回的数据
 */
public class UserDetailInfoACK implements Serializable{
	/**
	 * Fields without initializers start as 0 or null; only mobileNo, email, qqUid and sinaUid
	 * start empty.
	 */
	private static final long serialVersionUID = -1096401056820693027L;
	/** 返回的状态，0为成功*/
	public int mnRet;
	/** 用户的id */
	public String userId;
	/** 用户的昵称 */
	public String nickName;
	/** 用户的性别  1-男 2 女**/
	public int sex;
	/** 用户所在的城市 */
	public String city;
	/** 用户的头像 */
	public String userPhoto;
	/** 用户的手机号 */
	public String mobileNo = "";
	
	/** 用户的邮箱 */
	public String email ="";
	
	/** qq绑定标识 */
	public String qqUid = "";
	
	/** 新浪绑定标识 */
	public String sinaUid = "";
	
	/** 终端类型;1 车机  2 手机 */
	public int terminalId = 0;
	
}
