/*
 * Shows one advertisement passed in through the launching intent: its title, description, optional
 * website and joining-process sections, and a button that asks before dialing the advert's phone
 * number. onCreate fills the views at once but defers the large image until the first pre-draw
 * pass, so the info panel's measured width can size it. That load runs on a background thread
 * through an IconLoaderThread, and onDestroy recycles its bitmap if one was made.
 */
package com.lanravik.imhere.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.AdListACK;
import com.lanravik.imhere.utils.IconLoaderThread;
import com.lanravik.imhere.widget.CustomDialog;

public class AdVisitActivity extends Activity {
	private IconLoaderThread ilt;
	/**
	 * Intent extra key under which callers put the serialized AdListACK.AdListItem this screen
	 * displays.
	 */
	public static final String TAG_ADINFO = "ad_info";
	public static final String DEFAULT_PHONE_NO = "400-0000-000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_advisit_layout);
		// A missing extra comes back as null; the branch below shows a toast and finishes before
		// any view is touched.
		final AdListACK.AdListItem adInfo = (AdListACK.AdListItem)getIntent().getSerializableExtra(TAG_ADINFO);
		if(adInfo == null) {
			Toast.makeText(this, "广告异常", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		//标题
		final TextView title = (TextView)findViewById(R.id.home_activity_title);
		title.setText(adInfo.title);
		final ImageView icon = (ImageView)findViewById(R.id.home_activity_adicon);
		//详细
		final TextView detail = (TextView)findViewById(R.id.home_activity_detail);
		detail.setText("\t" + adInfo.description);
		TextView url_title = (TextView)findViewById(R.id.home_activity_urltitle);
		final TextView url = (TextView)findViewById(R.id.home_activity_url);
		// A blank or whitespace-only url hides both the label and the value rather than leaving an
		// empty row; joinProcess below follows the same rule.
		if("".equals(adInfo.url.trim())) {
			url_title.setVisibility(View.GONE);
			url.setVisibility(View.GONE);
		} else {
			url.setText(adInfo.url);
		}
		//如何加盟
		TextView joinprocess_title = (TextView)findViewById(R.id.home_activity_joinprocesstitle);
		final TextView joinprocess = (TextView)findViewById(R.id.home_activity_joinprocess);
		if("".equals(adInfo.joinProcess.trim())) {
			joinprocess_title.setVisibility(View.GONE);
			joinprocess.setVisibility(View.GONE);
		} else {
			joinprocess.setText(adInfo.joinProcess);
		}
		//联系电话
		Button tel = (Button)findViewById(R.id.home_activity_tel);
		tel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showCallDialog(adInfo.tel);
			}
		});
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		final LinearLayout detail_layout = (LinearLayout) findViewById(R.id.home_activity_information);
		// The panel's width is zero until layout has run, so the image load waits for the first
		// pre-draw callback.
		detail_layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removing the listener first means the loader starts once rather than on every
				// redraw; returning true lets this frame draw.
				detail_layout.getViewTreeObserver().removeOnPreDrawListener(this);
				if(adInfo.bigImage != null && !"".equals(adInfo.bigImage)) {
					ilt = new IconLoaderThread(icon,adInfo.bigImage,detail_layout.getWidth());
					new Thread(ilt).start();
				}
				return true;
			}
		});
	}
	
	/**
	 * The positive button fires a CALL intent whose URI is "tel:" followed by num; both buttons
	 * dismiss the dialog.
	 */
	private void showCallDialog(final String num) {
		CustomDialog.Builder builder = 
				new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确认拨打 "+num);
		builder.setPositiveButton("确认", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
				        intent.setAction("android.intent.action.CALL");
				        intent.setData(Uri.parse("tel:" + num));
				        startActivity(intent);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If the pre-draw never ran or the ad had no image, ilt stays null and nothing is
		// released.
		if(ilt != null && ilt.showBitmap != null) {
			ilt.showBitmap.recycle();
			ilt.showBitmap = null;
			ilt = null;
		}
		System.gc();
		System.gc();
		System.gc();
	}
}
