/*
 * File transfer acknowledgement carrying only a short sequence number, which starts at 0.
 */
package com.lanravik.imhere.entity;

/**
 * 文件传输ACK
 */
public class ClientP2PAck {
	public short miSeq = 0;
}
