/*
 * Builder collects texts, listeners and content, and create inflates the dialog layout into a new
 * CustomDialog, fills the title, wires the buttons and picks one body. Setters can be called in
 * any order before create. Values given as resource ids are resolved through the context when the
 * setter is called. The dialog is returned without being shown.
 */
package com.lanravik.imhere.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravik.imhere.R;

/**
 * The app's dialog (layout dialog, style ImhereDialog): a title, then a message, a list of items or
 * a given view, then up to two buttons.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private CharSequence title;
		private CharSequence message;
		private View contentView;
		private String[] items;
		private AdapterView.OnItemClickListener itemClickListener;
		private CharSequence positiveButtonText;
		private CharSequence negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getText(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setItems(String[] items, AdapterView.OnItemClickListener listener) {
			this.items = items;
			this.itemClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.ImhereDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog, null);
			// The title is set even when none was given, which leaves the title view empty.
			dialog.setContentView(layout);
			((TextView) layout.findViewById(R.id.title)).setText(title);

			setupButton(dialog, (Button) layout.findViewById(R.id.positiveButton),
					positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			setupButton(dialog, (Button) layout.findViewById(R.id.negativeButton),
					negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			// The divider between the buttons stays only when both buttons are shown.
			if (positiveButtonText == null || negativeButtonText == null) {
				layout.findViewById(R.id.dialog_btn_divider).setVisibility(View.GONE);
			}

			TextView messageView = (TextView) layout.findViewById(R.id.message);
			// Only one body is used, in this order: a message wins over items, and items win over
			// a content view; with none of them, the message view stays as inflated.
			if (message != null) {
				messageView.setText(message);
			} else if (items != null) {
				messageView.setVisibility(View.GONE);
				ListView listView = (ListView) layout.findViewById(R.id.content_listview);
				listView.setVisibility(View.VISIBLE);
				// Each item is a dialog_menu_single_item row shown in its dialog_menu_item_tv;
				// clicks go to the listener, which gets the item's position and must dismiss the
				// dialog itself.
				listView.setAdapter(new ArrayAdapter<String>(context,
						R.layout.dialog_menu_single_item, R.id.dialog_menu_item_tv, items));
				listView.setOnItemClickListener(itemClickListener);
			} else if (contentView != null) {
				LinearLayout content = (LinearLayout) layout.findViewById(R.id.content);
				// Whatever the layout placed in content is removed first, so the given view is its
				// only child, full width and as tall as it needs.
				content.removeAllViews();
				content.addView(contentView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			return dialog;
		}

		private void setupButton(final CustomDialog dialog, Button button,
				CharSequence text, final DialogInterface.OnClickListener listener,
				final int which) {
			// A null text hides the button; together with the divider step in create, this is how
			// a one-button dialog is made.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A listener replaces the default dismiss, so it must dismiss the dialog
					// itself, as DownloadUtil's listeners do; without one, the click just closes
					// the dialog.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
