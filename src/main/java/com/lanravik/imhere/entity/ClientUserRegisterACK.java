/*
 * Registration reply with two result fields, mnRet starting at 0 and mnRetCode at -1, plus user id
 * text and a message.
 */
package com.lanravik.imhere.entity;

public class ClientUserRegisterACK {
	/*
     * 注册回应，可修改为string类型
    */
	
	public int mnRet = 0;
	public String strUserID = "";
	public int mnRetCode = -1;
	public String mstrRetMsg = "";
}
