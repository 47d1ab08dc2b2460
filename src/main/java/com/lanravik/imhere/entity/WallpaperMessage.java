/*
 * Wallpaper sent between two user ids, with its name, source type and URL.
 */
package com.lanravik.imhere.entity;

/**
 * 
 * 车语心声中的壁纸义体
 *
 */
public class WallpaperMessage {
	public int wUserID = 0;
	public int wDestUserID = 0;
	public String wName = "";
	public int fromType = 0;
	public String url = "";
}
