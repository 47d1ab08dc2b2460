/*
 * Reads and writes the PluginInfo table of ImHere.db through one shared instance built around
 * ImHereDataBaseHelper. Each query and update method is synchronized: it opens the database with
 * openDataBase, runs its statement, and closes the database again. Query methods turn rows into
 * PluginInfo objects through parsePluginInfo. Update methods fill ContentValues and match rows on
 * userId and _id. The two insertPlugin overloads look a plugin up by user and trimmed name; if it
 * exists they update its version and detail, and otherwise they insert a full row.
 */
package com.lanravik.imhere.plugincenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanravik.imhere.ImHereDataBaseHelper;
import com.lanravik.imhere.entity.HomepageListACK;
import com.lanravik.imhere.entity.PluginInfo;
import com.lanravik.imhere.home.CellLayout;

import java.util.ArrayList;

/**
 * 对于插件的数据库操作类
 * 
 * 提供查询，新增，更新操作
 * 
 */
public class PluginCenterDBOper {

	/**
	 * Null until the first openDataBase; replaced from the helper whenever the previous handle has
	 * been closed.
	 */
	SQLiteDatabase m_db;
	Context m_context;
	ImHereDataBaseHelper m_dbHelper;
	/**
	 * Created lazily by getInstance and never reset, so it lasts as long as the class stays
	 * loaded.
	 */
	private static PluginCenterDBOper dbOper=null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文Context
	 */
	private PluginCenterDBOper(Context context) {
		m_context = context;
		m_dbHelper = new ImHereDataBaseHelper(m_context, DATABASENAME, null);
	}

	public static PluginCenterDBOper getInstance(Context context){
		// Only the first call's context is used; later calls get the same object whatever context
		// they pass.
		if(dbOper == null){
			dbOper = new PluginCenterDBOper(context);
		}
		return dbOper;
	}
	/**
	 * 判断数据库是否打开
	 * 
	 * @return 是否打开
	 */
	public boolean isOpen() {
		// Reports false before the first open, because m_db is still null then.
		if (m_dbHelper == null || m_db == null) {
			return false;
		}
		return m_db.isOpen();
	}

	/**
	 * 打开数据库
	 * 
	 * @return 是否打开
	 */
	public synchronized boolean openDataBase() {
		// After closeDataBase the old handle reports closed, so a fresh one is fetched here;
		// nested calls that find the database open reuse the handle.
		if (!isOpen()) {
			m_db = m_dbHelper.getWritableDatabase();
		}
		return isOpen();
	}

	/**
	 * 关闭数据库
	 */
	public void closeDataBase() {
		if (m_db != null && m_db.isOpen()) {
			// Closes only a handle that is open, so a second call after a nested method has
			// already closed the database does nothing further.
			m_db.close();
		}
	}

	public static final String ID = "_id";
	public static final String USER_ID = "userId";
	public static final String P_NAME = "p_name";
	public static final String P_STATUS = "p_status";
	public static final String P_PAGESIZE = "p_pagesize";
	public static final String P_HEIGHT = "p_height";
	/**
	 * The column name is the text "p_widht"; use this constant instead of retyping the name.
	 */
	public static final String P_WIDTH = "p_widht";
	public static final String P_ROW = "p_row";
	public static final String P_COLUMN = "p_column";
	public static final String MAIN_ICON = "main_icon";
	// 插件数据库的名称
	private static final String DATABASENAME = "ImHere.db";
	// 插件中心数据表的名称
	public static final String TABLE_NAME = "PluginInfo";
	public static final String APPSETID = "appSetId";
	public static final String SORTNUM = "sortNum";
	public static final String VERSIONNO = "versionNo";
	public static final String P_SMALL_ICON = "p_small_icon";
	public static final String P_BIG_ICON = "p_big_icon";
	public static final String P_DETAIL = "p_detail";
	public static final String P_URL = "p_url";
	public static final String P_PACKAGENAME = "p_packagename";
	public static final String P_PACKAGENAME_MAINACTIVITY = "p_packagename_mainactivity";

