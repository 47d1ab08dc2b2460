/*
 * Serializable page of favourite points: a result code, row and total counts starting at -1, and
 * the list of favourite entries.
 */
package com.lanravik.imhere.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Describe TODO 我的收藏列表ACK
 * 
 */
public class MyFavoriteListACK implements Serializable {

    private static final long serialVersionUID = 1L;
    public int mnRet = -1;
    public int rows = -1;
    public int total = -1;
    public List<MyFavoritePOI> mList = new ArrayList<MyFavoritePOI>();
}
