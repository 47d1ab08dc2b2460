/*
 * Shows the user's saved favorite points and routes in one list and, when opened for a pick, hands
 * the tapped entry back to the caller. onCreate registers favHandler with the FavoriteManager
 * singleton for a fixed list of message codes, then on the UI thread finds the views, chooses an
 * adapter from the intent flags and requests the point list, the route list or both. Replies come
 * back as handler messages: code 31 carries a MyFavoriteListACK that is turned into
 * FavoritePointInfo or FavoriteRouteInfo items, sorted newest first and put into the matching
 * adapter, while codes 32 to 34 close the progress dialog and show a toast. Codes 31 to 34 act
 * only when the bundle's tag_activity equals activityName. onDestroy empties the lists, recycles
 * the background bitmap and removes the handler from the manager.
 */
package com.lanravik.imhere.favorite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.core.GeoPoint;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.ClientLogin;
import com.lanravik.imhere.entity.MyFavoriteListACK;
import com.lanravik.imhere.entity.MyFavoriteListParam;
import com.lanravik.imhere.entity.MyFavoritePOI;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.utils.CommonHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @ClassName: BrowseActivity.java
 * @Description: My favorite_point list
 */
public class BrowseActivity extends Activity implements View.OnClickListener {
	 public static final String BUNDLE_DATA_START_TAG = "bundle-data-start-tag";

	/** 收藏的地点列表适配器 **/
	private FavoritePointListAdapter favPtAdapter;

	/** 收藏的地点List **/
	private ArrayList<FavoritePointInfo> favPtList;

	/** 选择一个收藏的点Intent **/
	public static final int PICK_A_FAV_POINT = 1;

	/** 选择一个收藏的路线Intent **/
	public static final int PICK_A_FAV_ROUTE = 2;

	/** Route界面返回到收藏夹界面 **/
	public static final int ROUTE_BACK_fAVORITE = 3;

	/** PoiMapActivity界面返回到收藏夹界面 **/
	public static final int POIMAP_BACK_fAVORITE = 4;

	/** 收藏的路线列表适配器 **/
	private FavoriteRouteListAdapter favRtAdapter;

	/** 收藏夹查询返回的数据 **/
	private MyFavoriteListACK ack;

	/** 收藏的路线List **/
	private ArrayList<FavoriteRouteInfo> favRtList;

	LinearLayout m_edit_bottom;
	private Button m_edit_sel_all;
	private Button m_fri_edit_del;
	/**
	 * Maps a list position to itself; select-all fills it and its key set is handed to the point
	 * adapter for deletion.
	 */
	Map<Integer, Integer> fpselectMap = new HashMap<Integer, Integer>();
	Map<Integer, Integer> fpselectMap2 = new HashMap<Integer, Integer>();

	/** 提示空隐藏的TextView **/
	private TextView listEmptyTv;

	/** 收藏的列表 **/
	private ListView favoriteItemLv;

	/** 更多 **/
	private Button moreBtn;

	/** Intent 意图 **/
	private Intent myIntent;

	/** flag判断是选择点（1）还是选择路线（2） **/
	private int flag;

	/** 收藏不同步消息事件 **/
	private Handler favHandler;

	/** 收藏不同步消息事件集合 **/
	private ArrayList<Integer> messages;

	/** 收藏夹单例 **/
	private FavoriteManager favManager;

	/** Current page # **/
	private int poicurPage;

	/**
	 * Background bitmap read in onCreate and recycled in onDestroy.
	 */
	private Bitmap b;
	/**
	 * Sent with every list request and compared with tag_activity in replies, so replies tagged
	 * with any other name are ignored.
	 */
	private final String activityName = "BrowseActivity";

