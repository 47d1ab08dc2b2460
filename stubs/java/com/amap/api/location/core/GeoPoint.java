/*
 * Stand-in for com.amap.api.location.core.GeoPoint of the AMap SDK, which no registry serves.
 * A plain value: a point in micro-degrees (degrees x 1E6), as FavoritePointInfo, PassbyInfo and
 * BrowseActivity build and read it.
 */
package com.amap.api.location.core;

public class GeoPoint {

	private final int m_latitudeE6;
	private final int m_longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		m_latitudeE6 = latitudeE6;
		m_longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return m_latitudeE6;
	}

	public int getLongitudeE6() {
		return m_longitudeE6;
	}
}
