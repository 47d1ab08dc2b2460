/*
 * Signature editor opened by UserInfoActivity with request code 1. Prefilled from the signal
 * extra, it returns the trimmed text as newSignal with result code 1 on save, and back finishes
 * without data.
 */
package com.lanravik.imhere.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanravik.imhere.R;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.utils.CommonHelper;

public class UserInfoForSignalActivity extends Activity implements View.OnClickListener{
	private EditText et_signal;
	private Bitmap background;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.layout_userinfo_signal);
		background = PhotoFile.readBitMap(this, R.drawable.bg_succ);
		steupView();
	}
	
	private void steupView(){
		findViewById(R.id.rltop_userInfo_signal).setBackgroundDrawable(new BitmapDrawable(getResources(), background));
		findViewById(R.id.btn_user_info_signal_save).setOnClickListener(this);
		findViewById(R.id.btn_user_info_signal_back).setOnClickListener(this);
		et_signal = (EditText)findViewById(R.id.et_user_info_signal);
		String signal = getIntent().getStringExtra("signal");
		if(signal.length()>0){
			et_signal.setText(signal);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the background bitmap loaded in onCreate for the top view.
		if(background != null){
			background.recycle();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_user_info_signal_back:
			CommonHelper.getInstance().hideImputMethode(this);
			finish();
			break;
		case R.id.btn_user_info_signal_save:
				Intent intent = new Intent();
				intent.putExtra("newSignal", et_signal.getText().toString().trim());
				// Result code 1 equals RESULT_FIRST_USER; the caller checks for 1 and non-null
				// data rather than RESULT_OK.
				setResult(1, intent);
				CommonHelper.getInstance().hideImputMethode(this);
			finish();
			break;
			default:break;
		}
	}

}