	/**
	 * Projection used by every query; parsePluginInfo reads columns by name, so their order here
	 * does not matter.
	 */
	private final String column[] = new String[] { ID, USER_ID, P_NAME,
			P_STATUS, P_PAGESIZE, P_HEIGHT, P_WIDTH, P_ROW, P_COLUMN,
			MAIN_ICON, P_SMALL_ICON, P_BIG_ICON, P_DETAIL, P_URL,
			P_PACKAGENAME, P_PACKAGENAME_MAINACTIVITY, APPSETID,SORTNUM,VERSIONNO };
	/**
	 * Package name that queryAroundPlugin matches.
	 */
	private final String aroundPackageName = "com.lanravik.imhere.periphery";// 周边插件的包名

	/**
	 * 查询所有的插件
	 * 
	 * @return 插件的列表
	 */
	public synchronized ArrayList<PluginInfo> queryAllPlugin(String userId) {

		ArrayList<PluginInfo> pluginList = new ArrayList<PluginInfo>();
		if (openDataBase()) {
			// userId is spliced in unquoted, so "1024" gives userId = 1024; rows come back newest
			// _id first through _idDesc.
			String selection = USER_ID + " = " + userId;
			Cursor cursor = m_db.query(TABLE_NAME, column, selection, null,
					null, null, _idDesc);
			parsePluginInfo(cursor, pluginList);
			if (cursor != null) {
				cursor.close();
			}
			closeDataBase();
		}
		return pluginList;
	}

	/**
	 * 通过使用状态查询所有的插件
	 * 
	 * @param status
	 *            0未使用1使用
	 * @return 插件列表
	 */
	public synchronized ArrayList<PluginInfo> queryByStatus(String userId,
			int status) {
		ArrayList<PluginInfo> pluginList = new ArrayList<PluginInfo>();
		if (openDataBase()) {
			// For user "1024" and status 1 the clause reads userId = 1024 and p_status = 1; no
			// order is requested.
			String selection = USER_ID + " = " + userId + " and "
					+ P_STATUS + " = " + status;
			Cursor cursor = m_db.query(TABLE_NAME, column, selection, null,
					null, null, null);
			parsePluginInfo(cursor, pluginList);
			if (cursor != null) {
				cursor.close();
			}
			closeDataBase();
		}
		return pluginList;
	}

	/**
	 * 不查询插件中心，通过使用状态查询所有的插件
	 * 
	 * @param status
	 *            0未使用1使用
	 * @return 插件列表
	 */
	public synchronized ArrayList<PluginInfo> queryByStatusNoPluginCenter(String userId,
			int status) {
		ArrayList<PluginInfo> pluginList = new ArrayList<PluginInfo>();
		if (openDataBase()) {
			String selection = USER_ID + " = " + userId + " and "
					+ P_STATUS + " = " + status+" and "+P_NAME+" != '插件中心'";
			Cursor cursor = m_db.query(TABLE_NAME, column, selection, null,
					null, null, null);
			parsePluginInfo(cursor, pluginList);
			if (cursor != null) {
				cursor.close();
			}
			closeDataBase();
		}
		return pluginList;
	}
	
	/**
	 * 根据插件id查询详细信息
	 * 
	 * @param id
	 *            插件id
	 * @return 插件详细信息
	 */
	public synchronized PluginInfo queryByID(String userId, int id) {
		ArrayList<PluginInfo> pluginList = new ArrayList<PluginInfo>();
		if (openDataBase()) {
			String selection = USER_ID + " = " + userId + " and " + ID
					+ " = " + id;
			Cursor cursor = m_db.query(TABLE_NAME, column, selection, null,
					null, null, null);
			parsePluginInfo(cursor, pluginList);
			if (cursor != null) {
				cursor.close();
			}
			closeDataBase();
		}
		// No match yields an empty PluginInfo rather than null, so callers can't test for null
		// here; queryAroundPlugin returns null instead.
		return pluginList.size() == 0 ? new PluginInfo() : pluginList.get(0);
	}

