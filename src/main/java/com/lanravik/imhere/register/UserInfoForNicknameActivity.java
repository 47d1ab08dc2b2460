/*
 * Nickname editor opened by UserInfoActivity with request code 0. Prefilled from the nickname
 * extra, it caps input at 12 GBK bytes. Save returns the trimmed text as newNickName with result
 * code 0; back finishes without data.
 */
package com.lanravik.imhere.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.lanravik.imhere.R;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.utils.CommonHelper;

public class UserInfoForNicknameActivity extends Activity implements View.OnClickListener{
	private EditText et_nickname;
	private Bitmap background;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.layout_userinfo_nickname);
		background = PhotoFile.readBitMap(this, R.drawable.bg_succ);
		steupView();
	}
	
	private void steupView(){
		findViewById(R.id.rltop_userInfo_nickname).setBackgroundDrawable(new BitmapDrawable(getResources(), background));
		findViewById(R.id.btn_user_info_nickname_save).setOnClickListener(this);
		findViewById(R.id.btn_user_info_nickname_back).setOnClickListener(this);
		et_nickname = (EditText)findViewById(R.id.et_user_info_nickname);
		String nickname = getIntent().getStringExtra("nickname");
		if(nickname.length()>0){
			et_nickname.setText(nickname);
		}
		// 昵称按GBK编码最多12字节
		et_nickname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable edt) {
				try {
					String temp = edt.toString();
					 if(temp.getBytes("GBK").length > 12){
						 edt.delete(temp.length() - 1, temp.length());
					 }
				} catch (Exception e) {					   
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(background != null){
			background.recycle();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_user_info_nickname_back:
			CommonHelper.getInstance().hideImputMethode(this);
			finish();
			break;
		case R.id.btn_user_info_nickname_save:
				Intent intent = new Intent();
				intent.putExtra("newNickName", et_nickname.getText().toString().trim());
				// The caller checks for result code 0 together with non-null data, not RESULT_OK.
				setResult(0, intent);
				CommonHelper.getInstance().hideImputMethode(this);
			finish();
			break;

		default:
			break;
		}
		
	}

}
