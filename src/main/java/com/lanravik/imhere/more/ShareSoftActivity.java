/*
 * Shows the share screen with a decoded background bitmap and four share targets. Both WeChat
 * entries open WXEntryActivity, telling them apart with the boolean extra "isFriender". The Sina
 * and Tencent Weibo entries open ShareEditActivity, tagged by a constant. The bitmap is recycled
 * in onDestroy.
 */
package com.lanravik.imhere.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lanravik.imhere.R;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.wxapi.WXEntryActivity;

public class ShareSoftActivity extends Activity implements View.OnClickListener {

	public static final int FLAG_WEIXIN = 1443;
	/**
	 * The Sina and Tencent values are OR-ed into the starting intent's flags, so ShareEditActivity
	 * receives one of them.
	 */
	public static final int FLAG_SINA_WB = 1847;
	public static final int FLAG_TECENT_WB = 2916;
	private Bitmap b;
	private Button goBack;
	private RelativeLayout wxLayout;
	private RelativeLayout wxFriendsLayout;
	private RelativeLayout xlLayout;
	private RelativeLayout txLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_share_soft);
		// Kept in b so onDestroy can recycle it; the drawable wraps this same bitmap.
		b = PhotoFile.readBitMap(this,R.drawable.share_bg_fabric);
		findViewById(R.id.lltop_more_share_soft).setBackgroundDrawable(new BitmapDrawable(getResources(), b));
		setupView();
	}

	private void setupView() {
		goBack = (Button) findViewById(R.id.more_ss_goback);
		goBack.setOnClickListener(this);
		wxLayout = (RelativeLayout) findViewById(R.id.more_share_wx_layout);
		wxFriendsLayout = (RelativeLayout) findViewById(R.id.more_share_wx_friends_layout);
		xlLayout = (RelativeLayout) findViewById(R.id.more_share_xlwo_layout);
		txLayout = (RelativeLayout) findViewById(R.id.more_share_txwo_layout);
		// All four entries and the back button share this activity as listener, and onClick picks
		// the action by view id.
		wxLayout.setOnClickListener(this);
		xlLayout.setOnClickListener(this);
		txLayout.setOnClickListener(this);
		wxFriendsLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_ss_goback:
			finish();
			break;
		case R.id.more_share_wx_layout:
			Intent wx_intent = new Intent(this, WXEntryActivity.class);
			// false opens the plain WeChat share and true the friends variant; both go to the same
			// activity.
			wx_intent.putExtra("isFriender", false);
			startActivity(wx_intent);
			break;
		case R.id.more_share_wx_friends_layout:
			Intent wx_friends_intent = new Intent(this, WXEntryActivity.class);
			wx_friends_intent.putExtra("isFriender", true);
			startActivity(wx_friends_intent);
			break;
		case R.id.more_share_xlwo_layout:
			// addFlags merges 1847 into the intent's flag bits rather than setting an extra.
			startActivity(new Intent(this, ShareEditActivity.class).addFlags(FLAG_SINA_WB));
			break;
		case R.id.more_share_txwo_layout:
			startActivity(new Intent(this, ShareEditActivity.class).addFlags(FLAG_TECENT_WB));
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// b is null only if onCreate failed before decoding. After recycle the background drawable
		// must not be drawn again.
		if (b != null)
			b.recycle();
	}
}
