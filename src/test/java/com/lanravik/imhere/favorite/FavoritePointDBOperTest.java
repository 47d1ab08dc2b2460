/*
 * Stores one favourite point through FavoritePointDBOper in the Robolectric application's database
 * and reads it back, checking that its name and both coordinates come back as stored.
 */
package com.lanravik.imhere.favorite;

import static org.junit.Assert.assertEquals;

import com.amap.api.location.core.GeoPoint;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favourite points kept on the phone (table of FavoritePointDBOper, geo text "longitude;latitude"). */
@RunWith(RobolectricTestRunner.class)
public class FavoritePointDBOperTest
{
	@Test
	public void aKeptPointReadsBackWithItsLongitudeAndLatitude()
	{
		FavoritePointDBOper points = new FavoritePointDBOper(RuntimeEnvironment.getApplication());
		FavoritePointInfo office = new FavoritePointInfo();
		office.m_name = "公司";
		office.m_addr = "广东省 广州市 天河区 体育西路";
		// GeoPoint takes the coordinates in millionths of a degree, latitude first: 23130000 and
		// 113320000 come back as 23.13 and 113.32, checked to 1e-5.
		office.m_geo = new GeoPoint(23130000, 113320000);
		points.insertFavoritePoint(office);

		ArrayList<FavoritePointInfo> kept = new ArrayList<FavoritePointInfo>();
		points.loadFavoritePoint(kept, 0, 10);
		assertEquals("公司", kept.get(0).m_name);
		assertEquals(23.13, kept.get(0).getLat(), 1e-5);
		assertEquals(113.32, kept.get(0).getLong(), 1e-5);
	}
}
