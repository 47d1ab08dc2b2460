/*
 * Asks the user to confirm removing the bound phone number or email. The caller's intent flags
 * pick which one: 1001 for phone, 1002 for email. On confirm it sends updateUserInfo with that
 * field set to a single space. RegisterManager answers with message 7 or 8 to the handler
 * registered in init. On message 7 the local copy is cleared, RESULT_OK is set and the screen
 * finishes, which lets StreamCountActivity refresh its label.
 */
package com.lanravik.imhere.more;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.protocol.NetProtocolLayer;
import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.UserDetail;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.register.RegisterManager;

import java.util.ArrayList;

public class UnBindMobileEmailActivity extends Activity implements
		View.OnClickListener {
	private FriendManager m_friManager;
	private RegisterManager m_registerManager;
	private Handler m_registerHandler;
	private Handler m_friHandler;
	private int flag;
	/**
	 * Passed as the caller tag to updateUserInfo.
	 */
	private String activityName = "BindEmailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.set_unbind_mobile_email_layout);
		// 1001 为手机，1002 为邮箱
		flag = getIntent().getFlags();
		this.setupViews();
		this.init();

	}

	public void setupViews() {
		this.findViewById(R.id.more_name_back).setOnClickListener(this);
		this.findViewById(R.id.more_name_save).setOnClickListener(this);

	}

	private void init() {
		m_registerManager = RegisterManager.getInstance();
		m_registerHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 7 is the success path. Clearing the local value is what makes the
				// caller's blank check show the row as unbound afterwards.
				case 7:
					Toast.makeText(UnBindMobileEmailActivity.this, "解绑成功",
							Toast.LENGTH_SHORT).show();
					if (flag == 1001) {
						FriendManager.getInstance().getSelfInfo()
								.setMobileNo("");
					} else if (flag == 1002) {
						FriendManager.getInstance().getSelfInfo().setEmail("");
					}
					setResult(RESULT_OK);
					UnBindMobileEmailActivity.this.finish();
					break;
				// On failure the screen stays open so the user can retry or go back.
				case 8:
					Toast.makeText(UnBindMobileEmailActivity.this, "解绑失败",Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		ArrayList<Integer> msgsRegister = new ArrayList<Integer>();
		msgsRegister.add(7);
		msgsRegister.add(8);
		m_registerManager.addHandleMsg(msgsRegister, m_registerHandler);
		m_friManager = FriendManager.getInstance();
		TextView tx = (TextView) findViewById(R.id.tv_step2_2);
		if (flag == 1001) {
			tx.setText(Html.fromHtml("<font color=#666666>是否解除和手机</font>(<font color=#246af3>"
					+ m_friManager.getSelfInfo().m_baseInfo.m_phone
					+ "</font>)" + "<font color=#666666>的绑定</font>"));
		} else if (flag == 1002) {
			tx.setText(Html.fromHtml("<font color=#666666>是否解除和邮箱</font>(<font color=#246af3>"
					+ m_friManager.getSelfInfo().m_baseInfo.m_base.email
					+ "</font>)" + "<font color=#666666>的绑定</font>"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_name_back:
			this.finish();
			break;
		case R.id.more_name_save:
			bindEmail();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the handler stops RegisterManager from sending messages 7 and 8 here after the
		// screen is gone.
		m_registerManager.remHandle(m_registerHandler);
		m_registerManager = null;
		m_friManager = null;
	}

	private void bindEmail() {
		// The new UserDetail carries the user id plus only the field chosen by flag.
		UserDetail userInfo = new UserDetail();
		userInfo.userId = String.valueOf(NetProtocolLayer.s_nUserID);
		if (flag == 1001) {
			userInfo.mobileNo = " ";
		} else if (flag == 1002) {
			userInfo.email = " ";
		}
		m_registerManager.updateUserInfo(userInfo, activityName);
	}

}
