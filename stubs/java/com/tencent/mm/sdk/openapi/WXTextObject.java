/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXTextObject of the WeChat SDK, which no registry
 * serves. The text content of a shared message.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject {

	public String text;
}
