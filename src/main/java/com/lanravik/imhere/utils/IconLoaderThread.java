package com.lanravik.imhere.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bravinix.protocol.HttpRequestFileServerProrocolLayer;
import com.lanravik.imhere.home.FileUtils;
import com.lanravik.imhere.msgs.ExternFile;

/**
 * Loads an icon or advert picture into an ImageView. The picture is read from the icon cache of
 * home.FileUtils (appIcon/, by file name); when it is not there it is downloaded into the cache
 * first, from the name when it is a URL, else from the file server (HEAD_URL + name). The view is
 * set on the UI thread; the bitmap stays in showBitmap so the screen can recycle it.
 */
public class IconLoaderThread implements Runnable {
	public Bitmap showBitmap;

	private ImageView m_imageView;
	private String m_iconName;
	private int m_width;
	private Handler m_uiHandler = new Handler(Looper.getMainLooper());

	public IconLoaderThread(ImageView imageView, String iconName) {
		m_imageView = imageView;
		m_iconName = iconName;
	}

	/** context: the screen the icon is loaded for. */
	public IconLoaderThread(ImageView imageView, String iconName, Context context) {
		this(imageView, iconName);
	}

	/** width: the picture is scaled to this width, keeping its proportions. */
	public IconLoaderThread(ImageView imageView, String iconName, int width) {
		this(imageView, iconName);
		m_width = width;
	}

	@Override
	public void run() {
		if (m_iconName == null || m_iconName.length() <= 0) {
			return;
		}
		String fileName = m_iconName;
		if (m_iconName.indexOf('/') >= 0) {
			fileName = ExternFile.spilteOutFileName(m_iconName);
		}
		FileUtils fileUtils = FileUtils.getInstance();
		Bitmap bmp = fileUtils.getIcon(fileName);
		if (bmp == null) {
			// A bare name is a file of the file server
			String netUrl = m_iconName.startsWith("http") ? m_iconName
					: HttpRequestFileServerProrocolLayer.HEAD_URL + m_iconName;
			if (fileUtils.createFileFromNet(netUrl, fileName)) {
				bmp = fileUtils.getIcon(fileName);
			}
		}
		if (bmp == null) {
			return;
		}
		if (m_width > 0 && bmp.getWidth() != m_width) {
			int height = bmp.getHeight() * m_width / bmp.getWidth();
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, m_width, Math.max(height, 1), true);
			if (scaled != bmp) {
				bmp.recycle();
			}
			bmp = scaled;
		}
		showBitmap = bmp;
		final Bitmap shown = bmp;
		m_uiHandler.post(new Runnable() {
			public void run() {
				m_imageView.setImageBitmap(shown);
			}
		});
	}
}
