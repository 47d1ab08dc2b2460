/*
 * Wraps java.io on absolute paths, with each method returning false instead of throwing;
 * createFileFromNet hands both the download and the write to the singleton home.FileUtils.
 */
package com.lanravik.imhere.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers on absolute paths. Downloads go through home.FileUtils, which keeps the icon cache
 * under appIcon/.
 */
public class FileUtils {
	private FileUtils() {
	}

	private static FileUtils fu;

	public static FileUtils getInstance() {
		if (fu == null)
			fu = new FileUtils();
		return fu;
	}

	/** 从网络获取文件并保存到absPath，已存在的文件被覆盖 */
	public boolean createFileFromNet(String netUrl, String absPath) {
		// An empty URL or path is rejected before any connection is opened.
		if (netUrl == null || netUrl.length() <= 0 || absPath == null
				|| absPath.length() <= 0) {
			return false;
		}
		com.lanravik.imhere.home.FileUtils loader = com.lanravik.imhere.home.FileUtils
				.getInstance();
		InputStream in = loader.DownloadFile(netUrl, 5000, 5000);
		if (in == null) {
			return false;
		}
		return loader.createFile(absPath, in);
	}

	public boolean copyFile(String srcPath, String desPath) {
		if (srcPath == null || desPath == null) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(desPath);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// True only after every byte is written; a failing read or write logs and returns
			// false, and may leave a partial file at desPath.
			return true;
		} catch (IOException e) {
			Log.e("FileUtils", "copyFile " + srcPath + " -> " + desPath + ": " + e.getMessage());
			return false;
		} finally {
			// Both streams are closed however the copy ends, and a failure while closing is
			// ignored.
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	public boolean delFile(String path) {
		if (path == null || path.length() <= 0) {
			return false;
		}
		// False when the file does not exist or cannot be deleted; a directory is removed only
		// when it is empty.
		return new File(path).delete();
	}

	public boolean isFile(String path) {
		return path != null && new File(path).isFile();
	}
}
