/*
 * Holds two integers kept as a "lat;lng" string: paserSettingInfo reads that form and toString
 * writes it back.
 */
package com.lanravik.imhere;

public class MapSettingInfo 
{
	
	public static final String DEVIDE = ";";
	
	public int lat;
	public int lng;
	
	public void paserSettingInfo(String str)
	{
		if(str == null) return;
		
		String[] strings = str.split(DEVIDE);
		int arraySize = strings.length;
		// "12;34" sets lat to 12 and lng to 34. Null leaves both fields unchanged, and an empty or
		// non-numeric part throws NumberFormatException.
		if(arraySize > 0) lat = Integer.parseInt(strings[0]);
		if(arraySize > 1) lng = Integer.parseInt(strings[1]);
	}

	@Override
	public String toString() 
	{
		return lat+DEVIDE+lng;
	}
	
	
}
