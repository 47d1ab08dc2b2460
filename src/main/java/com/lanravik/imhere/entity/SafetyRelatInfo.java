package com.lanravik.imhere.entity;

/**
 * One device in SafetyRelatInfoACK.mList; every value, numbers included, is a string that defaults
 * to empty.
 */
public class SafetyRelatInfo {
	//车机终端号
	public String mstrDeviceno = "";
	//车机别名
	public String mstrNickName = "";
	//车机绑定时间
	public String mstrBindCounts = "";
	//车机序列号
	public String mstrDeviceSequence = "";
	//车机所在的详细地址
	public String mstrPoidesc = "";
	//车机位置创建时间
	public String mstrPoicreatetime = "";
	//车机所处于的经度
	public String mstrLongi = "";
	//车机所处于的纬度
	public String mstrLate = "";
	//车机电池电量信息
	public String mstrBatinfo = "";
	//车机离基站的信号强度
	public String mstrSignal = "";
	//车机如果换算成百度地图的坐标
	public String mstrMapLongi = "";
	//车机如果换算成百度地图的坐标
	public String mstrMapLate = "";
}
