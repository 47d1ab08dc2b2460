/*
 * Holds a place's name, address, source and corrected coordinates, and one description string per
 * PostionLevel below LEVEL_ALL. toLocationInfoString writes these as a '|'-separated string that
 * parseLoactionInfoFromMsg reads back. Parsing also rebuilds mAddress by joining the description
 * levels. writeToParcel and CREATOR carry only the corrected point and the descriptions, in the
 * same order on both sides.
 */
package com.lanravik.imhere.msgs;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.search.core.LatLonPoint;

/**
 * 位置信息
 * 
 */
public class LocationInfo implements Parcelable {

	public String mName; // 地点名称
	public String mAddress; // 地点地址
	public static final String DIVIDE = "|";

	/**
	 * Both points start at 0.0, 0.0, so the coordinate getters work before any parsing.
	 */
	public LatLonPoint mSrcLanLonPoint = new LatLonPoint(0.0, 0.0); // 经纬度
	public LatLonPoint mCorrectiveLanLonPoint = new LatLonPoint(0.0, 0.0); // 路网纠正后的经纬度

	/**
	 * One slot per level; its length, LEVEL_ALL.ordinal(), is the bound that every loop over
	 * levels uses.
	 */
	public String[] m_des = new String[PostionLevel.LEVEL_ALL.ordinal()]; // 描述

	/**
	 * After clear, the points and the description array are null. The coordinate getters,
	 * toLocationInfoString, the level methods and writeToParcel therefore need new values set
	 * first.
	 */
	public void clear() {

		mName = null;
		mCorrectiveLanLonPoint = null;
		mSrcLanLonPoint = null;
		m_des = null;
	}

	public void setmName(String mName) {

		this.mName = mName;
	}

