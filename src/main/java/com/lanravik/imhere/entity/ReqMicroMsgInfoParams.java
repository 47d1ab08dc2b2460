package com.lanravik.imhere.entity;

/**
 * 获取消息信息请求实体类
 */
public class ReqMicroMsgInfoParams {
	/**
	 * 用户id
	 */
	public int mnUserID = 0;
	/**
	 * 0为个人 1为明星
	 */
	public int mnFlag = 0;
	/**
	 * 更新时间
	 */
	public String mstrUpdateTime = "";
	/**
	 * 0为获取自己接受的 1为发送给自己的
	 */
	public int mnMethod = 0;
	/**
	 * 页码
	 */
	public int mnPage = 0;
	/**
	 * 分页大小
	 */
	public int mnPageSize = 0;
	/**
	 * 0为获取关注的人博客 1为关注明星博客
	 */
	public int mnIsVisitCount = 0;
}
