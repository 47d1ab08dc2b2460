/*
 * Login request carrying credentials, display state, system type, login method and phone number.
 * The user id is static, so every ClientLogin object shares one value.
 */
package com.lanravik.imhere.entity;

public class ClientLogin {

    public final static byte STATE_NORMAL = 0;
    public final static byte STATE_HIDE = 1;
    /**
     * Static, so setting it through any instance changes it for all of them.
     */
    public static int mnUserID = 0;

    public String mstrEmail = "";
    public String mstrPWD = "";
    public byte mbState = 0; // 显示状态：0常态,1隐身,2离开
    public byte mbSystemType = 3;
    public String mStrCurVision = "";
    public byte loginType; //登陆方式，0：用户名+密码登陆，1：用户名+手机获取的验证码，2：经验证后的手机号码+密码登陆，3：经验证后的手机号码+手机获取的验证码登陆
    public String phoneNumber = ""; //经验证的手机号码（loginType为2，3时必填）
    /**
     * Captured once when the object is created, as epoch milliseconds in decimal text; reusing the
     * object later keeps the old time.
     */
    public String time = String.valueOf(System.currentTimeMillis()); //登陆时间
    public String loginKey = "";
}
