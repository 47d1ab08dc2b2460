/*
 * Wraps a status code, a service phone and a title around a list of device entries that starts
 * empty.
 */
package com.lanravik.imhere.entity;

import java.util.ArrayList;
import java.util.List;

public class SafetyRelatInfoACK {
	//返回状态，0为成功 其他表示失败
	public int mnRet = -1;
	//见当服务电话
	public String mstrServicePhone = "";
	//关于见当服务的崩福
	public String mstrServiceTitle = "";
	//车机相关数组
	public List<SafetyRelatInfo> mList = new ArrayList<SafetyRelatInfo>();
}
