/*
 * One entry in a followed-user list: the user's base info, a validity flag set to TYPE_NORMAL or
 * TYPE_DIRTY, and group and nickname strings.
 */
package com.lanravik.imhere.entity;

import com.bravinix.protocol.PublicType;

/**
 * 关注用户记录
 */
public class AttentionUserRecord {
	public final static byte TYPE_NORMAL = 0; // 有效关注
	public final static byte TYPE_DIRTY = 1; // 失效关注

	public PublicType.UserBaseInfo mUserInfo = new PublicType.UserBaseInfo();
	/**
	 * Defaults to 0, the same value as TYPE_NORMAL.
	 */
	public byte mUserType = 0;
	//用户分组
	public String mstrCategory = "";
	//用户昵称
	public String mstrNickname="";
}
