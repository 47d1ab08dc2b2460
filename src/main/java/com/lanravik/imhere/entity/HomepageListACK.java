/*
 * Serializable home-page app list: a result code and a list of items. Each item describes one
 * app's names, icons, download link, package, version and status.
 */
package com.lanravik.imhere.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HomepageListACK implements Serializable {

	private static final long serialVersionUID = -750514940410337991L;
	
	public int mnRet;
	/**
	 * Starts empty, never null.
	 */
	public ArrayList<HomepageListItem> datas = new ArrayList<HomepageListItem>();
	
	//用户主页项
	public static class HomepageListItem implements Serializable {
		
		public String appName;
		public String detailString;
		public int appSetId;
		public int sortNum;
		public String mainIcon;
		public String bigIcon;
		public String smallIcon;
		public String downloadUrl;
		public String packageName;
		public String packageNameMainAct;
		public int iconType;
		public String versionNo;
		public String userId;
		public String osType;
		public int status;
		public int isDel;
		
	}

}
