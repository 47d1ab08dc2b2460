/*
 * Stand-in for com.tencent.mm.sdk.openapi.BaseResp of the WeChat SDK, which no registry serves.
 * WeChat's answer to a request, as WXEntryActivity.onResp reads it: the error code.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {

	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = 1;
		public static final int ERR_AUTH_DENIED = 2;
	}

	public int errCode;
}
