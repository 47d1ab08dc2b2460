package com.lanravik.imhere.utils;

import android.location.Address;
import android.os.Handler;
import android.util.Log;

import com.amap.api.search.geocoder.Geocoder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AMapUtil {

	/**
	 * Looks up the address of a point off the UI thread and sends it to handler as msg.obj: its
	 * parts from province down to the place, joined by " " (LocationInfo.parseLocationDescFromMsg
	 * splits them so); "" when no address is known.
	 */
	public static void parseLatLon(final Geocoder geocoder, final double lat, final double lon,
			final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				String address = "";
				try {
					List<Address> list = geocoder.getFromLocation(lat, lon, 1);
					if (list.size() > 0) {
						address = toDesc(list.get(0));
					}
				} catch (Exception e) {
					Log.e("AMapUtil", "parseLatLon: " + e.getMessage());
				}
				handler.sendMessage(handler.obtainMessage(0, address));
			}
		}.start();
	}

	private static String toDesc(Address address) {
		String[] parts = { address.getAdminArea(), address.getLocality(),
				address.getSubLocality(), address.getThoroughfare(), address.getFeatureName() };
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part != null && part.length() > 0) {
				if (sb.length() > 0)
					sb.append(" ");
				sb.append(part);
			}
		}
		if (sb.length() == 0 && address.getMaxAddressLineIndex() >= 0) {
			sb.append(address.getAddressLine(0));
		}
		return sb.toString();
	}

	/** 定位时间，如 2013-05-06 14:30:05 */
	public static String convertToTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return format.format(new Date(time));
	}
}
