/*
 * Fills a head with the client-request defaults, unencrypted, with sid and did set to their server
 * constants and cmd, seq and len zero, for callers to overwrite.
 */
package com.bravinix.protocol;

/**
 * 客户端请求包头的缺省值
 */
public class NetProtocolEncode {

	public static void initHead(PublicType.XT_HEAD head) {
		head.flag = PublicType.XT_HEAD.FLAG_CLIENT_REQUEST;
		head.ver = PublicType.XT_HEAD.VER_MMEDIA;
		head.keyType = PublicType.XT_HEAD.NO_KEY;
		head.cmd = 0;
		head.seq = 0;
		head.sid = PublicType.XT_HEAD.SID_SERVER;
		head.did = PublicType.XT_HEAD.DID_SERVER;
		head.len = 0;
	}
}
