/*
 * Reply telling whether a user ID exists; mbExist stays false and mnRet stays -1 until filled.
 */
package com.lanravik.imhere.entity;

public class CheckUserIDAck {
	/**
	 * 
	 * 验证UserID是否存在
	 */
		public int mnRet = -1;
		public boolean mbExist = false;
	
}
