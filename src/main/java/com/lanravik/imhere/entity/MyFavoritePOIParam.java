/*
 * Request to add a favourite point, with the user, title, address, float coordinates, attribute
 * data, a type given as text, a source type and a visit count flag.
 */
package com.lanravik.imhere.entity;

/**
 * @Describe TODO 添加收藏
 * 
 */
public class MyFavoritePOIParam {
    public int m_userid = 0;
    public String title = "";
    public String addr = "";
    public float longi = 0.0f;
    public float late = 0.0f;
    public String data = "";//属性
    public String poitype = "";
    public int fromType = 0;
    public int isVisitCount=0;
}
