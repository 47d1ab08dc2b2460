/*
 * Stand-in for com.amap.api.location.AMapLocationListener of the AMap location SDK, which no
 * registry serves. MyLocation implements it: Android's LocationListener callbacks plus one that
 * takes the AMapLocation with its address parts.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
