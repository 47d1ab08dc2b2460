/*
 * One saved favourite point: its type and linked point id, title, address, float coordinates,
 * attribute data, icon URL, creation date and price.
 */
package com.lanravik.imhere.entity;

import java.io.Serializable;

/**
 * @Describe TODO 收藏POI
 * 
 */
public class MyFavoritePOI implements Serializable {

    private static final long serialVersionUID = 1L;
    public int id = 0;
    public int type = -1;//风险点类型
    public int livingId = 0;//风险点ID
    public String title = "";
    public String address = "";
    /**
     * A float holds about seven significant digits, so a coordinate such as 116.397128 keeps only
     * about five decimal places.
     */
    public float longi = 0.0f;
    public float late = 0.0f;
    public String data = "";
    public String iconurl = "";
    public String createDate = "";
    public double price = 0.0d;

}
