package com.lanravik.imhere.friends;

/**
 * Public fields only; nothing here checks or formats the number.
 */
class PhoneInfo{  //推荐好友相关信息

	public String m_type;  // 类型
	public String m_phoneNumber; // 手机号
}
