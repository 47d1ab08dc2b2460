/*
 * Holds one pass-by point of a route: row id, coordinate, name, address, route id and a sequence
 * byte. It converts the point to the database's "longitude;latitude" text and to an Android
 * Parcel. The coordinate is kept as a GeoPoint in millionths of a degree; getLong and getLat turn
 * it into float degrees, and parseGeo does the reverse. writeToParcel and CREATOR must keep the
 * same field order.
 */
package com.lanravik.imhere.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.location.core.GeoPoint;

/**
 * 途经信息
 */
public class PassbyInfo implements Parcelable {
	public int m_id; // 数据库ID
	public GeoPoint m_geo; // 经纬度
	public String m_name; // 地理位置名
	public String m_addr; // 地理位置地址
	public int m_rout_id; // 路线ID
	// 途经点顺序
	public byte m_pass_seq;
	public static final String DIVIDE = ";";

	/**
	 * For example, a longitudeE6 of 116397000 gives 116.397. The float keeps about seven
	 * significant digits. Requires m_geo to be set.
	 */
	public float getLong(){
		return (float) ((float)m_geo.getLongitudeE6()/1E6);
	}
	
	public float getLat(){
		return (float) ((float)m_geo.getLatitudeE6()/1E6);
	}
	
	// 格式为 "经度;纬度"
	public void parseGeo(String geoStr){
		// With only one part, m_geo is left unchanged.
		String[] geos = geoStr.split(PassbyInfo.DIVIDE);
		if (geos.length > 1) {
			try {
				// "116.397;39.908" gives latitude 39908000 and longitude 116397000. GeoPoint takes
				// latitude first.
				int lati = (int) (Float.parseFloat(geos[1])*1E6);
				int longi = (int) (Float.parseFloat(geos[0])*1E6);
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
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(m_id);
		// Latitude is written before longitude; m_geo must not be null here.
		dest.writeInt(m_geo.getLatitudeE6());
		dest.writeInt(m_geo.getLongitudeE6());
		dest.writeString(m_name);
		dest.writeString(m_addr);
		dest.writeInt(m_rout_id);
		dest.writeByte(m_pass_seq);
	}
	
	public static final Parcelable.Creator<PassbyInfo> CREATOR = new Parcelable.Creator<PassbyInfo>(){

		@Override
		public PassbyInfo createFromParcel(Parcel source) {
			PassbyInfo pi = new PassbyInfo();
			pi.m_id = source.readInt();
			// Arguments are evaluated left to right, so latitude is read before longitude,
			// matching the write order.
			pi.m_geo = new GeoPoint(source.readInt(), source.readInt());
			pi.m_name = source.readString();
			pi.m_addr = source.readString();
			pi.m_rout_id = source.readInt();
			pi.m_pass_seq = source.readByte();
			return pi;
		}

		@Override
		public PassbyInfo[] newArray(int size) {
			return new PassbyInfo[size];
		}
		
	};
}
