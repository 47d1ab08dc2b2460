/*
 * Registration request with a user id, password, email and nickname, each starting at 0 or empty.
 */
package com.lanravik.imhere.entity;

public class ClientUserRegister {
	/*
     * 注册请求
    */
	public int mnUserID = 0;
	public String mstrPwd="";
	public String mstrEmail="";
	public String mstrNickName="";
}
