/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the WeChat SDK, which no registry serves. The
 * members WXEntryActivity calls; WXAPIFactory makes the stand-in.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);
}
