/*
 * One page of followed-user records, with the total page count and this page's index; the list
 * starts empty.
 */
package com.lanravik.imhere.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注用户列表返回信息
 */
public class ClientAttentionUserAck {
	public int mnRet = -1;
	public byte mbPageCount = 0;
	public byte mbPageIndex = 0;
	public List<AttentionUserRecord> mList = new ArrayList<AttentionUserRecord>();
}
