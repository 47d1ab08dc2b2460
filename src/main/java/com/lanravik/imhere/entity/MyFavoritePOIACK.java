package com.lanravik.imhere.entity;

/**
 * @Describe TODO 添加收藏
 * 
 */
public class MyFavoritePOIACK {
    public int mnRet = -1;
    /**
     * 0 until a response sets it.
     */
    public int poiid=0;
}
