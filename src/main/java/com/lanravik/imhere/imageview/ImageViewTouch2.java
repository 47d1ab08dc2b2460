/*
 * The drawn transform is the product of two matrices. mBaseMatrix fits and centres the bitmap and
 * is computed from the view and bitmap sizes. mSuppMatrix holds the user's zoom and pan.
 * updateMatrix rebuilds the base, corrects the pan in mSuppMatrix, and sets the product as the
 * image matrix. Zooming, panning, setting a bitmap and layout all pass through updateMatrix, which
 * does nothing until the view has a size and a bitmap. A bitmap that is replaced goes to the
 * optional Recycler.
 */
package com.lanravik.imhere.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

/**
 * ImageView that shows a bitmap fitted into the view (never enlarged) and lets the user zoom
 * (1 to mMaxZoom times) and pan it. The picture is kept centred while it is smaller than the view
 * and kept covering the view edges while it is larger.
 */
public class ImageViewTouch2 extends ImageView {
	/** 释放不再显示的位图 */
	public interface Recycler {
		public void recycle(Bitmap b);
	}

	/**
	 * Factor for each zoomIn or zoomOut step: from 1, one zoomIn gives 1.25 and a second gives
	 * 1.5625.
	 */
	private static final float ZOOM_STEP = 1.25f;
	/**
	 * Pixels moved for each D-pad key press.
	 */
	private static final float TRACKBALL_STEP = 50f;

	/**
	 * Upper bound for zoomToPoint, counted relative to the fitted size and not to the bitmap's own
	 * pixels.
	 */
	public float mMaxZoom = 3f;
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * Holds only uniform scales and translations, so its MSCALE_X is the current zoom. It survives
	 * a bitmap change unless resetSupp is set.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Reused on each update, so no new matrix is allocated per layout or zoom.
	 */
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	private RotateBitmap mBitmapDisplayed;
	private Recycler mRecycler;
	private boolean mEnableTrackballScroll;

	public ImageViewTouch2(Context context) {
		super(context);
		// MATRIX scale type makes ImageView draw with the matrix passed to setImageMatrix.
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public ImageViewTouch2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public void setRecycler(Recycler r) {
		mRecycler = r;
	}

	public void setEnableTrackballScroll(boolean enable) {
		mEnableTrackballScroll = enable;
	}

	/**
	 * Shows the bitmap fitted into the view; resetSupp also drops the user's zoom and pan. The
	 * bitmap shown before goes to the recycler.
	 */
	public void setImageRotateBitmapResetBase(RotateBitmap bitmap, boolean resetSupp) {
		RotateBitmap old = mBitmapDisplayed;
		mBitmapDisplayed = bitmap;
		setImageBitmap(bitmap == null ? null : bitmap.getBitmap());
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		updateMatrix();
		// The old bitmap is handed over only after the new one is set. It is skipped when the new
		// RotateBitmap wraps the same Bitmap, which is still on screen.
		if (old != null && mRecycler != null && (bitmap == null || old.getBitmap() != bitmap.getBitmap())) {
			mRecycler.recycle(old.getBitmap());
		}
	}

	public void clear() {
		setImageRotateBitmapResetBase(null, true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The base matrix depends on the view size, so it is rebuilt after each layout. Before the
		// first layout the width is 0 and updateMatrix returns at once.
		updateMatrix();
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public void zoomTo(float scale) {
		zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/** 以(x, y)为中心缩放到scale倍 */
	public void zoomToPoint(float scale, float x, float y) {
		// The target is clamped, then applied as a ratio to the current zoom. Example: at 2,
		// asking for 4 with a maximum of 3 gives 3, so delta is 1.5.
		scale = Math.max(1f, Math.min(scale, mMaxZoom));
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, x, y);
		updateMatrix();
	}

	public void zoomIn() {
		zoomTo(getScale() * ZOOM_STEP);
	}

	public void zoomOut() {
		zoomTo(getScale() / ZOOM_STEP);
	}

	public void postTranslateCenter(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		updateMatrix();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys pan only when enabled, a bitmap is shown and the picture is zoomed in; otherwise
		// ImageView handles them. LEFT moves the picture right, which brings its left part into
		// view.
		if (mEnableTrackballScroll && mBitmapDisplayed != null && getScale() > 1f) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				postTranslateCenter(TRACKBALL_STEP, 0);
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				postTranslateCenter(-TRACKBALL_STEP, 0);
				return true;
			case KeyEvent.KEYCODE_DPAD_UP:
				postTranslateCenter(0, TRACKBALL_STEP);
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				postTranslateCenter(0, -TRACKBALL_STEP);
				return true;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Fits the bitmap into the view, keeps it centred or at the edges, and shows the result. */
	private void updateMatrix() {
		if (mBitmapDisplayed == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = mBitmapDisplayed.getWidth();
		float h = mBitmapDisplayed.getHeight();
		// fit never goes above 1. Example: a 2000x1000 bitmap in a 500x500 view gives fit 0.25,
		// drawn 500x250 and moved down by 125 to centre it.
		float fit = Math.min(1f, Math.min(viewWidth / w, viewHeight / h));
		mBaseMatrix.reset();
		mBaseMatrix.postScale(fit, fit);
		mBaseMatrix.postTranslate((viewWidth - w * fit) / 2f, (viewHeight - h * fit) / 2f);

		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		RectF rect = new RectF(0, 0, w, h);
		mDisplayMatrix.mapRect(rect);
		float dx = 0, dy = 0;
		// Each axis is handled on its own. If the mapped picture fits, it is centred; otherwise a
		// gap at the start or end is closed. Example: view width 500, picture left 40 and width
		// 1000 gives dx = -40.
		if (rect.width() <= viewWidth) {
			dx = (viewWidth - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
		}
		if (rect.height() <= viewHeight) {
			dy = (viewHeight - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		// The correction goes into mSuppMatrix, so the next zoom starts from the corrected
		// position. The display matrix is rebuilt afterwards with it.
		mSuppMatrix.postTranslate(dx, dy);
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDisplayMatrix);
	}
}
