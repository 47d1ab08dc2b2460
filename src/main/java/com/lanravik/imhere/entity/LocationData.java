package com.lanravik.imhere.entity;

/**
 * @Description: TODO 位置信息
 * @Project：iHere
 * @File：LocationData
 */
public class LocationData {
    /**
     * No initializers: strings are null, and speed and time are 0.
     */
    public String lat;//纬度
    public String lon;//经度
    public float speed;//行驶速度，单位：公里/小时
    public String address;//根据GPS定位到的地址
    public long time;//时间戳
}
