/*
 * Delete request naming a user and a point by type and id; the type and id both default to -1.
 */
package com.lanravik.imhere.entity;

public class DelPOIParam {
	public int userid=0;
	public int poitype=-1;
	public int poiid=-1;
	public int isVisitCount=0;
}
