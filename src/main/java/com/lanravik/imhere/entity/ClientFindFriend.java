/*
 * Friend search request. mbAction picks a search mode from ACTION_EXACT to ACTION_PHONE, and the
 * other fields are filters and search text, each starting at 0 or empty.
 */
package com.lanravik.imhere.entity;

import java.util.ArrayList;
import java.util.List;

public class ClientFindFriend {
	public final static byte STATE_ALL = 0;
	public final static byte STATE_OTHER = 1;

	public final static byte ACTION_EXACT = 1;
	public final static byte ACTION_BLUR = 2;
	public final static byte ACTION_SMART = 3;
	public final static byte ACTION_PHONE = 4;

	public int mnUserID = 0;
	public byte mbPageIndex = 0;

	/**
	 * Defaults to 0, which is not one of the ACTION_* values.
	 */
	public byte mbAction = 0;// 1-精确 2-模糊 3-取得测试id4-根据电话号码精确查找
	public int mnFriendID = 0;// 好友id
	/**
	 * Takes STATE_ALL or STATE_OTHER.
	 */
	public byte mbState = 0;// 状态0全部 1 显示其他
	public byte mbSex = 0;// 性别
	public String mstrArea = "";// 省标识
	public String mstrCarType = "";// 车型
	public String mstrColor = "";// 颜色过滤
	public String mstrFavorite = "";// 喜好过滤
	public String mstrNickNameOrID = "";// 精确or模糊or昵称
	/**
	 * Starts as an empty list of strings.
	 */
	public List<String> mList = new ArrayList<String>();

}
