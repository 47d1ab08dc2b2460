/*
 * Stand-in for com.amap.api.location.AMapLocation of the AMap location SDK, which no registry
 * serves. An Android Location with the address parts MyLocation reads. LocationManagerProxy fills
 * them from android.location.Geocoder; Android's Address has no city or area code, so those stay
 * empty. The extras carry "citycode" and "desc" (the address parts joined by spaces).
 */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

	private String m_province = "";
	private String m_city = "";
	private String m_district = "";

	public AMapLocation(Location location, Address address) {
		super(location);
		StringBuilder desc = new StringBuilder();
		if (address != null) {
			m_province = part(address.getAdminArea());
			m_city = part(address.getLocality());
			m_district = part(address.getSubLocality());
			String[] parts = { m_province, m_city, m_district, part(address.getThoroughfare()),
					part(address.getFeatureName()) };
			for (String part : parts) {
				if (part.length() > 0) {
					if (desc.length() > 0) {
						desc.append(" ");
					}
					desc.append(part);
				}
			}
		}
		Bundle extras = new Bundle();
		extras.putString("citycode", getCityCode());
		extras.putString("desc", desc.toString());
		setExtras(extras);
	}

	private static String part(String value) {
		return value != null ? value : "";
	}

	public String getProvince() {
		return m_province;
	}

	public String getCity() {
		return m_city;
	}

	public String getDistrict() {
		return m_district;
	}

	public String getCityCode() {
		return "";
	}

	public String getAdCode() {
		return "";
	}
}
