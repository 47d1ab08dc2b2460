/*
 * Reply holding a list of microblog entries, a result code, a message and a time flag string; the
 * list starts empty.
 */
package com.lanravik.imhere.entity;

import java.util.ArrayList;
import java.util.List;

public class MicroMsgInfoACK {
	/*
	 * errorcode 为操作结果，0表示成功，1表示超时 flag 表示时间轴，格式为毫秒
	 */
	public int mnRet = -1;

	public String mstrMsg = "";
	public String mstrFlag = "";
	public List<MicroMsgContent> mList = new ArrayList<MicroMsgContent>();
}
