package com.lanravik.imhere.entity;

import java.io.InputStream;

/**
 * 私人微博资源描述
 */
public class ClientMicroMessageRecord {

	public final static byte TYPE_TEXT = 0; // 文本
	public final static byte TYPE_PIC = 1; // 图片
	public final static byte TYPE_AUDIO = 2;// 音频
	public final static byte TYPE_VIDEO = 3; // 视频
	public final static byte TYPE_ROUTE = 4; // 路线

	/**
	 * Defaults to TYPE_TEXT. mStream stays null unless a resource is attached.
	 */
	public byte mbResType = 0; // 参照TYPE_*
	public String mstrResUrl = ""; // url
	public InputStream mStream = null; // 资源缓冲
	public int mnPointsCount = 0; // 点数
	public String beizhuinfo = "";  //备注
}
