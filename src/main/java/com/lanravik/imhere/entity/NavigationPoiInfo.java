package com.lanravik.imhere.entity;

/**
 * No field has a default: strings start null, ints start 0, and 0 in iscalldistance means the
 * distance is computed.
 */
public class NavigationPoiInfo {
	public String executeSource;// 请求源
	public String authcode;
	public String busicode;
	public String executeType;// 请求类型
	public String city;// 搜索的数据所在地图
	public String keyword;// 关键字
	public String classcode;// 类型,多个用,分隔,普遍使用7
	public String lon;// 经度
	public String lat;// 纬度
	public int range;// 范围-即最大搜索距离level:1,2搜索范围是15000个级别为3,4,5时,搜索范围为25000,其余级别为50000
	public int iscalldistance;// 此字段表示该次请求是否计算起点到POI的距离0为计算;1为不计算，默认为0
	public String pageSize;
	public int curPage;
	public String ordertype;// 排序方式,此字段为空时即为默认按距离排序
	public String orderfield;// 排序字段（备注：此字段应该和ordertype配合使用）
	public String returnSourceType;// 返回格式 返回内容中pid字段为高德原始格式，主要是供前端请求多图，后台不处理返回原始内容
	public String trafficPath;// 厂商编号
	public String flay;// 此字段是标记信息 :1为偏航 2快抵达，3安全驾驶4违章 ，其它数字标识免费路径 13是本地偏航 ，14请求冒泡
	public int userId;// 车机号
}