	/**
	 * 查询周边插件的信息
	 * 
	 * @return周边插件信息
	 */
	public synchronized PluginInfo queryAroundPlugin() {
		ArrayList<PluginInfo> pluginList = new ArrayList<PluginInfo>();

		if (openDataBase()) {
			// The package name is wrapped in double quotes, and SQLite reads a double-quoted token
			// that names no column as a string literal. No user filter is applied, so the first
			// matching row of any user is returned.
			String selection = P_PACKAGENAME + " = " + "\""
					+ aroundPackageName + "\"";
			Cursor cursor = m_db.query(TABLE_NAME, column, selection, null,
					null, null, null);
			parsePluginInfo(cursor, pluginList);

			if (cursor != null) {
				cursor.close();
			}
			closeDataBase();
		}
		return pluginList.size() == 0 ? null : pluginList.get(0);
	}

	/**
	 * 解析游标查询的结果
	 * 
	 * @param cursor
	 *            结果的游标
	 * @param pluginList
	 *            插件列表对象
	 */
	private void parsePluginInfo(Cursor cursor, ArrayList<PluginInfo> pluginList) {
		// A null cursor or list leaves the list untouched.
		if (cursor == null || pluginList == null)
			return;
		// The cursor starts before the first row, so moveToNext both advances and ends the loop.
		while (cursor.moveToNext()) {
			PluginInfo pluginInfo = new PluginInfo();
			pluginInfo.id = cursor.getInt(cursor.getColumnIndex(ID));
			pluginInfo.userId = cursor.getString(cursor.getColumnIndex(USER_ID));
			pluginInfo.name = cursor.getString(cursor.getColumnIndex(P_NAME));
			pluginInfo.status = cursor.getInt(cursor.getColumnIndex(P_STATUS));
			pluginInfo.pagesize = cursor.getInt(cursor
					.getColumnIndex(P_PAGESIZE));
			pluginInfo.height = cursor.getInt(cursor.getColumnIndex(P_HEIGHT));
			pluginInfo.width = cursor.getInt(cursor.getColumnIndex(P_WIDTH));
			pluginInfo.row = cursor.getInt(cursor.getColumnIndex(P_ROW));
			pluginInfo.column = cursor.getInt(cursor.getColumnIndex(P_COLUMN));
			pluginInfo.mainIcon = cursor.getString(cursor
					.getColumnIndex(MAIN_ICON));
			pluginInfo.smallIcon = cursor.getString(cursor
					.getColumnIndex(P_SMALL_ICON));
			pluginInfo.bigIcon = cursor.getString(cursor
					.getColumnIndex(P_BIG_ICON));
			pluginInfo.packageName = cursor.getString(cursor
					.getColumnIndex(P_PACKAGENAME));
			pluginInfo.mainActivity = cursor.getString(cursor
					.getColumnIndex(P_PACKAGENAME_MAINACTIVITY));
			pluginInfo.detail = cursor.getString(cursor
					.getColumnIndex(P_DETAIL));
			pluginInfo.url = cursor.getString(cursor.getColumnIndex(P_URL));

			pluginInfo.appsetId = cursor.getInt(cursor.getColumnIndex(APPSETID));
			pluginInfo.sortId = cursor.getInt(cursor.getColumnIndex(SORTNUM));
			pluginInfo.versionNo = cursor.getString(cursor.getColumnIndex(VERSIONNO));
			pluginList.add(pluginInfo);
		}
		// Closes the cursor here; the callers close it again afterwards.
		cursor.close();
	}

