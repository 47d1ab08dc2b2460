/*
 * Creates and upgrades the app's SQLite database through SQLiteOpenHelper: onCreate builds five
 * tables and then seeds one default LoginInfo row and a fixed plugin list for userId "0". Seeding
 * runs from onCreate into inseartPlugin, which builds each row with getValues and writes it with
 * db.insert, one PluginInfo row per entry. onUpgrade drops three tables and calls onCreate again,
 * depending on its IF NOT EXISTS clauses and count guards to leave PluginInfo and LoginInfo in
 * place. SQLiteOpenHelper decides which callback runs by comparing the stored schema version with
 * version when the database is first opened.
 */
package com.lanravik.imhere;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Instances hold no per-instance fields; all schema and seed work happens inside the
 * SQLiteOpenHelper callbacks, on the SQLiteDatabase handed to them.
 */
public class ImHereDataBaseHelper extends SQLiteOpenHelper {

	public static int m_refNums = 0;

	// 数据库名
	public static final String DB_NAME = "ImHere.db";

	/**
	 * Maps eighteen positional arguments onto PluginInfo column names. Six of them are ints in a
	 * row (p_status, p_pagesize, p_height, p_widht, p_row, p_column), so swapping two at a call
	 * site compiles cleanly but stores the values in the wrong columns.
	 */
	private ContentValues getValues(String userId, String p_name,
			int p_status, int p_pagesize, int p_height, int p_widht, int p_row,
			int p_column, String main_icon, String p_big_icon,
			String p_small_icon, String p_packagename,
			String p_packagename_mainactivity, String url, String detail,
			int appSetId, String versionNo, int sortNumber) {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("p_name", p_name);
		values.put("p_status", p_status);
		values.put("p_pagesize", p_pagesize);
		values.put("p_height", p_height);
		values.put("p_widht", p_widht);
		values.put("p_row", p_row);
		values.put("p_column", p_column);
		values.put("main_icon", main_icon);
		values.put("p_big_icon", p_big_icon);
		values.put("p_small_icon", p_small_icon);
		values.put("p_packagename", p_packagename);
		values.put("p_packagename_mainactivity", p_packagename_mainactivity);
		// Three keys differ from their parameter names: url is stored as p_url, detail as
		// p_detail, and sortNumber as sortNum. Every key must match a column spelled in onCreate's
		// PluginInfo statement, including p_widht, or SQLiteDatabase.insert rejects that row.
		values.put("p_url", url);
		values.put("p_detail", detail);
		values.put("appSetId", appSetId);
		values.put("versionNo", versionNo);
		values.put("sortNum", sortNumber);
		return values;
	}

