/*
 * A short message from one user to another, carrying text, send time, sender nickname, sex and
 * description, plus a list of attached resource records. The time defaults to the moment the
 * object is created, and the resource list starts empty.
 */
package com.lanravik.imhere.entity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClientMicroMessage {

    public int mnUserID = 0;
    public int mnDestUserID = 0;
    public String mstrContext = "";
    public Calendar mtDateTime = Calendar.getInstance();
    public String mstrNickName = "";
    public byte mbSex = 0;
    public String mstrDescription = "";
    public List<ClientMicroMessageRecord> mList = new ArrayList<ClientMicroMessageRecord>();
}
