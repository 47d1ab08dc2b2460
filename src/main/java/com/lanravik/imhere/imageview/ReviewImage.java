/*
 * Shows one local image file, whose path arrives as the intent's data URI, full screen under a
 * title bar with back and delete buttons. onCreate binds the views, loads the file into a one-slot
 * BitmapCache and hands it to the touch image view. It then wires gestures and two separate zoom
 * systems: the ZoomControls rescale a copy of the original bitmap through scale(), while the
 * ZoomButtonsController, double tap and drag act on the view's own zoom. A single tap toggles both
 * zoom UIs and the title bar together. Delete returns RESULT_OK with a flag bundle, and back just
 * finishes.
 */
package com.lanravik.imhere.imageview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomButtonsController;
import android.widget.ZoomButtonsController.OnZoomListener;
import android.widget.ZoomControls;

import com.lanravik.imhere.R;

public class ReviewImage extends Activity implements View.OnClickListener
{
	public static final int RESULT_FLAG_DEL = 0x01;
	public static final String BUNDLE_DATA_FLAG = "bundle-data-flag";
	public static final String BUNDLE_DATA_HIDE_CONTRLS = "bundle-data-show-contrls";
	public static final int HIDE_CONTRLS_DEL = 0x01;
	/**
	 * 要显示的数据路径
	 */
	String m_path;
	private RelativeLayout m_title_layout;
	private ImageView m_backBtn;
	private Button m_delBtn;