	/**
	 * Writes fourteen PluginInfo rows for the given userId. Every row gets p_status 1, p_height 1,
	 * p_widht 1 and versionNo "1.0.0", and each row differs in its name, icons, package, launch
	 * activity, url, detail, grid position and appSetId/sortNum.
	 */
	private void inseartPlugin(SQLiteDatabase db, String userId) {
		ContentValues values;

		String name_zhitongche = "4S店直通车";
		String main_icon_zhitongche = "46939df2b2959034c39b2fd624594a94.png";
		String p_big_icon_zhitongche = "4e4d6d0817032b132cd21780efc71628.png";
		String p_small_icon_zhitongche = "99fc245a6358ffad178ddeaf96d41288.png";
		String packagename_zhitongche = "com.lanravik.imhere.onlineconsultation";
		String packagename_mainactivity_zhitongche = "com.lanravik.imhere.onlineconsultation.activity.MainActivity";
		String url_zhitongche = "http://cdn.carservice.example:88/fileService//terminal/update/697fd0bba93f95cbe931720383989d40.apk";
		String detail_zhitongche = "拍下咨询/投诉的现场或服务人员，描述要咨询/投诉的详情，快速发起网上咨询或投诉。更可一键电话咨询与投诉哦！";

		// Trace of the positional ints for this first row: status 1, pagesize 0, height 1, widht
		// 1, row 0, column 0. Its appSetId is 1 and its sortNum is 1.
		values = getValues(userId, name_zhitongche, 1, 0, 1, 1, 0, 0,
				main_icon_zhitongche, p_big_icon_zhitongche, p_small_icon_zhitongche,
				packagename_zhitongche, packagename_mainactivity_zhitongche, url_zhitongche,
				detail_zhitongche, 1, "1.0.0", 1);
		// The return value is ignored. SQLiteDatabase.insert reports a failed row by returning -1
		// instead of throwing, so one rejected row does not stop the inserts that follow.
		db.insert("PluginInfo", null, values);

		String name_baoyang = "保养预约";
		String main_icon_baoyang = "c91daedbc528d1941e3adc7be6109fff.png";
		String p_big_icon_baoyang = "c27e6baa7f91c94a96908afff9cf9a72.png";
		String p_small_icon_baoyang = "573c6442b7710a5d7481b584a2b9e0f3.png";
		String packagename_baoyang = "com.lanravik.imhere.maintenappointment";
		String packagename_mainactivity_baoyang = "com.lanravik.imhere.maintenappointment.activity.MainActivity";
		String url_baoyang = "http://cdn.carservice.example:88/fileService//terminal/update/db66d4f20cf606f1c2904181d90a6ec0.apk";
		String detail_baoyang = "根据购车时间、行车里程等信息计算车辆保养周期，并实时提醒车主保养，与绑定的4S店在线预约。";

		values = getValues(userId, name_baoyang, 1, 0, 1, 1, 0, 1,
				main_icon_baoyang, p_big_icon_baoyang,
				p_small_icon_baoyang, packagename_baoyang,
				packagename_mainactivity_baoyang, url_baoyang,
				detail_baoyang, 2, "1.0.0", 2);
		db.insert("PluginInfo", null, values);

		String name_zhoubian = "周边热点";
		String main_icon_zhoubian = "f1ff4585701d71d4891c5f4353d659cb.png";
		String p_big_icon_zhoubian = "3d22eb9d70951cb8f509a93b10749587.png";
		String p_small_icon_zhoubian = "b4c247102ac482f7b775b68154c6c3da.png";
		String packagename_zhoubian = "com.lanravik.imhere.periphery";
		String packagename_mainactivity_zhoubian = "com.lanravik.imhere.periphery.activity.MainActivity";
		String url_zhoubian = "http://cdn.carservice.example:88/fileService//terminal/update/0f15ba7e391b497db2d7140c1decb3ba.apk";
		String detail_zhoubian = "去哪儿？找什么？如何去？美食、酒店、超市、加油站、银行......都不是问题！启动周边应用，开启精彩生活！";

		values = getValues(userId, name_zhoubian, 1, 0, 1, 1, 0, 2,
				main_icon_zhoubian, p_big_icon_zhoubian, p_small_icon_zhoubian,
				packagename_zhoubian, packagename_mainactivity_zhoubian, url_zhoubian,
				detail_zhoubian, 3, "1.0.0", 3);
		db.insert("PluginInfo", null, values);

		String name_jiuyuan = "道路救援";
		String main_icon_jiuyuan = "9555e71f30816f52399a8edfb2037bb6.png";
		String p_big_icon_jiuyuan = "53d3a9e5928e92d8dfc2e141f69161f3.png";
		String p_small_icon_jiuyuan = "630c4394b936e37c074ecbe1a964258b.png";
		String packagename_jiuyuan = "com.lanravik.imhere.roadrescue";
		String packagename_mainactivity_jiuyuan = "com.lanravik.imhere.roadrescue.activity.MainActivity";
		String url_jiuyuan = "http://cdn.carservice.example:88/fileService//terminal/update/fbb6cce91671841acceea8265bd847a7.apk";
		String detail_jiuyuan = "专业道路救援机构为车主提供的安全服务。当车主碰到意外事故需要道路救援的时候，车主可以通过该功能将自己需要获得的救援通知救援机构，获得专业救援服务。";

		values = getValues(userId, name_jiuyuan, 1, 0, 1, 1, 0, 3,
				main_icon_jiuyuan, p_big_icon_jiuyuan, p_small_icon_jiuyuan,
				packagename_jiuyuan, packagename_mainactivity_jiuyuan, url_jiuyuan,
				detail_jiuyuan, 4, "1.0.0", 4);
		db.insert("PluginInfo", null, values);

		String name_baoxian = "报险";
		String main_icon_baoxian = "e3b291b33c17d529a8a50c7cdfd240ef.png";
		String p_big_icon_baoxian = "8df1967805a784d7936a14391182251c.png";
		String p_small_icon_baoxian = "0f205a9b886d429bc8676891d349ea74.png";
		String packagename_baoxian = "com.lanravik.imhere.atrisk";
		String packagename_mainactivity_baoxian = "com.lanravik.imhere.atrisk.activity.MainActivity";
		String url_baoxian = "http://cdn.carservice.example:88/fileService//terminal/update/85df2f26f36c53eacbb195213eb42628.apk";
		String detail_baoxian = "拍下保单号或相关证件，描述车辆发生事故的经过，快速发送网上保险。更可以一键电话报险哦！";

		values = getValues(userId, name_baoxian, 1, 0, 1, 1, 0, 4,
				main_icon_baoxian, p_big_icon_baoxian, p_small_icon_baoxian,
				packagename_baoxian, packagename_mainactivity_baoxian,
				url_baoxian, detail_baoxian, 5, "1.0.0", 5);
		db.insert("PluginInfo", null, values);

		String name_chazhangzhang = "查违章";
		String main_icon_chazhangzhang = "4837657d2780109478754087a5cc81b9.png";
		String p_big_icon_chazhangzhang = "ddbd50f9d55653e275ce098ccd28e8d2.png";
		String p_small_icon_chazhangzhang = "a761ff4f37dd141591b575188b1521f0.png";
		String packagename_chazhangzhang = "com.lanravik.imhere.violationqueries";
		String packagename_mainactivity_chazhangzhang = "com.lanravik.imhere.violationqueries.activity.LaunchActivity";
		String url_chazhangzhang = "http://cdn.carservice.example:88/fileService//terminal/update/8a90eff313db3c73c94a8ba344a85d86.apk";
		String detail_chazhangzhang = "违章后自己都不知道？违章查询帮你快捷查询违章记录、即时提醒最新违章信息，让一切尽在“掌握”之中！";

		// Here p_row moves to 1 and p_column restarts at 0. Across all fourteen rows, the
		// (p_pagesize, p_row, p_column) triples run through pagesize 0, rows 0–1, columns 0–4, and
		// then pagesize 1, rows 0–1, columns 0–1. No triple repeats.
		values = getValues(userId, name_chazhangzhang, 1, 0, 1, 1, 1, 0,
				main_icon_chazhangzhang, p_big_icon_chazhangzhang,
				p_small_icon_chazhangzhang, packagename_chazhangzhang,
				packagename_mainactivity_chazhangzhang, url_chazhangzhang,
				detail_chazhangzhang, 6, "1.0.0", 6);
		db.insert("PluginInfo", null, values);

		String name_erweima = "二维码";
		String main_icon_erweima = "211464009c4203b198ef41b936c83f5f.png";
		String p_big_icon_erweima = "1d7c7e5704d66c7952e16bee8312bf38.png";
		String p_small_icon_erweima = "e3f81f60b1301568c16ffda8d1858c0a.png";
		String packagename_erweima = "com.lanravik.imhere.ScanLife";
		String packagename_mainactivity_erweima = "com.lanravik.imhere.ScanLife.CaptureActivity";
		String url_erweima = "http://cdn.carservice.example:88/fileService//terminal/update/b12909d9d78160fde5b956e53e133706.apk";
		String detail_erweima = "对准二维码扫一扫，浏览网页、看报纸、查看商品信息.....体验方便快捷的生活！";

		values = getValues(userId, name_erweima, 1, 0, 1, 1, 1, 1,
				main_icon_erweima, p_big_icon_erweima, p_small_icon_erweima,
				packagename_erweima, packagename_mainactivity_erweima,
				url_erweima, detail_erweima, 7, "1.0.0", 7);
		db.insert("PluginInfo", null, values);

		String name_chezhuizong = "车追踪";
		String main_icon_chezhuizong = "625f3cebafde2d8b4fe94f75938aa248.png";
		String p_big_icon_chezhuizong = "d41688451906946084470817af62649e.png";
		String p_small_icon_chezhuizong = "b3af52fd5ba07441874bbc46ce1dd536.png";
		String packagename_chezhuizong = "com.lanravik.imhere.carposition";
		String packagename_mainactivity_chezhuizong = "com.lanravik.imhere.carposition.WelcomeActivity";
		String url_chezhuizong = "http://cdn.carservice.example:88/fileService//terminal/update/8b3a7cfa2740498e5ce0f977d749a77a.apk";
		String detail_chezhuizong = "爱车被盗后怎么办？车追踪帮你轻松查看爱车当前位置、历史停放位置，实时掌握爱车安全状况。";

		values = getValues(userId, name_chezhuizong, 1, 0, 1, 1, 1, 2,
				main_icon_chezhuizong, p_big_icon_chezhuizong,
				p_small_icon_chezhuizong, packagename_chezhuizong,
				packagename_mainactivity_chezhuizong, url_chezhuizong,
				detail_chezhuizong, 8, "1.0.0", 8);
		db.insert("PluginInfo", null, values);

		String name_caozuo = "插件中心";
		String main_icon_caozuo = "d0ac08706278fe6cf333716748d7c122.png";
		String p_big_icon_caozuo = "d0ac08706278fe6cf333716748d7c122.png";
		String p_small_icon_caozuo = "d0ac08706278fe6cf333716748d7c122.png";
		String packagename_caozuo = "com.lanravik.imhere";
		String packagename_mainactivity_caozuo = "com.lanravik.imhere.plugincenter.PluginCenterActivity";
		// This entry names an activity inside the app's own package rather than a separate
		// package. All three of its icon fields use one file name, and url and detail are stored
		// as empty strings, not null.
		String url_caozuo = "";
		String detail_caozuo = "";

		// appSetId and sortNum go from 8 to 10 at this row and continue through 15. Every call
		// passes the same number for both.
		values = getValues(userId, name_caozuo, 1, 0, 1, 1, 1, 3,
				main_icon_caozuo, p_big_icon_caozuo, p_small_icon_caozuo,
				packagename_caozuo, packagename_mainactivity_caozuo,
				url_caozuo, detail_caozuo, 10, "1.0.0", 10);
		db.insert("PluginInfo", null, values);

		String name_pinganqinren = "平安亲人";
		String main_icon_pinganqinren = "8dd2a405f54edeae094d8f747247d08d.png";
		String p_big_icon_pinganqinren = "dba24185966e4fdd67b56441702c4612.png";
		String p_small_icon_pinganqinren = "1e022125db254cf6db6f266c244e068f.png";
		String packagename_pinganqinren = "com.lanravik.imhere.relativeposition";
		String packagename_mainactivity_pinganqinren = "com.lanravik.imhere.relativeposition.WelcomeActivity";
		String url_pinganqinren = "http://cdn.carservice.example:88/fileService//terminal/update/77127e04e9d5006e430be12adf53de9e.apk";
		String detail_pinganqinren = "购买专属的个人定位设备后，通过手机实时查看绑定亲人的位置，全天侯的关爱，再也不用为亲人安全担心。";

		values = getValues(userId, name_pinganqinren, 1, 0, 1, 1, 1, 4,
				main_icon_pinganqinren, p_big_icon_pinganqinren,
				p_small_icon_pinganqinren, packagename_pinganqinren,
				packagename_mainactivity_pinganqinren, url_pinganqinren,
				detail_pinganqinren, 11, "1.0.0", 11);
		db.insert("PluginInfo", null, values);

		String name_fangdao = "启动预警";
		String main_icon_fangdao = "aad4617aa13ca04acd153edfa3b962f6.png";
		String p_big_icon_fangdao = "b538b1579ed39853acc846172d999807.png";
		String p_small_icon_fangdao = "d8aa3af10ba6f85d6a97491e221af85f.png";
		String packagename_fangdao = "com.lanravik.imhere.vehiclewarning";
		String packagename_mainactivity_fangdao = "com.lanravik.imhere.fortify.WelcomeActivity";
		String url_fangdao = "http://cdn.carservice.example:88/fileService//terminal/update/b29b52a6aaf087637fd7bb6917225971.apk";
		String detail_fangdao = "开启启动预警，设置好时间段，期间爱车一旦发生移动，系统将会以手机短信的方式通知您。";

		// From this row on, p_pagesize is 1 and row/column numbering starts again at (0, 0).
		values = getValues(userId, name_fangdao, 1, 1, 1, 1, 0, 0,
				main_icon_fangdao, p_big_icon_fangdao, p_small_icon_fangdao,
				packagename_fangdao, packagename_mainactivity_fangdao,
				url_fangdao, detail_fangdao, 12, "1.0.0", 12);
		db.insert("PluginInfo", null, values);

		String name_chebizhi = "车壁纸";
		String main_icon_chebizhi = "093c6bb03ed1e9d1face2e3acea22348.png";
		String p_big_icon_chebizhi = "6bb93d20165ba7cc87a129924ca8f876.png";
		String p_small_icon_chebizhi = "f27cc566181d1f404dc4b700046c964e.png";
		String packagename_chebizhi = "com.lanravik.imhere.wallpaper";
		String packagename_mainactivity_chebizhi = "com.lanravik.imhere.wallpaper.WelcomeActivity";
		String url_chebizhi = "http://cdn.carservice.example:88/fileService//terminal/update/24d67882cf9ebe616c2b6953bb01739e.apk";
		String detail_chebizhi = "想要个性化的机车壁纸？自己拍摄美图，下发至车机，秀出自我！更多云壁纸每天为你推荐，等你挑选！";

		values = getValues(userId, name_chebizhi, 1, 1, 1, 1, 0, 1,
				main_icon_chebizhi, p_big_icon_chebizhi, p_small_icon_chebizhi,
				packagename_chebizhi, packagename_mainactivity_chebizhi,
				url_chebizhi, detail_chebizhi, 13, "1.0.0", 13);
		db.insert("PluginInfo", null, values);

		String name_chetijian = "车体检";
		String main_icon_chetijian = "c9a6df8f29123862189c2486c7408e19.png";
		String p_big_icon_chetijian = "c9a12b4ee3588fc261ffa74a0119b956.png";
		String p_small_icon_chetijian = "423fc62e5d8693568f02590fb8375300.png";
		String packagename_chetijian = "com.lanravik.imhere.checkcar";
		String packagename_mainactivity_chetijian = "com.lanravik.imhere.checkcar.WelcomeActivity";
		String url_chetijian = "http://cdn.carservice.example:88/fileService//terminal/update/f9d5baa490866d5fc7a2757d7d1290da.apk";
		String detail_chetijian = "通过对车辆数据的实时监控与分析，及时进行故障报警、异常预警，以保证车主的行车安全。另外，记录并显示近期油耗，便于车主了解燃油损耗并改良驾驶习惯。";

		values = getValues(userId, name_chetijian, 1, 1, 1, 1, 1, 0,
				main_icon_chetijian, p_big_icon_chetijian,
				p_small_icon_chetijian, packagename_chetijian,
				packagename_mainactivity_chetijian, url_chetijian,
				detail_chetijian, 14, "1.0.0", 14);
		db.insert("PluginInfo", null, values);

		String name_yijiantong = "一键通";
		String main_icon_yijiantong = "939c2b731eb957f883207e033b9d8cf7.png";
		String p_big_icon_yijiantong = "aacd9f3a6753484ab344c248337f4a75.png";
		String p_small_icon_yijiantong = "2e93e7ffc786691ad313ec642cf1afad.png";
		String packagename_yijiantong = "com.lanravik.bluetoothptt";
		String packagename_mainactivity_yijiantong = "com.lanravik.bluetoothptt.HomeActivity";
		String url_yijiantong = "http://cdn.carservice.example:88/fileService//terminal/update/a1031a988adcc5bdda0b552072c3109f.apk";
		String detail_yijiantong = "一键通让你的车机通过手机进行联网，享受一键导航、实时路况、违章查询等便捷服务。更多惊喜，尽在一键通，快来试试吧！";

		values = getValues(userId, name_yijiantong, 1, 1, 1, 1, 1, 1,
				main_icon_yijiantong, p_big_icon_yijiantong,
				p_small_icon_yijiantong, packagename_yijiantong,
				packagename_mainactivity_yijiantong, url_yijiantong,
				detail_yijiantong, 15, "1.0.0", 15);
		db.insert("PluginInfo", null, values);
	}

