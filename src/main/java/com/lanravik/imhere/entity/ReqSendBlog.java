package com.lanravik.imhere.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布 微聊信息实体类
 */
public class ReqSendBlog {
	/**
	 * userId 用户的id
	 */
	public int mnUserID = 0;
	/**
	 * 信息的内容
	 */
	public String mstrContent = "";
	/**
	 * 信息的媒体文件， 详情参考
	 * @see {@link ReqSendBlogMediaItem}
	 */
	public List<ReqSendBlogMediaItem> mMedias = new ArrayList<ReqSendBlogMediaItem>();
	/**
	 * 经度
	 */
	public String mGMapLong = "";
	/**
	 * 纬度
	 */
	public String mGMapLat = "";
	
	/**
	 * 业务的id
	 */
	public int referId = 0;
	
	/**
	 * 子类型 23为收藏，不填写或0为follow，1为微聊
	 */
	public String data = "";
	
	/**
	 * 设备类型， 默认 1 车机， 2 手机
	 */
	public int deviceType = 1;
	
	/**
	 * 子类型  1/4:转发车语心声中的微博或点评, 2/5:转发微博车语心声的评论, 3/6:转发点评车语心声的评论,如果type==0,则传0即可,
	 */
	public int type = 0;
}
