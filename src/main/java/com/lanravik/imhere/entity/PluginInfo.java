package com.lanravik.imhere.entity;

import java.io.Serializable;

/**
 * This class is Serializable with no declared serialVersionUID, so the JVM derives one from the
 * class shape, and changing any field changes it.
 */
public class PluginInfo implements Serializable{
	public int id = 0; // 主键
	public String userId = ""; // 用户id
	public String name = ""; // 应用名称
	public int status = 0; // 是否生效
	public int pagesize = 0; // 属于第几页
	public int height = 0; // 单元高度
	public int width = 0; // 单元宽度
	public int row = 0; // 所在行
	public int column = 0; // 所在列
	public String mainIcon = ""; // 主界面使用的图片
	public int appsetId = 0; // 应用分类id
	public int sortId = 0; // 应用顺序
	public String smallIcon = ""; // 小图标
	public String bigIcon = ""; // 大图标
	public String url = ""; // 下载路径
	public String packageName = ""; // 包名
	public String mainActivity = ""; // 主入口
	public String detail = ""; // 应用描述
	public String versionNo = ""; // 版本号
}
