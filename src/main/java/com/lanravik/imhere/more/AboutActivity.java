/*
 * Shows the app's about screen: a background decoded from a drawable, a version line and three
 * buttons. Back finishes the activity, and the other two each open a fixed web address through an
 * ACTION_VIEW intent. playCallBackRecord plays an audio file, given by path, on its own
 * MediaPlayer. The background bitmap created in setupViews is recycled in onDestroy.
 */
package com.lanravik.imhere.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.R;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.utils.CommonHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AboutActivity extends Activity implements OnClickListener {
	private Button goback;
	private Button m_web;
	private Button m_weibo;
	private Bitmap backgroundBitmap;
	private TextView m_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about);
		setupViews();
		setVersion();
	}

	public void setupViews() {
		backgroundBitmap = PhotoFile.readBitMap(this, R.drawable.share_bg_lightgrey);
		findViewById(R.id.rltop_more_about).setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
		goback = (Button) findViewById(R.id.more_about_goback);
		m_web = (Button) findViewById(R.id.more_about_web);
		m_weibo = (Button) findViewById(R.id.more_about_weibo);
		m_version = (TextView) findViewById(R.id.sorfware_version);

		goback.setOnClickListener(this);
		m_web.setOnClickListener(this);
		m_weibo.setOnClickListener(this);
	}

	/**
	 * Fills the version_name format string with the name CommonHelper returns for the "v"
	 * argument.
	 */
	public void setVersion() {
		String version = String.format(getResources().getString(
				R.string.version_name), CommonHelper.getInstance()
				.getAppVersionName(this, "v"));
		m_version.setText(version);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.more_about_goback:
				finish();
				break;
			case R.id.more_about_weibo:
				Intent w_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://weibo.com/exampleaccount"));
				startActivity(w_intent);
				break;
			case R.id.more_about_web:
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse("http://www.sample-portal.example"));
				startActivity(intent);
				break;
		}
	}

	/**
	 * 放音
	 */
	public void playCallBackRecord(String name) {
		// Each call creates a new player. If setup throws any of the three caught exceptions, the
		// player is released at once. The stream is closed in finally whether or not playback
		// started, since the player already received its descriptor through setDataSource.
		MediaPlayer m_player = new MediaPlayer();
		FileInputStream fis = null;
		try {
			ImHereDefine.LOGD(this, "play name:" + name);
			File file = new File(name);
			fis = new FileInputStream(file);

			m_player.setDataSource(fis.getFD());
			m_player.prepare();
			// Release happens in the completion callback rather than after start(), because
			// start() returns while playback is still running.
			m_player.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					ImHereDefine.LOGD(this,"------------------------onComplite");
					mp.release();
				}
			});
			m_player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			m_player.release();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			m_player.release();
		} catch (IOException e) {
			e.printStackTrace();
			m_player.release();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
		}
	}

}