	public String getmName() {
		return mName;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public LatLonPoint getmSrcLanLonPoint() {
		return mSrcLanLonPoint;
	}

	public void setmSrcLanLonPoint(LatLonPoint mSrcLanLonPoint) {
		this.mSrcLanLonPoint = mSrcLanLonPoint;
	}

	public LatLonPoint getmCorrectiveLanLonPoint() {
		return mCorrectiveLanLonPoint;
	}

	public void setmCorrectiveLanLonPoint(LatLonPoint mCorrectiveLanLonPoint) {
		this.mCorrectiveLanLonPoint = mCorrectiveLanLonPoint;
	}

	public String[] getM_des() {
		return m_des;
	}

	public void setM_des(String[] m_des) {
		this.m_des = m_des;
	}

	/**
	 * 获取纠正后的经度
	 * 
	 * @return
	 */
	public double getCorrectiveLong() {
		return mCorrectiveLanLonPoint.getLongitude();
	}

	/**
	 * 获取纠正后的纬度
	 * 
	 * @return
	 */
	public double getCorrectiveLat() {

		return mCorrectiveLanLonPoint.getLatitude();
	}

	/**
	 * 获取原始经度
	 * 
	 * @return
	 */
	public double getSrcLong() {

		return mSrcLanLonPoint.getLongitude();
	}

	/**
	 * 获取原始纬度
	 * 
	 * @return
	 */
	public double getSrcLat() {

		return mSrcLanLonPoint.getLatitude();
	}

	/**
	 * 地址信息生成字符串，协议组包用
	 * 
	 * @return
	 */
	public String toLocationInfoString() {

		// Seven '|' fields: name, joined descriptions, source longitude, source latitude, 0,
		// corrected longitude, corrected latitude. Example: "A|B;C;;;;|116.3|39.9|0|116.3|39.9". Each
		// description level ends with the ';' that parseLoactionInfoFromMsg splits on.
		String des = "";
		for (int i = 0; i < PostionLevel.LEVEL_ALL.ordinal(); ++i) {
			des = des + (m_des[i] != null ? m_des[i] : "") + ";";
		}
		// Field index 4 is the constant 0, and the parser skips it.
		return mName + DIVIDE + des + DIVIDE + getSrcLong()
		        + DIVIDE + getSrcLat() + DIVIDE + 0 + DIVIDE + getCorrectiveLong() + DIVIDE
		        + getCorrectiveLat();
	}

	/**
	 * 从协议解析地址数据
	 * 
	 * @param src
	 */
	public void parseLoactionInfoFromMsg(String src) {

		// split takes a regex, hence the escaped '|'.
		String[] strs = src.split("\\|");
		if (strs.length >= 0) {
			mName = strs[0];
		}
		if (strs.length > 1) {
			parseLocationDescFromMsg(strs[1], ";");
		}
		// 原始经纬度
		if ((strs.length >= 3) && (strs.length >= 4)) {
			// Source coordinates need at least four fields: index 2 is longitude and index 3 is
			// latitude, and LatLonPoint takes latitude first.
			try {

				String floatString = strs[2];
				Double lot = 0.0;
				Double lat = 0.0;
				if (floatString != null) {
					lot = Double.parseDouble(floatString);
				}
				floatString = strs[3];
				if (floatString != null) {
					lat = Double.parseDouble(floatString);
				}
				mSrcLanLonPoint = new LatLonPoint(lat, lot);
			} catch (Exception e) {
				// A number that fails to parse keeps the previous point, while the name and
				// descriptions set above stay changed.
				e.printStackTrace();
			}
		}
		// 路网纠正后的经纬度
		if (strs.length > 6) {
			// Corrected coordinates need at least seven fields and are read from indexes 5 and 6.
			try {
				String floatString = strs[5];
				Double lot = 0.0;
				Double lat = 0.0;
				if (floatString != null) {
					lot = Double.parseDouble(floatString);
				}
				floatString = strs[6];
				if (floatString != null) {
					lat = Double.parseDouble(floatString);
				}
				mCorrectiveLanLonPoint = new LatLonPoint(lat, lot);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取描述信息
	 * 
	 * @return
	 */
	public String getPositonName(PostionLevel level) {
		// An in-range level returns its own entry, which may be null. LEVEL_ALL joins all non-null
		// entries with no separator; for example, {"B", "C", null, ...} gives "BC".
		String result = "";
		if (level.ordinal() >= PostionLevel.LEVEL_0.ordinal()
		        && level.ordinal() < PostionLevel.LEVEL_ALL.ordinal()) {
			result = m_des[level.ordinal()];
		} else {
			result = new String();
			for (int i = 0; i < PostionLevel.LEVEL_ALL.ordinal(); ++i) {
				result = result + (m_des[i] != null ? m_des[i] : "");
			}
		}
		return result;
	}

	/**
	 * 从协议中解析出描述信息
	 * 
	 * @param src
	 * @param split
	 */
	public void parseLocationDescFromMsg(String src, String split) {
		if (src != null) {
			String[] parts = src.split(split);

			// Every level is cleared first, so a shorter message leaves no older entries; parts
			// beyond m_des.length are ignored.
			for (int i = 0; i < m_des.length; ++i) {
				m_des[i] = null;
			}

			for (int i = 0; parts != null && i < m_des.length && i < parts.length; ++i) {
				m_des[i] = parts[i];
			}
			// mAddress becomes all levels joined; for example, "B;C" gives "BC".
			mAddress = this.getPositonName(PostionLevel.LEVEL_ALL);
		}
	}

	/**
	 * 设置某个水平的描述
	 * 
	 * @param des
	 * @param level
	 */
	public void setPostionName(String des, PostionLevel level) {

		// Levels outside LEVEL_0 up to, but not including, LEVEL_ALL are ignored, and that
		// includes LEVEL_ALL itself.
		if (level.ordinal() >= PostionLevel.LEVEL_0.ordinal()
		        && level.ordinal() < PostionLevel.LEVEL_ALL.ordinal()) {
			m_des[level.ordinal()] = des;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Latitude goes first, then longitude, then each level; createFromParcel must read in this
		// order.
		dest.writeDouble(mCorrectiveLanLonPoint.getLatitude());
		dest.writeDouble(mCorrectiveLanLonPoint.getLongitude());
		for (int i = 0; i < PostionLevel.LEVEL_ALL.ordinal(); ++i) {
			dest.writeString(m_des[i]);
		}
	}

	public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {

		@Override
		public LocationInfo createFromParcel(Parcel source) {

			LocationInfo loactionInfo = new LocationInfo();

			// Java evaluates arguments left to right, so the first readDouble is the latitude,
			// matching writeToParcel.
			loactionInfo.mCorrectiveLanLonPoint = new LatLonPoint(source.readDouble(),
			        source.readDouble());

			for (int i = 0; i < PostionLevel.LEVEL_ALL.ordinal(); ++i) {
				loactionInfo.m_des[i] = source.readString();
			}

			return loactionInfo;
		}

		@Override
		public LocationInfo[] newArray(int size) {
			return new LocationInfo[size];
		}

	};

}
