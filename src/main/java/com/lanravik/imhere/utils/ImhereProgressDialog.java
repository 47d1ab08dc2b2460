/*
 * A Dialog built through createDialog, which applies the ImhereProgressDialog style, the
 * progress_bg layout and centred gravity.
 */
package com.lanravik.imhere.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravik.imhere.R;

/**
 * The app's waiting dialog: a turning loading picture and a message (layout progress_bg).
 */
public class ImhereProgressDialog extends Dialog {

	public ImhereProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static ImhereProgressDialog createDialog(Context context) {
		ImhereProgressDialog dialog = new ImhereProgressDialog(context,
				R.style.ImhereProgressDialog);
		dialog.setContentView(R.layout.progress_bg);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	/**
	 * The animation starts on every focus change rather than at creation; loadingImageView's
	 * background must be an AnimationDrawable, or the cast fails.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
		animation.start();
	}

	public ImhereProgressDialog setMessage(CharSequence message) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		// When the view is missing, the text is dropped silently; returning this lets callers
		// chain setMessage after createDialog.
		if (tvMsg != null) {
			tvMsg.setText(message);
		}
		return this;
	}
}