	/**
	 * Views are bound first because the delete button must exist before the hide flag is read. If
	 * the file cannot be decoded, a toast is shown and the activity finishes. The touch listeners
	 * and zoom controller are installed only when loading succeeds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_view_pic);
		this.setupView();
		Intent intent = getIntent();
		Uri data = intent.getData();
		if (data != null) {
			m_path = data.getPath();
		}

		// The caller may pass a bundle under "Bundle-data". When its HIDE_CONTRLS_DEL bit is set,
		// the delete button is removed from the layout: flag 0x01 hides it and 0x00 keeps it.
		Bundle bundle = intent.getBundleExtra("Bundle-data");
		if (bundle != null) {
			int flag = bundle.getInt(BUNDLE_DATA_HIDE_CONTRLS);
			if ((flag & HIDE_CONTRLS_DEL) != 0) {
				m_delBtn.setVisibility(View.GONE);
			}
		}

		Bitmap bitmap = null;
		try {
			bitmap = AsyncImageLoader.loadImageFromUrl("file://" + m_path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			mImageView.setEnableTrackballScroll(true);
			// The cache holds a single bitmap under key 0 and is given to the view as its
			// recycler; the bitmap is read back from the cache before display.
			mCache = new BitmapCache(1);
			mImageView.setRecycler(mCache);
			setupZoomButtonController(mImageView);
			setupOnTouchListeners(mRootView);
			mCache.put(0, bitmap);
			Bitmap tmpBmp1 = mCache.getBitmap(0);
			if (tmpBmp1 != null) {
				mImageView.setImageRotateBitmapResetBase(new RotateBitmap(tmpBmp1), true);
				// this.bitmap must be assigned before getWidget(), which reads its dimensions as
				// the baseline for scale().
				this.bitmap = tmpBmp1;
				getWidget();
			}
		} else {
			Toast.makeText(this, "该图片暂无法查看", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private ZoomButtonsController mZoomButtonsController;
	private ImageViewTouch2 mImageView;
	private Bitmap backgroundBitmap;

	/**
	 * The background bitmap decoded here is recycled in onDestroy. The ZoomControls start
	 * invisible and appear only through showOnScreenControls().
	 */
	public void setupView() {
		backgroundBitmap = PhotoFile.readBitMap(this, R.drawable.share_bg_lightgrey);
		mRootView = findViewById(R.id.img_view_root);
		mRootView.setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
		mImageView = (ImageViewTouch2) findViewById(R.id.img_view_pic);
		m_title_layout = (RelativeLayout) findViewById(R.id.img_view_title_layout);
		m_backBtn = (ImageView) findViewById(R.id.img_view_back);
		m_delBtn = (Button) findViewById(R.id.img_view_del);
		zoom = (ZoomControls) findViewById(R.id.zoom);
		zoom.setVisibility(View.INVISIBLE);

		m_backBtn.setOnClickListener(this);
		m_delBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
		}
	}

	/**
	 * Records the original size and resets both cumulative factors to 1. Zoom-in multiplies by
	 * 1.25 and zoom-out by 0.8, so one step in followed by one step out returns to 1.0.
	 */
	private void getWidget() {
		primaryWidth = bitmap.getWidth();
		primaryHeight = bitmap.getHeight();
		scaleHeight = scaleWidth = 1;
		zoom.setOnZoomInClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				scale(1.25, 1.25);
			}
		});
		zoom.setOnZoomOutClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				scale(0.8, 0.8);
			}
		});
	}

	private ZoomControls zoom;
	private int primaryWidth;
	private int primaryHeight;
	private double scaleWidth;
	private double scaleHeight;
	private Bitmap bitmap;

	/**
	 * 放大或缩小
	 * 
	 * @param scale_width
	 *            宽的缩放比例（0～1表示缩小，>1表示放大）
	 * @param scale_height
	 *            高的缩放比例（0～1表示缩小，>1表示放大）
	 */
	private void scale(double scale_width, double scale_height) {
		// Zoom-in stops once the current width fills the display, or once the current height
		// fills the display height. Zoom-out stops once the
		// accumulated factor is 1 or less, so the image is never shrunk below its original size.
		if ((scale_width > 1 && scaleWidth * primaryWidth >= getWindowManager().getDefaultDisplay().getWidth())
				|| (scale_width > 1 && scaleHeight * primaryHeight >= getWindowManager().getDefaultDisplay()
						.getHeight())) {
			zoom.setIsZoomInEnabled(false);
		} else {
			zoom.setIsZoomInEnabled(true);
			// Zoom-out is judged on the cumulative factor. For a 400px-wide image at factor 1.25,
			// 500 > 400, so it scales back to 1.0. At 1.0, 400 <= 400, so zoom-out is disabled and
			// nothing is scaled.
			if (scale_width < 1 && scaleWidth * primaryWidth <= primaryWidth) {
				zoom.setIsZoomOutEnabled(false);
			} else {
				zoom.setIsZoomOutEnabled(true);
				// Factors accumulate, and each new bitmap is built from the untouched original, so
				// repeated steps do not stack resampling. For a 400px image on a 720px display,
				// widths go 400, 500, 625, 781.25. Because the check runs before scaling, the last
				// step can exceed the display and only the next press is refused.
				scaleWidth *= scale_width;
				scaleHeight *= scale_height;
				Matrix matrix = new Matrix();
				matrix.postScale((float) scaleWidth, (float) scaleHeight);
				Bitmap newBmp = Bitmap.createBitmap(bitmap, 0, 0, primaryWidth, primaryHeight, matrix, true);
				mImageView.setImageRotateBitmapResetBase(new RotateBitmap(newBmp), true);
			}
		}
	}

	private View mRootView;

	/**
	 * Hides the zoom buttons and clears the view and cache whenever the activity leaves the
	 * screen. mZoomButtonsController is null when the image failed to load, hence the check.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mZoomButtonsController != null) {
			mZoomButtonsController.setVisible(false);
		}
		mImageView.clear();
		if (mCache != null) {
			mCache.clear();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_view_back:
				back(null);
				break;
			case R.id.img_view_del:
				del();
				break;
		}
	}

	private void del() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_DATA_FLAG, RESULT_FLAG_DEL);
		intent.putExtra("Bundle-data", bundle);
		back(intent);
	}

	/**
	 * A null result leaves the result unset, so the caller receives RESULT_CANCELED. del() passes
	 * a bundle carrying RESULT_FLAG_DEL under "Bundle-data", the same key used for the incoming
	 * flags.
	 */
	private void back(Intent reslut) {
		if (reslut != null) {
			setResult(Activity.RESULT_OK, reslut);
		}
		finish();
	}

	private BitmapCache mCache;
	GestureDetector mGestureDetector;

	private void setupOnTouchListeners(View rootView) {
		mGestureDetector = new GestureDetector(this, new MyGestureListener());

		OnTouchListener buttonListener = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		};

		// Start listening to touch events. Each event refreshes the zoom
		// buttons, then goes to the button listener and then to the gesture
		// detector.
		OnTouchListener rootListener = new OnTouchListener() {
			// Returning true consumes every event, including ACTION_DOWN, so the root view keeps
			// receiving the rest of each gesture and the detector sees complete sequences.
			public boolean onTouch(View v, MotionEvent event) {
				updateZoomButtonsEnabled();
				buttonListener.onTouch(v, event);
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		};
		rootView.setOnTouchListener(rootListener);
	}

	/**
	 * 显示缩放控制按键
	 */
	private void showOnScreenControls() {
		// Uses the controller's visibility as the single toggle state; the title bar slides out or
		// in with the matching animation.
		if (mZoomButtonsController.isVisible()) {
			mZoomButtonsController.setVisible(false);
			zoom.setVisibility(View.INVISIBLE);
			m_title_layout.setVisibility(View.INVISIBLE);
			m_title_layout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.up_out));
		} else {
			mZoomButtonsController.setVisible(true);
			zoom.setVisibility(View.VISIBLE);
			m_title_layout.setVisibility(View.VISIBLE);
			m_title_layout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.up_in));
		}
	}

	private class MyGestureListener extends SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			showOnScreenControls();
			return true;
		}

		/**
		 * Above 2x a double tap resets to 1x; otherwise it zooms to 3x around the tap point. Two
		 * double taps from 1x therefore go to 3x and then back to 1x.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			ImageViewTouch2 imageView = mImageView;
			if (imageView.getScale() > 2.0f) {
				mImageView.zoomTo(1f);
			} else {
				mImageView.zoomToPoint(3f, e.getX(), e.getY());
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			if (e1.getAction() == MotionEvent.ACTION_MOVE && e2.getAction() == MotionEvent.ACTION_MOVE) {
				Log.d("ReviewImage", "OnScroll...");
			}

			ImageViewTouch2 imageView = mImageView;
			// Dragging pans only when zoomed past 1x. The distances are negated because the
			// detector reports the previous position minus the current one.
			if (imageView.getScale() > 1.0f) {
				imageView.postTranslateCenter(-distanceX, -distanceY);
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.d("ReviewImage", "onFling...");
			return false;
		}
	}

	private void setupZoomButtonController(final View rootView) {
		mZoomButtonsController = new ZoomButtonsController(rootView);
		// With auto-dismiss off, the buttons stay until a single tap hides them, and onZoom
		// re-shows them after each step.
		mZoomButtonsController.setAutoDismissed(false);
		mZoomButtonsController.setZoomSpeed(100);

		mZoomButtonsController.setOnZoomListener(new OnZoomListener() {
			public void onVisibilityChanged(boolean visible) {
			}

			public void onZoom(boolean zoomIn) {
				if (zoomIn) {
					mImageView.zoomIn();
				} else {
					mImageView.zoomOut();
				}
				mZoomButtonsController.setVisible(true);
				updateZoomButtonsEnabled();
			}
		});
	}

	/**
	 * Zoom-in is allowed below the view's mMaxZoom and zoom-out only above 1x. This runs on every
	 * touch and after each zoom step.
	 */
	private void updateZoomButtonsEnabled() {
		ImageViewTouch2 imageView = mImageView;
		float scale = imageView.getScale();
		mZoomButtonsController.setZoomInEnabled(scale < imageView.mMaxZoom);
		mZoomButtonsController.setZoomOutEnabled(scale > 1);
	}
}
