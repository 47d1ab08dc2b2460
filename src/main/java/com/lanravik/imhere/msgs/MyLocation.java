/*
 * Obtains one location fix from the AMap location service and passes it to the Chat screen that
 * created this object. enableMyLocation starts updates from the "lbs" provider every 5000 ms or 10
 * m, and only the AMapLocation callback acts on them. On the first non-null fix it packs
 * coordinates, description, province, city, district and a fixed title into a map under the key
 * constants, posts it as message 0 to Chat.m_handler, logs a summary and then stops updates.
 */
package com.lanravik.imhere.msgs;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lanravik.imhere.utils.AMapUtil;

import java.util.HashMap;

/**
 * 使用location获取当前位置
 */
public class MyLocation implements AMapLocationListener{
	private static final String tag = "MyLocation";
	
    /**
     * Released and set to null by disableMyLocation, so this instance cannot start locating again
     * afterwards.
     */
    private  LocationManagerProxy mAMapLocManager = null;
    /**
     * Fixed label placed under TITLE in every location map.
     */
    private  final String title = "我的位置点";
	
	//位置描述信息的键值:
	public static final String DESC = "Desc";       //定位描述
	
	//位置信息的键值
	public static final String PROVINCE = "Province";//省
    public static final String CITY = "City";        //城市名称
    public static final String DISTRICT = "District"; 
    public static final String LATITUDE ="Latitude"; //纬度
    public static final String LONGITUDE ="Longitude"; //经度
    public static final String TITLE ="Title";       //名称（长沙市电信大厦）
	
	/**
	 * Becomes true on the first non-null fix and is never reset here.
	 */
	public boolean isGetLocation = false; //标记是否已经获取到位置信息
	Context context;
	
	/**
	 * The context must be a Chat, because the location callback casts it to reach the handler.
	 */
	public MyLocation(Context context){
		this.context = context;
		
		mAMapLocManager = LocationManagerProxy.getInstance(this.context);
	}
	
	public void enableMyLocation() {  
	        //使用Location
	    	mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
	}

	/**
	 * The null guard makes repeated calls harmless, since the first call already cleared the
	 * proxy.
	 */
	public void disableMyLocation() 
	{
		if (mAMapLocManager != null) 
		{
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
	}
	

	/**
	 * The plain Android callbacks do nothing; fixes arrive only through the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}
	
	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
   /**
    * 地图定位
    */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			isGetLocation = true;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			String cityCode = "";
			String desc = "";
			// Extras may be absent, in which case cityCode and desc stay "" and desc is still put
			// into the map.
			Bundle locBundle = location.getExtras();
			HashMap<String,Object> locationInfoMap = null;
			
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
			}
			locationInfoMap = new HashMap<String, Object>();
			locationInfoMap.put(LONGITUDE, location.getLongitude());//经度
			locationInfoMap.put(LATITUDE, location.getLatitude());//纬度
			locationInfoMap.put(DESC, desc);
			locationInfoMap.put(PROVINCE, location.getProvince());//省
			locationInfoMap.put(CITY, location.getCity());//市区
			locationInfoMap.put(DISTRICT, location.getDistrict());//区
			locationInfoMap.put(TITLE, title);
			// Throws ClassCastException when the context is not a Chat; a null handler drops the
			// fix but still stops locating.
			Chat chat  = (Chat)context;
			if(chat.m_handler != null)
			{
				Message msg = new Message();
				msg.what = 0;
				msg.obj = locationInfoMap;
			    chat.m_handler.sendMessage(msg);
			}
			
			String str = ("定位成功:(" + geoLng + "," + geoLat + ")"
                    + "\n精    度    :" + location.getAccuracy() + "米"
                    + "\n定位方式:" + location.getProvider() + "\n定位时间:"
                    + AMapUtil.convertToTime(location.getTime()) 
                    + "\n城市编码:" + cityCode 
                    + "\n位置描述:" + desc+ "\n省:"
                    + location.getProvince() + "\n市：" + location.getCity() + "\n区(县)："
                    + location.getDistrict() + "\n城市编码：" + location.getCityCode() + "\n区域编码："
                    + location.getAdCode());
			// Logged after the handler message is sent, so the log follows the hand-off to the
			// screen.
			Log.i(tag, str);
			// 获取到位置后停止定位
			disableMyLocation();
		}
	}
}
