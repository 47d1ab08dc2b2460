/*
 * Stand-in for com.tencent.mm.sdk.openapi.BaseReq of the WeChat SDK, which no registry serves.
 * A request to WeChat; transaction names it.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;
}
