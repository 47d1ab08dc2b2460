package com.lanravik.imhere.entity;

public class UserProblemReturnAttach {

	private int attachType;	//10-图片 11-地址 12-音频 13-视频
	
	/**
	 * Path of the attached file; its kind is given by attachType.
	 */
	private String attachPath;
}
