/*
 * Holds a place description split into levels, with one slot for each PostionLevel before
 * LEVEL_ALL, plus a free data string. The parse methods fill the slots from ';'-separated text or
 * from a '|'-separated message line. getPositonName() reads a single slot or joins all of them,
 * and toString() uses the joined form.
 */
package com.lanravik.imhere.friends;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravik.imhere.msgs.PostionLevel;

public class PositionInfo implements Parcelable {
	public static final String DIVIDE = ";";

	public String[] m_des; // 按位置级别的描述,下标按PostionLevel

	public String data; // 其他数据
	
	public PositionInfo() {
		// The array length is LEVEL_ALL's ordinal, so every level before LEVEL_ALL gets a slot,
		// and LEVEL_ALL itself stands for all levels.
		m_des = new String[PostionLevel.LEVEL_ALL.ordinal()];
	}
	
	public void clear(){
		m_des = null;
		data=null;
		
	}

	// 获得位置描述(不包含经度和纬度):

	public String getPositonName(PostionLevel level) {
		String result;

		// LEVEL_ALL, or any later level, joins every slot with no separator and treats null slots
		// as empty; for example {"A","B",null} gives "AB".
		if (level.ordinal() >= PostionLevel.LEVEL_0.ordinal()
				&& level.ordinal() < PostionLevel.LEVEL_ALL.ordinal()) {
			result = m_des[level.ordinal()];
		} else {
			result = new String();

			for (int i = 0; i < PostionLevel.LEVEL_ALL.ordinal(); ++i) {
				result += (m_des[i] != null ? m_des[i] : "");
			}
		}
		return result;
	}

	// 设置得得位置描述
	public void setPostionName(String name, PostionLevel level) {
		if (level.ordinal() >= PostionLevel.LEVEL_0.ordinal()
				&& level.ordinal() < PostionLevel.LEVEL_ALL.ordinal()) {
			m_des[level.ordinal()] = name;
		}
	}

	// 网络数据解析:
	public void parse(String data) {
		if (data == null) {
			return;
		}

		// Only the first ';' field reaches parsePostionName(). Since that method splits on ';'
		// again, only level 0 gets set and the other slots end up null.
		String[] str = data.split(DIVIDE);
		if (str.length > 0) // des
		{
			parsePostionName(str[0]);

		}

		if (str.length > 2) // 经纬度
		{
			try {

				int lant = (int) (Float.parseFloat(str[1]) * 1E06);
				int lon = (int) (Float.parseFloat(str[2]) * 1E06);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	// 位置名称解析,按DIVIDE分隔的各级描述
	public void parsePostionName(String data) {
		if (data == null) {
			return;
		}

		String[] str = data.split(DIVIDE);

		// All slots are cleared first, so levels missing from the input end up null instead of
		// keeping old values. Fields beyond the array length are dropped.
		for (int i = 0; i < m_des.length; i++) {
			m_des[i] = null;
		}
		for (int i = 0; str != null && i < m_des.length && i < str.length; i++) {
			m_des[i] = str[i];
		}

	}
	
	public void parseFromMsg(String data){
				
		// private | 从哪个区得来的数据|name|currentTimeMillis|v|lantitude|longtitude|强波:
		//private|10|aa|1374125618163|20200|114.0437|22.55336
		String []tempStr=data.split("\\|");
		// The second '|' field is used as the position name. In the sample line it is "10", which
		// fills level 0 only.
		if(tempStr.length>1){
			parsePostionName(tempStr[1]);
		}
		
		if (tempStr.length > 6) // 经纬度
		{
			try {

				int lant = (int) (Float.parseFloat(tempStr[5]) * 1E06);
				int lon = (int) (Float.parseFloat(tempStr[6]) * 1E06);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		
		
		
	}

	@Override
	public String toString() {
		return getPositonName(PostionLevel.LEVEL_ALL);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {

	}

}
