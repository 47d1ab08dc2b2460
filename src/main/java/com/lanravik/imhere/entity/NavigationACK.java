/*
 * Navigation reply holding only a result code, which is -1 until set.
 */
package com.lanravik.imhere.entity;

public class NavigationACK {

    public int mnRet = -1;
}
