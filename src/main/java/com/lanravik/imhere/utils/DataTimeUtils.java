/*
 * Formats times for display; getCurTimeMillis gives wall-clock ms since the epoch, the same kind
 * of value getTimeOfCustomFormat takes.
 */
package com.lanravik.imhere.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataTimeUtils {

	public static long getCurTimeMillis() {
		return System.currentTimeMillis();
	}

	/** 聊天记录显示的时间，如 2013-05-06 14:30 */
	public static String getTimeOfCustomFormat(long timeMillis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date(timeMillis));
	}
}