	/**
	 * 更新插件记录的使用状态
	 * 
	 * @param id
	 *            插件id
	 * @param status
	 *            使用状态
	 * @return 更新数量
	 */
	public synchronized int updataPluginStatus(String userId, int id, int status) {
		// -1 means the database could not be opened; otherwise this is the count of rows updated,
		// 0 when no row matches the user and id.
		int iUpdataCount = -1;
		if (openDataBase()) {
			iUpdataCount = updataPluginSta(m_db, userId, id, status);

			closeDataBase();
		}
		return iUpdataCount;
	}

	/**
	 * 更新插件的状态
	 * 
	 * @param db
	 *            数据库
	 * @param id
	 *            插件id
	 * @param status
	 *            状态
	 * @return 更新数量
	 */
	private synchronized int updataPluginSta(SQLiteDatabase db, String userId, int id,
			int status) {
		// Writes only p_status, on the row that matches both userId and _id.
		int iUpdataCount = 0;
		ContentValues values = new ContentValues();
		values.put(P_STATUS, status);
		if (values.size() > 0) {
			iUpdataCount = db.update(TABLE_NAME, values, USER_ID + " = "
					+ userId + " and " + ID + " = " + id, null);
		}
		return iUpdataCount;
	}

	/**  添加插件
	 * @param cellInfo
	 * @param userId
	 * @return
	 */
	public synchronized int insertPlugin(CellLayout.CellInfo cellInfo,
			String userId) {
		int iInsertCount = -1;
		// -1 is returned both when opening fails and when an existing row was only updated, so
		// this value can't tell an insert from an update.
		if (!openDataBase())
			return iInsertCount;
		// The name is trimmed and bound as an argument, while userId is spliced in; if there are
		// duplicates, _idDesc puts the newest row first.
		Cursor cur = m_db.query(TABLE_NAME, column, USER_ID + " = " + userId
				+ " and " + P_NAME + " = ?",
				new String[] { cellInfo.name.trim() },
				null, null, _idDesc);
		if (cur.getCount() > 0) {
			if (cur.moveToNext()) {
				int id = cur.getInt(cur.getColumnIndex(ID));
				cur.close();
				// The nested call takes the same monitor again, which Java allows, and closes the
				// database itself, so this branch needs no closeDataBase.
				updataPluginVersion(userId, id,
						cellInfo.versionNo, cellInfo.detailString);
			}
			cur.close();
		} else {
			cur.close();
			if (m_db == null || cellInfo == null) {
				iInsertCount = -1;
			} else {
				// New rows start enabled with status 1; cellX goes to p_row, cellY to p_column,
				// spanX to the width column and spanY to p_height.
				ContentValues values = new ContentValues();
				// 用户名
				values.put(USER_ID, userId);
				// 插件名称
				values.put(P_NAME, cellInfo.name.trim());
				// 状态
				values.put(P_STATUS, 1);
				// 屏幕编号
				values.put(P_PAGESIZE, cellInfo.screen);
				// 占屏高度
				values.put(P_HEIGHT, cellInfo.spanY);
				// 占屏宽度
				values.put(P_WIDTH, cellInfo.spanX);
				// 所在页面位置x
				values.put(P_ROW, cellInfo.cellX);
				// 所在页面位置y
				values.put(P_COLUMN, cellInfo.cellY);
				// 主页面图标名称
				values.put(MAIN_ICON, cellInfo.mainIcon);
				// 与服务器交互的唯一标识id
				values.put(APPSETID, cellInfo.id);
				// 排序编号
				values.put(SORTNUM, cellInfo.sortId);
				// 插件的小图标
				values.put(P_SMALL_ICON, cellInfo.smallIcon);
				// 插件的大图标
				values.put(P_BIG_ICON, cellInfo.bigIcon);
				// 插件详情描述
				values.put(P_DETAIL, cellInfo.detailString);
				// 插件的下载地址
				values.put(P_URL, cellInfo.downloadUrl);
				// 启动插件的包名
				values.put(P_PACKAGENAME, cellInfo.packageName);
				// 启动插件的主页面
				values.put(P_PACKAGENAME_MAINACTIVITY,
						cellInfo.packageNameMainAct);
				// 版本号
				values.put(VERSIONNO,
						cellInfo.versionNo);
				// 调用数据库接口插入数据
				iInsertCount = (int) m_db.insert(TABLE_NAME, null, values);
			}
			closeDataBase();
		}
		// After an insert this is the new row id cast to int, or -1 if SQLiteDatabase.insert
		// failed.
		return iInsertCount;
	}