	/** 按创建时间从新到旧排序 **/
	static Comparator<Object> comparator_common = new Comparator<Object>() {
		// Returns 1 when the second item is newer, so sorting puts the newest first. Equal
		// dates give 0. The type is chosen from the first argument alone, so
		// both arguments must be the same class.
		public int compare(Object paramT1, Object paramT2) {
			if (paramT1 instanceof FavoritePointInfo)
				return Long.valueOf(((FavoritePointInfo) paramT2).createDate)
						.compareTo(((FavoritePointInfo) paramT1).createDate);
			else
				return Long.valueOf(((FavoriteRouteInfo) paramT2).createDate)
						.compareTo(((FavoriteRouteInfo) paramT1).createDate);
		}
	};

	private PassbyListAdapter passbyAdapter;
	/** 沿途信息List **/
	private ArrayList<PassbyInfo> passbyList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Page 0 means the first list reply replaces the lists instead of appending to them.
		poicurPage = 0;
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws when the
		// feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite_browse);
		b = PhotoFile.readBitMap(this, R.drawable.share_bg_lightgrey);// 设置界面背景图片
		View topLayout = this.findViewById(R.id.lltop_favorite_browse);
		topLayout.setBackgroundDrawable(new BitmapDrawable(this.getResources(), b));
		// Kept and later reused as the result intent, so the caller receives the original extras
		// plus those added on a pick.
		myIntent = getIntent();
		
		// Stays open until a code 31 to 34 reply tagged for this activity closes it.
		CommonHelper.showProgress(this, this
				.getResources().getString(R.string.app_loading));// 等待时候调用
		// Created before setupViews because the route adapter is built over this list, and the
		// dotType 6 reply only fills it when it is non-null.
		favRtList = new ArrayList<FavoriteRouteInfo>();
		// The handler is registered before the list requests below are sent.
		initFavoriteManagerMsg();
		
		// Called from onCreate, which is already on the UI thread, so the runnable runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setupViews();
				init();
				// 1 requests routes, 0 requests points, and any other value, including the default
				// 2 when the extra is absent, requests both.
				int type = myIntent.getIntExtra("go_browseactivity_type", 2);
				
