package com.lanravik.imhere.entity;

/**
 * 轨迹信息实体类
 */
public class TrackInfo {
	/**
	 * 时间 ： yyyy-MM-dd HH:mm:ss
	 */
	public String time = "";
	/**
	 * 速度
	 */
	public String speed = "";
	/**
	 * 当前用户的id
	 */
	public String userId = "";
	/**
	 * 海拔
	 */
	public String elevation = "";
	/**
	 * 经度
	 */
	public String lng = "";
	/**
	 * 纬度
	 */
	public String lat = "";
	/**
	 * 高德地图纬度
	 */
	public String elat = "";
	/**
	 * 高德地图经度
	 */
	public String elng = "";
}