	/**  插入插件
	 * @param homepageListItem
	 * @param userId
	 * @return
	 */
	public synchronized int insertPlugin(HomepageListACK.HomepageListItem homepageListItem,
			String userId) {
		// Same lookup-then-insert flow as the CellLayout overload, but the status comes from the
		// list item and the layout fields get defaults.
		int iInsertCount = -1;
		if (!openDataBase())
			return iInsertCount;
		Cursor cur = m_db.query(TABLE_NAME, column, USER_ID + " = " + userId
				+ " and " + P_NAME + " = ?",
				new String[] { homepageListItem.appName.trim() },
				null, null, _idDesc);
		if (cur.getCount() > 0) {
			if (cur.moveToNext()) {
				int id = cur.getInt(cur.getColumnIndex(ID));
				cur.close();
				updataPluginVersion(userId, id,
						homepageListItem.versionNo, homepageListItem.detailString);
			}
		} else {
			cur.close();
			if (m_db == null || homepageListItem == null) {
				iInsertCount = -1;
			} else {
				// Defaults for a row from the home page list: screen 0, a 1 by 1 span, and -1 for
				// both row and column.
				ContentValues values = new ContentValues();
				// 用户名
				values.put(USER_ID, userId);
				// 插件名称
				values.put(P_NAME, homepageListItem.appName.trim());
				// 状态
				values.put(P_STATUS, homepageListItem.status);
				// 屏幕编号
				values.put(P_PAGESIZE, 0);
				// 占屏高度
				values.put(P_HEIGHT, 1);
				// 占屏宽度
				values.put(P_WIDTH, 1);
				// 所在页面位置x
				values.put(P_ROW, -1);
				// 所在页面位置y
				values.put(P_COLUMN, -1);
				// 主页面图标名称
				values.put(MAIN_ICON, homepageListItem.mainIcon);
				// 与服务器交互的唯一标识id
				values.put(APPSETID, homepageListItem.appSetId);
				// 排序编号
				values.put(SORTNUM, homepageListItem.sortNum);
				// 插件的小图标
				values.put(P_SMALL_ICON, homepageListItem.smallIcon);
				// 插件的大图标
				values.put(P_BIG_ICON, homepageListItem.bigIcon);
				// 插件详情描述
				values.put(P_DETAIL, homepageListItem.detailString);
				// 插件的下载地址
				values.put(P_URL, homepageListItem.downloadUrl);
				// 启动插件的包名
				values.put(P_PACKAGENAME, homepageListItem.packageName);
				// 启动插件的主页面
				values.put(P_PACKAGENAME_MAINACTIVITY,
						homepageListItem.packageNameMainAct);
				// 版本号
				values.put(VERSIONNO,
						homepageListItem.versionNo);
				// 调用数据库接口插入数据
				iInsertCount = (int) m_db.insert(TABLE_NAME, null, values);
			}
			closeDataBase();
		}
		return iInsertCount;
	}
	
