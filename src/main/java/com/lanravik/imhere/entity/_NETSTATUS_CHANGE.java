/*
 * Two byte fields: a status that starts at -1, and a network status.
 */
package com.lanravik.imhere.entity;

public class _NETSTATUS_CHANGE {
	public byte mnRet = -1;
	public byte netstatus;
}
