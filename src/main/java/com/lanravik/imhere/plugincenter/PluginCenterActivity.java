/*
 * Lists the user's plugins in two groups, read through the shared PluginCenterDBOper: enabled ones
 * in llOpen and disabled ones in llClose. onCreate sets up the background and back button and
 * derives pixel sizes from the screen width. onResume then rebuilds both groups from the database
 * each time the screen comes forward. Each row starts an IconLoaderThread for its small icon, and
 * these loaders are kept in bitmapList so their bitmaps can be recycled on the next rebuild and in
 * onDestroy. Tapping a row opens PluginDetailActivity with that row's PluginInfo.
 */
package com.lanravik.imhere.plugincenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinix.protocol.NetProtocolLayer;
import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.PluginInfo;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.utils.IconLoaderThread;

import java.util.ArrayList;

/**
 * 对于启用和停用的插件进行展示管理。
 * 
 * 
 */
public class PluginCenterActivity extends Activity {

	RelativeLayout newView;
	private LinearLayout llOpen;// 启用的插件放到这里
	private LinearLayout llClose;// 停用的插件放到这里
	/**
	 * Background bitmap decoded in setupViews; it backs the root view's drawable and is recycled
	 * in onDestroy.
	 */
	private Bitmap b;// 底图
	/**
	 * Pixel sizes set in onCreate from the screen width, by integer division: side padding is
	 * width/32, top and bottom padding width/48, icon side width/12. A 1080 px wide screen gives
	 * 33, 22 and 90. Rows are built only in onResume, which runs after onCreate, so these are set
	 * by then.
	 */
	int paddingRightLeft = 0;
	int paddingTopBottom = 0;
	int widthHeight = 0;
	// 存储的所有的BItmaps集合，用于APP销毁时进行释放
	private ArrayList<IconLoaderThread> bitmapList = new ArrayList<IconLoaderThread>();
	private PluginCenterDBOper dbOper;// 插件的数据库操作类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_plugin_center);

