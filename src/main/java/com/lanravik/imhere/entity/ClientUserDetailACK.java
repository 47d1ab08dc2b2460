package com.lanravik.imhere.entity;

import com.bravinix.protocol.PublicType;

public class ClientUserDetailACK {
	public int mnRet = -1;
	public PublicType.UserBaseInfo mUserBase = new PublicType.UserBaseInfo();// 头像
	public byte mbDisplacement = 0;// 排量
	public String mstrCarNo = "";// 车牌号
	public String mstrcolor = "";// 颜色
	/**
	 * Holds 0 until filled; mbTemIDCheck's default 0 is none of its listed values.
	 */
	public int mbAge = 0;// 年龄
	public String mstrPhone = "";// 手机号码
	public byte mbPhonePublic = 0;// 是否公开手机，0不同意公开，1同意公开
	public String mstrCarType = "";// 车型：跑车；越野车，赛车
	public int mnTeamID = 0;
	public byte mbCarTypePublic = 0;// 是否公开车型，0不同意公开，1同意公开
	public byte mbTemIDCheck = 0;// 是否验证加入团队 1：不验证 2：验证 3：审核已通过
	public String mstrMicorInfo="";

}
