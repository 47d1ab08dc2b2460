/*
 * Holds a status code and a list of POI address entries; the list starts empty rather than null.
 */
package com.lanravik.imhere.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 导航服务信息列表
 */
public class NevigationPoiACK implements Serializable{
	private static final long serialVersionUID = 7042428349770651533L;
	public int mnRet;
	/**
	 * 信息集合
	 */
	public ArrayList<PoiAddressInfo> datas = new ArrayList<PoiAddressInfo>() ;
}
