/*
 * Holds one chat message: origin, sender and receiver ids, a content object with text, photo,
 * voice recording and location, a bit-flag type, read state, time and tag. It can be passed
 * between components as a Parcelable. The type combines flags such as send, receive, micro, didi
 * and transmit with bitwise OR, and the is...Type methods each test one bit. Photo and record
 * accessors go through the content's file objects, and the photo bitmap is created on first
 * request. Parceling writes the location as a string ahead of the content, because the content's
 * own parcel form carries only text, photo and record, and the reader rebuilds the location from
 * that string.
 */
package com.lanravik.imhere.msgs;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanravik.imhere.imageview.AsyncImageLoader;
import com.lanravik.imhere.imageview.PhotoFile;

public class MsgBaseInfo implements Parcelable {
  private static final String tag = "MsgBaseInfo";
  
  public final static int CONTENT_TYPE_TEXT = 0;
  public final static int CONTENT_TYPE_PICTURE = 1;
  public final static int CONTENT_TYPE_VOICE = 2;
  public final static int CONTENT_TYPE_ROUTE = 4;
  public final static int CONTENT_TYPE_TIME = 5;
  public final static int CONTENT_TYPE_MY_LOCATION = 5;
  
  public final static int READ_STATE_READ = 0; //已读
  public final static int READ_STATE_UNREAD = 1; //未读
  
  /**
   * Send and receive are separate bits (1 and 2), so either can sit beside other flags:
   * SEND_RECV_TYPE_SEND | TYPE_DIDI_MSG is 1 | 16 = 17.
   */
  public static final int SEND_RECV_TYPE_SEND = 1<<0;
  public static final int SEND_RECV_TYPE_RECV = 1<<1;
  
  public static final int TYPE_MICRO_MSG   = 1<<5; // 发送和接收到的消息类型，用于微语
  public static final int TYPE_DIDI_MSG    = 1<<4; // 发送和接收到的消息类型，用于滴滴
  
  public static final int TYPE_TRANSMIT	   = 1<<8; // 转发导航用到的类型
  
  
  public static final int STATE_IDLE = 0; // 空闲状态（发送失败都可以设置为该状态，即可以继续发送）
  public static final int STATE_DRAFT = 1; // 草稿状态
  public static final int STATE_SENDING = 2; // 正在发送
  public static final int STATE_SENDED = 3; // 已发送
  public static final int STATE_RECVED = 4; // 已收到
  public static final int STATE_READED = 5; // 已阅读
  
  public final static int STATE_HIDE = 6; //隐藏状态
  
  /**
   * Reads in exactly the order writeToParcel writes; the location string is read before the
   * content, then parsed into the LocationInfo the content constructor creates. mMsgSerialNum,
   * mSendTimeFromSender, mFromOrToType and mChatId are not written, so a message read from a
   * parcel has their default values.
   */
  public static final Creator<MsgBaseInfo> CREATOR = new Creator<MsgBaseInfo>() {
    @Override
    public MsgBaseInfo createFromParcel(Parcel in) {
    	MsgBaseInfo info = new MsgBaseInfo();
      
    	info.mId = in.readLong();
    	info.m_srcerId = in.readString();
    	info.mSenderId = in.readString();
    	info.mRecversId = in.readString();
    	
    	String locInfoStr = in.readString();
      
    	info.mContent = in.readParcelable(MsgContentInfo.class.getClassLoader());
    	info.mContent.mLocationInfo.parseLoactionInfoFromMsg(locInfoStr);
    	info.mType = in.readInt();
    	info.mReadState = in.readInt();
    	info.mTime = in.readLong();
    	info.mTag = in.readString();
    	return info;
    }

    @Override
    public MsgBaseInfo[] newArray(int size) {
      	return new MsgBaseInfo[size];
    }
  };

  public long mId;

  public String m_srcerId;
  public String mSenderId;
  /**
   * Receiver ids joined into one string, each followed by ';'; built by addRecversId and split
   * back by getRecversId.
   */
  public String mRecversId;

  public MsgContentInfo mContent;
  
  /**
   * Bit set of the SEND_RECV_TYPE_* and TYPE_* flags, tested by isThisType and the is...Type
   * helpers.
   */
  public int mType;       // 收信、发信、已发送成功...
  public int mReadState;
  public long mTime;
  public String mTag;
  
  public int mMsgSerialNum;
  public long mSendTimeFromSender;
  public int mFromOrToType; //消息来自私聊、群聊等标识
  public String mChatId = "";

  public MsgBaseInfo() {
  	  mId = 0;
  	  m_srcerId = "";
  	  mSenderId = "";
	  mRecversId = "";
	  mContent = new MsgContentInfo();
  	  mType = 0;
  	  mReadState = 0;
  	  mTime = 0;
  	  mTag = "";
  }

  @Override
  public int describeContents() {
	  return 0;
  }

  /**
   * Copies this message's fields into the given object and returns it; mContent is shared rather
   * than duplicated, so changing one message's content shows in the other, and mSenderId, mTime
   * and mTag are not copied.
   */
  public MsgBaseInfo copyOf (MsgBaseInfo info) {
      info.mId = mId;
      info.m_srcerId = m_srcerId;
      info.mRecversId = mRecversId;
      info.mContent = mContent;
      info.mType = mType;
      info.mReadState = mReadState;
      
      return info;
    }

  
    /**
     * Returns the fields to the constructor's values with a new content object; mMsgSerialNum,
     * mSendTimeFromSender, mFromOrToType and mChatId keep their values.
     */
    public void clearAll() {
      mId = 0;
      m_srcerId = "";
      mSenderId = "";
      mRecversId = "";
      mContent = new MsgContentInfo();
      mTag = "";
      mType = 0;
      mReadState = 0;
      mTime = 0;
    }

