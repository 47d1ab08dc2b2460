/*
 * Holds a car's number, type, colour and displacement byte, and converts them to and from
 * ";"-separated text and an Android Parcel. parse reads the fields in the same order toString
 * writes them. So toString output parses back to the same values, as long as no field contains
 * ";".
 */
package com.lanravik.imhere.friends;

import android.os.Parcel;
import android.os.Parcelable;

public class CarBaseInfo implements Parcelable{
	public static final String DIVIDE = ";";
	public String m_no = "";
	public String m_type = "";
	public String m_color = "";
	public byte m_displacement;

	/**
	 * Fields that are absent keep their previous values; "A123;sedan" sets only the number and the
	 * type.
	 */
	public void parse(String infoString) {
		String[] infos = infoString.split(DIVIDE);
		if (infos.length > 0) {
			m_no = infos[0];
		}
		if (infos.length > 1) {
			m_type = infos[1];
		}
		if (infos.length > 2) {
			m_color = infos[2];
		}
		if (infos.length > 3) {
			// Text that is not a number in the range -128 to 127 leaves the displacement
			// unchanged.
			try {
				m_displacement = Byte.parseByte(infos[3]);
			} catch (Exception e) {
			}
		}
	}

	public String getDisplacementString() {
		return "";
	}

	public byte getDisplacement() {
		return m_displacement;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(m_no).append(DIVIDE);
		sb.append(m_type).append(DIVIDE);
		sb.append(m_color).append(DIVIDE);
		// The displacement is written as a decimal number, as in "A123;sedan;red;20".
		sb.append(m_displacement);
		return sb.toString();
	}
	
	public CarBaseInfo(){
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int paramInt) {
		// createFromParcel reads the fields back in this same order.
		dest.writeString(m_no);
		dest.writeString(m_type);
		dest.writeString(m_color);
		dest.writeByte(m_displacement);
	}
    
	public static final Parcelable.Creator<CarBaseInfo> CREATOR = new Parcelable.Creator<CarBaseInfo>(){
		@Override
		public CarBaseInfo createFromParcel(Parcel source) {
			CarBaseInfo cb = new CarBaseInfo();
			cb.m_no = source.readString();
			cb.m_type = source.readString();
			cb.m_color = source.readString();
			cb.m_displacement = source.readByte();
			return cb;
		}

		@Override
		public CarBaseInfo[] newArray(int size) {
			return new CarBaseInfo[size];
		}
		
	};
}
