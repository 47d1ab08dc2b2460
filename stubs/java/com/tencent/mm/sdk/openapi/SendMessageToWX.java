/*
 * Stand-in for com.tencent.mm.sdk.openapi.SendMessageToWX of the WeChat SDK, which no registry
 * serves. The share request WXEntryActivity builds: a message and the scene it goes to (a chat
 * session, 0, or the timeline, 1, as WXEntryActivity tests them).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
