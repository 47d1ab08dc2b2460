/*
 * A single shared instance holds a message, a friend list, a title and flags. clear resets the
 * message, title, list, send_type and start_tag, but leaves mFriInfo and flag unchanged.
 */
package com.lanravik.imhere.friends;

import com.lanravik.imhere.msgs.MsgBaseInfo;

import java.util.ArrayList;

public class FriendIntroInfo {
    private FriendIntroInfo(){};
    public int send_type = 0;
    public MsgBaseInfo msgBaseInfo;
    public ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
    public int start_tag = 2;//0:定位后到地图发送位置消息 1:最近联系人选择联系人发送位置 
    public FriendInfo mFriInfo;
    public String title;
    public int flag;
    private static FriendIntroInfo minfo = new FriendIntroInfo();
    public static FriendIntroInfo getInstance(){
        return minfo;
    }
    public void clear(){
        msgBaseInfo = null;
        title = null;
        list.clear();
        send_type = 0;
        start_tag = 2;
    }
    
   
}