    /**
     * The photo and record getters and setters below act on mContent's PhotoFile and RecordFile
     * objects in place.
     */
    public PhotoFile getPhotoFile() {
      return mContent.getPhotoFile();
    }
    
    public String getPhotoLocalUri() {
        return getPhotoFile().getLocalUri();
    }
    
    public String getPhotoNetUri() {
        return getPhotoFile().getNetUri();
    }

    public void setPhotoUri(String uri) {
    	getPhotoFile().setLocalUri(uri);
    }
    
    public void setPhotoNetUri(String uri) {
    	getPhotoFile().setNetUri(uri);
    }
    
    public RecordFile getRecordFile() {
    	return mContent.getRecordFile();
    }
    
    public String getRecordUri() {
        return getRecordFile().getLocalUri();
    }
    
    public String getRecordNetUri() {
        return getRecordFile().getNetUri();
    }

    public void setRecordUri(String uri) {
    	getRecordFile().setLocalUri(uri);
    }
    
    public void setRecordNetUri(String uri) {
    	getRecordFile().setNetUri(uri);
    }
    
    public String getContentText() {
        return mContent.mText;
    }
    
    public void setContentText(String text) {
        mContent.mText = text;
    }

    /**
     * The bitmap is created once and kept on the PhotoFile, so later calls reuse it.
     */
    public Bitmap getPhotoBitmap() {
      if (mContent.mPhotoFile.m_bitmap == null) {
      	mContent.mPhotoFile.createBitmap();
      }
      return mContent.mPhotoFile.m_bitmap;
    }
    
    /**
     * Scales the kept bitmap to the requested size; returns null when no bitmap is available.
     */
    public Bitmap getPhotoBitmap(int width, int height) {
    	Bitmap bitmap = getPhotoBitmap();
    	if (bitmap != null) {
    		return AsyncImageLoader.scaleBitmap(bitmap, width, height);
    	}
    	return null;
    }
    
     // 是否为滴滴类型的消息
    public boolean isDiDiType() {
    	if ((mType & MsgBaseInfo.TYPE_DIDI_MSG) != 0) {
    		return true;
    	}
    	return false;
    }
    
    // 是否为微语类型的消息
    public boolean isMicroType() {
    	if ((mType & MsgBaseInfo.TYPE_MICRO_MSG) != 0) {
    		return true;
    	}
    	return false;
    }
    
 // 是否为接收类型的消息
    public boolean isRecvType() {
    	if ((mType & MsgBaseInfo.SEND_RECV_TYPE_RECV) != 0) {
    		return true;
    	}
    	return false;
    }
    
 // 是否为发送类型的消息
    public boolean isSendType() {
    	if ((mType & MsgBaseInfo.SEND_RECV_TYPE_SEND) != 0) {
    		return true;
    	}
    	return false;
    }
    
 // 是否为转发类型的消息
    public boolean isTransmitype() {
    	if ((mType & MsgBaseInfo.TYPE_TRANSMIT) != 0) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * True when any bit of type is set in mType, so ORed flags test for either rather than both:
     * mType 17 with type 2 | 16 gives true.
     */
    public boolean isThisType(int type) {
    	if ((mType & type) != 0) {
    		return true;
    	}
    	return false;
    }
    
    public void setType(int type) {
    	mType = type;
    }
    
    /**
     * Adds flags without clearing others, unlike setType, which replaces the whole set.
     */
    public void addType(int type) {
    	mType |= type;
    }
    
    public int getType() {
    	return mType;
    }

    @Override
    public void writeToParcel(Parcel dst, int flags) {
      dst.writeLong(mId);
      
      dst.writeString(m_srcerId);
      dst.writeString(mSenderId);
      dst.writeString(mRecversId);
      
      // Written before the content to match the read order in CREATOR.
      dst.writeString(mContent.mLocationInfo.toLocationInfoString());
      
      dst.writeParcelable(mContent, 1);
      
      dst.writeInt(mType);
      dst.writeInt(mReadState);
      dst.writeLong(mTime);
      dst.writeString(mTag);
    }

    public String[] getRecversId() {
    	// Java's split drops trailing empty strings, so "a;b;" gives the two ids a and b.
    	return mRecversId != null ? mRecversId.split(";") : null;    	
    }
    
    /**
     * Appends to any ids already present rather than replacing them; a null or empty array changes
     * nothing.
     */
    public void setRecversId(String[] recvsIds) {
    	if (recvsIds == null || recvsIds.length <= 0) {
    		return;
    	}
    	
		for (int i = 0; i < recvsIds.length; i++) {
			String one = recvsIds[i];
			addRecversId(one);
		}
    }
    
    public void addRecversId(String recvId) {
    	// Null or empty ids are skipped; adding a then b builds "a;b;".
    	if ((recvId != null) && (recvId.length() > 0)) {
    	    mRecversId += recvId + ";";
    	}
    }
}
