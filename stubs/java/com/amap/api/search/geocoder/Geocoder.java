/*
 * Stand-in for com.amap.api.search.geocoder.Geocoder of the AMap search SDK, which no registry
 * serves. Chat builds one and hands it to AMapUtil.parseLatLon to turn a car position into an
 * address; the lookup is handed on to android.location.Geocoder.
 */
package com.amap.api.search.geocoder;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Geocoder {

	private final android.location.Geocoder m_geocoder;

	public Geocoder(Context context) {
		m_geocoder = new android.location.Geocoder(context);
	}

	/** The addresses at a point, nearest first; empty when none is known. */
	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		List<Address> addresses = m_geocoder.getFromLocation(latitude, longitude, maxResults);
		return addresses != null ? addresses : new ArrayList<Address>();
	}
}
