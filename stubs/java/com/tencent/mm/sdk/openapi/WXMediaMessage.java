/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXMediaMessage of the WeChat SDK, which no registry
 * serves. The message WXEntryActivity shares: its content object, title and description.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public Object mediaObject;
	public String title;
	public String description;
}
