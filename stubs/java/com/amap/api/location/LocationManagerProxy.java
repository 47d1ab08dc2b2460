/*
 * Stand-in for com.amap.api.location.LocationManagerProxy of the AMap location SDK, which no
 * registry serves. Only what MyLocation calls. It hands on to Android's LocationManager: the
 * listener gets the last known location at once (when there is one) and then each update, as an
 * AMapLocation whose address parts come from android.location.Geocoder. The app's provider "lbs"
 * stands for the network provider, and GPS as well.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	private static final String TAG = "LocationManagerProxy";
	private static final String LBS = "lbs";

	private final Context m_context;
	private final LocationManager m_manager;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Relay> m_relays = new HashMap<AMapLocationListener, Relay>();

	private LocationManagerProxy(Context context) {
		m_context = context.getApplicationContext();
		m_manager = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public synchronized void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		removeUpdates(listener);
		final Relay relay = new Relay(listener);
		m_relays.put(listener, relay);
		Location last = null;
		for (String name : providers(provider)) {
			try {
				m_manager.requestLocationUpdates(name, minTime, minDistance, relay, Looper.getMainLooper());
				Location known = m_manager.getLastKnownLocation(name);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			} catch (SecurityException e) {
				Log.e(TAG, "no location permission for " + name, e);
			}
		}
		if (last != null) {
			final Location location = last;
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					relay.onLocationChanged(location);
				}
			});
		}
	}

	public synchronized void removeUpdates(AMapLocationListener listener) {
		Relay relay = m_relays.remove(listener);
		if (relay != null) {
			relay.m_listener = null;
			m_manager.removeUpdates(relay);
		}
	}

	public synchronized void destory() {
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(m_relays.keySet())) {
			removeUpdates(listener);
		}
	}

	private List<String> providers(String provider) {
		List<String> names = new ArrayList<String>();
		if (LBS.equals(provider)) {
			List<String> all = m_manager.getAllProviders();
			if (all.contains(LocationManager.NETWORK_PROVIDER)) {
				names.add(LocationManager.NETWORK_PROVIDER);
			}
			if (all.contains(LocationManager.GPS_PROVIDER)) {
				names.add(LocationManager.GPS_PROVIDER);
			}
		} else {
			names.add(provider);
		}
		return names;
	}

	private Address addressOf(Location location) {
		try {
			List<Address> addresses = new Geocoder(m_context).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0);
			}
		} catch (Exception e) {
			Log.w(TAG, "no address for the location", e);
		}
		return null;
	}

	/** Passes Android's callbacks on to the app's listener until it is removed. */
	private class Relay implements LocationListener {

		private AMapLocationListener m_listener;

		Relay(AMapLocationListener listener) {
			m_listener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			if (m_listener != null) {
				m_listener.onLocationChanged(new AMapLocation(location, addressOf(location)));
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (m_listener != null) {
				m_listener.onProviderDisabled(provider);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (m_listener != null) {
				m_listener.onProviderEnabled(provider);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (m_listener != null) {
				m_listener.onStatusChanged(provider, status, extras);
			}
		}
	}
}
