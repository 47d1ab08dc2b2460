/*
 * Plain holder for an avatar group; the constructor starts the Head list empty, so entries can be
 * added directly.
 */
package com.lanravik.imhere.msgs;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户头像分组信息
 * 
 */
public class HeadGroup {

	public int m_id; // 组ID
	public String m_des; // 描述
	public byte m_state; // 是否可用
	public List<Head> m_listHeads; // 组包含的头像列表

	public HeadGroup() {

		m_listHeads = new ArrayList<Head>();
	}
}
