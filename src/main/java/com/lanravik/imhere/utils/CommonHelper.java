/*
 * Shared Android helpers for image downsampling, storage, network, GPS and version checks, input
 * validation, and the app's dialogs and intent launches. Static methods and flags need no
 * instance; the other methods are reached through the object returned by getInstance.
 * getSmallBitmap reads the image bounds first, picks a sample size through calculateInSampleSize,
 * and reports a display size to the caller through the wh array. Only one progress dialog is
 * tracked, in a static field, so closeProgress and progressIsShowing act on whichever dialog the
 * last showProgress call created. The public static flags and bundles are global state; nothing in
 * this class reads or writes them after initialisation.
 */
package com.lanravik.imhere.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravik.imhere.LoginActivity;
import com.lanravik.imhere.R;
import com.lanravik.imhere.friends.FriendInfo;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.home.MainActivity;
import com.lanravik.imhere.widget.CustomDialog;
import com.pinyin4android.PinyinUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonHelper {
	/**
	 * These public mutable statics are process-wide state; this class only declares them and never
	 * reads or changes them.
	 */
	public static Bundle AROUND_BUNDLE_DATA;
	public static Bundle SHARE_MAPMODE_BUNDLE_DATA;
	/** 是否为附近页面启动的singletop启动模式的POI搜索页面 */
	public static boolean AROUND_TAG = false;
	/** 是否为线路分享页面启动的singletop启动模式的POI搜索页面 */
	public static boolean ROUTE_TAG = false;
	/** 是否为分享线路debug页面启动过的singletop启动模式的POI搜索页面 */
	public static boolean ROUTECHOICEPOI_TAG = false;
	/** 是否为消息中心启动过搜索页面 */
	public static boolean MSGSEND_TAG = false;
	/** 是否为消息中心经纬度点分享（singleTask启动模式的，地图分享不销毁） */
	public static boolean MSGDETAIL_TAG = false;
	public static boolean FRIENDINTRO_TAG = false;
	public static boolean FRIEND_FIND_TAG = false;
	public static boolean POIMAP_TAG = false;
	public static int FRIEND_FIND_TYPE = -1;
	// 是否从消息中发布签到消息
	public static int MSG_SEND_FLAG = -1;
	// 经过压缩后图片分辨率，需要扩大宽与高，要么压缩后的图片太小了
	private static final int S_COMPRESS_WIDTH = 50;
	private static final int S_COMPRESS_HEIGHT = 50;

	/**
	 * The S pair is used for square images, L for wider-than-tall images and P for
	 * taller-than-wide images. An image within its pair is decoded at full size; otherwise the
	 * pair is the target handed to calculateInSampleSize.
	 */
	private static final int L_COMPRESS_WIDTH = 60;
	private static final int L_COMPRESS_HEIGHT = 60;

	private static final int P_COMPRESS_WIDTH = 60;
	private static final int P_COMPRESS_HEIGHT = 60;

	// 压缩后将显示的分辨率
	private static final int S_SHOW_WIDTH = 100;
	private static final int S_SHOW_HEIGHT = 100;

	/**
	 * These sizes are only written into the caller's wh array as the intended display size; they
	 * do not change how the bitmap is decoded.
	 */
	private static final int L_SHOW_WIDTH = 200;
	private static final int L_SHOW_HEIGHT = 120;

	private static final int P_SHOW_WIDTH = 120;
	private static final int P_SHOW_HEIGHT = 160;

	private final static String tag = "CommonHelper";

	/**
	 * Returns one of the WifiManager.WIFI_STATE_* codes.
	 */
	public static int getWifiState(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wm.getWifiState();
	}

	/**
	 * 检查SD卡是否存在
	 * 
	 * @return true - 存在,false - 不存在
	 */
	public static boolean CheckingMediaAvailability() {
		// A read-only mount also counts as available, so true does not guarantee the card can be
		// written.
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)
				|| state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			return true;
		else
			return false;

	}

	/**
	 * 检查SD卡是否具有文件操作权限
	 */
	public static String CheckingMediaPermission() {
		String state = Environment.getExternalStorageState();

		// The two literals equal the Environment constants, so every branch yields the raw state
		// string, for example "removed" or "shared" for other states.
		if (state.equals(Environment.MEDIA_MOUNTED))
			return "mounted";
		else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			return "mounted_ro";
		else
			return state;

	}

	/**
	 * 获取缩放后的图片
	 * 
	 * @param filePath
	 *            图片路径
	 * @param wh
	 *            长整形数组（width=wh[0]，height=wh[1]），压缩后的图片分辨率
	 * @return 压缩后显示图片
	 */
	public static Bitmap getSmallBitmap(String filePath, final int[] wh) {
		// Decodes in two passes. The first pass, with inJustDecodeBounds, only fills outWidth and
		// outHeight without allocating pixels; the second decodes with the chosen inSampleSize. wh
		// needs at least two slots and receives either the real size (small images) or a fixed
		// display size or one kept dimension.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		try {
			File f = new File(filePath);
			// A missing file, or any exception during the bounds pass, returns null before wh is
			// touched.
			if (f.exists()) {
				BitmapFactory.decodeFile(filePath, options);
			} else {
				return bitmap;
			}
		} catch (Exception e) {
			return bitmap;
		}
		int width = options.outWidth;
		int height = options.outHeight;
		Log.i("getSmallBitmap ", "\u539f\u59cb\u56fe\u7247\u5bbd\u5ea6  == " + width);
		Log.i("getSmallBitmap ", "\u539f\u59cb\u56fe\u7247\u9ad8\u5ea6  == " + height);
		// 取较大的
		if (options.outWidth > options.outHeight) {
			if (options.outWidth <= L_COMPRESS_WIDTH
					&& options.outHeight <= L_COMPRESS_HEIGHT)
			{
				// Small-image path: decodes at full resolution and reports the true size. Error is
				// caught because decode failures such as running out of memory are Errors, not
				// Exceptions; null is returned in that case.
				try {
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(filePath, options);
					wh[0] = options.outWidth;
					wh[1] = options.outHeight;
				} catch (Error e) {
					Log.e(tag,
							"getSmallBitmap throwed error : " + e.getMessage());
					e.printStackTrace();
					return bitmap;
				}
				return bitmap;
			}
			// 宽度大于当前的压缩宽度，高度小于当前的压缩高度
			if (options.outWidth > L_COMPRESS_WIDTH
					&& options.outHeight < L_COMPRESS_HEIGHT) {
				// Only the width is over the limit, so the display width becomes 200 and the real
				// height is kept. For example, 300x40 samples against 60x40: the height ratio
				// rounds to 1 and the smaller ratio wins, so inSampleSize stays 1.
				wh[0] = L_SHOW_WIDTH;
				wh[1] = options.outHeight;
				options.inSampleSize = calculateInSampleSize(options,
						L_COMPRESS_WIDTH, options.outHeight);
			} else if (options.outWidth < L_COMPRESS_WIDTH
					&& options.outHeight > L_COMPRESS_HEIGHT) {
				wh[0] = options.outWidth;
				wh[1] = L_SHOW_HEIGHT;
				options.inSampleSize = calculateInSampleSize(options,
						options.outWidth, L_COMPRESS_HEIGHT);
			} else if (options.outWidth > L_COMPRESS_WIDTH
					&& options.outHeight > L_COMPRESS_HEIGHT) {
				// Both sides are over the limit. For example, 600x400 gives a height ratio of
				// round(400/60)=7 and a width ratio of round(600/60)=10, so inSampleSize is 7 and
				// wh becomes 200x120.
				wh[0] = L_SHOW_WIDTH;
				wh[1] = L_SHOW_HEIGHT;
				options.inSampleSize = calculateInSampleSize(options,
						L_COMPRESS_WIDTH, L_COMPRESS_HEIGHT);
			}
		} else if (options.outWidth < options.outHeight) {
			if (options.outWidth <= P_COMPRESS_WIDTH
					&& options.outHeight <= P_COMPRESS_HEIGHT)
			{
				try {
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(filePath, options);
					wh[0] = options.outWidth;
					wh[1] = options.outHeight;
				} catch (Error e) {
					Log.e(tag,
							"getSmallBitmap throwed error : " + e.getMessage());
					e.printStackTrace();
					return bitmap;
				}
				return bitmap;
			}
			// 宽度大于当前的压缩宽度，高度小于当前的压缩高度
			if (options.outWidth > P_COMPRESS_WIDTH
					&& options.outHeight < P_COMPRESS_HEIGHT) {
				wh[0] = P_SHOW_WIDTH;
				wh[1] = options.outHeight;
				options.inSampleSize = calculateInSampleSize(options,
						P_COMPRESS_WIDTH, options.outHeight);
			} else if (options.outWidth < P_COMPRESS_WIDTH
					&& options.outHeight > P_COMPRESS_HEIGHT) {
				wh[0] = options.outWidth;
				wh[1] = P_SHOW_HEIGHT;
				options.inSampleSize = calculateInSampleSize(options,
						options.outWidth, P_COMPRESS_HEIGHT);
			} else if (options.outWidth > P_COMPRESS_WIDTH
					&& options.outHeight > P_COMPRESS_HEIGHT) {
				wh[0] = P_SHOW_WIDTH;
				wh[1] = P_SHOW_HEIGHT;
				options.inSampleSize = calculateInSampleSize(options,
						P_COMPRESS_WIDTH, P_COMPRESS_HEIGHT);
			}
		} else if (options.outWidth == options.outHeight) {
			if (options.outWidth <= S_COMPRESS_WIDTH
					&& options.outHeight <= S_COMPRESS_HEIGHT) {
				try {
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(filePath, options);
					wh[0] = options.outWidth;
					wh[1] = options.outHeight;
				} catch (Error e) {
					Log.e(tag,
							"getSmallBitmap throwed error : " + e.getMessage());
					e.printStackTrace();
					return bitmap;
				}
				return bitmap;
			}
			// A square image larger than 50 on a side, for example 500x500, gets round(500/50)=10
			// as its sample size and a 100x100 display size.
			options.inSampleSize = calculateInSampleSize(options,
					S_COMPRESS_WIDTH, S_COMPRESS_HEIGHT);
			wh[0] = S_SHOW_WIDTH;
			wh[1] = S_SHOW_HEIGHT;
		}
		// The bounds flag must be cleared here; otherwise decodeFile would again fill only the
		// dimensions and return null.
		options.inJustDecodeBounds = false;
		try {
			bitmap = BitmapFactory.decodeFile(filePath, options);
		} catch (Error e) {
			Log.e(tag, "getSmallBitmap throwed error : " + e.getMessage());
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/***
	 * 图片的缩放方法
	 * 
	 * @param options
	 *            ：源图片
	 * @param reqWidth
	 *            ：希望生成的压缩图片宽度
	 * @param reqHeight
	 *            ：希望生成的压缩图片的高度
	 * @return ：压缩比例 inSampleSize
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Starts at 1 so an image within the requested size keeps full resolution; the rounded
		// ratios are compared only when either side exceeds its target. Math.round rounds to
		// nearest, so a 150-pixel side against 60 gives 3, not 2.
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	// 获取外部存放图片文件路径
	public static String getImageSavePath() {
		// The directory is concatenated without a separator, so FileManager's path must already
		// end with one. Names carry the current time in milliseconds, so two calls in the same
		// millisecond produce the same path.
		String picPath = FileManager.getInstance().getExternImagePath();
		return picPath + "picture-" + String.valueOf(DataTimeUtils.getCurTimeMillis()) + ".jpg";
	}

	// 获取外部存放录音文件路径
	public static String getRecordSavePath() {
		// Uses the same naming scheme as the image path, with a record- prefix and an .amr
		// extension.
		String recordPath = FileManager.getInstance().getExternRecordPath();
		return recordPath + "record-" + String.valueOf(DataTimeUtils.getCurTimeMillis()) + ".amr";
	}

	// 保存Bitmap到本地文件
	public static String saveBitmapToLocalFile(String file_path, Bitmap bm) {
		// Returns the given path on success, and null when the file cannot be created or opened.
		// The bitmap is written as PNG, where the quality argument 100 has no effect because PNG
		// is lossless.
		File file = new File(file_path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				file_path = null;
				e.printStackTrace();
				return file_path;
			}
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			file_path = null;
			e1.printStackTrace();
			return file_path;
		}
		bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		// Flush and close failures are only logged, so the path is still returned in that case.
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return file_path;
	}

	public static void showLoginToastDialog(Context context) {
		// Opens the login screen directly; no dialog or toast is shown.
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	/**
	 * Holds only the most recently shown progress dialog. Each showProgress call replaces it, so
	 * an earlier dialog that is still visible can no longer be closed through closeProgress.
	 */
	private static ImhereProgressDialog mProgress = null;

	public static ImhereProgressDialog showProgress(Context context,
			CharSequence message) {
		// Shorthand for a cancelable dialog with no cancel listener.
		return showProgress(context, message, true, null);
	}

	public static ImhereProgressDialog showProgress(Context context,
			CharSequence message, DialogInterface.OnCancelListener listener) {
		return showProgress(context, message, true, listener);
	}

	@SuppressWarnings("deprecation")
	public static ImhereProgressDialog showProgress(Context context,
			CharSequence message, boolean cancelable,
			DialogInterface.OnCancelListener listener) {
		mProgress = ImhereProgressDialog.createDialog(context);
		mProgress.setMessage(message);
		mProgress.setCancelable(cancelable);
		mProgress.setOnCancelListener(listener);
		mProgress.show();
		return mProgress;
	}

	/**
	 * Variant that takes a key listener instead of a cancel listener, for callers that react to
	 * key presses while the dialog is up; the dialog is always cancelable.
	 */
	public static ImhereProgressDialog showProgress(Context context,
			CharSequence message, DialogInterface.OnKeyListener listener) {
		mProgress = ImhereProgressDialog.createDialog(context);
		mProgress.setMessage(message);
		mProgress.setCancelable(true);
		mProgress.setOnKeyListener(listener);
		mProgress.show();
		return mProgress;
	}

	public static void closeProgress() {
		try {
			// Clears the field after dismissing, so repeated calls do nothing and
			// progressIsShowing reports false afterwards. Exceptions from dismiss are only logged.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean progressIsShowing() {
		return (mProgress != null) ? mProgress.isShowing() : false;
	}

	private static CommonHelper commonHelper = null;

	private CommonHelper() {
	};

	public static CommonHelper getInstance() {
		// Created on first call and reused afterwards. The instance holds no fields, so it only
		// gives access to the instance methods.
		if (commonHelper == null)
			commonHelper = new CommonHelper();
		return commonHelper;
	}

	// 获取图片的真正地址
	public String getPath(final Activity activity, final Uri uri) {
		// image:
		String[] projection = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		activity.startManagingCursor(cursor);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	// 设置头像
	public Bitmap setFace(ImageView face, FriendInfo temp, int picWidth,
			int picHeigth) {
		Bitmap bitmap = null;
		// Returns null without touching the view when either argument is null or FriendInfo yields
		// no bitmap; in that case the view keeps its previous image.
		if (face != null && temp != null) {
			bitmap = temp.getHeadBitmap(picWidth, picHeigth);
			if (bitmap != null) {
				face.setImageBitmap(bitmap);
			}
		}

		return bitmap;
	}

	public View getFooterDividerView(Context context, int dividerId) {
		// Inflated with a null root, so the layout_* attributes of the resource's top element are
		// not applied until the view gets a parent.
		LayoutInflater layoutInflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		return layoutInflater.inflate(dividerId, null);
	}

	public View getHeadDividerView(Context context, int dividerId) {
		// Same inflation as getFooterDividerView; the two methods behave identically.
		LayoutInflater layoutInflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		return layoutInflater.inflate(dividerId, null);
	}

	public boolean checkNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		// Returns false when there is no active network at all.
		return (networkinfo != null) ? networkinfo.isAvailable() : false;
	}

	public String checkNetworkType(Context context) {
		String netWorkType = "";

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		// Returns the type name, such as WIFI or MOBILE, or an empty string when no usable network
		// is active.
		if (networkinfo != null && networkinfo.isAvailable()) {
			netWorkType = networkinfo.getTypeName();
		}
		return netWorkType;
	}

	/**
	 * 获得软件版本名称
	 * 
	 * @param context
	 * @return
	 */
	public String getAppVersionName(Context context, String msg) {
		// Returns an empty string when the version name is missing or the lookup fails. With a
		// non-null msg the result is msg followed by the name, so "v" and "1.2" give "v1.2"; with
		// a null msg the version code is only logged.
		String versionName = "";
		try {
			// 获取软件版本号
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			int versionCode = pi.versionCode;
			if ((versionName == null) || (versionName.length() <= 0)) {
				return "";
			}
			if (msg != null) {
				versionName = msg + versionName;
			} else {
				Log.e("VersionCode:", versionCode + "");
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * 获得软件版本号
	 * 
	 * @param context
	 * @return 当前应用的版本号
	 */
	public int getVersionCode(Context context) {
		// Falls back to 0 when the package lookup throws.
		int versionCode = 0;
		try {
			// 获取软件版本号
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionCode;
	}

	/**
	 * 
	 * @Title: checkGPSOpened
	 * @Description: 检查GPS是否开启
	 * @param context
	 * @return boolean 返回类型
	 */
	public boolean checkGPSOpened(Context context) {
		LocationManager lManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Reports only the GPS provider, so network-based location being on still yields false.
		return (lManager != null) ? lManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER) : false;
	}

	public void startGPSSetting(Context context) {
		Intent callGPSSettingIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(callGPSSettingIntent);
	}

	/**
	 * 
	 * @Title: openGPSPrompt
	 * @Description: 提示用户打开GPS设置
	 * @param context
	 */
	public void openGPSPrompt(final Context context) {
		// The positive button opens system location settings through startGPSSetting; the negative
		// button only cancels the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setTitle(R.string.map_gps_setting);
		dialog.setMessage(context.getResources().getString(
				R.string.map_check_gpsopened));
		dialog.setPositiveButton(R.string.map_gps_setting,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startGPSSetting(context);
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.cancle,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});
		dialog.show();
	}

	/**
	 * 
	 * @Title: getDecimal
	 * @Description: 保留两位小数
	 * @param value
	 * @return float 返回类型
	 */
	public float getDecimal(double value) {
		// new BigDecimal(double) keeps the exact binary value before HALF_UP rounding. So 3.14159
		// gives 3.14, but 2.675 gives 2.67 because its stored value is slightly below 2.675. NaN
		// or infinite input makes the constructor throw, and the method then returns 0.
		float finalValue = 0;
		try {
			finalValue = Float.parseFloat(new BigDecimal(value).setScale(2,
					BigDecimal.ROUND_HALF_UP).toString());
		} catch (Exception e) {
		}

		return finalValue;
	}

	/**
	 * 
	 * @Title: hideImputMethode
	 * @Description: 搜索时，先隐藏键盘
	 * @param act
	 */
	public void hideImputMethode(Activity act) {
		InputMethodManager imm = (InputMethodManager) act
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
		// HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED in place.
		imm.hideSoftInputFromWindow(act.getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 检测外部存储卡状态以及是否可进行读取和写入
	 * 
	 * @param context
	 * @param toastmsg
	 * @return
	 */
	@SuppressWarnings("static-access")
	public boolean CheckExternStorage(Context context, String toastmsg) {
		String state = Environment.getExternalStorageState();
		boolean isCheckOkay = false;

		// A read-only mount passes too. The toast appears only on failure, and only when both a
		// context and a message are given.
		if (state.equals(Environment.MEDIA_MOUNTED)
				|| state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			isCheckOkay = true;
		} else {
			if (context != null && toastmsg != null) {
				Toast.makeText(context, toastmsg, Toast.LENGTH_SHORT).show();
			}
		}

		return isCheckOkay;
	}

	/**
	 * 检测外部存储卡状态以及是否可进行读取和写入
	 * 
	 * @param context
	 * @param toastmsg_string_id
	 *            为 toast 提示信息的资源id，<= 0 时则表示不显示提示信息
	 * @return
	 */
	public boolean CheckExternStorage(Context context, int toastmsg_string_id) {
		// A resource id of 0 or less, or a null context, makes the check run silently by passing
		// nulls to the string overload.
		if (context != null && toastmsg_string_id > 0) {
			return CheckExternStorage(context,
					context.getResources().getString(toastmsg_string_id));
		} else {
			return CheckExternStorage(null, null);
		}
	}

	/**
	 * 显示显示 fooddetail 或 去过这个地方的朋友界面的数字提示信息
	 */
	public void showListCountHint(TextView hint_textview, int count,
			int no_data_hint_string_resid, int have_data_hint_format_resid) {
		if (hint_textview != null) {
			// With no items the hint is shown, and its text is replaced only if a no-data resource
			// is given. With items, a format resource is filled with count, for example %d with 3.
			// Without a format resource the hint is hidden but keeps its space via INVISIBLE.
			if (count <= 0) {
				hint_textview.setVisibility(View.VISIBLE);
				if (no_data_hint_string_resid > 0) {
					hint_textview.setText(no_data_hint_string_resid);
				}
			} else {
				if (have_data_hint_format_resid > 0) {
					hint_textview.setVisibility(View.VISIBLE);
					String prompt_string = String
							.format(hint_textview.getResources().getString(
									have_data_hint_format_resid), count);
					hint_textview.setText(prompt_string);
				} else {
					hint_textview.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * 检查网络连接
	 * 
	 * @param context
	 * @return
	 */
	public boolean checkNetConnection(Context context) {
		boolean isOk = false;
		// Delegates the check to FriendManager and shows the network-error toast whenever the
		// check fails.
		isOk = FriendManager.getInstance().checkNetConnection();
		if (!isOk) {
			Toast.makeText(context, R.string.network_err, Toast.LENGTH_SHORT)
					.show();
		}
		return isOk;
	}

	/**
	 * 
	 * @Title: clearTopsActivty
	 * @Description: 清除当前显示的除了MainActivity 的所有TopActivity
	 * @param curActivity
	 */
	public void clearTopsActivty(Activity curActivity) {
		// Reads the top activity of the foreground task. When it belongs to this app's package,
		// MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which finishes the activities
		// above an existing MainActivity in that task; otherwise nothing happens.
		@SuppressWarnings("deprecation")
		ComponentName cn = ((ActivityManager) curActivity
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1)
				.get(0).topActivity;
		if (cn != null) {
			if (cn.getPackageName().equals("com.lanravik.imhere")) {
				Intent intent = new Intent(curActivity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				curActivity.startActivity(intent);
			}
		}
	}

	/**
	 * 检查昵称是否合符要求：中文和可以是英文大小写以及数字和下划线
	 * @param context 用于汉字拼音判断
	 * 
	 * @return
	 */
	public boolean checkNickName(Context context, String nick_name) {
		// Null or empty names fail. Each character must either get a non-null result from
		// PinyinUtil.toPinyin or be '_', an ASCII digit or an ASCII letter. The first character
		// that meets neither test stops the scan with false, so "Tom_2" passes.
		if (nick_name != null && nick_name.length() > 0) {
			boolean error = false;
			for (int index = 0; index < nick_name.length(); ++index) {
				char temp = nick_name.charAt(index);
				if (PinyinUtil.toPinyin(context, temp) == null) {
					if (temp != '_')// 下划线
					{
						if (!(temp >= '0' && temp <= '9')) {
							if (!(temp >= 'a' && temp <= 'z')) {
								if (!(temp >= 'A' && temp <= 'Z')) {
									error = true;
									break;
								}
							}
						}
					}
				}
			}

			if (!error) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 解析路线的起始搜索点
	 * 
	 * @param data
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public String parseRoutePosition(String data) {
		String start = "";
		String end = "";
		// The data holds '#'-separated segments of '|'-separated fields. A segment starting "1|"
		// supplies the start name from its third field and "0|" supplies the end name, with a
		// later segment overwriting an earlier one. For example, "1|a|Home#0|b|Office" gives
		// "Home->Office", and a missing side stays empty; null or empty input returns a fixed
		// label.
		if (!"".equals(data) && data != null) {
			String points[] = data.split("#");
			for (String str : points) {
				if (str.startsWith("1|")) {
					// 起始点
					String str1[] = str.split("\\|");
					start = str1[2];

				}

				if (str.startsWith("0|")) {
					// 目标点
					String str2[] = str.split("\\|");
					end = str2[2];

				}
			}
			return start + "->" + end;
		} else {

			return "\u5206\u4eab\u7684\u8def\u5f84";
		}

	}

	/**
	 * 在子线程中等待TextView完成排版（行数大于0），再通过handler在主线程中
	 * 根据行数设置对齐方式，即异步刷新
	 * */
	public void subThread_chg_txtView(final TextView tv, final Handler handler) {
		// 定义UI更新线程
		final Runnable uiUpdate = new Runnable() {
			@Override
			public void run() {
				// Single-line text is right-aligned and wrapped text left-aligned. This runs on
				// the handler's thread, which must be the UI thread because it changes the view.
				if (tv.getLineCount() == 1)
					tv.setGravity(Gravity.RIGHT | Gravity.CENTER);
				else
					tv.setGravity(Gravity.LEFT | Gravity.CENTER);
			}
		};
		// 定义等待排版完成的线程
		final Runnable waitTime = new Runnable() {
			@Override
			public void run() {
				// 一直多循环等待
				while (true) {
					if (tv.getLineCount() > 0)
						break;
				}
				handler.post(uiUpdate);
			}
		};
		// Each call starts a new worker thread, which ends after posting the update.
		new Thread(waitTime).start();
	}

	// 是否是数字
	public static boolean isNumer(String str) {
		Pattern pattern;
		Matcher matcher;
		boolean isnumer = false;
		if (str != null) {
			// The pattern allows zero digits, so an empty string counts as numeric while null
			// returns false. Signs, spaces and decimal points fail.
			pattern = Pattern.compile("[0-9]*");
			matcher = pattern.matcher(str);

			if (matcher.matches()) {
				isnumer = true;

			}
		}
		return isnumer;

	}

	// 是否全是数字字母组成
	public static boolean isPwdPattern(String pwd) {
		// Also matches the empty string; any character outside ASCII letters and digits fails.
		String strPattern = "[a-zA-Z0-9]*";
		Pattern pattern = Pattern.compile(strPattern);
		Matcher matcher = pattern.matcher(pwd);
		return matcher.matches();
	}

	/**
	 * 设置头像
	 * 
	 * @param context
	 *            发起拍照或选图的Activity
	 * @param m_cache_picture_path
	 *            拍照后图片的保存路径
	 */

	@SuppressWarnings("deprecation")
	public void showPhotoDialog(final Activity context,
			final String m_cache_picture_path, final int REQUEST_CODE_PHOTO,
			final int REQUEST_CODE_PICK) {

		// Builds a two-choice dialog from radiobutton_item: the first option launches the camera,
		// the second the image picker with crop extras. Results come back to the activity's
		// onActivityResult under the two request codes passed in.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);

		builder.setTitle("\u8bbe\u7f6e\u5934\u50cf");

		final View view = LayoutInflater.from(context).inflate(
				R.layout.radiobutton_item, null);
		builder.setContentView(view);

		builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		final Dialog finalDialog = builder.create();

		RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg_choice);

		RadioButton rb_one = (RadioButton) view.findViewById(R.id.rb_one);
		RadioButton rb_two = (RadioButton) view.findViewById(R.id.rb_two);

		rb_one.setText("\u62cd\u6444\u65b0\u7167\u7247");

		rb_two.setText("\u4ece\u76f8\u518c\u4e2d\u9009\u53d6");

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.rb_one:
					finalDialog.dismiss();
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					Bundle bundle = new Bundle();
					String uriString = "file://" + m_cache_picture_path;
					Uri uri = Uri.parse(uriString);
					bundle.putParcelable(MediaStore.EXTRA_OUTPUT, uri);
					intent.putExtras(bundle);
					try {
						context.startActivityForResult(intent,
								REQUEST_CODE_PHOTO);
					} catch (Exception e) {
						Toast.makeText(context,
								R.string.msg_send_nophoto_prompt,
								Toast.LENGTH_LONG).show();
					}
					break;

				case R.id.rb_two:
					finalDialog.dismiss();
					Intent intent1 = new Intent();
					intent1.setType("image/*");
					intent1.setAction("android.intent.action.GET_CONTENT");
					setCropData(intent1);
					try {
						context.startActivityForResult(intent1,
								REQUEST_CODE_PICK);
					} catch (ActivityNotFoundException e) {
						Log.d("friend", e.getMessage());
						Toast.makeText(context,
								R.string.msg_send_nomedia_prompt,
								Toast.LENGTH_LONG).show();
					}
					break;
				}

			}

		});

		finalDialog.show();

	}

	/**
	 * 设置头像裁剪相关的参数
	 * 
	 * @param intent
	 *            选取图片的Intent
	 */
	public void setCropData(Intent intent) {
		if (intent != null) {
			// Extras read by crop-capable pickers: a 1:1 box scaled to 256x256, with return-data
			// asking for the cropped bitmap inside the result Intent. A null intent is ignored.
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1); // 裁剪框比例
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 256); // 输出图片大小
			intent.putExtra("outputY", 256);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
		}

	}

	/**
	 * 提示用户打开网络设置
	 */

	@SuppressWarnings("deprecation")
	public void showSetNetWorkDialog(final Activity act) {
		// The positive button opens wireless settings and then cancels the dialog; the negative
		// button only cancels it.
		CustomDialog.Builder dialog = new CustomDialog.Builder(act);
		dialog.setTitle(R.string.main_net_setting);
		dialog.setMessage(R.string.main_net_prompt);
		dialog.setPositiveButton(R.string.main_net_setting,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						act.startActivity(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS));
						dialog.cancel();
					}
				});
		dialog.setNegativeButton(R.string.cancle,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});
		dialog.create().show();
	}

	/**
	 * 安装APK
	 * 
	 * @param fileName
	 */
	public void setupAPK(Context context, String fileName) {
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. The package-archive
		// MIME type routes the file Uri to the system installer.
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");// 通过安装包的路径获取安装包的URI
		context.startActivity(intent);

	}

	/**
	 * 跳到第三方应用界面进行分享回调
	 * 
	 * @param context
	 * @param packageName
	 * @param pluginMainActivity
	 * @return 是否安装了第三方插件
	 */
	public Intent isSetupPlugin(Context context, String packageName,
			String pluginMainActivity) {
		// Returns an explicit VIEW intent for the given package and activity when the package
		// manager resolves at least one match, and null otherwise. A null name throws on trim,
		// which is caught and also yields null.
		Intent intent = null;
		try {
			intent = new Intent();
			ComponentName cn = new ComponentName(packageName.trim(),
					pluginMainActivity.trim());
			intent.setComponent(cn);
			intent.setAction(Intent.ACTION_VIEW);

			List<ResolveInfo> acts = context.getPackageManager()
					.queryIntentActivities(intent, 0);

			if (acts.size() > 0) {
				// 安装了第三方应用
			} else {
				// 没有安装第三方应用
				intent = null;
			}

		} catch (Exception e) {
			intent = null;
		}
		return intent;
	}

	/**
	 * @param context
	 * @param title
	 * @param msg
	 * @param positive_msg
	 * @param positive_listener
	 * @param negative_msg
	 * @param negative_listener
	 */
	@SuppressWarnings("deprecation")
	public void showCustomDialog(Context context, String title, String msg,
			String positive_msg, DialogInterface.OnClickListener positive_listener,
			String negative_msg, DialogInterface.OnClickListener negative_listener) {

		// Passes every text and listener straight to CustomDialog.Builder and shows the resulting
		// dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);

		builder.setTitle(title);

		builder.setMessage(msg);

		builder.setPositiveButton(positive_msg, positive_listener);

		builder.setNegativeButton(negative_msg, negative_listener);

		builder.create().show();

	}
	/*
	 * 下载应用程序
	 */
	@SuppressWarnings("deprecation")
	public void showDownloadDialog(String app, final String url,final Context context, final Handler handler) {
	
		// app is copied into a final local so the click listener can capture it. The positive
		// button starts a download of url through a new DownloadUtil, passing the name and handler
		// on, then dismisses; the negative button only dismisses.
		final String app_name = app;
		final String downloadUrl=url;
		String msg = "\u4f60\u8fd8\u6ca1\u6709\u5b89\u88c5"+app_name+"\u5e94\u7528\uff0c\u662f\u5426\u4e0b\u8f7d\u5b89\u88c5\uff1f";
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("\u63d0\u793a");
		builder.setMessage(msg);
		builder.setPositiveButton("\u7acb\u5373\u4e0b\u8f7d",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						
						DownloadUtil  	 downloadUtil = new DownloadUtil();
						downloadUtil.handleDownFile(downloadUrl, app_name, handler);
						dialog.dismiss();

					}
				});
		builder.setNegativeButton(context.getResources().getString(
				R.string.cancle), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		
		
		builder.create().show();
		
		
	}
}