	/**
	 * 更新插件的位置信息
	 * 
	 * @param id
	 *            插件的id
	 * @param lineNum
	 *            横坐标cellX
	 * @param columnNum
	 *            纵坐标cellY
	 * @param pagesize
	 *            屏幕编号screen
	 * @return 更新数量
	 */
	public synchronized int updataPluginPostions(String userId, int id, int lineNum,
			int columnNum, int pagesize) {
		// Passes -1 for width, height and status, so updataPluginPosition leaves those columns
		// alone; a pagesize of -1 leaves the screen alone too.
		int iUpdataCount = -1;
		if (openDataBase()) {
			iUpdataCount = updataPluginPosition(m_db, userId, id, lineNum,
					columnNum, -1, -1, pagesize, -1);
			closeDataBase();
		}
		return iUpdataCount;
	}

	/**
	 * 更新插件的位置信息，及其大小
	 * 
	 * @param id
	 *            插件的id
	 * @param lineNum
	 *            横坐标cellX
	 * @param columnNum
	 *            纵坐标cellY
	 * @param pagesize
	 *            屏幕编号screen
	 * @param width
	 *            宽度spanX
	 * @param hight
	 *            高度spanY
	 * @param status
	 *            插件状态
	 * @return 更新数量
	 */
	public synchronized int updataPluginPostions(String userId, int id, int lineNum,
			int columnNum, int width, int hight, int pagesize, int status) {
		int iUpdataCount = -1;
		if (openDataBase()) {
			iUpdataCount = updataPluginPosition(m_db, userId, id, lineNum,
					columnNum, width, hight, pagesize, status);
			closeDataBase();
		}
		return iUpdataCount;
	}

	/**
	 * 更新插件的位置，大小，和状态信息
	 * 
	 * @param db
	 *            数据库对象
	 * @param id
	 *            插件的id
	 * @param lineNum
	 *            横坐标cellX
	 * @param columnNum
	 *            纵坐标cellY
	 * @param pagesize
	 *            屏幕编号screen
	 * @param width
	 *            宽度spanX
	 * @param hight
	 *            高度spanY
	 * @param status
	 *            插件状态
	 * @return 更新数量
	 */
	private synchronized int updataPluginPosition(SQLiteDatabase db, String userId, int id,
			int lineNum, int columnNum, int width, int hight, int pagesize,
			int status) {
		int iUpdataCount = 0;
		ContentValues values = new ContentValues();
		values.put(P_COLUMN, columnNum);
		values.put(P_ROW, lineNum);
		if (pagesize != -1) {
			values.put(P_PAGESIZE, pagesize);
		}
		if (width != -1) {
			values.put(P_WIDTH, width);
		}
		if (hight != -1) {
			values.put(P_HEIGHT, hight);
		}
		if (status != -1) {
			values.put(P_STATUS, status);
		}
		if (values.size() > 0) {
			iUpdataCount = db.update(TABLE_NAME, values, USER_ID + " = "
					+ userId + " and " + ID + " = " + id, null);
		}
		return iUpdataCount;
	}
	/**
	 * Rewrites versionNo and p_detail of one row; insertPlugin calls it when the plugin already
	 * exists. Returns -1 if the database could not be opened.
	 */
	public synchronized int updataPluginVersion(String userId, int id,
			String versionNo, String detailString) {
		int iUpdataCount = -1;
		if (openDataBase()) {
			iUpdataCount = updataPluginVer(m_db, userId, id, versionNo,
			detailString);
				closeDataBase();
			}
		return iUpdataCount;
	}
	private synchronized int updataPluginVer(SQLiteDatabase db, String userId, int id, String versionNo,
			String detailString) {
		int iUpdataCount = 0;
		ContentValues values = new ContentValues();
		// Both values are written even when null, which replaces the stored values with NULL.
		values.put(VERSIONNO, versionNo);
				values.put(P_DETAIL, detailString);
		if (values.size() > 0) {
			iUpdataCount = db.update(TABLE_NAME, values, USER_ID + " = "
					+ userId + " and " + ID + " = " + id, null);
		}
		return iUpdataCount;
	}

	/**
	 * Newest-first sort order; as an instance field it is set during construction, before any
	 * query method can run.
	 */
	private final String _idDesc = "_id" + " DESC";
}
