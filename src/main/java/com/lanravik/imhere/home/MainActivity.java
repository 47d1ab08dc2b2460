/*
 * Runs the home screen: pages of plugin shortcut tiles, a rotating advert strip, a slide-out
 * account panel, and the update and exit flow. onCreate starts and binds ImHereService and builds
 * two handlers in init. When the service connects, it asks HomeNetManager for the homepage list,
 * default adverts and an update check. Replies arrive on m_homeHandler, which stores plugins
 * through PluginCenterDBOper and rebuilds the workspace with initAppFromLocation. Login state is
 * held in the static isLogin flag and in a login content provider that m_handler updates. Each
 * tile carries a CellInfo tag that the click, long-click and close handlers read back.
 */
package com.lanravik.imhere.home;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bravinix.protocol.HttpRequestFileServerProrocolLayer;
import com.bravinix.protocol.NetProtocolLayer;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.ImHereService;
import com.lanravik.imhere.LoginActivity;
import com.lanravik.imhere.R;
import com.lanravik.imhere.SettingDBOper;
import com.lanravik.imhere.SettingInfo;
import com.lanravik.imhere.entity.AdListACK;
import com.lanravik.imhere.entity.AdListACK.AdListItem;
import com.lanravik.imhere.entity.HomepageListACK;
import com.lanravik.imhere.entity.PluginInfo;
import com.lanravik.imhere.entity.ReqNewVersionACK;
import com.lanravik.imhere.entity.UserDetail;
import com.lanravik.imhere.friends.FriendInfo;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.friends.FriendsActivity;
import com.lanravik.imhere.home.CellLayout.CellInfo;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.more.AboutActivity;
import com.lanravik.imhere.more.AccountActivity;
import com.lanravik.imhere.more.FeedbackActivity;
import com.lanravik.imhere.more.GuideActivity;
import com.lanravik.imhere.more.MoreActivity;
import com.lanravik.imhere.more.ShareSoftActivity;
import com.lanravik.imhere.more.StreamCountActivity;
import com.lanravik.imhere.msgs.MessageList;
import com.lanravik.imhere.msgs.MsgsManager;
import com.lanravik.imhere.plugincenter.PluginCenterActivity;
import com.lanravik.imhere.plugincenter.PluginCenterDBOper;
import com.lanravik.imhere.register.UserInfoActivity;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.utils.DownloadUtil;
import com.lanravik.imhere.utils.IconLoaderThread;
import com.lanravik.imhere.widget.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Receives clicks from the panel buttons and long clicks from the workspace. onTouchEvent passes
 * every touch on the activity to the advert gesture detector.
 */
