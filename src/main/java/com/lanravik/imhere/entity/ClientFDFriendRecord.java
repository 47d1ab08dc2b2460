/*
 * One friend search hit: base user info, a team id where 0 means not in a team, and a phone number
 * that starts null.
 */
package com.lanravik.imhere.entity;

import com.bravinix.protocol.PublicType;

public class ClientFDFriendRecord {
	public PublicType.UserBaseInfo mUserBase = new PublicType.UserBaseInfo();
	public int mTeamID = 0;// 团队ID，0表示非团队成员
	public String m_phone; // 电话号码
}