				if (type == 1) {
					//线路
					getRouteFevorateList();
				}else if(type == 0){
					//POI 点
					getPoiFevorateList();
				}else{
					//ALL
					getRouteFevorateList();
					getPoiFevorateList();

				}
			
			}
		});
	}
	
	/**
	 * Builds the message-code list and the handler, then registers both with the FavoriteManager
	 * singleton.
	 */
	private void initFavoriteManagerMsg() {

		messages = new ArrayList<Integer>();

		messages.add(10);
		messages.add(20);
		messages.add(30);
		messages.add(4);
		messages.add(5);
		messages.add(6);
		messages.add(31);
		messages.add(32);
		messages.add(33);
		messages.add(34);

		favHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Needs arg1 == 2 and a bundle with curPage and resList; page 0 starts a fresh
				// favPtList and later pages append, and the point adapter is attached to the list
				// view again.
				case 10: {
					Bundle data = msg.getData();
					if (msg.arg1 == 2) {
						if (favPtAdapter != null && data != null) {
							poicurPage = data.getInt("curPage");
							ArrayList<FavoritePointInfo> list = data.getParcelableArrayList("resList");
							if (list != null) {
								if (poicurPage == 0) {
									if (favPtList != null) {
										favPtList.clear();
										favPtList = null;
									}
									favPtList = new ArrayList<FavoritePointInfo>();
								}

								// Only the incoming page is sorted, so with page 0 holding March
								// and January and page 1 holding February the list reads March,
								// January, February.
								favPtList.addAll(sortPointAdapterData(list));
								favPtAdapter.setList(favPtList, favoriteItemLv);
							}
							favoriteItemLv.setAdapter(favPtAdapter);
							favPtAdapter.setCanShowCountHint(true);
							favPtAdapter.notifyDataSetChanged();
						}
					}

				}
					break;

				// Same page rule as code 10, applied to favRtList and the route adapter, which is
				// not attached to the list view here.
				case 20: {
					Bundle data = msg.getData();
					if (msg.arg1 == 2) {
						if (favPtAdapter != null && data != null) {
							poicurPage = data.getInt("curPage");
							ArrayList<FavoriteRouteInfo> list = data.getParcelableArrayList("resList");
							if (list != null) {
								if (poicurPage == 0) {
									if (favRtList != null) {
										favRtList.clear();
										favRtList = null;
									}
									favRtList = new ArrayList<FavoriteRouteInfo>();
								}

								favRtList.addAll(sortRouteAdaptersData(list));
								favRtAdapter.setList(favRtList, favoriteItemLv);
							}
							favRtAdapter.setCanShowCountHint(true);
							favRtAdapter.notifyDataSetChanged();
						}
					}
				}
					break;

				// Same page rule for passby items, which are appended in the order received,
				// without sorting.
				case 30: {
					Bundle data = msg.getData();
					if (msg.arg1 == 2) {
						if (passbyAdapter != null && data != null) {
							poicurPage = data.getInt("curPage");
							ArrayList<PassbyInfo> list = data.getParcelableArrayList("resList");
							if (list != null) {
								if (poicurPage == 0) {
									if (passbyList != null) {
										passbyList.clear();
										passbyList = null;
									}
									passbyList = new ArrayList<PassbyInfo>();
								}

								passbyList.addAll(list);
								passbyAdapter.setList(passbyList, favoriteItemLv);
							}
							passbyAdapter.setCanShowCountHint(true);
							passbyAdapter.notifyDataSetChanged();
						}
					}
				}
					break;

				case 31: {
					Bundle bundle = msg.getData();
					// The reply is stored in ack, and dotType picks whether its entries become
					// points (4) or routes (6).
					ack = (MyFavoriteListACK) bundle.get("MyFavoriteListACK");
					int dotType = bundle.getInt("dotType");
					String tag_ActivityString = bundle.getString("tag_activity");
					if (activityName.equals(tag_ActivityString)) {
						if (dotType == 4) {
							ArrayList<FavoritePointInfo> list = new ArrayList<FavoritePointInfo>();
							for (MyFavoritePOI f : ack.mList) {
								FavoritePointInfo fpi = new FavoritePointInfo();
								fpi.m_id = f.id;// id
								fpi.m_name = f.title;// 名称
								fpi.m_addr = f.address;// 地址
								fpi.longi = f.longi;// 经度
								fpi.late = f.late;// 纬度
								// Parsed to epoch milliseconds so comparator_common can order
								// entries by creation time.
								fpi.createDate = stringToLongDate(f.createDate);// 创建时间
								System.out.println((int) (f.late * 1000000) + "*************" + (int) (f.longi * 1000000));
								System.out.println((int) f.late + "*************" + (int) f.longi);
								// GeoPoint takes micro-degrees, so 22.54 becomes 22540000. A pick
								// returns the longi and late fields, not this point.
								GeoPoint geoPoint = new GeoPoint((int) (f.late * 1000000), (int) (f.longi * 1000000));
								fpi.m_geo = geoPoint;
								list.add(fpi);
							}

							// 如果没有数据，则显示一行提示文字
							if (list.size() == 0) {
								listEmptyTv.setText(getResources().getString(R.string.no_favorite_point));
								// 0 is View.VISIBLE and 8 is View.GONE, so the hint shows only
								// when the reply is empty.
								listEmptyTv.setVisibility(0);
							} else {
								listEmptyTv.setVisibility(8);
							}
							if (favPtAdapter != null) {
								if (list != null) {
									// poicurPage holds the page from the last code 10, 20 or 30
									// message, or the 0 set in onCreate; page 0 rebuilds favPtList
									// before the new items are added.
									if (poicurPage == 0) {
										if (favPtList != null) {
											favPtList.clear();
										}
										favPtList = null;
										favPtList = new ArrayList<FavoritePointInfo>();
									}

									favPtList.addAll(sortPointAdapterData(list));
									favPtAdapter.setList(favPtList, favoriteItemLv);
								}
								favPtAdapter.setCanShowCountHint(true);

								favPtAdapter.notifyDataSetChanged();
							}
						} else if (dotType == 6) {
							ArrayList<FavoriteRouteInfo> list = new ArrayList<FavoriteRouteInfo>();
							// A route keeps the address text as its description and copies data so
							// a pick can return the whole route.
							for (MyFavoritePOI f : ack.mList) {
								FavoriteRouteInfo fpi = new FavoriteRouteInfo();
								fpi.m_id = f.id;
								fpi.m_name = f.title;
								fpi.m_description = f.address;
								fpi.data = f.data;
								fpi.createDate = stringToLongDate(f.createDate);
								list.add(fpi);
							}

							// 如果没有数据，则显示一行提示文字
							if (list.size() == 0) {
								listEmptyTv.setText(getResources().getString(R.string.no_favorite_route));
								listEmptyTv.setVisibility(0);
							} else {
								listEmptyTv.setVisibility(8);
							}
							// Page 0 clears favRtList in place, so the adapter created in
							// setupViews over this same list sees the new entries.
							if (favRtAdapter != null && favRtList != null) {
								if (list != null) {
									if (poicurPage == 0) {
										favRtList.clear();
									}

									favRtList.addAll(sortRouteAdaptersData(list));
								}
								favRtAdapter.notifyDataSetChanged();
							}
						}
						// Closed for any dotType once the tag matches, so the dialog does not stay
						// up on an unexpected type.
						CommonHelper.closeProgress();
					}
				}
					break;

				// 网络异常
				case 32: {
					// Codes 32 and 33 are handled identically: close the progress dialog and show
					// a network-error toast.
					Bundle bundle = msg.getData();
					String tag_ActivityString = bundle.getString("tag_activity");
					if (activityName.equals(tag_ActivityString)) {
						CommonHelper.closeProgress();
						Toast.makeText(BrowseActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
					}
				}
					break;

				// 网络异常
				case 33: {
					Bundle bundle = msg.getData();
					String tag_ActivityString = bundle.getString("tag_activity");
					if (activityName.equals(tag_ActivityString)) {
						CommonHelper.closeProgress();
						Toast.makeText(BrowseActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
					}
				}
					break;

				// 访问服务器超时
				case 34: {
					// Timeout reply: same tag check, then the dialog is closed and a timeout toast
					// is shown.
					Bundle bundle = msg.getData();
					String tag_ActivityString = bundle.getString("tag_activity");
					if (activityName.equals(tag_ActivityString)) {
						CommonHelper.closeProgress();
						Toast.makeText(BrowseActivity.this, "访问服务器超时！", Toast.LENGTH_SHORT).show();
					}
				}
					break;
				default:
					break;
				}

				// Logged for every message code, including those skipped by the tag check.
				ImHereDefine.LOGD(this, "handle Message...." + msg.what);
			}
		};

		// 对象添加消息处理，如果消息有更新，则会发送消息
		if (favManager == null) {
			favManager = FavoriteManager.getInstance();
		}

		// From here on the manager can deliver messages with the listed codes to favHandler.
		favManager.addHandleMsg(messages, favHandler);

	}

	/**
	 * 获取收藏夹的点列表
	 */
	private void getPoiFevorateList() {
		MyFavoriteListParam info = new MyFavoriteListParam();
		info.userid = ClientLogin.mnUserID;
		// A page size of 10000 asks for all favorite points in a single page.
		info.pageSize = 10000;
		info.dotType = "4";
		info.isVisitCount = 1;
		info.maxid = 1000;
		// dotType goes out both as the text "4" in the param and as the int 4, together with
		// activityName for tagging the reply.
		favManager.GetMyFavoriteListDemo(info, 4, activityName);
	}

	/**
	 * 获取收藏夹的线路列表
	 */
	private void getRouteFevorateList() {
		MyFavoriteListParam info = new MyFavoriteListParam();
		info.userid = ClientLogin.mnUserID;
		info.pageSize = 10000;
		info.dotType = "6";
		info.isVisitCount = 0;
		// Route request with dotType 6; no maxid is set and isVisitCount is 0.
		favManager.GetMyFavoriteListDemo(info, 6, activityName);
	}

	/**
	 * @Title: setupViews
	 * @Description:设置UI元素
	 */
	private void setupViews() {
		// Must run before init, which uses favoriteItemLv and both adapters.
		listEmptyTv = (TextView) this.findViewById(R.id.favorite_list_null_tv);
		moreBtn = (Button) this.findViewById(R.id.favorite_more);

		m_edit_sel_all = (Button) this.findViewById(R.id.fri_edit_sel_all);
		m_fri_edit_del = (Button) this.findViewById(R.id.fri_edit_del);

		favoriteItemLv = (ListView) this.findViewById(R.id.favorite_list);
		// The footer is added before any setAdapter call, which older Android versions require for
		// ListView footers.
		favoriteItemLv.addFooterView(CommonHelper.getInstance().getFooterDividerView(this, R.layout.listview_footerdivider));
		favoriteItemLv.setOnItemClickListener(favClickListener);
		favPtAdapter = new FavoritePointListAdapter(this,favoriteItemLv);
		favRtAdapter = new FavoriteRouteListAdapter(this,favRtList,favoriteItemLv);

		m_edit_bottom = (LinearLayout) findViewById(R.id.fri_edit_bottom);

		m_fri_edit_del.setOnClickListener(this);
		m_edit_sel_all.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
	}

	/**
	 * @Title: init
	 * @Description: 根据Intent的flag设置列表适配器
	 */
	public void init() {
		if (myIntent != null) {
			// The mode comes from Intent.getFlags, not from an extra, and is compared with
			// PICK_A_FAV_POINT, PICK_A_FAV_ROUTE and ROUTE_BACK_fAVORITE.
			flag = myIntent.getFlags();
		}
		favManager = FavoriteManager.getInstance();

		if (flag == PICK_A_FAV_POINT) {
			//从选择收藏夹点调用的浏览
			favoriteItemLv.setAdapter(favPtAdapter);
		} else if (flag == PICK_A_FAV_ROUTE) {
			//从选择收藏夹路线调用的浏览
			favoriteItemLv.setAdapter(favRtAdapter);
			// Under PICK_A_FAV_ROUTE this request is sent in addition to the one chosen by
			// go_browseactivity_type in onCreate.
			getRouteFevorateList();
		} else if(flag == ROUTE_BACK_fAVORITE){
			//查询路线页面的返回
			
			favoriteItemLv.setAdapter(favRtAdapter);
			getRouteFevorateList();
		} else {
			//默认是调用点的收藏
			favoriteItemLv.setAdapter(favPtAdapter);
		}
	}

	/**
	 * Turns a date string in yyyy-MM-dd HH:mm:ss form into epoch milliseconds.
	 */
	protected long stringToLongDate(String createDate) {

		// A new formatter is built on each call with the default locale and time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dateFromStr = new Date();
		try {
			dateFromStr = dateFormat.parse(createDate);

			System.out.println(dateFromStr.toLocaleString());
		} catch (ParseException e) {

			// On a ParseException dateFromStr keeps its initial new Date(), so the entry gets the
			// current time and sorts as the newest.
			e.printStackTrace();
		}
		return dateFromStr.getTime();

	}

	protected ArrayList<FavoritePointInfo> sortPointAdapterData(ArrayList<FavoritePointInfo> favoritePointList) {
		// Sorts the list in place and returns the same instance, newest first.
		Collections.sort(favoritePointList, comparator_common);
		return favoritePointList;
	}

	protected static ArrayList<FavoriteRouteInfo> sortRouteAdaptersData(ArrayList<FavoriteRouteInfo> routePointList) {
		Collections.sort(routePointList, comparator_common);
		return routePointList;
	}

	AdapterView.OnItemClickListener favClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Only the two pick modes return a result; in every other mode a tap does nothing.
			if (flag == PICK_A_FAV_POINT) {
				// The footer row and any position beyond the loaded items fail this bound check
				// and are ignored.
				if (favPtList == null || position >= favPtList.size()) {
					return;
				}
				FavoritePointInfo fpi = favPtList.get(position);
				String longi = String.valueOf(fpi.longi);
				String late = String.valueOf(fpi.late);
				String m_name =  fpi.m_name;
				// Latitude goes under LAN and longitude under LON, both as strings from the stored
				// doubles rather than from m_geo.
				myIntent.putExtra(ImHereDefine.LAN, late);
				myIntent.putExtra(ImHereDefine.LON, longi);
				myIntent.putExtra(ImHereDefine.GEOPOINTTITLE, m_name);
				myIntent.putExtra(ImHereDefine.GEOPOINTADDRESS, fpi.m_addr);
				BrowseActivity.this.setResult(Activity.RESULT_OK, myIntent);
				finish();
			} else if (flag == PICK_A_FAV_ROUTE) {
				if (favRtList == null || position >= favRtList.size()) {
					return;
				}
				FavoriteRouteInfo fpi = favRtList.get(position);
				// The selected route travels back under MY_CHOICE_FVT_ROUT_INFO with RESULT_OK.
				myIntent.putExtra(MY_CHOICE_FVT_ROUT_INFO, fpi);
				BrowseActivity.this.setResult(Activity.RESULT_OK, myIntent);
				finish();
			}

		}
	};
	
	public static final String MY_CHOICE_FVT_ROUT_INFO = "my_choice_fvt_rout_info";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favorite_more:
			goBack();
			break;
		case R.id.fri_edit_sel_all:
			// 全选：进入编辑状态并选中全部收藏点
			for (int i = 0; favPtList != null && i < favPtList.size(); i++) {
				// Every loaded position is marked, and then the adapter is switched into edit mode
				// with all rows selected.
				fpselectMap.put(i, i);
			}
			favPtAdapter.setMode(true);
			favPtAdapter.setAllSelect(true);
			break;
		case R.id.fri_edit_del:
			// Deletion goes through the adapter with the selected positions and favManager;
			// fpselectMap itself is not emptied here.
			favPtAdapter.delFpItem(fpselectMap.keySet().iterator(), favManager);
			break;
		}
	}

	/**
	 * @Title: goBack
	 * @Description: 回退前页面
	 */
	private void goBack() {
		// Finishing without setResult leaves the caller with RESULT_CANCELED unless a pick already
		// set a result.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (favPtList != null) {
			favPtList.clear();
			favPtList = null;
		}

		if (favRtList != null) {
			favRtList.clear();
			favRtList = null;
		}

		if (fpselectMap != null) {
			fpselectMap.clear();
			fpselectMap = null;
		}

		if (fpselectMap2 != null) {
			fpselectMap2.clear();
			fpselectMap2 = null;
		}

		if (messages != null) {
			messages.clear();
			messages = null;
		}
		// Recycled only after super.onDestroy, once the activity is being torn down.
		if (b != null)
			b.recycle();

		if (favManager != null) {
			// Removing the handler stops the singleton manager from delivering messages to this
			// destroyed activity.
			favManager.remHandle(favHandler);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is consumed here and routed through goBack; all other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/*----------------------------------------------------*/
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the new intent, while the myIntent field still holds the one read
		// in onCreate.
		this.setIntent(intent);
	}

	/*----------------------------------------------------*/
}
