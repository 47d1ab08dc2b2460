/*
 * Wraps the bitmap ImageViewTouch2 shows; width and height come from it, so it must not be null.
 */
package com.lanravik.imhere.imageview;

import android.graphics.Bitmap;

/**
 * The bitmap ImageViewTouch2 shows.
 */
public class RotateBitmap {
	private Bitmap mBitmap;

	public RotateBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public int getWidth() {
		return mBitmap.getWidth();
	}

	public int getHeight() {
		return mBitmap.getHeight();
	}
}
