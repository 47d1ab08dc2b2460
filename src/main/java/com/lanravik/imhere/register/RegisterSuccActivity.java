/*
 * Shows a confirmation after a registration or a password reset, then moves on after three seconds
 * or when the button is tapped, whichever comes first. With type "register" it opens
 * UserInfoActivity with the received UserDetail; for any other type, including a missing one, it
 * opens LoginActivity with the user id and password it received. Both paths go through
 * forwardPage, which finishes this screen.
 */
package com.lanravik.imhere.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanravik.imhere.LoginActivity;
import com.lanravik.imhere.R;
import com.lanravik.imhere.imageview.PhotoFile;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterSuccActivity extends Activity {
	private Bitmap bitmap;
	/**
	 * Milliseconds before moving on without a tap.
	 */
	private final int delayMillis = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register_succ);

		bitmap = PhotoFile.readBitMap(this, R.drawable.bg_succ);
		findViewById(R.id.rl_reg_succ_top).setBackgroundDrawable(
				new BitmapDrawable(getResources(), bitmap));
		TextView oneTV = (TextView) findViewById(R.id.tv_reg_succ_one);
		TextView twoTV = (TextView) findViewById(R.id.tv_reg_succ_two);
		Button intoBtn = (Button) findViewById(R.id.btn_into);

		// Final so that both the click listener and the timer task can pass it to forwardPage.
		final String type = getIntent().getStringExtra("type");
		if ("forgetPwd".equals(type)) {
			oneTV.setText(getResources().getString(
					R.string.register_update_pwd_succ));
			twoTV.setText(getResources().getString(
					R.string.register_update_pwd_succ_toast));
			intoBtn.setText(getResources().getString(R.string.main_login));
		} else if ("register".equals(type)) {
			oneTV.setText(getResources().getString(R.string.main_register_succ));
			twoTV.setText(getResources().getString(
					R.string.register_succ_toast));
			intoBtn.setText(getResources().getString(
					R.string.register_into_cyhl));
		}

		intoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardPage(type);
				// Stops the pending timer so a tap is not followed by a second forward.
				if (timer != null) {
					timer.cancel();
				}
			}
		});
		// Fires on the timer's own thread after delayMillis unless it has been cancelled first.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				forwardPage(type);
				if (timer != null) {
					timer.cancel();
				}
			}
		}, delayMillis);

	}

	/**
	 * Created along with the instance, so it is never null when onCreate schedules on it.
	 */
	private Timer timer = new Timer();

	/**
	 * Only "register" goes to UserInfoActivity; every other value goes to login, with a
	 * "frowardPage" extra naming this screen.
	 */
	private void forwardPage(String type) {
		if ("register".equals(type)) {
			Intent intent = new Intent(RegisterSuccActivity.this,
					UserInfoActivity.class);
			intent.putExtra("UserDetail",
					getIntent().getSerializableExtra("UserDetail"));
			startActivity(intent);
		} else {
			Intent intent = new Intent(RegisterSuccActivity.this,
					LoginActivity.class);
			intent.putExtra("userId", getIntent().getStringExtra("userId"));
			intent.putExtra("password", getIntent().getStringExtra("password"));
			intent.putExtra("frowardPage", "RegisterSuccActivity");
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelled before teardown so the delayed forward cannot start a screen after this one is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
}