public final class MainActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

	private RelativeLayout homeView;

	/**
	 * Login flag shared across the app. Click handlers read it to choose between opening a screen
	 * and asking for login; logOut and exitSystem reset it to false.
	 */
	public static boolean isLogin = false;

	// 登入消息
	public static final int UPDATE_LOGIN_STATUS_TRUE = 8611;
	/**
	 * Message codes handled by m_handler. They are public and m_handler is static, so code outside
	 * this activity can post them.
	 */
	public static final int UPDATE_LOGIN_STATUS_FALSE = 8612;
	public static final int DELETE_WORKSPCE_ICON = 8613;
	public static final int ADD_WORKSPCE_ICON = 8614;
	public static final int INIT_WORKSPCE_ICON_FROM_SERVER = 8615;

	// 更新头像
	public static final int UPDATE_MAIN_HEAD = 8616;

	// 更新昵称
	public static final int UPDATE_MAIN_NICKNAME = 8617;

	/**
	 * The unread count travels in msg.obj as an Integer. Any count above 99 is shown as 99+.
	 */
	public static final int UPDATE_UNREAD_NUMBER = 8618;
	/**
	 * Tile background palette. createShortcut takes these seven colours in turn, so a tile's
	 * colour depends on the order tiles were created, not on the plugin.
	 */
	private int[] colors = { Color.rgb(60, 190, 85), Color.rgb(174, 86, 193),
			Color.rgb(35, 158, 215), Color.rgb(236, 158, 34),
			Color.rgb(0, 178, 168), Color.rgb(224, 88, 82),
			Color.rgb(82, 111, 187) };

	/**
	 * Values of the "flag" extra that onNewIntent reads: FLAG_EXIT_SYSTEM ends the app and
	 * FLAG_LOGOUT runs logOut.
	 */
	public static final int FLAG_EXIT_SYSTEM = 2080;
	public static final int FLAG_LOGOUT = 2081;
	/**
	 * Passed to addFlags on the intent that opens UserInfoActivity when the user's profile is
	 * incomplete (message 1001).
	 */
	public static final int FROM_MAIN_ACTIVITY = 291;
	/**
	 * The back key posts CODE_DOWNLOADING, which only opens the exit prompt. The download thread
	 * in handleDownFile posts COMPLETE_DOWNLOAD or DOWNLOAD_ERR.
	 */
	public static final int CODE_DOWNLOADING = 3;
	public static final int COMPLETE_DOWNLOAD = 2;
	public static final int DOWNLOAD_ERR = -1;

	// 当前工作空间显示第几屏
	private static int currentScreen = 0;

	/**
	 * Tag sent with update-check and app-status requests. A 1006 network error is toasted only
	 * when its ACTIVITY_TAG equals activityName, so these two strings must stay equal.
	 */
	private final String ACTIVITNAME = "MainActivity";
	private final String activityName = "MainActivity";
	/**
	 * Built in initAdview. onTouchEvent calls it on every touch, so it must be set before the
	 * first touch arrives, which init ensures.
	 */
	private GestureDetector detector;

	/**
	 * Static so the download thread and other classes can post to it. Each run of init reassigns
	 * it, so it always points at the handler of the most recently created instance.
	 */
	public static Handler m_handler = null;
	/**
	 * One intent is kept for startService, bindService and stopService in exitSystem, so all three
	 * target the same service.
	 */
	public Intent service = null;
	private LayoutInflater mInflater;
	private ViewFlipper adView;
	private ImageView headView;
	/**
	 * User id whose plugins the workspace last loaded. initAppFromLocation skips the rebuild when
	 * it is asked again for the same id, unless that id is "0".
	 */
	private String oldUserId = "";
	/**
	 * Lets message 13 open the guide screen at most once per activity instance, and only for a
	 * user who is not logged in.
	 */
	private boolean isFirst = true;
	/**
	 * Loaders of advert images, kept so recycleAdBitmaps can free their bitmaps later.
	 */
	private ArrayList<IconLoaderThread> adBitmapList = new ArrayList<IconLoaderThread>();
	/**
	 * Loaders of tile icons. recycleAllBitmap frees their bitmaps whenever the workspace is
	 * rebuilt and in onDestroy.
	 */
	private ArrayList<IconLoaderThread> bitmapList = new ArrayList<IconLoaderThread>();
	/**
	 * Merchant phone set by the MSG_GET_MERCHANTBUSINESSMOBLE_SUCC reply. While it is still empty,
	 * AdViewItemClick puts a fixed number into the advert instead.
	 */
	private String consultPhone = "";

	/**
	 * The order matters. setUpViews must find the views before init uses them, and init creates
	 * m_handler and m_homeNetManager, which startLoading and the service callback need. The
	 * service is both started and bound, so unbinding in onDestroy does not stop it; only
	 * exitSystem does.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_main);

		if (service == null)
			service = new Intent(this, ImHereService.class);
		startService(service);

		setUpViews();
		init();
		// Network requests wait until the bind completes. The homepage list is asked for with the
		// current static user id and "-1"; default adverts with page 1 and 4 items; the update
		// check with the installed version name and ACTIVITNAME as its tag.
		m_connection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName arg0) {
				ImHereDefine.LOGD(MainActivity.this, "------------onServiceDisconnected");
			}

			@Override
			public void onServiceConnected(ComponentName arg0, IBinder arg1) {
				m_homeNetManager.FindHomepageList(
						String.valueOf(NetProtocolLayer.s_nUserID), "-1", false);
				m_homeNetManager.findDefaultAdvertList(1, 4);
				m_homeNetManager
						.CheckUpdateVersion("0", CommonHelper.getInstance()
								.getAppVersionName(MainActivity.this, null),
								ACTIVITNAME);
			}
		};
		bindService(service, m_connection, Service.BIND_AUTO_CREATE);
		// Shows the anonymous ("0") plugin set from the local database at once, before any server
		// reply. The homepage reply later replaces it with the logged-in user's set.
		home_loading_icons.setVisibility(View.GONE);
		initAppFromLocation("0");
		// Handles a launch intent in which a plugin asked for login before it opens.
		pluginForwardToLogin(this.getIntent());
	}

	/**
	 * Writes the login state into the LoginInfo table of the app's login content provider. Logout
	 * paths pass "0", 0, 0, "0". It is synchronized on the activity, the same lock the homepage
	 * handler holds while inserting plugins. Any exception is printed and otherwise ignored.
	 */
	private synchronized void updateLoignContentProvider(String userId,
			int islogin, int type, String passWord) {
		try {
			ContentValues values = new ContentValues();
			values.put("userId", userId);
			values.put("islogin", islogin);
			values.put("type", type);
			values.put("password", passWord);

			ContentResolver cr = getContentResolver();
			cr.update(Uri.parse("content://com.lanravik.imhere.LoginContentProvider/LoginInfo"), values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates both handlers, registers each with its manager, then starts the loading screen and
	 * the advert gestures. startLoading posts to m_handler and the advert rotation posts to
	 * m_homeHandler, so both must exist before those calls.
	 */
	private void init() {
		m_friManager = FriendManager.getInstance();
		m_friManager.setMainActivity(this);
		// Runs on the main thread, so every case may update views directly.
		m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				FriendInfo friInfo = null;
				String nickName;
				String userId;
				String headUrl;
				String pwd;
				int sex;
				String signal;
				switch (msg.what) {
				case DOWNLOAD_ERR:
					Toast.makeText(MainActivity.this,
							MainActivity.this.getResources().getString(R.string.download_err),
							Toast.LENGTH_SHORT).show();
					break;
				case COMPLETE_DOWNLOAD:
					Toast.makeText(MainActivity.this,
							MainActivity.this.getResources().getString(R.string.complete_download),
							Toast.LENGTH_SHORT).show();
					// Installation starts only after the download thread reports success. setupAPK
					// checks the package signature before passing the file on.
					setupAPK();
					break;
				// Posted by the back key. It shows a confirmation dialog rather than exiting at
				// once.
				case CODE_DOWNLOADING:
					exitSystemPrompt();
					break;
				
				// 收到登入消息
				case UPDATE_LOGIN_STATUS_TRUE: {
					// arg1 holds the user id and arg2 the login type, and obj must be the password
					// String. The row is written with islogin 1.
					updateLoignContentProvider(String.valueOf(msg.arg1), 1,
							msg.arg2, (String) msg.obj);
					break;
				}

				case UPDATE_LOGIN_STATUS_FALSE:
					updateLoignContentProvider("0", 0, 0, "0");
					break;
				// 收到删除消息
				case DELETE_WORKSPCE_ICON:
					// Removes the tile at the plugin's saved page, row and column. The last
					// argument is 1 here, while homeItemCloseHandler passes 0.
					PluginInfo deletPluginInfo = (PluginInfo) msg.obj;
					mWorkspace.deleteInScreen(deletPluginInfo.pagesize,
							deletPluginInfo.row, deletPluginInfo.column, 1);
					break;

				// 收到添加消息
				case ADD_WORKSPCE_ICON:
					// Appends the plugin after the last tile. addInGroupEnd returns without change
					// if a tile with the same id is already shown.
					PluginInfo insertPluginInfo = (PluginInfo) msg.obj;
					addInGroupEnd(insertPluginInfo);
					break;
				// 收到从服务器更新列表消息
				case INIT_WORKSPCE_ICON_FROM_SERVER:
					// Refreshes the unread badge, then asks again for the homepage list, the
					// user's adverts and the merchant phone for the current static user id.
					// setLocationAdvertView first shows the bundled adverts if user adverts were
					// loaded before.
					Intent mainIntent = getIntent();
					int flagType = mainIntent.getIntExtra("flagType", -1);
					int msgCount = MsgsManager.getInstance().getAllUnreadMsgNumber();
					// Example: 120 unread shows "99+", 7 shows "7", and 0 hides the badge but
					// keeps its space because INVISIBLE is used.
					if (msgCount > 0) {
						if (msgCount > 99) {
							msg_count.setText("99+");
						} else {
							msg_count.setText(msgCount + "");
						}
						msg_count.setVisibility(View.VISIBLE);
					} else {
						msg_count.setVisibility(View.INVISIBLE);
					}
					m_homeNetManager.FindHomepageList(
							String.valueOf(NetProtocolLayer.s_nUserID), "-1", false);
					setLocationAdvertView();
					m_homeNetManager.findAdvertList(
							String.valueOf(NetProtocolLayer.s_nUserID), 1, 4);
					m_homeNetManager.getMerchantBusinessMoblie(String.valueOf(NetProtocolLayer.s_nUserID));
					break;
				case UPDATE_MAIN_HEAD: {
					// The head URI gets ";80;80;5.0" appended before it goes to
					// setImage2RoundBitmap, the same format message 1001 uses.
					String strImgUri = m_friManager.getSelfInfo().getHeadUri()
							+ ";" + 80 + ";" + 80 + ";" + "5.0";
					m_friManager.setImage2RoundBitmap(headView, strImgUri,
							R.drawable.friend_list_select_default_header);
				}
					break;

				case UPDATE_MAIN_NICKNAME: {
					txv_detial_NickName.setText(m_friManager.getSelfInfo().m_baseInfo.m_base.wcsNickName);
				}
					break;
				case UPDATE_UNREAD_NUMBER: {
					// msg.obj must hold a non-null Integer, because it is unboxed straight into an
					// int.
					int count = (Integer) msg.obj;
					if (count > 0) {
						if (count > 99) {
							msg_count.setText("99+");
						} else {
							msg_count.setText(count + "");
						}
						msg_count.setVisibility(View.VISIBLE);
					} else {
						msg_count.setVisibility(View.INVISIBLE);
					}
				}
					break;
				// Hides the loading screen. On the first arrival only, a user who is not logged in
				// is also sent to GuideActivity.
				case 13:
					finishLoading();
					if (isFirst) {
						if (!isLogin) {
							startActivity(new Intent(MainActivity.this, GuideActivity.class));
						}
						isFirst = false;
					}
					break;
				case 14:
					Toast.makeText(MainActivity.this, "登录超时", Toast.LENGTH_SHORT).show();
					break;
				// Sent by m_loadRunable once the loading screen has been shown longer than
				// loadTime. It only hides the loading screen and does not open the guide.
				case 66:
					finishLoading();
					break;
				// Fills the account panel from the self info. If the photo URL does not end in
				// user_photo.gif, a rounded head image is loaded and headUrl is built from
				// HEAD_URL; otherwise the default head is shown and headUrl stays empty.
				case 1001:// 获取自身信息完成
					friInfo = FriendManager.getInstance().getSelfInfo();
					if (friInfo != null) {
						userId = friInfo.m_id;
						nickName = friInfo.m_nickName;
						nickName = nickName.trim();
						pwd = friInfo.m_pwd;
						headUrl = "";
						if (!friInfo.m_baseInfo.m_base.photoUrl.endsWith("user_photo.gif")) {
							String uri = friInfo.getHeadUri() + ";" + 80 + ";" 
									+ 80 + ";" + "5.0";
							FriendManager.getInstance()
									.setImage2RoundBitmap(
											headView,
											uri,
											R.drawable.friend_list_select_default_header);
							headUrl = HttpRequestFileServerProrocolLayer.HEAD_URL
									+ friInfo.m_baseInfo.m_base.photoUrl;
						} else {
							headView.setImageResource(R.drawable.friend_list_select_default_header);
						}
						sex = friInfo.m_baseInfo.m_base.cSex;
						signal = friInfo.m_baseInfo.m_base.wcsSignature;
						signal = signal.trim();

						txv_detial_NickName.setText(nickName);
						txv_detial_UserId.setText(userId);

						// A profile with a non-empty nickname, a custom photo and sex of 0 or more
						// is complete, and handling stops here. Otherwise the collected fields
						// open UserInfoActivity. Example: a user with a nickname but the default
						// photo has an empty headUrl, so the profile screen still opens.
						if (nickName.length() > 0 && headUrl.length() > 0
								&& (sex >= 0)) {
							break;
						}

						UserDetail userDetail = new UserDetail();
						userDetail.userId = userId;
						userDetail.passWord = pwd;
						userDetail.nickName = nickName;
						userDetail.userPhoto = headUrl;
						userDetail.sex = sex;
						userDetail.signature = signal;
						Intent intent = new Intent(MainActivity.this,
								UserInfoActivity.class);
						intent.addFlags(FROM_MAIN_ACTIVITY);
						intent.putExtra("UserDetail", userDetail);
						startActivity(intent);
					}
					break;
				}
			}
		};

		// Hands these codes, together with m_handler, to FriendManager.addHandleMsg. uninitManager
		// removes the handler again in onDestroy.
		ArrayList<Integer> msgs = new ArrayList<Integer>();
		msgs.add(13);
		msgs.add(8);
		msgs.add(1212);
		msgs.add(2121);
		msgs.add(1001);
		m_friManager.addHandleMsg(msgs, m_handler);

		m_homeNetManager = HomeNetManager.getInstance();
		// Handles HomeNetManager replies. It also runs the advert rotation Runnable, so removing
		// adviewRunnable from it stops the rotation.
		m_homeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 首页应用列表
				case HomeNetManager.MSG_FINDHOMEPAGELIST_SUCC:
				// Success and failure share one path. Any plugins in the reply are stored for the
				// current user, and then the workspace is rebuilt from the local database either
				// way.
				case HomeNetManager.MSG_FINDHOMEPAGELIST_FAIL:
					Bundle data = msg.getData();
					HomepageListACK homepageACK = (HomepageListACK) data
							.getSerializable("HomepageListACK");
					String strUserId = String.valueOf(NetProtocolLayer.s_nUserID);

					if (homepageACK != null && homepageACK.datas.size() > 0) {
						int size = homepageACK.datas.size();
						// Inserts while holding the activity lock. The first insert that throws
						// ends the loop, and the remaining plugins are not stored.
						synchronized (MainActivity.this) {
							for (int i = 0; i < size; ++i) {
								try {
									PluginCenterDBOper.getInstance(
											MainActivity.this).insertPlugin(
											homepageACK.datas.get(i), strUserId);
								} catch (Exception e) {
									break;
								}
							}
						}
					}
					// When the user has no stored plugins, the anonymous "0" set is loaded
					// instead. The workspace is then told which of the two ids it is showing.
					if (!initAppFromLocation(strUserId)) {
						strUserId = "0";
						initAppFromLocation(strUserId);
					}
					mWorkspace.setUserId(strUserId);
					home_loading_icons.setVisibility(View.GONE);
					CommonHelper.closeProgress();
					break;
				// 新版本检查结果
				case HomeNetManager.MSG_CHECKUPDATEVERSION_SUCC:
					// Reads the shared ReqNewVersionACK instance. Its isUpdate flag switches the
					// settings badge and the arrow icon between the "new" state and the plain
					// state.
					ReqNewVersionACK newVersionACK = ReqNewVersionACK
							.getInstance();
					if (newVersionACK.isUpdate) {
						home_updat_new1.setVisibility(View.VISIBLE);
						home_updat_new2
								.setImageResource(R.drawable.home_shortcut_new);
					} else {
						home_updat_new1.setVisibility(View.GONE);
						home_updat_new2
								.setImageResource(R.drawable.home_icon_right_arrows);
					}
					break;
				// 网络异常
				case HomeNetManager.MSG_CHECKUPDATEVERSION_FAIL:
					// Toasts only when the failed request was tagged with this activity's name, so
					// failures tagged by other screens stay silent here.
					Bundle m_Bundle = msg.getData();
					String actName = m_Bundle.getString(HomeNetManager.ACTIVITY_TAG);
					if (activityName.equals(actName)) {
						Toast.makeText(MainActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
					break;
				// 广告列表
				case HomeNetManager.MSG_FINDADVERTLIST_SUCC:
					// A non-empty user advert list replaces the strip and sets needSetLocationAd.
					// A missing or empty list asks for the default adverts instead.
					Bundle adData = msg.getData();
					AdListACK adListACK = (AdListACK) adData
							.getSerializable("AdViewListACK");
					if (adListACK != null && adListACK.datas.size() > 0) {
						updateAdvertView(adListACK);
						needSetLocationAd = true;
					}
					if (adListACK == null || adListACK.datas.size() <= 0) {
						m_homeNetManager.findDefaultAdvertList(1, 4);
					}
					break;
				// 默认广告列表
				case HomeNetManager.MSG_FIND_DEFAULT_ADVERTLIST_SUCC:
					// Default adverts are shown only when the list is non-empty; otherwise the
					// strip keeps what it already shows.
					Bundle defaultAdData = msg.getData();
					AdListACK defaultAdListACK = (AdListACK) defaultAdData
							.getSerializable("AdViewListACK");
					if (defaultAdListACK != null
							&& defaultAdListACK.datas.size() > 0) {
						updateAdvertView(defaultAdListACK);
					}
					break;
				// 广告列表为空
				case HomeNetManager.MSG_FINDADVERTLIST_FAIL:
					// An advert failure also falls back to the default adverts, page 1 with 4
					// items.
					m_homeNetManager.findDefaultAdvertList(1, 4);
					break;
				// 商家咨询电话
				case HomeNetManager.MSG_GET_MERCHANTBUSINESSMOBLE_SUCC:
					// Stored for AdViewItemClick, which copies it into each advert opened
					// afterwards.
					Bundle bussinessData = msg.getData();
					consultPhone = bussinessData.getString("MerchantBusinessMoble");
					break;
				default:
					break;
				}
			}
		};
		// Registers m_homeHandler for these reply codes. Codes without a case in the switch fall
		// through to default and are ignored.
		ArrayList<Integer> homeMsgs = new ArrayList<Integer>();
		homeMsgs.add(HomeNetManager.MSG_FINDHOMEPAGELIST_SUCC);
		homeMsgs.add(HomeNetManager.MSG_FINDHOMEPAGELIST_FAIL);
		homeMsgs.add(HomeNetManager.MSG_CHECKUPDATEVERSION_SUCC);
		homeMsgs.add(HomeNetManager.MSG_CHECKUPDATEVERSION_FAIL);
		homeMsgs.add(HomeNetManager.MSG_FINDADVERTLIST_SUCC);
		homeMsgs.add(HomeNetManager.MSG_FINDADVERTLIST_FAIL);
		homeMsgs.add(HomeNetManager.MSG_FIND_DEFAULT_ADVERTLIST_SUCC);
		homeMsgs.add(HomeNetManager.MSG_FIND_DEFAULT_ADVERTLIST_FAIL);
		homeMsgs.add(HomeNetManager.MSG_GET_MERCHANTBUSINESSMOBLE_SUCC);
		m_homeNetManager.addHandleMsg(homeMsgs, m_homeHandler);
		// The loading screen and advert rotation start only now, after both handlers exist,
		// because both post to them.
		startLoading();
		initAdview();
	}

	/**
	 * Replaces the advert strip with two bundled images and two page dots, marking the first dot
	 * current, then restarts the rotation. It does nothing until user adverts have set
	 * needSetLocationAd. These pages have no tag, so AdViewItemClick ignores taps on them.
	 */
	private void setLocationAdvertView() {
		if (needSetLocationAd) {
			// The pending rotation is removed first. adviewPostDelay replaces adviewRunnable, and
			// the old Runnable could not be removed after that, so two rotations would flip the
			// strip.
			m_homeHandler.removeCallbacks(adviewRunnable);
			adView.removeAllViews();
			adview_taglayout.removeAllViews();
			View view = mInflater.inflate(R.layout.home_adview_itme, null);
			ImageView img = ((ImageView) view
					.findViewById(R.id.adview_icon));
			img.setImageResource(R.drawable.advertise_lyg);
			adView.addView(view);
			ImageView im = new ImageView(this);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.setMargins(6, 6, 6, 6);
			im.setLayoutParams(p);
			im.setImageResource(R.drawable.adview_page_tag_icon_d);
			adview_taglayout.addView(im);
			
			view = mInflater.inflate(R.layout.home_adview_itme, null);
			img = ((ImageView) view
					.findViewById(R.id.adview_icon));
			img.setImageResource(R.drawable.advertise_cyhl);
			adView.addView(view);
			im = new ImageView(this);
			p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.setMargins(6, 6, 6, 6);
			im.setLayoutParams(p);
			im.setImageResource(R.drawable.adview_page_tag_icon_n);
			adview_taglayout.addView(im);
			adviewPostDelay();
		}
	}
	
	/**
	 * Rebuilds the strip with one page and one dot per advert, marking the first dot current. Each
	 * page is tagged with its AdListItem so a tap can read it back, and each image loads on its
	 * own thread. Example: three adverts give three pages and dots in the states current, plain,
	 * plain.
	 */
	private void updateAdvertView(AdListACK adListACK) {
		m_homeHandler.removeCallbacks(adviewRunnable);
		int size = adListACK.datas.size();
		
		adView.removeAllViews();
		adview_taglayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			AdListItem item = adListACK.datas.get(i);
			View view = mInflater.inflate(R.layout.home_adview_itme, null);
			ImageView img = ((ImageView) view
					.findViewById(R.id.adview_icon));
			IconLoaderThread ilt = new IconLoaderThread(img, item.smallImage);
			// Kept so recycleAdBitmaps can free this image in onDestroy.
			adBitmapList.add(ilt);
			new Thread(ilt).start();
			view.setTag(item);
			adView.addView(view);
			ImageView im = new ImageView(this);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.setMargins(6, 6, 6, 6);
			im.setLayoutParams(p);
			if (i == 0) {
				im.setImageResource(R.drawable.adview_page_tag_icon_d);
			} else {
				im.setImageResource(R.drawable.adview_page_tag_icon_n);
			}
			adview_taglayout.addView(im);
		}
		adviewPostDelay();
	}

	/**
	 * Recycles every loaded advert bitmap and empties the list. A loader whose bitmap is still
	 * null is skipped, and a null list is tolerated.
	 */
	private void recycleAdBitmaps() {
		if (adBitmapList != null) {
			int size = adBitmapList.size();
			for (int i = 0; i < size; ++i) {
				IconLoaderThread ilt = adBitmapList.get(i);
				if (ilt.showBitmap != null) {
					ilt.showBitmap.recycle();
					ilt.showBitmap = null;
				}
			}
			adBitmapList.clear();
		}
	}

	private RelativeLayout home_loading_icons;
	private ImageView home_updat_new1;
	private ImageView home_updat_new2;

	/**
	 * Rebuilds the workspace from the plugins stored locally for strUserId with status 1 and
	 * returns whether any were found. Plugins with a saved row and column go to that cell; those
	 * with -1 are packed after the last tile. Example: a new id with no stored plugins clears the
	 * workspace, shows "1/1" and returns false.
	 */
	private boolean initAppFromLocation(String strUserId) {
		// Repeated requests for the same id keep the current tiles and report success. The
		// anonymous "0" set is reloaded on every call.
		if (!oldUserId.equals("0") && oldUserId.equals(strUserId)) {
			return true;
		}
		oldUserId = strUserId;
		int PluginlocalSize = 0;
		// Old tiles are removed and their icon bitmaps recycled before any new loader starts.
		mWorkspace.removeAllViews();
		recycleAllBitmap();
		try {
			ArrayList<PluginInfo> queryPlugins = PluginCenterDBOper
					.getInstance(this).queryByStatus(strUserId, 1);

			if (queryPlugins != null) {
				PluginlocalSize = queryPlugins.size();
				for (int i = 0; i < PluginlocalSize; i++) {
					PluginInfo info = queryPlugins.get(i);
					if (info.column == -1 || info.row == -1) {
						addInGroupFromLocalDB(info);
					} else {
						addInGroupAtPosition(info);
					}
				}
			}

			// An empty workspace still counts as one page, so the indicator never shows "1/0".
			int pageCount = (mWorkspace.getChildCount() <= 0) ? 1 : mWorkspace
					.getChildCount();
			show_page.setText("1/" + pageCount);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An exception while reading or placing still returns according to the size read before it
		// was thrown.
		if (PluginlocalSize <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Recycles the icon bitmaps of all tile loaders, clears the list, then asks the runtime to
	 * collect garbage. System.gc is only a request to the runtime.
	 */
	private void recycleAllBitmap() {
		if (bitmapList != null) {
			int size = bitmapList.size();
			for (int i = 0; i < size; ++i) {
				IconLoaderThread ilt = bitmapList.get(i);
				if (ilt.showBitmap != null) {
					ilt.showBitmap.recycle();
					ilt.showBitmap = null;
				}
			}
			bitmapList.clear();
		}
		System.gc();
		System.gc();
		System.gc();
		System.gc();
	}

	/**
	 * Sends a status change for one plugin, identified by its app set id, to the server. It is
	 * tagged with ACTIVITNAME, like the update check.
	 */
	public void updatStatusToService(String strUserId, int nAppSetID,
			String strStatus) {
		m_homeNetManager.UpdateAppStatus(strUserId, String.valueOf(nAppSetID),
				strStatus, ACTIVITNAME);
	}

	/**
	 * Sends the server the tile order as a comma-separated list of sortIds, taken page by page,
	 * then row by row, left to right. Empty cells add nothing. Example: page 0 holding single
	 * tiles with sortIds 5 and 9, and page 1 holding 3, gives "5,9,3".
	 */
	public void sortUserApp(String strUserId) {
		int childCount = mWorkspace.getChildCount();
		StringBuilder builder = new StringBuilder();
		for (int s = 0; s < childCount; s++) {
			CellLayout cellLayout = (CellLayout) mWorkspace.getChildAt(s);
			for (int y = 0; y < cellLayout.getRowCount(); y++) {
				for (int x = 0; x < cellLayout.getColCount(); x++) {
					CellInfo info = cellLayout.getChildViewInfo(x, y);
					if (info != null) {
						if (builder.length() > 0) {
							builder.append(",");
						}
						builder.append(info.sortId);
					}
				}
			}
		}
		m_homeNetManager.SortUserApp(strUserId, builder.toString());
	}

	private DragLayer mDragLayer;
	private Workspace mWorkspace;
	private LinearLayout mylaout;
	private TextView show_page;
	private LinearLayout layout_right;
	private RelativeLayout m_loading;
	private RelativeLayout layout_left;
	private Button btn_control;
	/**
	 * Screen width captured on the first panel toggle. The right panel starts at this left margin,
	 * just off the screen.
	 */
	private int window_width;
	/**
	 * Pixels both panels move in each AsynMove step; its sign sets the direction.
	 */
	private static final int SPEED = 30;
	private RelativeLayout btn_control_right;
	/**
	 * Milliseconds between steps. A 200-pixel panel moved 30 pixels per step takes 7 steps, about
	 * 35 ms plus drawing time.
	 */
	private static final int sleep_time = 5;
	/**
	 * Once set by measurePanels, the panels are never measured again for the life of the activity.
	 */
	private boolean hasMeasured = false;
	private TextView txv_detial_NickName;
	private TextView txv_detial_UserId;
	private TextView msg_count;
	private FriendManager m_friManager;
	private HomeNetManager m_homeNetManager;
	private Handler m_homeHandler;
	/**
	 * Panel width, measured on the first toggle in measurePanels. It is 0 until then.
	 */
	private int panel_width = 0;
	/**
	 * Holds one dot per advert page. Its child count is the page count that showAdPageTag wraps
	 * around.
	 */
	private LinearLayout adview_taglayout;

	/**
	 * Looks up every view and wires the listeners. The loading layout stays visible and the home
	 * view hidden until finishLoading swaps them.
	 */
	private void setUpViews() {
		mInflater = LayoutInflater.from(this);
		adView = (ViewFlipper) findViewById(R.id.home_adview);
		m_loading = (RelativeLayout) findViewById(R.id.main_loading_layout);
		home_loading_icons = (RelativeLayout) findViewById(R.id.home_loading_icons);
		adview_taglayout = (LinearLayout) findViewById(R.id.home_adview_taglayout);
		homeView = (RelativeLayout) findViewById(R.id.rl_home_view_layout);
		m_loading.setVisibility(View.VISIBLE);
		homeView.setVisibility(View.GONE);
		show_page = (TextView) findViewById(R.id.home_show_page);
		mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
		mWorkspace = (Workspace) findViewById(R.id.workspace);
		mylaout = (LinearLayout) findViewById(R.id.home_mylaout);
		layout_left = (RelativeLayout) findViewById(R.id.home_left);
		layout_right = (LinearLayout) findViewById(R.id.home_right);
		btn_control = (Button) findViewById(R.id.home_btn_control);
		btn_control_right = (RelativeLayout) findViewById(R.id.home_btn_control_right);
		btn_control_right.setOnClickListener(this);
		btn_control.setOnClickListener(this);
		layout_right.setOnClickListener(this);
		findViewById(R.id.home_btn_msg).setOnClickListener(this);
		findViewById(R.id.home_btn_freinds).setOnClickListener(this);
		findViewById(R.id.home_btn_set).setOnClickListener(this);
		txv_detial_NickName = (TextView) findViewById(R.id.home_shortcut_nick);
		txv_detial_UserId = (TextView) findViewById(R.id.home_shortcut_userid);
		headView = (ImageView) findViewById(R.id.home_acount_icon);
		home_updat_new1 = (ImageView) findViewById(R.id.home_btn_set1);
		home_updat_new2 = (ImageView) findViewById(R.id.home_shortcut_update_arrows);
		msg_count = (TextView) findViewById(R.id.home_btn_msg1);
		findViewById(R.id.home_settingbar).setOnClickListener(this);
		// The drag layer gets the workspace as its scroll target and drag listener. The workspace
		// gets this activity, so its tiles can call the click, close and long-click handlers, and
		// it gets the drag layer for dragging.
		DragLayer dragLayer = mDragLayer;
		dragLayer.setDragScoller(mWorkspace);
		dragLayer.setDragListener(mWorkspace);
		dragLayer.setDragScoller(mWorkspace);
		mWorkspace.setOnLongClickListener(this);
		mWorkspace.setHomeActivity(this);
		mWorkspace.setDragger(dragLayer);

		// On a page change, the indicator first runs the scale-in animation. Only when that ends
		// does it write "current/count" and run the scale-out animation, so the text never changes
		// halfway through an animation.
		mWorkspace.setPageListener(new PageListener() {
			@Override
			public void page(final int currentPage, final int pageCount) {
				Animation a = AnimationUtils.loadAnimation(MainActivity.this,
						R.anim.home_showpage_scale_in);
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						show_page.setText(currentPage + "/" + pageCount);
						show_page.startAnimation(AnimationUtils.loadAnimation(
								MainActivity.this,
								R.anim.home_showpage_scale_out));
					}
				});
				show_page.startAnimation(a);

			}
		});
	}

	/**
	 * Static page index shared with other classes. addScreen reads it to write the page indicator.
	 */
	public static void setScreen(int screen) {
		currentScreen = screen;
	}

	public static int getScreen() {
		return currentScreen;
	}

	/**
	 * Appends an empty page and updates the indicator from the static current screen. Example:
	 * while on page 0 with two pages, adding one shows "1/3".
	 */
	public CellLayout addScreen() {
		CellLayout cellLayout = (CellLayout) LayoutInflater.from(this)
				.inflate(R.layout.home_screen_layout, null);
		mWorkspace.addView(cellLayout);
		show_page.setText((currentScreen + 1) + "/"
				+ mWorkspace.getChildCount());
		return cellLayout;
	}

	/**
	 * Position in colors of the next tile colour. It wraps back to 0 after the seventh colour.
	 */
	private int index = 0;

	/**
	 * flag 0 inflates the small tile layout and any other value the large one. Callers pass height
	 * - 1, so height 1 gives small and height 2 gives large. Each call takes the next palette
	 * colour, so the eighth tile reuses the first colour.
	 */
	View createShortcut(ViewGroup parent, String label, int flag) {
		RelativeLayout favorite = null;
		if (flag == 0)
			favorite = (RelativeLayout) mInflater.inflate(
					R.layout.home_cell_item_view_small, parent, false);
		else
			favorite = (RelativeLayout) mInflater.inflate(
					R.layout.home_cell_item_view, parent, false);
		TextView txt = (TextView) favorite.findViewById(R.id.home_cell_item_txt);
		if (index >= colors.length) {
			index = 0;
		}
		favorite.setBackgroundColor(colors[index++]);
		txt.setText(label);
		return favorite;
	}

	/**
	 * Places a tile at its saved page and cell. Pages are appended until info.pagesize exists; for
	 * example, pagesize 2 on an empty workspace adds three pages. The plugin's row becomes cellX
	 * and its column cellY. No position is written back to the database here.
	 */
	void addInGroupAtPosition(PluginInfo info) {
		int nScreen = info.pagesize;
		while (nScreen >= mWorkspace.getChildCount()) {
			addScreen();
		}
		final CellLayout group = (CellLayout) mWorkspace.getChildAt(info.pagesize);
		View childView = createShortcut(group, info.name, info.height - 1);
		ImageView imv = (ImageView) childView
				.findViewById(R.id.home_cell_item_icon);
		// Icons load on their own thread. The loader is kept in bitmapList so the bitmap can be
		// recycled on the next rebuild.
		IconLoaderThread ilt = new IconLoaderThread(imv, info.mainIcon, this);
		bitmapList.add(ilt);
		new Thread(ilt).start();
		CellInfo cellInfo = new CellInfo();
		cellInfo.cell = childView;
		cellInfo.screen = nScreen;
		cellInfo.cellX = info.row;
		cellInfo.cellY = info.column;
		cellInfo.spanX = info.width;
		cellInfo.spanY = info.height;
		cellInfo.id = info.id;
		cellInfo.sortId = info.appsetId;
		cellInfo.packageName = info.packageName;
		cellInfo.packageNameMainAct = info.mainActivity;
		cellInfo.downloadUrl = info.url;
		cellInfo.versionNo = info.versionNo;
		mWorkspace.addInScreen(cellInfo, true);
	}

	/**
	 * Adds a newly installed plugin on the last page, marks it new, saves its position and, when
	 * logged in, sends the new order. Returns false if the id is already shown or if no slot turns
	 * up, even on a freshly added page.
	 */
	public boolean addInGroupEnd(PluginInfo info) {
		if (mWorkspace.checkHasedApp(info.id)) {
			return false;
		}

		// Expects at least one page to exist, since it picks the last page as the target.
		int nScreen = mWorkspace.getChildCount() - 1;
		CellLayout group = (CellLayout) mWorkspace.getChildAt(nScreen);
		CellInfo cellInfo = new CellInfo();
		CellInfo singleCellInfo = null;

		// A single-height tile takes a free cell on the last page or, failing that, on a newly
		// appended page.
		if (info.height == 1) {
			if (!mWorkspace.findSingleSlot(cellInfo, group)) {
				group = addScreen();
				nScreen++;
			}
			if (!mWorkspace.findSingleSlot(cellInfo, group)) {
				return false;
			}
		} else if (info.height == 2) {
			// A double-height tile with no double slot: if the page still has a single slot, the
			// tile that moveASingleCell returns for that cell is kept in singleCellInfo and placed
			// again after the new tile; with no single slot either, a new page is added.
			if (!mWorkspace.findDoubleSlot(cellInfo, group)) {
				if (!mWorkspace.findSingleSlot(cellInfo, group)) {
					group = addScreen();
					nScreen++;
				} else {
					singleCellInfo = mWorkspace.moveASingleCell(nScreen,
							cellInfo.cellX, cellInfo.cellY);
				}
			}
			if (!mWorkspace.findDoubleSlot(cellInfo, group)) {
				return false;
			}
		}

		View childView = createShortcut(group, info.name, info.height - 1);
		ImageView imv = (ImageView) childView.findViewById(R.id.home_cell_item_icon);
		IconLoaderThread ilt = new IconLoaderThread(imv, info.mainIcon, this);
		bitmapList.add(ilt);
		new Thread(ilt).start();
		ImageView newImageView = (ImageView) childView
				.findViewById(R.id.home_cell_item_new);
		// The "new" marker stays visible until the tile's first click in homeItemClickHandler.
		newImageView.setVisibility(View.VISIBLE);
		cellInfo.cell = childView;
		cellInfo.screen = nScreen;
		cellInfo.spanX = info.width;
		cellInfo.spanY = info.height;
		cellInfo.id = info.id;
		cellInfo.sortId = info.appsetId;
		cellInfo.packageName = info.packageName;
		cellInfo.packageNameMainAct = info.mainActivity;
		cellInfo.downloadUrl = info.url;
		cellInfo.versionNo = info.versionNo;
		mWorkspace.addInScreen(cellInfo, true);

		try {
			PluginCenterDBOper.getInstance(this).updataPluginPostions(
					String.valueOf(NetProtocolLayer.s_nUserID), cellInfo.id,
					cellInfo.cellX, cellInfo.cellY, -1, -1, cellInfo.screen,
					1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The single tile moved aside goes into the next free single slot, on a new page if
		// needed, and its new cell and page are saved.
		if (singleCellInfo != null) {
			CellInfo singelGPTs = new CellInfo();
			if (!mWorkspace.findSingleSlot(singelGPTs, group)) {
				group = addScreen();
				nScreen++;
			}
			if (!mWorkspace.findSingleSlot(singelGPTs, group)) {
				return false;
			}
			singleCellInfo.cellX = singelGPTs.cellX;
			singleCellInfo.cellY = singelGPTs.cellY;
			singleCellInfo.screen = nScreen;
			mWorkspace.addInScreen(singleCellInfo, true);
			try {
				PluginCenterDBOper.getInstance(this).updataPluginPostions(
						String.valueOf(NetProtocolLayer.s_nUserID),
						singleCellInfo.id, singleCellInfo.cellX,
						singleCellInfo.cellY, singleCellInfo.screen);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The order is pushed to the server only for a logged-in user.
		if (isLogin) {
			sortUserApp(String.valueOf(NetProtocolLayer.s_nUserID));
		}
		return true;
	}

	/**
	 * Places a stored plugin that has no saved cell into the first free slot of the last page,
	 * adding a page when that one is full, then saves the chosen cell and page under the plugin's
	 * own userId. For a height other than 1 or 2 the slot search is skipped, so the tile keeps the
	 * cell fields CellInfo was created with.
	 */
	void addInGroupFromLocalDB(PluginInfo info) {
		if (mWorkspace.getChildCount() <= 0) {
			addScreen();
		}
		int nScreen = mWorkspace.getChildCount() - 1;
		CellLayout group = (CellLayout) mWorkspace.getChildAt(nScreen);
		CellInfo cellInfo = new CellInfo();
		if (info.height == 2) {
			if (!mWorkspace.findDoubleSlot(cellInfo, group)) {
				group = addScreen();
				nScreen++;
			}
			if (!mWorkspace.findDoubleSlot(cellInfo, group)) {
				return;
			}
		} else if (info.height == 1) {
			if (!mWorkspace.findSingleSlot(cellInfo, group)) {
				group = addScreen();
				nScreen++;
			}
			if (!mWorkspace.findSingleSlot(cellInfo, group)) {
				return;
			}
		}
		View childView = null;
		childView = createShortcut(group, info.name, info.height - 1);
		ImageView imv = (ImageView) childView.findViewById(R.id.home_cell_item_icon);
		IconLoaderThread ilt = new IconLoaderThread(imv, info.mainIcon, this);
		bitmapList.add(ilt);
		new Thread(ilt).start();
		cellInfo.spanX = info.width;
		cellInfo.spanY = info.height;
		cellInfo.id = info.id;
		cellInfo.name = info.name;
		cellInfo.sortId = info.appsetId;
		cellInfo.screen = nScreen;
		cellInfo.cell = childView;
		cellInfo.packageName = info.packageName;
		cellInfo.packageNameMainAct = info.mainActivity;
		cellInfo.downloadUrl = info.url;
		cellInfo.versionNo = info.versionNo;
		mWorkspace.addInScreen(cellInfo, true);
		try {
			PluginCenterDBOper.getInstance(this).updataPluginPostions(
					info.userId, info.id, cellInfo.cellX, cellInfo.cellY,
					nScreen);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * While close buttons are showing, a click only hides them. Otherwise the tile plays its click
	 * animation and loses its "new" marker. The plugin-center label opens PluginCenterActivity. An
	 * installed plugin opens directly when logged in or when it is one of three listed packages;
	 * otherwise it opens LoginActivity with the package, main activity and flagType 1. A plugin
	 * that is not installed gets a download dialog.
	 */
	public void homeItemClickHandler(final View tagView) {
		if (hideCloseButton()) {
			return;
		}

		Animation a = AnimationUtils.loadAnimation(this, R.anim.home_item_click_scale);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tagView.clearAnimation();
			}
		});
		tagView.startAnimation(a);
		ImageView newImageView = (ImageView) tagView
				.findViewById(R.id.home_cell_item_new);
		if (newImageView.isShown()) {
			newImageView.setVisibility(View.GONE);
		}

		Object tagTemp = tagView.getTag();
		final Intent intent;
		CellInfo info = (CellInfo) tagTemp;
		TextView textView = (TextView) tagView.findViewById(R.id.home_cell_item_txt);
		String itemName = textView.getText().toString();

		// The plugin-center tile is recognised by its displayed label, not by its CellInfo.
		if ("插件中心".equals(itemName)) {
			Intent center = new Intent(this, PluginCenterActivity.class);
			startActivity(center);
		} else {
			intent = CommonHelper.getInstance().isSetupPlugin(this,
					info.packageName, info.packageNameMainAct);
			if (intent != null) {
				if (isLogin || "com.lanravik.imhere.ScanLife".equals(info.packageName.trim()) 
						|| "com.lanravik.bluetoothptt".equals(info.packageName.trim())
						|| "com.lanravik.imhere.periphery".equals(info.packageName.trim())) {
					startActivity(intent);
				} else {
					Intent iten = new Intent(this, LoginActivity.class);
					iten.putExtra("PluginPackageName", info.packageName);
					iten.putExtra("PluginMainActivity", info.packageNameMainAct);
					iten.putExtra("flagType", 1);
					startActivity(iten);
				}
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			} else {
				DownloadUtil download = new DownloadUtil();
				download.showMianDownloadDialog(this, itemName, info.downloadUrl);
			}
		}
	}

	private boolean isShowCloseBtn = false;

	/**
	 * Returns true if close buttons were showing and are now hidden on every tile on every page.
	 * Callers then treat the tap or back key as used up.
	 */
	private boolean hideCloseButton() {
		if (isShowCloseBtn) {
			int childCount = mWorkspace.getChildCount();
			for (int s = 0; s < childCount; s++) {
				CellLayout cellLayout = (CellLayout) mWorkspace
						.getChildAt(s);
				for (int i = 0; i < cellLayout.getChildCount(); i++) {
					cellLayout.getChildAt(i)
							.findViewById(R.id.home_cell_item_close)
							.setVisibility(View.GONE);
				}
			}
			isShowCloseBtn = false;
			return true;
		}
		return false;
	}

	public void homeItemCloseHandler(View tagView) {
		// The close button sits inside the tile, so the CellInfo is read from the tag of its
		// parent.
		View parent = (View) tagView.getParent();
		CellInfo cellInfo = (CellInfo) parent.getTag();
		if (cellInfo != null) {
			mWorkspace.deleteInScreen(cellInfo.screen, cellInfo.cellX,
					cellInfo.cellY, 0);
		}
	}

	/**
	 * Dispatches taps in the account panel. The account and traffic items depend on isLogin. The
	 * update item opens the download prompt when ReqNewVersionACK reports a new version, or a "no
	 * update" dialog otherwise, and in both cases clears the update badge.
	 */
	public void shortcutItemClickHandle(View tagview) {
		switch (tagview.getId()) {
		case R.id.home_shortcut_login:
			if (!isLogin) {
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
			} else {
				startActivity(new Intent(MainActivity.this,AccountActivity.class));
			}
			break;
		case R.id.home_shortcut_moreset:
			if (isLogin) {
				Intent intent=new Intent(MainActivity.this,StreamCountActivity.class);
				
				startActivity(intent);
			} else {
				CommonHelper.showLoginToastDialog(MainActivity.this);
			}
			break;
		case R.id.home_shortcut_about:
			startActivity(new Intent(MainActivity.this, AboutActivity.class));
			break;
		case R.id.home_shortcut_guide:
			startActivity(new Intent(MainActivity.this, GuideActivity.class));
			break;
		case R.id.home_shortcut_share:
			startActivity(new Intent(MainActivity.this, ShareSoftActivity.class));
			break;
		case R.id.home_shortcut_update:
			final ReqNewVersionACK newVersionACK = ReqNewVersionACK
					.getInstance();
			if (newVersionACK.isUpdate) {
				checkUpdatesPrompt(newVersionACK.strNewVersionUrl,
						newVersionACK.strNewVersion);
			} else {
				CustomDialog.Builder cDialog = new CustomDialog.Builder(
						MainActivity.this);
				cDialog.setTitle(R.string.new_version_toast);
				cDialog.setMessage(getResources().getString(
						R.string.no_new_version_update));
				cDialog.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				cDialog.create().show();
			}
			if (home_updat_new1.isShown()){
				home_updat_new1.setVisibility(View.GONE);
			}
			if (home_updat_new2.isShown()){
				home_updat_new2.setImageResource(R.drawable.home_icon_right_arrows);
			}
			break;
		case R.id.home_shortcut_feedback:
			startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
			break;
		case R.id.home_shortcut_changeacount:
			logOut();
			break;
		}
	}

	/**
	 * Opens the advert detail screen for the AdListItem in the page's tag. Bundled pages from
	 * setLocationAdvertView have no tag and are ignored. The item's tel field is overwritten with
	 * the merchant phone, or with a fixed number while none has arrived.
	 */
	public void AdViewItemClick(View tagview) {
		AdListItem info;
		Object obj = tagview.getTag();
		if (obj == null || !(obj instanceof AdListItem)) {
			return;
		}
		info = (AdListItem)obj;
		
		Intent w_intent = new Intent(MainActivity.this, AdVisitActivity.class);
		if ("".equals(consultPhone)) {
			info.tel = "400-000-0000";
		} else {
			info.tel = consultPhone;
		}
		w_intent.putExtra("ad_info", info);
		startActivity(w_intent);
		
	}
	
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.home_settingbar:
			hideCloseButton();
			break;
		// Both toggle buttons measure the panels on their first use, then slide them. A left
		// margin of 0 or more means the right panel is hidden, so both panels move by -SPEED and
		// only the right-hand button stays visible. Otherwise they move back by +SPEED.
		case R.id.home_btn_control:
		case R.id.home_btn_control_right:
			measurePanels();
			System.out.println(" go right layout");
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left
					.getLayoutParams();
			if (layoutParams.leftMargin >= 0) {
				new AsynMove().execute(-SPEED);
				btn_control_right.setVisibility(View.VISIBLE);
				btn_control.setVisibility(View.INVISIBLE);
			} else {
				new AsynMove().execute(SPEED);
				btn_control_right.setVisibility(View.GONE);
				btn_control.setVisibility(View.VISIBLE);
			}
			break;
		// Taps on the open panel itself are taken here and do nothing.
		case R.id.home_right:
			break;
		case R.id.home_btn_msg:
			if (isLogin) {
				intent = new Intent(MainActivity.this, MessageList.class);
				startActivity(intent);
			} else {
				CommonHelper.showLoginToastDialog(MainActivity.this);
			}
			break;
		case R.id.home_btn_freinds:
			if (isLogin) {
				intent = new Intent(MainActivity.this, FriendsActivity.class);
				startActivity(intent);
			} else {
				CommonHelper.showLoginToastDialog(MainActivity.this);
			}
			break;
		case R.id.home_btn_set:
			startActivity(new Intent(MainActivity.this, MoreActivity.class));
			break;
		}
	}

	/**
	 * A view that is not a CellLayout is replaced by its parent before its CellInfo tag is read. A
	 * missing tag or cell ends handling. Otherwise a drag of that tile starts and, if close
	 * buttons are hidden, they are shown on every tile except the plugin-center one. Always
	 * returns true, so the long click counts as handled.
	 */
	public boolean onLongClick(View v) {
		if (!(v instanceof CellLayout)) {
			v = (View) v.getParent();
		}

		CellInfo cellInfo = (CellInfo) v.getTag();
		if (cellInfo == null || cellInfo.cell == null) {
			return true;
		}

		mWorkspace.startDrag(cellInfo);
		// 处理删除显示
		isShowCloseBtn = true;
		View child = v.findViewById(R.id.home_cell_item_close);
		if (!child.isShown()) {
			int childCount = mWorkspace.getChildCount();
			for (int s = 0; s < childCount; s++) {
				CellLayout cellLayout = (CellLayout) mWorkspace
						.getChildAt(s);
				for (int i = 0; i < cellLayout.getChildCount(); i++) {
					View view = cellLayout.getChildAt(i);
					TextView textView = (TextView) view
							.findViewById(R.id.home_cell_item_txt);
					String itemName = textView.getText().toString();
					if (!"插件中心".equals(itemName)) {
						view.findViewById(R.id.home_cell_item_close)
								.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Builds an endless wobble from -2 to 2 degrees around the view's centre, reversing direction
	 * every 60 ms.
	 */
	private Animation createFastRotateAnimation() {
		final RotateAnimation rotate = new RotateAnimation(-2, 2,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setRepeatMode(Animation.REVERSE);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(60);
		rotate.setInterpolator(new AccelerateDecelerateInterpolator());
		return rotate;
	}

	/**
	 * Slides both panels params[0] pixels per step. Steps are published from a background thread
	 * and applied on the UI thread in onProgressUpdate, with a short sleep between steps.
	 */
	class AsynMove extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			// The step count rounds up. panel_width 200 with step 30 gives 200 / 30 + 1 = 7 steps,
			// and the last step is clamped. panel_width 0 gives no steps.
			int times = panel_width % Math.abs(params[0]) == 0 ? panel_width
					/ Math.abs(params[0]) : panel_width / Math.abs(params[0]) + 1;
			for (int i = 0; i < times; i++) {
				publishProgress(params[0]);
				try {
					Thread.sleep(sleep_time);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left
					.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams_1 = (RelativeLayout.LayoutParams) layout_right
					.getLayoutParams();
			// Clamps keep the left panel's margin in [-panel_width, 0] and the right panel's in
			// [window_width - panel_width, window_width].
			if (values[0] > 0) {
				layoutParams.leftMargin = Math.min(
						layoutParams.leftMargin + values[0], 0);
				layoutParams_1.leftMargin = Math.min(
						layoutParams_1.leftMargin + values[0], window_width);
			} else {
				layoutParams.leftMargin = Math.max(
						layoutParams.leftMargin + values[0], -panel_width);
				layoutParams_1.leftMargin = Math.max(
						layoutParams_1.leftMargin + values[0], window_width
								- panel_width);
			}
			// Both panels get new params in every step so they move together.
			layout_right.setLayoutParams(layoutParams_1);

			layout_left.setLayoutParams(layoutParams);
		}
	}

	/**
	 * On the first call, sizes the panels from their measured widths. The left panel is made as
	 * wide as the screen, the right panel is placed just past the screen's right edge, and its
	 * content keeps its measured width.
	 */
	void measurePanels() {
		if (hasMeasured == false) {
			// 获取控件的真实宽度如果控件没有显示出来，则可能为0
			window_width = getWindowManager().getDefaultDisplay().getWidth();
			panel_width = mylaout.getWidth();

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left
					.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams_1 = (RelativeLayout.LayoutParams) layout_right
					.getLayoutParams();
			ViewGroup.LayoutParams layoutParams_2 = mylaout
					.getLayoutParams();

			layoutParams.width = window_width;
			layout_left.setLayoutParams(layoutParams);
			layoutParams_1.leftMargin = window_width;
			layout_right.setLayoutParams(layoutParams_1);
			layoutParams_2.width = panel_width;
			mylaout.setLayoutParams(layoutParams_2);

			hasMeasured = true;
			layout_right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Created in onCreate and used again in onDestroy to unbind.
	 */
	private ServiceConnection m_connection;
	/**
	 * The loading screen is hidden after more than this many milliseconds, unless message 13 hides
	 * it first.
	 */
	private final int loadTime = 2000;

	private int m_loadTime;
	private long startTime = 0;
	private long endTime = 0;

	/**
	 * Runs every 500 ms after startLoading and sends message 66 once more than loadTime has
	 * passed. finishLoading removes it, which ends the polling. Example: ticks fall near 0, 500,
	 * up to 2500 ms, and the 2500 tick is the first past 2000.
	 */
	private Runnable m_loadRunable = new Runnable() {
		@Override
		public void run() {
			endTime=System.currentTimeMillis();	
			m_loadTime += 1;
			m_handler.postDelayed(m_loadRunable, 500);
			if(endTime-startTime>loadTime){
				m_handler.sendEmptyMessage(66);
			}
		}
	};
	
	/**
	 * Launch background bitmap, recycled in finishLoading once the loading layout is hidden.
	 */
	private Bitmap loadBg;

	/**
	 * Records the start time for m_loadRunable, shows the launch image and begins the 500 ms
	 * polling. Nothing happens if the loading layout was not found.
	 */
	private void startLoading() {
		startTime = System.currentTimeMillis();
		if (m_loading != null) {
			loadBg = PhotoFile.readBitMap(this,
					 R.drawable.launch_bg);
			m_loading.setBackgroundDrawable(new BitmapDrawable(
					this.getResources(), loadBg));
			homeView.setVisibility(View.GONE);
			m_loading.setVisibility(View.VISIBLE);
			m_loadTime = 0;
			m_handler.post(m_loadRunable);
		}
	}

	/**
	 * Reached from message 13 or message 66, whichever arrives first. It swaps the loading layout
	 * for the home view and stops the timer.
	 */
	private void finishLoading() {
		if (m_loading != null) {
			m_loading.setVisibility(View.GONE);
			homeView.setVisibility(View.VISIBLE);
			m_handler.removeCallbacks(m_loadRunable);
			if (loadBg != null) {
				loadBg.recycle();
			}
		}
	}

	/**
	 * Detaches both handlers from their managers so that no further replies reach this activity
	 * once it is destroyed.
	 */
	private void uninitManager() {
		if (m_friManager != null) {
			m_friManager.remHandle(m_handler);
		}

		if (m_homeNetManager != null) {
			m_homeNetManager.remHandle(m_homeHandler);
		}
	}

	/**
	 * Unbinding and handler removal run inside a try, so a failure there does not skip the rest:
	 * stopping the advert rotation and freeing the tile and advert bitmaps.
	 */
	@Override
	protected void onDestroy() {
		try {
			ImHereDefine.LOGE(this, "onDestroy");
			super.onDestroy();
			unbindService(m_connection);
			uninitManager();
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_homeHandler.removeCallbacks(adviewRunnable);
		recycleAllBitmap();
		bitmapList = null;
		recycleAdBitmaps();
		adBitmapList = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 更新未读消息数
		int msgCount = MsgsManager.getInstance().getAllUnreadMsgNumber();
		// Shows the exact unread count here, with no 99+ cap.
		if (msgCount > 0) {
			msg_count.setText("" + msgCount);
			msg_count.setVisibility(View.VISIBLE);
		} else {
			msg_count.setVisibility(View.INVISIBLE);
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left
				.getLayoutParams();
		// A negative left margin means the right panel was left open, so it slides back by +SPEED
		// and the buttons are reset.
		if (layoutParams.leftMargin < 0) {
			new AsynMove().execute(SPEED);
			btn_control_right.setVisibility(View.GONE);
			btn_control.setVisibility(View.VISIBLE);
		}
		// An intent with loginForNiMing 0, while nobody is logged in, resets the screen to the
		// anonymous state: default adverts, the "0" plugin set, the saved id and password cleared,
		// and placeholder account text.
		if(getIntent().getIntExtra("loginForNiMing", -1) == 0 && !isLogin){
			m_homeNetManager.findDefaultAdvertList(1, 4);
			home_loading_icons.setVisibility(View.GONE);
			initAppFromLocation("0");
			FriendManager fm = FriendManager.getInstance();
			if (fm != null) {
				SettingInfo settingInfo = m_friManager.getCurSettingInfo();
				if (settingInfo != null) {
					settingInfo.m_id = "";
					settingInfo.m_pwd = "";
				}
			}
			txv_detial_NickName.setText("登录帐号");
			txv_detial_UserId.setText("即刻体验车友互联");
			headView.setImageResource(R.drawable.friend_list_select_default_header);
			msg_count.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出产生确认框
			ImHereDefine.LOGD(this, "==============");
			// Back first hides any close buttons and returns false. Otherwise it posts
			// CODE_DOWNLOADING to show the exit prompt and returns true. Other keys go to the
			// default handling.
			if (hideCloseButton()) {
				return false;
			}
			m_handler.sendEmptyMessage(CODE_DOWNLOADING);
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, such as the loginForNiMing check in onResume, see
		// this intent rather than the launch intent.
		this.setIntent(intent);
		int flag = this.getIntent().getIntExtra("flag", -1);
		if (flag == FLAG_EXIT_SYSTEM) {
			exitSystem();
		} else if (flag == FLAG_LOGOUT) {
			logOut();
		}
		pluginForwardToLogin(intent);
	}

	/**
	 * A flagType of 0 or more means a plugin asked to run after login. Its package, main activity
	 * and flag are passed on to LoginActivity.
	 */
	private void pluginForwardToLogin(Intent intent) {
		String pluginPackageName = intent.getStringExtra("PluginPackageName");
		String pluginMainActivity = intent.getStringExtra("PluginMainActivity");
		int flagType = intent.getIntExtra("flagType", -1);
		if (flagType >= 0) {
			Intent iten = new Intent(this, LoginActivity.class);
			iten.putExtra("PluginPackageName", pluginPackageName);
			iten.putExtra("PluginMainActivity", pluginMainActivity);
			iten.putExtra("flagType", flagType);
			startActivity(iten);
		}
	}

	/**
	 * Turns auto-login off in the settings for the current user. If a session is active, it also
	 * clears the provider row, updates settings and ends the session. It then always opens
	 * LoginActivity, with frowardPage set to ACTIVITNAME.
	 */
	private void logOut() {
		FriendInfo friInfo = FriendManager.getInstance().getSelfInfo();
		if (friInfo != null) {
			SettingDBOper dbOper = new SettingDBOper(this);
			SettingInfo info = new SettingInfo();
			info.m_id = friInfo.m_id;
			info.m_bAutoLogin = false;
			dbOper.updataSettingInfo(info, 4);
		}

		if (m_friManager != null) {
			if (m_friManager.isLogined()) {
				updateLoignContentProvider("0", 0, 0, "0");
				m_friManager.updataSettingInfo(
						m_friManager.getCurSettingInfo(), 16);
				m_friManager.exitLogin(true);
				isLogin = false;
			}
		}

		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("frowardPage", ACTIVITNAME);
		startActivity(intent);
	}

	/**
	 * The confirm button runs exitSystem, and cancel only closes the dialog.
	 */
	private void exitSystemPrompt() {
		CustomDialog.Builder cDialog = new CustomDialog.Builder(this);
		cDialog.setTitle(R.string.exit);
		cDialog.setMessage(R.string.exit_4s);

		cDialog.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exitSystem();
					}
				});
		cDialog.setNegativeButton(R.string.cancle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		cDialog.create().show();
	}

	/**
	 * Stops the service. If a session is active, it logs out and broadcasts the
	 * com.lanravik.imhere.exit action. It then cancels the notification, finishes the activity and
	 * ends the process, so no code after it runs.
	 */
	private void exitSystem() {
		if (service != null) {
			stopService(service);
		}

		if (m_friManager != null) {
			if (m_friManager.isLogined()) {
				updateLoignContentProvider("0", 0, 0, "0");
				m_friManager.updataSettingInfo(
						m_friManager.getCurSettingInfo(), 16);
				m_friManager.exitLogin(true);
				isLogin = false;
				Intent intent = new Intent();
				intent.setAction("com.lanravik.imhere.exit");
				sendBroadcast(intent);
			}
		}

		exitNotification();
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	// 退出通知栏
	private void exitNotification() {
		// The notification id used is the app_name string resource id.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(R.string.app_name);
	}

	/**
	 * Shows the server version through the new_version_update format string. Confirming opens a
	 * progress dialog and starts handleDownFile, whose thread closes that dialog when it ends.
	 */
	public void checkUpdatesPrompt(final String newVersionUrl,
			final String serverVersion) {
		CustomDialog.Builder cDialog = new CustomDialog.Builder(this);
		cDialog.setTitle(R.string.new_version_toast);
		String strVersion = String.format(
				getResources().getString(R.string.new_version_update), serverVersion);
		cDialog.setMessage(strVersion);

		cDialog.setPositiveButton(R.string.now_update,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CommonHelper.showProgress(MainActivity.this, getResources().getString(R.string.downloading));
						handleDownFile(newVersionUrl);
						dialog.dismiss();
					}
				});
		cDialog.setNegativeButton(R.string.now_no_update,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		cDialog.create().show();
	}

	/**
	 * Path of the downloaded file, set by the download thread.
	 */
	private String currentFilePath;

	/**
	 * 核心部分：根据传递的URL得到下载的文件
	 * 
	 * @param url
	 */
	public void handleDownFile(final String url) {

		// Downloads url on a new thread into ImHere.apk at the root of external storage,
		// overwriting any earlier file, in 1024-byte chunks. On success it closes the progress
		// dialog and posts COMPLETE_DOWNLOAD to m_handler, which installs the file. On an I/O
		// error it posts DOWNLOAD_ERR. The finally block closes both streams and shuts down the
		// client on every path.
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					is = entity.getContent();
					fileOutputStream = null;
					File file = new File(Environment
							.getExternalStorageDirectory(), "ImHere.apk");
					currentFilePath = file.getAbsolutePath();
					fileOutputStream = null;

					int count = 0;
					if (fileOutputStream == null) {
						fileOutputStream = new FileOutputStream(file);
						byte[] buffers = new byte[1024];
						int ch = 0;
						while ((ch = is.read(buffers)) != -1) {
							fileOutputStream.write(buffers, 0, ch);
							count = count + ch;
						}
						ImHereDefine.LOGD(MainActivity.this, "-----------------" + count);
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					CommonHelper.closeProgress();
					m_handler.sendEmptyMessage(COMPLETE_DOWNLOAD);
				} catch (MalformedURLException e) {

					m_handler.sendEmptyMessage(DOWNLOAD_ERR);
					CommonHelper.closeProgress();
					e.printStackTrace();
				} catch (IOException e) {
					m_handler.sendEmptyMessage(DOWNLOAD_ERR);
					CommonHelper.closeProgress();
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	/**
	 * 执行更新程序安装操作
	 */
	public void setupAPK() {
		// The file goes to the installer only if isSignedLikeThisApp accepts it. Otherwise it is
		// deleted and the download error toast is shown.
		File apkFile = new File(Environment.getExternalStorageDirectory(), "ImHere.apk");
		if (!isSignedLikeThisApp(apkFile)) {
			apkFile.delete();
			Toast.makeText(MainActivity.this,
					MainActivity.this.getResources().getString(R.string.download_err),
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);

	}

	/**
	 * Accepts the archive only if it parses and has at least one signature, its package name
	 * equals this app's, and its signature array matches the installed app's element by element in
	 * order. If this app's own package info cannot be found, it returns false.
	 */
	private boolean isSignedLikeThisApp(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo selfInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(selfInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Sets up the advert strip gestures. A tap opens the current page's advert. A fling of more
	 * than 60 pixels to the left shows the next page, and one to the right shows the previous
	 * page, each moving the dot indicator. The automatic rotation then starts.
	 */
	private void initAdview() {
		detector = new GestureDetector(
			new GestureDetector.OnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					System.out.println("adview onSingleTapUp");
					View v = adView.getCurrentView();
					AdViewItemClick(v);
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {
					System.out.println("adview onShowPress");
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					System.out.println("adview onScroll");
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					System.out.println("adview onLongPress");
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					System.out.println("adview onfling");
					// Example: a fling from x 300 to 200 covers 100 pixels, more than 60, so the
					// next page shows. From 300 to 270 is only 30 pixels and is ignored.
					if (e1.getX() - e2.getX() > 60) {
						adView.setInAnimation(AnimationUtils.loadAnimation(MainActivity.this,
								R.anim.push_left_in));
						adView.setOutAnimation(AnimationUtils.loadAnimation(
								MainActivity.this, R.anim.push_left_out));
						adView.showNext();
						showAdPageTag(true);
						return true;
					} else if (e1.getX() - e2.getX() < -60) {
						adView.setInAnimation(AnimationUtils.loadAnimation(MainActivity.this,
								R.anim.push_right_in));
						adView.setOutAnimation(AnimationUtils.loadAnimation(
								MainActivity.this, R.anim.push_right_out));
						adView.showPrevious();
						showAdPageTag(false);
						return true;
					}
					return false;
				}

				@Override
				public boolean onDown(MotionEvent e) {
					System.out.println("adview onDown");
					return false;
				}

			});
		adviewPostDelay();
	}

	/**
	 * Resets the indicator to page 0 and starts a Runnable that shows the next page every 3
	 * seconds and posts itself again. updateAdvertView and setLocationAdvertView remove the
	 * previous Runnable before calling this.
	 */
	private void adviewPostDelay() {
		ad_currentPage = 0;
		adviewRunnable = new Runnable() {
			@Override
			public void run() {
				adView.setInAnimation(AnimationUtils.loadAnimation(MainActivity.this,
						R.anim.push_left_in));
				adView.setOutAnimation(AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.push_left_out));
				adView.showNext();
				showAdPageTag(true);
				m_homeHandler.postDelayed(this, 3000);

			}
		};
		m_homeHandler.postDelayed(adviewRunnable, 3000);
	}

	private int ad_currentPage = 0;
	private Runnable adviewRunnable;

	/**
	 * Moves the current dot forward or back with wrap-around, then redraws every dot. Example:
	 * with 4 dots, moving forward from 3 goes to 0, and moving back from 0 goes to 3.
	 */
	private void showAdPageTag(boolean isNext) {
		if (isNext) {
			ad_currentPage++;
			if (ad_currentPage >= adview_taglayout.getChildCount()) {
				ad_currentPage = 0;
			}
		} else {
			ad_currentPage--;
			if (ad_currentPage < 0) {
				ad_currentPage = adview_taglayout.getChildCount() - 1;
			}
		}
		for (int i = 0; i < adview_taglayout.getChildCount(); i++) {
			ImageView im = (ImageView) adview_taglayout.getChildAt(i);
			if (i == ad_currentPage) {
				im.setImageResource(R.drawable.adview_page_tag_icon_d);
			} else {
				im.setImageResource(R.drawable.adview_page_tag_icon_n);
			}
		}
	}

	/**
	 * Set once user adverts have loaded. Each later INIT_WORKSPCE_ICON_FROM_SERVER then shows the
	 * bundled adverts until the new list arrives.
	 */
	private boolean needSetLocationAd;

	/**
	 * Every touch on the activity goes to the advert gesture detector, whose result is returned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

}