	/**
	 * The file opened is whatever name the caller passes, so opening ImHere.db requires passing
	 * DB_NAME. The schema version is always version and cannot be chosen by the caller.
	 */
	public ImHereDataBaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory) {
		// version is declared below but is a static compile-time constant, so it already holds 4
		// when this constructor runs.
		super(context, name, factory, version);
	}

	// 数据库版本号
	public static final int version = 4;

	// 创建表 创建 收藏点
	@Override
	public void onCreate(SQLiteDatabase sdb) {
		// An INTEGER PRIMARY KEY column aliases SQLite's rowid, so _id is assigned automatically
		// when an insert leaves it out. The LoginInfo and PluginInfo inserts in this class rely on
		// that.
		String favorite_point_sql = "CREATE TABLE IF NOT EXISTS favorite_point"
				+ " (_id INTEGER PRIMARY KEY," + "name TEXT," + "address TEXT,"
				+ "geopoint TEXT)";
		sdb.execSQL(favorite_point_sql);

		// 创建 好友表
		String friends_sql = "CREATE TABLE IF NOT EXISTS friends"
				+ " (_id INTEGER PRIMARY KEY," + "userId TEXT,"
				+ "nickName TEXT," + "baseInfo TEXT," + "geoPoint TEXT,"
				+ "faceUri TEXT," + "carInfo TEXT," + "nearestTime INTEGER,"
				+ "asyncTime INTEGER," + "sortKey TEXT," + "state INTEGER,"
				+ "owner TEXT)";
		sdb.execSQL(friends_sql);

		// 创建 我的设置
		String SetInfo_sql = "CREATE TABLE IF NOT EXISTS SetInfo"
				+ " (_id INTEGER PRIMARY KEY," + "userId TEXT,"
				+ "password TEXT," + "autoLogin INTEGER," + "remember INTEGER,"
				+ "lastLogin INTEGER," + "mapSetting TEXT,"
				+ "carSetting TEXT," + "friSetting TEXT," + "msgSetting TEXT,"
				+ "extSetting TEXT)";
		sdb.execSQL(SetInfo_sql);

		// 创建 插件
		String PluginInfo_sql = "CREATE TABLE IF NOT EXISTS PluginInfo"
				+ " (_id INTEGER PRIMARY KEY," + "userId TEXT," + "p_name TEXT,"
				+ "p_status INTEGER," + "p_pagesize INTEGER,"
				+ "p_height INTEGER," + "p_widht INTEGER," + "p_row INTEGER,"
				+ "p_column INTEGER," + "main_icon TEXT,"
				+ "p_big_icon TEXT," + "p_small_icon TEXT,"
				+ "p_packagename TEXT," + "p_packagename_mainactivity TEXT,"
				+ "p_url TEXT,p_detail TEXT,appSetId INTEGER,versionNo TEXT,sortNum INTEGER)";
		// The column list here and the keys written by getValues must stay in step. Because of IF
		// NOT EXISTS, a column added here never reaches a PluginInfo table that already exists,
		// including when onUpgrade calls this method.
		sdb.execSQL(PluginInfo_sql);

		// LoginInfo
		String LoginInfo_sql = "CREATE TABLE IF NOT EXISTS LoginInfo"
				+ " (_id INTEGER PRIMARY KEY," + "userId TEXT,"
				+ "islogin INTEGER," + "type INTEGER," + "password TEXT)";
		sdb.execSQL(LoginInfo_sql);
		// On a first-time create this count is 0, so the row is always written. The check only
		// changes the outcome when onUpgrade calls this method with LoginInfo already populated.
		if (DatabaseUtils.queryNumEntries(sdb, "LoginInfo") == 0) {
			ContentValues values = new ContentValues();
			values.put("userId", "0");
			values.put("islogin", 0);
			values.put("type", 0);
			// The int 0 goes into a TEXT column. SQLite's TEXT affinity stores it as the text "0".
			values.put("password", 0);
			sdb.insert("LoginInfo", null, values);
		}
		// Only rows whose userId is "0" are counted, so plugin rows belonging to other users do
		// not stop the default set from being seeded.
		if (DatabaseUtils.queryNumEntries(sdb, "PluginInfo", "userId = ?", new String[] { "0" }) == 0) {
			inseartPlugin(sdb, "0");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sdb, int oldVersion, int newVersion) {
		// SQLiteOpenHelper calls this only when the stored version is below version (4). Whatever
		// oldVersion was, all rows in favorite_point, friends and SetInfo are discarded and
		// recreated empty by onCreate.
		sdb.execSQL("DROP TABLE IF EXISTS " + "favorite_point");
		sdb.execSQL("DROP TABLE IF EXISTS " + "friends");
		sdb.execSQL("DROP TABLE IF EXISTS " + "SetInfo");
		// onCreate's CREATE TABLE IF NOT EXISTS is what lets this call succeed while PluginInfo
		// and LoginInfo still exist. onCreate inserts the default LoginInfo row only into an empty
		// table, and the plugin set for userId "0" only where that user has no plugin rows.
		onCreate(sdb);
	}

}
