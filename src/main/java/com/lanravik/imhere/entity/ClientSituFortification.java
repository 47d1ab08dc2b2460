/*
 * Serializable scene-guard setting with an on/off flag, an alert phone number and a time window.
 * timeFlag chooses how the window is read: 0 is a fixed period, 1 repeats weekly using weekCycle,
 * and 2 repeats daily. weekCycle starts null, so readers must handle it being absent.
 */
package com.lanravik.imhere.entity;

import java.io.Serializable;
import java.util.Calendar;

/**
 * @Description TODO 情景设防
 */
public class ClientSituFortification implements Serializable {

    public int mnRet = -1;
    public int mUserID = 0;
    /**
     * Set to the moment the object is created.
     */
    public Calendar mtDateTime = Calendar.getInstance();
    //开关状态
    public byte openFlag = 0;
    //告警接收电话
    public String phoneNumber = "";
    //开始时间
    public String beginTime = "";
    //结束时间
    public String endTime = "";
    //每周重复时间
    public byte[] weekCycle = null;
    //每天重复时间
    public String beginDate = "";
    public String endDate = "";
    /*
     * 0：固定时间段
     * 1：每周重复
     * 2：每天重复
     */
    public byte timeFlag = 0;
    
    private static final long serialVersionUID = 1L;
    

}
