package com.lanravik.imhere.entity;

public class PoiAddressInfo{
	public String basePoiId;// 高德POI编号
	public String name;//地址名
	public String address;//详细地址信息
	/**
	 * Coordinates are kept as strings; callers parse them themselves.
	 */
	public String lon;//地址所在经度
	public String lat;//地址所在纬度
	public String province;//省份
	public String city;//地址所在城市
}
