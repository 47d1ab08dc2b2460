/*
 * One page of friend search results, with the page count, the current page index and a friend
 * record list that starts empty.
 */
package com.lanravik.imhere.entity;

import java.util.ArrayList;
import java.util.List;

public class ClientFDFriendACK {
	public int mnRet = -1;
	public byte mbPageCount = 0;
	public byte mbCurPageIndex = 0;
	public List<ClientFDFriendRecord> mList = new ArrayList<ClientFDFriendRecord>();
}
