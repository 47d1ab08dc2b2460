/*
 * Keeps the new-version reply in one shared instance: the constructor is private and getInstance
 * always returns the same eagerly built object, so all callers see each other's field writes.
 */
package com.lanravik.imhere.entity;

import java.io.Serializable;

/**
 * 请求新版本信息
 */
public class ReqNewVersionACK implements Serializable {
	private static final long serialVersionUID = -722201216336766073L;
	private static ReqNewVersionACK obj = new ReqNewVersionACK() ;
	private ReqNewVersionACK () {};
	
	public static ReqNewVersionACK getInstance() {
		return obj;
	}
	
	/**
	 * 返回的状态，0为成功 ,-1为失败
	 */
	public int mnRet = -1;
	/**
	 * 版本号
	 */
	public String strNewVersion = "";
	/**
	 * 新版本的地址
	 */
	public String strNewVersionUrl = "";
	/**
	 * 是否需要更新
	 */
	public boolean isUpdate = false;
}
