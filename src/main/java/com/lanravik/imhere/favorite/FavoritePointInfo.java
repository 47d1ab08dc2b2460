/*
 * Holds one favorite point (id, name, address, creation time and a GeoPoint in microdegrees) and
 * passes it between components as a Parcelable. The parcel layout is id, latitude, longitude,
 * name, address, createDate, and createFromParcel reads exactly that order.
 */
package com.lanravik.imhere.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.location.core.GeoPoint;

public class FavoritePointInfo implements Parcelable {

	public static final Creator<FavoritePointInfo> CREATOR = new Creator<FavoritePointInfo>() {
		@Override
		public FavoritePointInfo createFromParcel(Parcel source) {
			FavoritePointInfo favoritePoint = new FavoritePointInfo();
			favoritePoint.m_id = source.readInt();
			// Reads latitude and then longitude, matching writeToParcel.
			favoritePoint.m_geo = new GeoPoint(source.readInt(), source.readInt());
			favoritePoint.m_name = source.readString();
			favoritePoint.m_addr = source.readString();
			favoritePoint.createDate = source.readLong();
			return favoritePoint;
		}

		@Override
		public FavoritePointInfo[] newArray(int size) {
			return new FavoritePointInfo[size];
		}
	};

	public static final String DIVIDE = ";";
	public int m_id;
	public GeoPoint m_geo;
	/**
	 * longi and late are not written to the parcel, so a copy rebuilt from a parcel does not keep
	 * them.
	 */
	public float longi;
	public float late;
	public String m_name;
	public String m_addr;
	public long createDate;

	/**
	 * 经度
	 */
	public float getLong() {

		// Converts microdegrees to degrees, so 116397000 becomes 116.397. m_geo must be set first.
		return (float) ((float) m_geo.getLongitudeE6() / 1e6);
	}

	/**
	 * 纬度
	 */
	public float getLat() {

		return (float) ((float) m_geo.getLatitudeE6() / 1e6);
	}

	/**
	 * 解析以分号分隔的坐标字符串
	 */
	public void parseGeo(String geo) {
		// Expects "longitude;latitude". With fewer than two parts, or a number that fails to
		// parse, m_geo keeps its previous value.
		String szGeo[] = geo.split(DIVIDE);
		if (szGeo.length > 1) {
			try {
				// GeoPoint takes latitude first, so the second field is parsed into the first
				// argument.
				int lati = (int) (Float.parseFloat(szGeo[1]) * 1e6);
				int longi = (int) (Float.parseFloat(szGeo[0]) * 1e6);
				m_geo = new GeoPoint(lati, longi);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_id);
		dest.writeInt(m_geo.getLatitudeE6());
		dest.writeInt(m_geo.getLongitudeE6());
		dest.writeString(m_name);
		dest.writeString(m_addr);
		dest.writeLong(createDate);
	}
}
