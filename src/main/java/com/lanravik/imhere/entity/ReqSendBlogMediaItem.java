/*
 * Describes one media attachment of a blog post: a URL, an optional position, and a type code
 * taken from the five constants, defaulting to an image.
 */
package com.lanravik.imhere.entity;

public class ReqSendBlogMediaItem {
	/**
	 * 图片类型
	 */
	public static final int MEDIA_TYPE_IMAGE = 0;
	/**
	 * 地图类型
	 */
	public static final int MEDIA_TYPE_MAP_IMAGE = 1;
	/**
	 * 视频类型
	 */
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * 音乐类型
	 */
	public static final int MEDIA_TYPE_MUSIC = 3;
	/**
	 * 录音类型
	 */
	public static final int MEDIA_TYPE_AUDIO = 4;
	
	/**
	 * 媒体文件服务链接
	 */
	public String mstrMediaUrl = "";
	/**
	 * 媒体文件所在的经度，非地图类型即可为空
	 */
	public String mstrMediaLong = "";
	/**
	 * 媒体文件所在的纬度，非地图类型即可为空
	 */
	public String mstrMediaLat = "";
	/**
	 * 媒体文件的类型
	 */
	public int mnType = MEDIA_TYPE_IMAGE;
}
