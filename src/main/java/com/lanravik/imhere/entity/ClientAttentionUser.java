/*
 * Paged request for a user's followed users, filtered by one of the TYPE_* values.
 */
package com.lanravik.imhere.entity;

public class ClientAttentionUser {
	public final static byte TYPE_ALL = 0;
	public final static byte TYPE_ONLINE = 1;
	public final static byte TYPE_DIRTY = 2;
	public int mnUserID = 0;
	public byte mbUserType = 0;//参照TYPE_*
	public byte mbPageIndex = 0;
	/**
	 * The paging fields are bytes, so the page index and page size cannot exceed 127.
	 */
	public byte mbPerPageCount = 0;
}
