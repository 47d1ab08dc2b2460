/*
 * Upload reply: a status starting at -1 and the URL of the stored file.
 */
package com.lanravik.imhere.entity;

public class UploadFileAck {
	public int mnRet = -1;
	public String strUrl = "";
}
