/*
 * Stand-in for com.amap.api.search.core.LatLonPoint of the AMap search SDK, which no registry
 * serves. A plain value: latitude and longitude in degrees, as LocationInfo, Chat and MapManager
 * build and read it.
 */
package com.amap.api.search.core;

public class LatLonPoint {

	private final double m_latitude;
	private final double m_longitude;

	public LatLonPoint(double latitude, double longitude) {
		m_latitude = latitude;
		m_longitude = longitude;
	}

	public double getLatitude() {
		return m_latitude;
	}

	public double getLongitude() {
		return m_longitude;
	}
}
