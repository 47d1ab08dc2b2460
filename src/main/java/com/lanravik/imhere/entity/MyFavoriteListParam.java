/*
 * Request for a page of favourites by user, page, page size, a max id and a dot type filter.
 */
package com.lanravik.imhere.entity;

public class MyFavoriteListParam {
	public int userid=0;
	public int page=0;
	public int pageSize=0;
	public int maxid=0;
	public String dotType="";
	public int isVisitCount=0;
}