		setupViews();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		paddingRightLeft = dm.widthPixels / 32;
		paddingTopBottom = dm.widthPixels / 48;
		widthHeight = dm.widthPixels / 12;
	}

	private void setupViews() {
		// getInstance keeps the first context it is given, so if no instance exists yet, this
		// activity becomes the context of the shared helper.
		dbOper = PluginCenterDBOper.getInstance(this);
		// 设置底图
		b = PhotoFile.readBitMap(this, R.drawable.share_bg_fabric);
		View rl = findViewById(R.id.ll_plugin_center);
		BitmapDrawable bd = new BitmapDrawable(getResources(), b);
		rl.setBackgroundDrawable(bd);

		llOpen = (LinearLayout) findViewById(R.id.plugin_start_layout);
		llClose = (LinearLayout) findViewById(R.id.plugin_close_layout);
		// 返回
		findViewById(R.id.btn_plugin_center_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void onResume() {
		// Before the groups are rebuilt, the bitmaps from the previous pass are recycled, because
		// queryPlugin removes the views that showed them and creates new loaders.
		if (dbOper != null && bitmapList != null) {
			for (IconLoaderThread iclt : bitmapList) {
				if (iclt.showBitmap != null) {
					iclt.showBitmap.recycle();
					iclt.showBitmap = null;
				}
			}
			bitmapList.clear();
		}
		// Status 1 fills the enabled group and status 0 the disabled group; the numeric user id
		// becomes the string that PluginCenterDBOper splices into its SQL.
		queryPlugin(1,String.valueOf(NetProtocolLayer.s_nUserID),llOpen);
		queryPlugin(0,String.valueOf(NetProtocolLayer.s_nUserID),llClose);
		super.onResume();
	}

	/**
	 * 查询数据库显示
	 * 
	 * @param type
	 *            0查询停用的，1查询启用的
	 * @param userId
	 * @param reLayout
	 */
	private int queryPlugin(int type, String userId,LinearLayout reLayout) {
		ArrayList<PluginInfo> pluginList = null;
		if (dbOper != null) {
			// Clearing first keeps rows from piling up, since this runs on every onResume.
			reLayout.removeAllViews();
			// The list is never null: the query returns an empty list when the database can't be
			// opened, and it leaves out the row named '插件中心'.
			pluginList = dbOper.queryByStatusNoPluginCenter(userId,
					type);
			// A separator goes only between rows, so three plugins give row, line, row, line, row:
			// five children in all.
			for (int i = 0; i < pluginList.size(); i++) {
				reLayout.addView(addPluginView(pluginList.get(i), i));
				if (i < pluginList.size() - 1) {
					reLayout.addView(addXView());
				}
			}
			// An empty group gets a one-line hint instead of rows, with different text for the
			// disabled and the enabled group.
			if (type == 0) {
				if (pluginList.size() <= 0) {
					LinearLayout.LayoutParams childsl = new LinearLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					childsl.gravity = Gravity.LEFT;
					TextView hintTV = new TextView(this);
					hintTV.setLayoutParams(childsl);
					hintTV.setText("你可以停用多余的功能");
					hintTV.setPadding(paddingRightLeft, 0, 0, 0);
					hintTV.setTextAppearance(this, R.style.TextAppearanceBtnHint);
					reLayout.addView(hintTV);
				}
			} else if (type == 1) {
				if (pluginList.size() <= 0) {
					LinearLayout.LayoutParams childsl = new LinearLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					childsl.gravity = Gravity.LEFT;
					TextView hintTV = new TextView(this);
					hintTV.setLayoutParams(childsl);
					hintTV.setText("你可以开启停用的功能");
					hintTV.setPadding(paddingRightLeft, 0, 0, 0);
					hintTV.setTextAppearance(this, R.style.TextAppearanceBtnHint);
					reLayout.addView(hintTV);
				}
			}
		}
		// Number of plugins shown, or 0 when dbOper is null and the layout was left as it was.
		return pluginList != null ? pluginList.size() : 0;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the background bitmap first, then each loader's bitmap.
		if (null != b)
			b.recycle();
		if (bitmapList != null) {
			int sz = bitmapList.size();
			for (int i = 0; i < sz; i++) {
				IconLoaderThread iclt = bitmapList.get(i);
				if (iclt.showBitmap != null) {
					iclt.showBitmap.recycle();
					iclt.showBitmap = null;
				}
			}
			bitmapList.clear();
			bitmapList = null;
		}
		System.gc();
		System.gc();
		System.gc();
		System.gc();
	}

	/**
	 * 添加显示的插件视图项
	 * 
	 * @param instance
	 *            数据对象
	 * @param i
	 *            序号
	 * @return 插件视图项
	 */
	private View addPluginView(PluginInfo instance, int i) {

		// View id for the icon, so the title can sit RIGHT_OF it; plugin id 5 at index 0 gives 6.
		// RelativeLayout rules resolve only against siblings, so the id just has to be unique
		// within this row.
		int layoutId = instance.id + i + 1;
		RelativeLayout.LayoutParams relaP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout rl = new RelativeLayout(PluginCenterActivity.this);

		rl.setBackgroundResource(R.drawable.more_multi_mid_s);
		rl.setLayoutParams(relaP);
		// The row carries its PluginInfo so the click listener can read it back from the clicked
		// view.
		rl.setTag(instance);
		rl.setPadding(paddingRightLeft, paddingTopBottom, paddingRightLeft,
				paddingTopBottom);
		RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
				widthHeight, widthHeight);
		childParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// -1 is the value of RelativeLayout.TRUE, used for rules that take no anchor view.
		childParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		ImageView iconIv = new ImageView(PluginCenterActivity.this);
		iconIv.setId(layoutId);
		iconIv.setLayoutParams(childParams);
		iconIv.setImageResource(R.drawable.icon);

		IconLoaderThread ilt = new IconLoaderThread(iconIv,
				instance.smallIcon, PluginCenterActivity.this);
		// The loader is kept so onDestroy can recycle its bitmap. onResume recycles and clears
		// this list before the rows are rebuilt.
		bitmapList.add(ilt);
		// One thread per row, started only after the loader is in bitmapList, so onDestroy and the
		// next onResume can reach its bitmap.
		new Thread(ilt).start();
		// 标题
		RelativeLayout.LayoutParams childsl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		childsl.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		childsl.addRule(RelativeLayout.RIGHT_OF, layoutId);
		TextView nameTV = new TextView(PluginCenterActivity.this);
		nameTV.setLayoutParams(childsl);
		nameTV.setText(instance.name);
		nameTV.setPadding(paddingTopBottom, 0, 0, 0);
		nameTV.setTextAppearance(PluginCenterActivity.this, R.style.TextAppearanceHomeSet1Lager);
		// 右侧小按钮
		RelativeLayout.LayoutParams childPm = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		childPm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		childPm.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		ImageView rightIv = new ImageView(PluginCenterActivity.this);
		rightIv.setLayoutParams(childPm);
		rightIv.setBackgroundResource(R.drawable.share_table_indicator);

		rl.addView(iconIv);
		rl.addView(nameTV);

		rl.addView(rightIv);
		rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PluginCenterActivity.this,
						PluginDetailActivity.class);
				PluginInfo info = (PluginInfo) v.getTag();
				intent.putExtra("PluginInfo", info);
				startActivity(intent);
			}
		});

		return rl;
	}

	/**
	 * 插入x图片
	 */
	private View addXView() {
		// Builds the divider placed between plugin rows: a full-width line image stretched with
		// FIT_XY and inset by the same side padding as the rows.
		RelativeLayout.LayoutParams childsl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout rlx = new RelativeLayout(PluginCenterActivity.this);
		rlx.setLayoutParams(childsl);
		rlx.setPadding(paddingRightLeft, 0, paddingRightLeft, 0);

		RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ImageView iconIv = new ImageView(PluginCenterActivity.this);
		iconIv.setLayoutParams(childParams);
		iconIv.setBackgroundResource(R.drawable.home_icon_line2);
		iconIv.setScaleType(ImageView.ScaleType.FIT_XY);
		rlx.addView(iconIv);
		return rlx;
	}

}
