/*
 * Request to add or cancel a set of ads for one user. mbAction takes ACTION_ADD or ACTION_CANCEL,
 * and the list holds the integer ids involved.
 */
package com.lanravik.imhere.entity;

import java.util.ArrayList;
import java.util.List;

/*
 * 
 * 广告删除
 * 
 */


public class ClientADOperate {
	public final static byte ACTION_ADD= 0;
	public final static byte ACTION_CANCEL= 1;
	
	public int mnUserID =0;
	/**
	 * Defaults to 0, which is ACTION_ADD.
	 */
	public byte mbAction = 0;//参照ACTION_*
	public List<Integer> mList = new ArrayList<Integer>();
}
