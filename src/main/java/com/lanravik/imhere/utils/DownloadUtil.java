/*
 * showMianDownloadDialog asks the user, then calls handleDownFile, whose worker thread streams the
 * apk to disk and reports through a Handler created on the thread that ran the button click. That
 * handler turns byte counts into a percentage, and at 100% dismisses the progress dialog and hands
 * the file to CommonHelper.setupAPK. The static filePath is written by the worker before its first
 * message and read by the handler to rebuild the apk's path, so both sides must build the name the
 * same way: slashes removed, .apk added.
 */
package com.lanravik.imhere.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanravik.imhere.R;
import com.lanravik.imhere.home.FileUtils;
import com.lanravik.imhere.widget.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a plugin's apk to filePath/<name>.apk. Progress goes to the handler as what 1,
 * arg1 = bytes done, obj = total bytes (Long); a failure as what -1.
 */
public class DownloadUtil {
	private static final String TAG = "DownloadUtil";

	/** folder of the downloaded apks, without a trailing slash */
	public static String filePath;

	public void handleDownFile(final String url, final String appName, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					// Set here before any progress message is sent, so the handler can read it
					// when it builds the installer path.
					filePath = FileUtils.getInstance().getExternRootPath() + "download";
					File dir = new File(filePath);
					dir.mkdirs();
					File file = new File(dir, appName.replace("/", "") + ".apk");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					is = conn.getInputStream();
					// This is -1 when the server gives no length; such a download reports 0% while
					// running and gets one final message below.
					long total = conn.getContentLength();
					fos = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					int done = 0;
					int lastPercent = -1;
					int ch;
					while ((ch = is.read(buf)) != -1) {
						fos.write(buf, 0, ch);
						done += ch;
						// Messages go out only when the whole percent changes, so a 1,000,000-byte
						// file sends at most 101 messages instead of one per 4096-byte read.
						int percent = total > 0 ? (int) (done * 100L / total) : 0;
						if (percent != lastPercent) {
							lastPercent = percent;
							handler.sendMessage(handler.obtainMessage(1, done, 0, Long.valueOf(total)));
						}
					}
					fos.flush();
					// With an unknown length the loop sent only its first 0% message; this one
					// passes done as the total, so the handler computes 100% and starts the
					// install.
					if (total <= 0) {
						handler.sendMessage(handler.obtainMessage(1, done, 0, Long.valueOf(done)));
					}
				} catch (Exception e) {
					Log.e(TAG, "download " + url + ": " + e.getMessage());
					handler.sendEmptyMessage(-1);
				} finally {
					try {
						if (fos != null)
							fos.close();
						if (is != null)
							is.close();
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}

	/**
	 * Offers to download the plugin that is not installed; then shows the progress and opens the
	 * installer when the download is complete.
	 */
	public void showMianDownloadDialog(final Context context, final String name, final String url) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("你还没有安装" + name + "应用，是否下载安装？");
		builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				final ImhereProgressDialog progress = ImhereProgressDialog.createDialog(context);
				progress.setMessage("下载中（完成0%）");
				progress.setCancelable(false);
				progress.show();
				handleDownFile(url, name, new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							long total = Long.valueOf(msg.obj.toString());
							// Multiplying by 100L keeps the product in long; in int it would
							// overflow once arg1 passed 21,474,836 bytes.
							int percentage = total > 0 ? (int) (msg.arg1 * 100L / total) : 0;
							progress.setMessage("下载中（完成" + percentage + "%）");
							// Percent is floored, so only the message for the last bytes reaches
							// 100; for example, 999 of 1000 bytes gives 99.
							if (percentage == 100) {
								progress.dismiss();
								CommonHelper.getInstance().setupAPK(context, filePath + "/" + name.replace("/", "") + ".apk");
							}
						} else if (msg.what == -1) {
							progress.dismiss();
							Toast.makeText(context, R.string.download_err, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
