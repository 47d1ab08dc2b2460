package com.lanravik.imhere.entity;

/**
 * 保存和获取墙纸实体类
 */
public class SaveWallpaperParam {
	/**
	 * 设备id
	 */
	public int userid = 0;
	/**
	 * 是否启用多桌面
	 */
	public int isMulti = 0;
	/**
	 * 墙纸服务器保存的名字
	 */
	public String name;
	/**
	 * 墙纸服务器保存的地址
	 */
	public String url;
	/**
	 * 是否返回
	 */
	public int isVisitCount = 0;
	/**
	 * 墙纸来源，同设备终端当中的 DeviceType （数字表示） 此处为车机，则为1
	 */
	public int fromType = 0;
}
