package com.lanravik.imhere.entity;

/**
 * 发送微聊返回数据
 */
public class SendBlogAck {
	/** 返回的状态，0为成功 ,-1为失败*/
	public int mnRet = -1;
}
