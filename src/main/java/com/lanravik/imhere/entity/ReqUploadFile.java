/*
 * Describes a file upload request: a user id, a file name, and a type code from the three
 * constants, defaulting to audio.
 */
package com.lanravik.imhere.entity;

public class ReqUploadFile {
	/**
	 * 录音文件
	 */
	public static final int FILE_TYPE_AUDIO = 1;
	/**
	 * 图像文件
	 */
	public static final int FILE_TYPE_IMAGE = 2;
	/**
	 * 照片文件
	 */
	public static final int FILE_TYPE_PHOTO = 3;
	/**
	 * userid
	 */
	public int mnUserID = 0;
	/**
	 * 文件类型
	 */
	public int nFileType = FILE_TYPE_AUDIO;
	/**
	 * 文件名
	 */
	public String mstrFileName = "";
}
