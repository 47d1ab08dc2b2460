package com.lanravik.imhere.entity;

/**
 * 一键导航请求实体类
 */
public class ReqNavigation {
	/**
	 * 默认的导航服务
	 */
	public static final int MAP_SERVICE_DEFAULT = 0;
	/**
	 * 神舟导航
	 */
	public static final int MAP_SERVICE_CLWF = 1;
	/**
	 * 百度导航
	 */
	public static final int MAP_SERVICE_BAIDU = 2;
	/**
	 * 接受请求后，立即导航
	 */
	public static final int FLAG_NAVI_IMMEDIATE = 1;
	/**
	 * 接受请求后，只是保存信息
	 */
	public static final int FLAG_JUST_SAVE_LOCATION = 2;
	/**
	 * 用户的id
	 */
	public int mnUserID = 0;
	/**
	 * 一键导航点的经度
	 */
	public String mstrLongi = "";
	/**
	 * 一键导航点的纬度
	 */
	public String mstrLate = "";
	/**
	 * 导航点的详细描述信息
	 */
	public String mstrDescription = "";
	/**
	 * 标识值 : 1  接受请求后，立即导航 2 接受请求后，只是保存信息
	 */
	public int mnFlag = 1;
	/**
	 * 请求的时间
	 */
	public String mstrReqTime = "";
	/**
	 * 功能区分标识, 此处应为 postBusinessInfo
	 */
	public String mstrSubjectName = "postBusinessInfo";
	/**
	 * 业务类型，此处应为 5 表示一键导航业务
	 */
	public String mstrbusinessType = "5";
	/**
	 * 指定编号始终为0
	 */
	public int mnSrcNO = 0;
	/**
	 * 设备类型, 默认为1 其他数字表示非车机
	 */
	public int deviceType = 1;
	/**
	 * 偏移次数
	 */
	public int dotCount = 0;
	/**
	 * 需要导航的路径数据
	 */
	public String pathData = "";
}
