/*
 * Full-screen picture viewer. On every onResume it reads "uri_type" and "picture_uri" from the
 * current intent. Type 1 is decoded directly from a local file, and type 2 is fetched through
 * AsyncImageLoader and set on the UI thread. A tap on the image, or a touch-down elsewhere,
 * toggles the title bar with 500 ms slide animations. Each time the bar is shown, a handler
 * runnable counts seconds and hides it again after two ticks. onNewIntent swaps in the new intent
 * so the next onResume shows that picture, and the bitmap kept in bm is recycled in onDestroy.
 */
package com.lanravik.imhere.msgs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanravik.imhere.R;
import com.lanravik.imhere.imageview.AsyncImageLoader;

public class PreviewPicture extends Activity implements View.OnClickListener {
	private static final String tag = "MesssageSet";

	private Button mBackBtn = null;
	private RelativeLayout mPreviewTileRl;
	private ImageView previewImage;
	private TranslateAnimation mHiddenAction;
    private TranslateAnimation mShowAction;
	/**
	 * The bitmap currently shown; onDestroy recycles it and sets it to null.
	 */
	private Bitmap bm;
	private Handler mUiHandler;
	/**
	 * Seconds counted by mRunnable since the title bar was last shown; it is reset to 0 on every
	 * show.
	 */
	private int mTimeCount;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_preview);
		initWidget();
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(tag, "lifecycle == onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(tag, "lifecycle == onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(tag, "lifecycle == onResume");
		// Read in onResume rather than onCreate so that an intent delivered through onNewIntent is
		// shown, and the picture is loaded again on each return to the screen.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// getInt yields 0 for a missing key, which matches neither type, so nothing is
			// displayed.
			int uriType = bundle.getInt("uri_type");
			String uri = bundle.getString("picture_uri");
			previewPicture(uriType,uri);
		}
	}
	
	/**
	 * Type 1 is a local file path and type 2 is loaded by AsyncImageLoader. Any other type, and
	 * any null or empty uri, is ignored.
	 */
	private void previewPicture(int type,String uri) {
		Log.i(tag,"previewPicture type & uri == " + type + " & " + uri);
		if (type == 1) { //本地照片
			if (uri != null && !uri.equals("")) {
				// decodeFile returns null for an unreadable file, and the view is then left
				// without an image.
				bm = BitmapFactory.decodeFile(uri);
				previewImage.setImageBitmap(bm);
			}
		}else if (type == 2) {
			if (uri != null && !uri.equals("")) {
				AsyncImageLoader m_imageLoader = new AsyncImageLoader();
				m_imageLoader.loadBitmap(uri, new AsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(final Bitmap imageDrawable,String imageUrl) {
						// A null result is dropped. Otherwise the field and the view are set
						// inside runOnUiThread, so the view is updated on the main thread
						// whichever thread calls imageLoaded.
						if (imageDrawable != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									bm = imageDrawable;
									previewImage.setImageBitmap(bm);
								}
							});
						}
					}
				});
			}
		}
	}
    
	/**
	 * 初始化控件
	 */
	private void initWidget() {
		mBackBtn = (Button) findViewById(R.id.btn_preview_back);
		mBackBtn.setOnClickListener(this);
		previewImage = (ImageView) findViewById(R.id.image_view);
		previewImage.setOnClickListener(this);
		mPreviewTileRl = (RelativeLayout) findViewById(R.id.rl_preview_title);
	}
	
	private void init() {
		mTimeCount = 0;
		mUiHandler = new Handler();
		// Moves the bar from its own position to one full own height upward, which slides it out
		// over the top. mShowAction below runs the reverse move, from -1.0 back to 0.
		mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,0.0f, 
				Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF, -1.0f); 
        mHiddenAction.setDuration(500);
        
        mShowAction = new TranslateAnimation(  
        		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,  
        		Animation.RELATIVE_TO_SELF,-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);  
        mShowAction.setDuration(500);
	}
	
	 /**
	  * Toggles the title bar. When it is VISIBLE, it slides up and becomes INVISIBLE. When it is
	  * INVISIBLE, it slides down, becomes VISIBLE and restarts the auto-hide timer. A GONE bar is
	  * left unchanged.
	  */
	 private void setTitleVisibility() {
		 if (mPreviewTileRl != null) {
			 if (mPreviewTileRl.getVisibility() == View.VISIBLE) {
				 if (mHiddenAction != null) {
					 mPreviewTileRl.startAnimation(mHiddenAction);
				 }
				 mPreviewTileRl.setVisibility(View.INVISIBLE);
			 } else if (mPreviewTileRl.getVisibility() == View.INVISIBLE){
				 if (mHiddenAction != null) {
					 mPreviewTileRl.startAnimation(mShowAction);
				 }
				 mPreviewTileRl.setVisibility(View.VISIBLE);
				 
				 if (mUiHandler != null) {
					 mTimeCount = 0;
					 // Removing pending callbacks before posting keeps a single timer chain
					 // running, even when the bar is shown repeatedly.
					 mUiHandler.removeCallbacks(mRunnable);
					 mUiHandler.postDelayed(mRunnable, 1 * 1000);
				 }
			 }
		 }
		 
	 }
	 @Override
	 protected void onNewIntent(Intent intent) {
		 super.onNewIntent(intent);
		 // Without this, getIntent in onResume would keep returning the intent that first launched
		 // the activity.
		 setIntent(intent);
	 }
	 
	 @Override
	public boolean onTouchEvent(MotionEvent event) {
		 // Only the down event toggles; otherwise a single tap would toggle once on down and again
		 // on up.
		 if (event.getAction() == MotionEvent.ACTION_DOWN) {
			 setTitleVisibility();
		 }
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.btn_preview_back:
			exitThisPage();
			break;
		case R.id.image_view:
			setTitleVisibility();
			break;		
		}

	}
	
	private void exitThisPage() {
		finish();
	}
	
	private void onDestroyReleaseRes() {
		// The isRecycled check and the reset to null stop the same bitmap from being recycled
		// twice.
		if (bm != null && !bm.isRecycled()) {
    		bm.recycle();
    		bm = null;
    	}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity here, and the default key handling then runs as well.
			exitThisPage();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(tag, "lifecycle == onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(tag, "lifecycle == onStop");
	}

	@Override
	public void finish() {
		super.finish();
		Log.i(tag, "lifecycle == finish");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(tag, "lifecycle == onDestroy");
		onDestroyReleaseRes();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(tag, "lifecycle == onLowMemory");
	}
	/**
	 * Auto-hide timer. For a bar shown at t=0, the first run at 1 s sets the count to 1 and
	 * reposts. The run at 2 s sets it to 2 and hides the bar, so the bar disappears about two
	 * seconds after appearing.
	 */
	private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
        	mTimeCount++;
        	if (mTimeCount < 2) {
        		mUiHandler.postDelayed(mRunnable, 1 * 1000);
        	} else if (mPreviewTileRl != null && mPreviewTileRl.getVisibility() == View.VISIBLE) {
        		setTitleVisibility();
        	}
        }
    };

}
