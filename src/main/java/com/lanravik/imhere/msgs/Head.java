/*
 * Plain holder for one avatar: id, code, description, bitmap and group id.
 */
package com.lanravik.imhere.msgs;

import android.graphics.Bitmap;

/**
 * 用户头像信息
 * 
 */
public class Head {

	public int m_id; // 头像ID
	public String m_code;
	public String m_des;
	public Bitmap m_bitmap; // 头像图片
	public int m_groupId; // 头像分组ID
}
