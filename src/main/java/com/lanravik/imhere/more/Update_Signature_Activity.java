/*
 * Edits the user's personal signature: the field is prefilled from the "signature" intent extra,
 * and a clear button tracks whether the field holds text. Saving sends a modify request through
 * FriendManager only when the text differs from the cached self info. The outcome arrives later on
 * a Handler that init registers with FriendManager for MSG_NET_MODIFY_FRIEND_INFO. On success the
 * handler stores the new signature, sets the activity result, passes the updated info back and
 * closes the screen; on failure it shows a toast. onDestroy recycles the background and
 * unregisters that handler.
 */
package com.lanravik.imhere.more;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.UpdateUserDetialTag;
import com.lanravik.imhere.friends.FriendInfo;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.utils.CommonHelper;

public class Update_Signature_Activity extends Activity implements
		OnClickListener, TextWatcher {

	private Button btnDel;
	private EditText editTxtSignature;
	private FriendManager m_friManager;
	private FriendInfo m_selfInfo;
	private Handler m_fri_manageHandler;
	private Bitmap background;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_update_signature);

		background = PhotoFile.readBitMap(this, R.drawable.share_bg_fabric);
		findViewById(R.id.ll_layout_update_signature).setBackgroundDrawable(
				new BitmapDrawable(getResources(), background));
		setupViews();
		init();
	}

	private void init() {
		m_friManager = FriendManager.getInstance();
		m_selfInfo = m_friManager.getSelfInfo();
		// Other requests share this message id, so arg2 is checked against this screen's request
		// code before acting; an arg1 of 1 means success.
		m_fri_manageHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				/** 用户信息修改结果状态消息 */
				case FriendManager.MSG_NET_MODIFY_FRIEND_INFO:
					if (msg.arg1 == 1) {
						if (msg.arg2 == UpdateUserDetialTag.UPDATESIGNATUREACT_UPDATA_SIGNATURE_REQUESTCODE) {
							// The cached self info is updated from the reply's payload, not from
							// the edit field.
							m_selfInfo.m_baseInfo.m_base.wcsSignature = (String) msg.obj;
							String str = getResources().getString(
									R.string.fri_intro_personal_signature);
							Update_Signature_Activity.this
									.setResult(100130);
							str = String.format(
									getResources().getString(
											R.string.net_modify_succ), str);
							Toast.makeText(Update_Signature_Activity.this, str,
									Toast.LENGTH_SHORT).show();
							m_friManager.updataFriendInfo(m_selfInfo,
									131);
							finish();
						}
					} else {
						if (msg.arg2 == UpdateUserDetialTag.UPDATESIGNATUREACT_UPDATA_SIGNATURE_REQUESTCODE) {
							String str = getResources().getString(
									R.string.fri_intro_personal_signature);
							str = String.format(getResources().getString(
									R.string.net_modify_fail), str);
							Toast.makeText(Update_Signature_Activity.this, str,
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					break;
				}
			}
		};
		m_friManager.addHandleMsg(FriendManager.MSG_NET_MODIFY_FRIEND_INFO,
				m_fri_manageHandler);
	}

	/** 初始化View */
	private void setupViews() {
		// btnDel is assigned before the watcher is attached and the field is prefilled, because
		// setText below fires onTextChanged, which sets its visibility.
		btnDel = (Button) findViewById(R.id.more_signature_del);
		Button btn_back = (Button) findViewById(R.id.more_signature_back);
		Button btn_save = (Button) findViewById(R.id.more_signature_save);
		editTxtSignature = (EditText) findViewById(R.id.more_signature_input);
		editTxtSignature.addTextChangedListener(this);

		String signature = getIntent().getStringExtra("signature");

		// A missing extra is null, which also passes this test and reaches setText.
		if (!"".equals(signature)) {
			editTxtSignature.setText(signature);
		}

		btnDel.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_signature_back:
			finish();
			break;
		case R.id.more_signature_save:
			// With no network the dialog is shown and the method returns before any comparison or
			// request.
			if(!CommonHelper.getInstance().checkNetwork(this)){
				CommonHelper.getInstance().showSetNetWorkDialog(this);
				return;
			}
			if (!editTxtSignature.getText().toString()
					.equals(m_selfInfo.m_baseInfo.m_base.wcsSignature)) {
				CommonHelper.getInstance().hideImputMethode(this);
				String signature = editTxtSignature.getText().toString();
				// Example: clearing a signature of "hello" differs from the stored value, so a
				// single space is sent instead of an empty string.
				if ("".equals(signature) || null == signature) {
					signature = " ";
				}
				m_friManager.requestModifyFriendInfo(
						(byte) 3, signature,
						UpdateUserDetialTag.UPDATESIGNATUREACT_UPDATA_SIGNATURE_REQUESTCODE);
			} else {
				// Unchanged text closes the screen without sending a request or setting a result.
				finish();
			}

			break;
		case R.id.more_signature_del:
			editTxtSignature.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null && s.length() > 0) {
			btnDel.setVisibility(View.VISIBLE);
		} else {
			btnDel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (background != null) {
			background.recycle();
		}
		if (null != m_friManager) {
			// Removes the handler that init added with addHandleMsg.
			m_friManager.remHandle(m_fri_manageHandler);
			m_friManager = null;
			m_fri_manageHandler = null;
		}
	}
}
