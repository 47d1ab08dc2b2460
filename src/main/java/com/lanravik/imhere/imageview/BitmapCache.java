package com.lanravik.imhere.imageview;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds up to size bitmaps by key, dropping the eldest. As the recycler of ImageViewTouch2 it frees
 * a bitmap the view lets go of unless the cache still holds it.
 */
public class BitmapCache implements ImageViewTouch2.Recycler {
	private final LinkedHashMap<Integer, Bitmap> mCache;

	public BitmapCache(final int size) {
		mCache = new LinkedHashMap<Integer, Bitmap>(size + 1, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<Integer, Bitmap> eldest) {
				return size() > size;
			}
		};
	}

	public synchronized void put(int key, Bitmap bitmap) {
		mCache.put(key, bitmap);
	}

	public synchronized Bitmap getBitmap(int key) {
		return mCache.get(key);
	}

	public synchronized void clear() {
		mCache.clear();
	}

	@Override
	public synchronized void recycle(Bitmap bitmap) {
		if (!mCache.containsValue(bitmap)) {
			bitmap.recycle();
		}
	}
}
