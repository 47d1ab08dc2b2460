/*
 * Reply to a point deletion, carrying only a result code that is -1 until set.
 */
package com.lanravik.imhere.entity;

public class DelPOIACK {
	public int mnRet = -1;
}
