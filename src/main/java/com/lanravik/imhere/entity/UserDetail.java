package com.lanravik.imhere.entity;

import java.io.Serializable;

/**
 * 用户详细信息实体类
 */
public class UserDetail implements Serializable{
	/**
	 * 用户id
	 */
	public String userId = "";
	/**
	 * 性别
	 */
	public int sex = -1;
	/**
	 * 密码
	 */
	public String passWord = "";
	/**
	 * 用户头像
	 */
	public String userPhoto = "";
	/**
	 * 昵称
	 */
	public String nickName = "";
	/**
	 * 用户所在城市
	 */
	public String cityName = "";
	/**
	 * 手机号码
	 */
	public String mobileNo = "";
	/**
	 * 用户邮箱
	 */
	public String email = "";
	/**
	 * 个性签名
	 */
	public String signature = "";
}
