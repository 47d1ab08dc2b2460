/*
 * Carries an ad-list reply as an integer result code plus a list of ad items. The reply and its
 * items are both serializable, so the whole reply can be passed as one object, and the list starts
 * empty rather than null.
 */
package com.lanravik.imhere.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description: 广告列表-ACK
 * @Project：iHere
 * @File：AdListACK
 */
public class AdListACK implements Serializable {
	
	private static final long serialVersionUID = -167401364333725546L;
	
	public int mnRet;
	public ArrayList<AdListItem> datas = new ArrayList<AdListItem>();
	
	//广告项
	public static class AdListItem implements Serializable {
		
		private static final long serialVersionUID = -3955916564185609142L;
		
		public int advertdetailId;
		public int visitcount;
		public String appverId;
		public String title;
		public String description;
		public String joinProcess;
		public String url;
		public String smallImage;
		public String bigImage;
		public String updateTime;
		public String createTime;
		public String tel;
		
		/**
		 * Every string field starts as an empty string instead of null, so readers can call string
		 * methods on it without a null check; the two int fields keep their default of 0.
		 */
		public AdListItem ( ) {
			appverId = "";
			title = "";
			description = "";
			joinProcess = "";
			url = "";
			smallImage = "";
			bigImage = "";
			updateTime = "";
			createTime = "";
			tel = "";
		}
		
	}
	
}
