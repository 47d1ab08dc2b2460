package com.lanravik.imhere.entity;

public class ClientCheckin {
	/*
	 *
	 *报道请求 
	 */
	public String mstrUserID = "";
	/**
	 * Defaults are sent unless the caller overrides them.
	 */
	public String mstrAppVer="1.0.0.0";
	public int mnDevType=1;
}
