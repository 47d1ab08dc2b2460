/*
 * Shows the message_set layout as a plain screen; apart from inflating it in onCreate, each
 * overridden lifecycle callback only calls the superclass and then writes an info log line under
 * tag.
 */
package com.lanravik.imhere.msgs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.lanravik.imhere.R;

public class RemindWaySet extends Activity {
	/**
	 * Log tag for every lifecycle line; filter logcat by this exact string to follow this screen.
	 */
	private static final String tag = "MesssageSet";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_set);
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
		// Logged after super.finish(), which only requests the close, so this line appears before
		// the onPause, onStop and onDestroy lines that follow.
		Log.i(tag, "lifecycle == finish");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(tag, "lifecycle == onDestroy");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(tag, "lifecycle == onLowMemory");
	}


	//============================lifecycle end=====================================
}
