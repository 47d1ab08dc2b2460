/*
 * Shows one plugin's details, passed in the launching Intent, and lets the user open, download,
 * enable or disable it. onCreate binds the views, reads the PluginInfo and renders its status,
 * then builds a Handler. onResume registers that Handler with the shared HomeNetManager for
 * status-update replies, and onPause removes it. When MainActivity.isLogin is set, enabling or
 * disabling goes to the server; the success reply, or a tap while logged out, runs changeOperate.
 * changeOperate reloads the record from the local plugin database, flips its status, tells
 * MainActivity's handler and adds or removes a home-screen shortcut. A plugin that is not
 * installed is downloaded, and at 100% the APK is handed on for installation.
 */
package com.lanravik.imhere.plugincenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.protocol.NetProtocolLayer;
import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.PluginInfo;
import com.lanravik.imhere.home.HomeNetManager;
import com.lanravik.imhere.home.MainActivity;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.utils.DownloadUtil;
import com.lanravik.imhere.utils.IconLoaderThread;
import com.lanravik.imhere.utils.OperateShortcut;

import java.util.ArrayList;

public class PluginDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Sent as the caller tag with every UpdateAppStatus request.
	 */
	private final String activityName = "PluginDetailActivity";

	private RelativeLayout detailLayout;

	private Bitmap bgBitmap;

	private IconLoaderThread ilt;

	/**
	 * Starts as the Intent's object, but changeOperate replaces it with the database copy.
	 */
	PluginInfo info;

	private TextView tv_status, tv_detail, tv_name;

	private ImageView ivIcon;

	private ImageView imageView;

	private Button btn;

	private HomeNetManager mHomeNetManager;

	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_plugin_detail);
		setupViews();
		init();
		// Must run before onResume, which registers mHandler with HomeNetManager; onCreate always
		// precedes onResume, so mHandler is non-null there.
		initHandler();
	}

	private void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The progress dialog opened in onClick is closed for either reply before the
				// outcome is handled.
				CommonHelper.closeProgress();
				switch (msg.what) {
				case HomeNetManager.MSG_UPDATE_APP_STATUS_SUCC: // status switch succeeded
					changeOperate();
					break;
				case HomeNetManager.MSG_UPDATE_APP_STATUS_FAIL: // status switch failed
					// On failure info.status still holds the old value, so 0 means an enable
					// attempt failed and any other value means a disable attempt failed.
					if (info.status == 0) {
						Toast.makeText(PluginDetailActivity.this, "启用失败，请稍候重试！", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(PluginDetailActivity.this, "停用失败，请稍候重试！", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};

	}
	
	/**
	 * Offered only after enabling. The icon comes from the installed package, and the app's own
	 * icon is used when the package lookup throws.
	 */
	private void createShortcut(){
		CommonHelper.getInstance().showCustomDialog(this, "提示", "开启后，是否需要在手机主界面上创建该功能的快捷方式？", "立即创建", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ApplicationInfo PInfo = null;
				try {
					PInfo = getPackageManager()
							.getApplicationInfo(info.packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				Bitmap bmp = null;
				if (PInfo == null) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.icon);
				} else {
					Drawable draw = PInfo.loadIcon(getPackageManager());
					if (draw instanceof BitmapDrawable) {
						BitmapDrawable bd = (BitmapDrawable) draw;
						bmp = bd.getBitmap();
					} else {
						// Non-bitmap drawables are painted onto a new bitmap. Math.max(1, ...)
						// keeps it at least 1x1, because drawables without an intrinsic size
						// report -1 and createBitmap rejects sizes below 1.
						bmp = Bitmap.createBitmap(Math.max(1, draw.getIntrinsicWidth()),
								Math.max(1, draw.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bmp);
						draw.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
						draw.draw(canvas);
					}
				}
				OperateShortcut.getInstance().addShortcut(PluginDetailActivity.this,
						info.packageName, info.mainActivity,
						info.name, bmp);
			}
		}, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	private void deleteShortcut(){
		OperateShortcut.getInstance().delShortcut(PluginDetailActivity.this,
				info.packageName, info.mainActivity,
				info.name);
	}

	private void setupViews() {
		// Kept in a field so onDestroy can recycle it.
		bgBitmap = PhotoFile.readBitMap(this, R.drawable.share_bg_fabric);
		findViewById(R.id.rl_plugin_detail_top).setBackgroundDrawable(new BitmapDrawable(getResources(), bgBitmap));
		detailLayout = (RelativeLayout) findViewById(R.id.rl_pd_three);
		findViewById(R.id.rl_in_plugin_main).setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.iv_pd_status_icon);
		ivIcon = (ImageView) findViewById(R.id.iv_pd_icon);
		tv_status = (TextView) findViewById(R.id.tv_pd_status);
		tv_detail = (TextView) findViewById(R.id.tv_plugin_detail);
		tv_name = (TextView) findViewById(R.id.tv_plugin_name);
		btn = (Button) findViewById(R.id.btn_change_plugin_status);
		btn.setOnClickListener(this);
		findViewById(R.id.btn_plugin_detail_back).setOnClickListener(this);
	}

	private void init() {
		info = (PluginInfo) getIntent().getSerializableExtra("PluginInfo");
		// The big icon loads on its own thread into ivIcon; its bitmap is recycled in onDestroy.
		ilt = new IconLoaderThread(ivIcon, info.bigIcon, this);
		new Thread(ilt).start();
		tv_detail.setText(info.detail);
		tv_name.setText(info.name);
		changeStatus(info.status);
		// The plugin-center entry cannot be toggled, so its button is hidden; tapping its row
		// opens PluginCenterActivity instead.
		if ("插件中心".equals(info.name)) {
			btn.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and paired with remHandle in onPause, so status replies reach
		// this screen only while it is in front.
		mHomeNetManager = HomeNetManager.getInstance();
		ArrayList<Integer> msgs = new ArrayList<Integer>();
		msgs.add(HomeNetManager.MSG_UPDATE_APP_STATUS_SUCC);
		msgs.add(HomeNetManager.MSG_UPDATE_APP_STATUS_FAIL);
		mHomeNetManager.addHandleMsg(msgs, mHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mHomeNetManager != null && mHandler != null) {
			mHomeNetManager.remHandle(mHandler);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bgBitmap != null) {
			bgBitmap.recycle();
		}
		// Recycled only if the loader has already produced a bitmap.
		if (ilt != null && ilt.showBitmap != null) {
			ilt.showBitmap.recycle();
			ilt.showBitmap = null;
			ilt = null;
		}
		System.gc();
		System.gc();
		System.gc();
		System.gc();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_plugin_detail_back:
			finish();
			break;
		case R.id.rl_in_plugin_main:
			if ("插件中心".equals(info.name)) {
				startActivity(new Intent(this, PluginCenterActivity.class));
			}else {
				// A null result is treated as not installed and starts the download.
				Intent intent = CommonHelper.getInstance().isSetupPlugin(this, info.packageName, info.mainActivity);
				if (intent != null) {
					startActivity(intent);
				}else {
					downloadPlugin();
				}
			}
			break;
		case R.id.btn_change_plugin_status:
			// When logged out, no server call is made and the status flips locally through
			// changeOperate.
			if (MainActivity.isLogin) {
				if (info.status == 0) {
					Intent intent = CommonHelper.getInstance().isSetupPlugin(this, info.packageName, info.mainActivity);
					if (intent != null) {
						CommonHelper.showProgress(this, "正在启用...");
						// "1" asks the server to enable and "0" to disable, keyed by the current
						// user id and the plugin's appsetId.
						mHomeNetManager.UpdateAppStatus(String.valueOf(NetProtocolLayer.s_nUserID),String.valueOf(info.appsetId), "1", activityName);
					}else {
						downloadPlugin();
					}
				} else {
					CommonHelper.showProgress(this, "正在停用...");
					mHomeNetManager.UpdateAppStatus(String.valueOf(NetProtocolLayer.s_nUserID),String.valueOf(info.appsetId), "0", activityName);
				}
			}else{
				changeOperate();
			}
			
			break;
		default:
			break;
		}
	}
	
	private void changeOperate(){
		int id = info.id;
		// Reloads by id for the current user, so the toggle starts from the stored status rather
		// than the Intent's copy.
		info = PluginCenterDBOper.getInstance(this).queryByID(String.valueOf(NetProtocolLayer.s_nUserID), id);

		if (info.status == 0) {
			Intent intent = CommonHelper.getInstance().isSetupPlugin(this, info.packageName, info.mainActivity);
			if (intent != null) {
				// notify the main screen that the plugin was switched on
				Message message = new Message();
				message.what = MainActivity.ADD_WORKSPCE_ICON;
				// The screen and info.status are updated before sending, so MainActivity receives
				// the new status in message.obj.
				changeStatus(1);
				info.status = 1;
				message.obj = info;
				// Calling handleMessage directly runs MainActivity's handler right here on this
				// thread, not through its message queue.
				MainActivity.m_handler.handleMessage(message);
				createShortcut();
			}else {
				downloadPlugin();
			}
		} else {
			// notify the main screen that the plugin was switched off
			Message message = new Message();
			message.what = MainActivity.DELETE_WORKSPCE_ICON;
			changeStatus(0);
			info.status = 0;
			message.obj = info;
			MainActivity.m_handler.handleMessage(message);
			deleteShortcut();
		}
	}
	
	/**
	 * Status 1 shows enabled and reveals detailLayout; any other value shows disabled.
	 */
	private void changeStatus(int status) {
		if (status == 1) {
			imageView.setImageResource(R.drawable.plugin_start);
			tv_status.setText("已启用");
			tv_status.setTextAppearance(this, R.style.TextAppearancePluginStart);
			btn.setText("停用");
			detailLayout.setVisibility(View.VISIBLE);
			btn.setBackgroundResource(R.drawable.set_btn_logout_s);
		} else {
			imageView.setImageResource(R.drawable.plugin_stop);
			tv_status.setText("已停用");
			tv_status.setTextAppearance(this, R.style.TextAppearancePluginStop);
			btn.setText("启用");
			detailLayout.setVisibility(View.GONE);
			btn.setBackgroundResource(R.drawable.btn_icon_s);
		}
	}

	private void downloadPlugin() {
		CommonHelper.getInstance().showDownloadDialog(info.name, info.url, this, new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// The button stays unclickable from the first progress message until 100% is
				// reached.
				case 1: // download progress
					btn.setClickable(false);
					int count = msg.arg1;// 当前进度
					// arg1 is the amount downloaded so far, and obj is the total as text.
					long tmp = Long.valueOf(msg.obj.toString());
					// A zero total is skipped to avoid dividing by zero.
					if (tmp != 0) {
						// Multiplying as long avoids int overflow. For example, count 30,000,000
						// gives 3,000,000,000, which is beyond int; with a total of 60,000,000 the
						// result is 50.
						int percentage = (int) (count * 100L / tmp);
						btn.setText("下载中（完成" + percentage + "%）");
						if (percentage == 100) {// 下载完成
							btn.setClickable(true);
							btn.setText("启用");
							// Path is DownloadUtil.filePath plus "/" plus the name with slashes
							// removed plus ".apk", so the name "A/B" becomes "AB.apk".
							CommonHelper.getInstance().setupAPK(PluginDetailActivity.this, DownloadUtil.filePath
									+ "/" + info.name.replace("/", "") + ".apk");
						}
					}
					break;
				}

			};
		});
	}

}
