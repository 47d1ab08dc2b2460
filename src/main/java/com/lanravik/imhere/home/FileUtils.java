/*
 * Downloads images over HTTP into an app folder on external storage and reads them back as
 * bitmaps. createFileFromNet builds the target path from getHomeIconFileDir and skips the download
 * when that file exists. Otherwise it opens a stream with DownloadFile and lets createFile copy
 * and close it. getIcon decodes a stored file by the same name, and every path helper creates its
 * folder on demand and answers null when it cannot.
 */
package com.lanravik.imhere.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {
	private FileUtils(){}
	
	private static FileUtils fu ;
	/**
	 * Lazy singleton without locking; concurrent first calls may build extra instances, which are
	 * interchangeable because the class keeps no other fields.
	 */
	public static FileUtils getInstance() {
		if(fu == null)
			fu = new FileUtils();
		return fu;
	}
	
	/**从网络获取文件并保存在本地*/
	public boolean createFileFromNet(final String netUrl , final String filename) {
		String iconDir = getHomeIconFileDir();
		String newAbsPath = iconDir == null ? null : iconDir + filename;
		if(netUrl == null || netUrl.length() <= 0
				|| newAbsPath == null || newAbsPath.length() <= 0) {
			return false;
		}
		
		//如果文件存在直接返回true
		File f = new File(newAbsPath);
		// An existing file counts as success without checking its contents, so the filename acts
		// as a cache key.
		if(f.exists()) {
			return true;
		}
		
		// Uses 5000 ms connect and read timeouts; createFile closes the returned stream whatever
		// its outcome.
		InputStream in = DownloadFile(netUrl,5000,5000);
		if(in == null) {
			return false;
		} else {
			return createFile(newAbsPath , in);
		}
	}
	
	/**从网络流中读取文件**/
	public InputStream DownloadFile(String urlStr, int nconTimeOut, int nreadTimeOut) {
		int Code = 0;
		InputStream in = null;
		HttpURLConnection conn = null;
		URL url = null;
		if (null == urlStr || urlStr.length() < 1)
		{
			return in;
		}
		try {
			url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(nconTimeOut);
			conn.setReadTimeout(nreadTimeOut);
			conn.connect();
			Code = conn.getResponseCode();
			// Any status other than 200 closes the connection and yields null, as do malformed
			// URLs and I/O errors caught below.
			if (Code != HttpURLConnection.HTTP_OK)
			{
				conn.disconnect();
		           return null;	
			}
			in = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			in = null;
		}
		return in;
	}
	
	/**保存文件**/
	public boolean createFile(String file, InputStream in) {
		if (null == in 
				|| null == file || 0 == file.length()) {
			return false;
		}
		
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			try {
				in.close();
			} catch (IOException e2) {
			}
			return false;
		}
		
		try {
			//开始读取并写入本地文件
			byte[] buffer = new byte[1024];
			int len = 0;

			while ((len = in.read(buffer)) != -1) {
				fout.write(buffer, 0, len);
			}

		} catch (IOException e) {
			e.printStackTrace();
			// Removing the partial file means a later createFileFromNet will not find it and
			// wrongly return true.
			new File(file).delete();
			return false;
		} finally {
			try {
				fout.flush();
			} catch (IOException e) {
			}

			try {
				fout.close();
			} catch (IOException e) {
			}
			
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		
		Log.d("test", "creatFile succ:" + file);
		return true;
	}
	
	public String getExternRootPath() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		if(path != null) {
			// Paths end with a slash so names append directly, for example a.png lands at
			// <external root>/data/com.lanravik.imhere/appIcon/a.png.
			path += "/data/com.lanravik.imhere/";
			File file = new File(path);
			if(!file.exists()) {
				if(file.mkdirs()) {
					return path;
				} else {
					return null;
				}
			}else {
				return path;
			}
		}else {
			return null;
		}
	}
	
	public String getHomeIconFileDir() {
		String path = getExternRootPath();
		if(path != null) {
			path += "appIcon/";
			File file = new File(path);
			if(!file.exists()) {
				// mkdir is enough here because getExternRootPath has already created the parent
				// folder.
				if(file.mkdir()) {
					return path;
				} else {
					return null;
				}
			}else {
				return path;
			}
		}else {
			return null;
		}
	}
	
	public Bitmap getIcon(String filename) {
		Bitmap bmp = null;
		// Any failure to open or decode the file, including running out of memory, leaves bmp
		// null.
		String path = getHomeIconFileDir() + filename;
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(new File(path));
			bmp = BitmapFactory.decodeStream(fis);
		}catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			System.gc();
			System.gc();
		}finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return bmp;
	}
}
