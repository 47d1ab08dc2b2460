/*
 * A single shared holder for a message and how and from which page it is opened, reached through
 * getInstance; clear resets all three fields.
 */
package com.lanravik.imhere.msgs;

//消息详情对象
public class MsgDetailInfo{

    private static MsgDetailInfo mInfo = new MsgDetailInfo();
     
    private MsgDetailInfo(){
    	
    }

    public static MsgDetailInfo getInstance(){
    	return mInfo;
    }
    
    /**
	 * 消息体对象
	 */
	public MsgBaseInfo mBaseInfo; 

	/**
	 * 打开消息类型
	 */
	public int send_type;	
	
	/**
	 * 来自哪个页面
	 */
	public String fromType;
	
	/**
	 * 清理消息对象
	 */
	public void clear(){
		send_type = 0;
		fromType = null;
		mBaseInfo = null;		
	}
}
