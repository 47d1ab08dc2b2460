/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat SDK, which no registry
 * serves. WeChat itself is not rebuilt: once registered, the API accepts sendReq (and logs the
 * text a message shares and the scene it goes to) and answers it as WeChat would, by starting the
 * app's .wxapi.WXEntryActivity with the answer (ERR_OK) in the intent; handleIntent hands such an
 * answer to the handler's onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {

	private static final String TAG = "WXAPIFactory";
	private static final String EXTRA_ERR_CODE = "wxapi_stand_in_err_code";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInAPI(context);
	}

	private static class StandInAPI implements IWXAPI {

		private final Context m_context;
		private String m_appId;

		StandInAPI(Context context) {
			m_context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			m_appId = appId;
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (m_appId == null || intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			handler.onResp(resp);
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (m_appId == null) {
				return false;
			}
			String text = "";
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				if (send.message != null && send.message.mediaObject instanceof WXTextObject) {
					text = " to scene " + send.scene + ": " + ((WXTextObject) send.message.mediaObject).text;
				}
			}
			Log.i(TAG, "sent " + req.transaction + text);
			Intent answer = new Intent();
			answer.setClassName(m_context, m_context.getPackageName() + ".wxapi.WXEntryActivity");
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			m_context.startActivity(answer);
			return true;
		}
	}
}
