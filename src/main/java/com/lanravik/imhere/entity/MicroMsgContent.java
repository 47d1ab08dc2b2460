/*
 * One microblog entry: user id, sex, text, time and content strings, plus optional image and voice
 * resources. Each resource is given as a URL and an input stream that starts null.
 */
package com.lanravik.imhere.entity;

import java.io.InputStream;

public class MicroMsgContent {
	/**
	 * UserID 微博用户ID 
	 * sex 性别 
	 * msgtext 微博 
	 * msgtime 发微博的时间
	 */
	public String mstrUserID = "";
	public String mstrSex = "";
	public String mstrMsgtext = "";
	public String mMsgtime = "";
	public String mstrContent = "";
	public String mstrImageurl = "";
	public InputStream mStreamImage = null;

	public String mstrVoiceurl = "";
	public InputStream mStreamVoice = null;
}
