package com.lanravik.imhere.entity;

/**
 * 请求标注地图信息(收藏夹信息)
 */
public class ReqFixedPoiData {
	/**
	 * 将地图坐标转换为真实坐标
	 */
	public static final int TYPE_MAP2REAL = 0;
	/**
	 * 将真实坐标转化为地图坐标
	 */
	public static final int TYPE_REAL2MAP = 1;
	/**
	 * 用户的id
	 */
	public String mstrUserID = "";
	/**
	 * 经度
	 */
	public String longi = "";
	/**
	 * 纬度
	 */
	public String late = "";
	/**
	 * 获取类型 ,0将地图坐标转换为真实坐标 1将真实坐标转化为地图坐标
	 */
	public int ntype = TYPE_MAP2REAL;
	/**
	 * 是否请求明星使用此标注，0为未使用，1为使用中
	 */
	public int isVisitCount = 0;
}
