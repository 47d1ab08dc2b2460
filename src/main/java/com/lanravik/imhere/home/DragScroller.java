package com.lanravik.imhere.home;

/**
 * 桌面向左滚动，向右滚动
 *
 */
public interface DragScroller {
	/**
	 * One scroll request per direction for the desktop.
	 */
	public void scrollLeft();	//左滚
	public void scrollRight();	//右
}
