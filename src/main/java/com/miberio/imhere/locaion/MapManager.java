/*
 * Singleton for the map module that keeps a network proxy and a table of Handler observers keyed
 * by int tag, and issues fixed-POI requests for a latitude/longitude. getInstance creates the
 * shared instance lazily, and setNetworkCenterProxy must be called before getFixedPOIDataDemo can
 * send anything. handleFixMylocation turns an ack's decimal-degree strings into integer
 * microdegrees inside a LocationInfo and packs it into a Bundle with the caller's tag.
 */
package com.miberio.imhere.locaion;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.amap.api.search.core.LatLonPoint;
import com.bravinix.aidl.INetServiceResponse;
import com.bravinix.aidl.NetworkCenterProxy;
import com.bravinix.protocol.Protocol_base;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.entity.FixedPoiDataAck;
import com.lanravik.imhere.entity.ReqFixedPoiData;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.msgs.LocationInfo;

import java.util.HashMap;
import java.util.Map;

public class MapManager {

    /**
     * 地图模块
     */
    // 窗口请求
    public static final String ACTIVITY_TAG = "chat";

    public static final String BUNDLE_DATA_LOCATION = "location_info";
    // 返回结果错误
    public static final int MSG_NETWORK_ERROR = 0x0;
    // 返回结果超时
    public static final int MSG_NETWORK_TIMEOUT = 0x1;

    public static final int MSG_RESULT_SUCC = 0x2;

    public static final int MSG_RESULT_FAIL = 0x3;

    public static final int MSG_FIX_MYLOCATION = 0x1;

    /**
     * Holds one Handler per tag; registering a tag again replaces the earlier Handler.
     */
    private Map<Integer, Handler> observerInfoMap = new HashMap<>();
    private static MapManager mMapManager = null;
    private NetworkCenterProxy mNetProxy = null;

    private MapManager() {

    }

    /**
     * After destroy() clears the instance, the next call builds a fresh one with no observers and
     * no proxy.
     */
    public static MapManager getInstance() {
        if (mMapManager == null) {
            mMapManager = new MapManager();
        }
        return mMapManager;
    }

    public void destroy() {
        mMapManager = null;
    }

    public void setNetworkCenterProxy(NetworkCenterProxy net_proxy) {
        mNetProxy = net_proxy;
    }

    /**
     * 注册一个窗口到地图模块
     *
     * @param tag
     * @param observer
     */
    public void registerObserver(int tag, Handler observer) {
        if (observerInfoMap.containsKey(tag)) {
            observerInfoMap.remove(tag);
        }

        observerInfoMap.put(tag, observer);
    }

    /**
     * 移除一个已经注册在地图模块的窗口
     *
     * @param tag
     */
    public void removeObserver(int tag) {
        observerInfoMap.remove(tag);
    }

    // 取消所有注册
    public void removeAllObserver() {
        observerInfoMap.clear();
    }

    public void getFixedPOIDataDemo(String late, String longi, int type,
            Object location_data, String callTag) {
        Log.e("getFixedPOIDataDemo late 11 ==", late);
        Log.e("getFixedPOIDataDemo longi 11 ==", longi);
        ReqFixedPoiData req = new ReqFixedPoiData();
        // When no self info is available, the request goes out without a user ID.
        if (FriendManager.getInstance().getSelfInfo() != null) {
            req.mstrUserID = FriendManager.getInstance().getSelfInfo().m_id;
        }
        req.late = late;
        req.longi = longi;
        req.ntype = type;
        req.isVisitCount = 1;
        // With no proxy set, the request is built but not sent and no callback runs.
        if (mNetProxy != null) {
            Log.e("getFixedPOIDataDemo late 22 ==", late);
            Log.e("getFixedPOIDataDemo longi 22 ==", longi);
            mNetProxy.GetFixedPOIDataAsync(req, new INetServiceResponse() {
                @Override
                public void OnNetServiceResponse(int nRet, Object obj) {

                    // Only a non-null obj is cast to FixedPoiDataAck; nRet is not checked here.
                    if (null != obj) {
                        FixedPoiDataAck obj_ack = (FixedPoiDataAck) obj;
                        Log.e("getFixedPOIDataDemo late", obj_ack.late);
                        Log.e("getFixedPOIDataDemo longi", obj_ack.longi);
                    } else {
                        Log.e("getFixedPOIDataDemo late 33", "");
                        Log.e("getFixedPOIDataDemo longi 33", "");
                    }
                }

            });

        }
    }

    public void handleFixMylocation(FixedPoiDataAck obj_ack, int type,
            Object location_data, String callTag) {
        // Only a successful ack yields a location; any other result gets a Bundle with just the
        // caller tag.
        if (obj_ack.mnRet == Protocol_base.RET_SUCCESS) {
            LocationInfo myLocationInfo = new LocationInfo();
            int late_tmp = 0;
            int longi_tmp = 0;
            try {
                // 转换为微度 (度 * 1E6)
                float late_f = Float.parseFloat(obj_ack.late);
                // For example, "30.5" parses to 30.5f, and 30.5 * 1e6 truncates to 30500000.
                late_tmp = (int) (late_f * 1e6);
                float longi_f = Float.parseFloat(obj_ack.longi);
                longi_tmp = (int) (longi_f * 1e6);
            } catch (Exception e) {
                ImHereDefine.LOGD(this, "经纬度数据转换错误!!!");
                e.printStackTrace();
            }

            myLocationInfo.mCorrectiveLanLonPoint = new LatLonPoint(late_tmp,
                    longi_tmp);

            // The location is stored under BUNDLE_DATA_LOCATION and the caller's tag under
            // ACTIVITY_TAG.
            Bundle data = new Bundle();
            data.putParcelable(BUNDLE_DATA_LOCATION, myLocationInfo);
            data.putString(ACTIVITY_TAG, callTag);
        } else {
            Bundle data = new Bundle();
            data.putString(ACTIVITY_TAG, callTag);
        }
    }

}
