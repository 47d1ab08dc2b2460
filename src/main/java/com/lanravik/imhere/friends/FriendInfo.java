/*
 * Holds one user's profile (id, nickname, state, base info, head photo, position and car data) and
 * can be filled from server acknowledgement types. It implements Parcelable by writing fields in a
 * fixed order and rebuilding nested objects from their toString forms. Head photo handling keeps a
 * network URI, a local file URI and a cached bitmap together in one PhotoFile, and updateHeadFile
 * downloads a new image into FriendManager's face directory. createSortKey builds a pinyin-based
 * ordering key from the nickname.
 */
package com.lanravik.imhere.friends;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bravinix.protocol.HttpRequestFileServerProrocolLayer;
import com.bravinix.protocol.PublicType;
import com.lanravik.imhere.ImHereApplication;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.entity.ClientUserDetailACK;
import com.lanravik.imhere.imageview.AsyncImageLoader;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.msgs.ExternFile;
import com.lanravik.imhere.msgs.PostionLevel;
import com.lanravik.imhere.utils.FileUtils;
import com.pinyin4android.PinyinUtil;

public class FriendInfo implements Parcelable{
	
	/**
	 * isNullHead treats a network head path ending with this name as no head.
	 */
	public static final String DEFAULT_HEAD_NAME_FROM_NET = "user_photo.gif";
	
	// normal,包括最近联系人,也可能被从分组中删除，但本地还标记着
	 public final static int STAT_NORMAL = 0;
	 // ditry,已删除,但还未同步到服务器
	 public final static int STAT_DITY = 1;
	 // deleted,已删除,已经无用了
	 public final static int STAT_DELED = 2;
	 // net,未保存在本地的
	 public final static int STAT_UNKNOWN = 3;
	 // 未知
	 public final static int STAT_NOTHING = -1;
	 
	 public String m_id = "";
	 public String m_pwd = "";
	 public String m_nickName = "";
	 public String m_category = "";
	 /**
	  * Holds one of the STAT_ constants above.
	  */
	 public int m_state = STAT_NORMAL;
	 public FriendBaseInfo m_baseInfo = new FriendBaseInfo();
	 public  PhotoFile m_head =   new PhotoFile();
	 public PositionInfo m_position = new PositionInfo();
	 public CarBaseInfo m_carInfo = new CarBaseInfo();
	 public long m_nearestTime = 0; 
	 public  long m_aysncTime  =   0;
	 
	 public String createSortKey(){
		 return createSortKey(m_nickName);
	 }
	 
	 public String getId() {
		return m_id;
	}
	 
	 public int getIdInt(){
		 // Returns -1 when m_id is not a parsable integer, e.g. "" or "abc".
		 int id = -1;
		 try{
			 id = Integer.parseInt(m_id);
		 }catch(Exception e){
		 }	 
		 return id;
	 }

	/**
	 * Keeps m_baseInfo's id in step with m_id; setNickName does the same for the nickname.
	 */
	public void setId(String m_id) {
		this.m_id = m_id;
		m_baseInfo.setId(m_id);
	}
	
	public void setId(int m_id){
		setId(Integer.toString(m_id));
	}

	public void setNickName(String name){
		 m_nickName = name;
		 m_baseInfo.setNickName(name);
	 }
	 
	public String getNickName(){
		 return m_nickName;
	 }
	 
	
	public void setMobileNo(String no){
		m_baseInfo.setMobileNo(no);
	}
	
	public void setEmail(String email){
		m_baseInfo.setEmail(email);
	}
	
	public  PhotoFile  getFaceFile(){
		return m_head;
	}
	 
	public  String getFaceNetUri(){
		return m_head.getNetUri();
	}
	 
	public void setFaceUri(String faceUrl){
		// Replaces the local URI and drops the cached bitmap when none is set or a different
		// non-null URI arrives; a null faceUrl over an existing URI is ignored.
		if(m_head.mLocalUri == null || (faceUrl != null && !m_head.mLocalUri.equals(faceUrl))){
			m_head.mLocalUri = faceUrl;
			m_head.m_bitmap = null;
		}
	 }
	
	public String getHeadUri(){
		return m_head.mLocalUri;
	}
	
	public String getHeadUriPath(){
		String path = "";
		if(m_head.mLocalUri != null){
			Uri uri = Uri.parse(m_head.mLocalUri);
			path = uri.getPath();
		}
		return path;
	}
	
	public Bitmap getHeadBitmap(){
		// The bitmap is created on first use and then cached in m_head until setFaceUri clears it.
		if(m_head.m_bitmap == null){
			m_head.createBitmap();
		}
		return m_head.m_bitmap;
	}
	
	public Bitmap getHeadBitmap(int width, int height){
		Bitmap bitmap = getHeadBitmap();
		if(bitmap != null){
			// Scales the cached bitmap, or returns null when none could be created.
			return AsyncImageLoader.scaleBitmap(bitmap, width, height);
		}else{
			return null;
		}
	} 
	 
	public PhotoFile getHead(){
		return m_head;
	}
	
	 public FriendBaseInfo getBaseInfo(){
		 return m_baseInfo;
	 }
	 
	 /**
	  * Converts each character with PinyinUtil.toPinyin; returns "" for null or empty input or
	  * while the application context is not set.
	  */
	 public String createSortKey(String src){
			 String sort = "";
			 if(src != null && src.length() > 0){
				 
				 Context context = ImHereApplication.context;
				 if(context != null){
					 StringBuffer sortKey = new StringBuffer();
					 char[] pingyins = src.toCharArray();
					 for(int i = 0; i < pingyins.length; i++){
						 String temp = PinyinUtil.toPinyin(context, pingyins[i]);
						 if(temp != null){
							 temp = temp.toUpperCase();
							 char[] c = temp.toCharArray();
							 // A one-letter result also starts the key as a prefix and a space,
							 // then letters accumulate, e.g. results "a" and "b" give "A AB"; a
							 // one-character result that is not a letter is dropped.
							 if(c.length == 1){
								 char fis = c[0];
								 if(fis >='A' && fis <= 'Z'){
									 if(sortKey.length() == 0){
										 sortKey.append(temp);
										 sortKey.append(" ");
									 }
									 sortKey.append(fis);
								 }
							 }else if(c.length > 1){
								 // A multi-letter result appends the pinyin, a space, the original
								 // character and a space, after a separating space when the key is
								 // not empty.
								 if(sortKey.length() > 0)
									 sortKey.append(" ");
								 sortKey.append(temp);
								 sortKey.append(" ");
								 sortKey.append(pingyins[i]);
								 sortKey.append(" ");
							 }
							 
						 }else if(temp == null || temp.equals(" ")){
							 // Only null results reach here; a key begun this way starts with "#
							 // ", then the raw character follows.
							 if(sortKey.length() == 0){
								 sortKey.append("#");
								 sortKey.append(" ");
							 }
							 sortKey.append(pingyins[i]);
						 }
					 }
					 ImHereDefine.LOGD(this, "sortKye ====>>" + sortKey);
					 sort = sortKey.toString();
				 }
			 }
			 return sort;
	 }

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match CREATOR's reads exactly; m_aysncTime is not written, so a rebuilt
	 * copy keeps 0.
	 */
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(m_id);
		parcel.writeString(m_pwd);
		parcel.writeString(m_nickName);
		parcel.writeString(m_head.mLocalUri);
		parcel.writeString(m_category);
		parcel.writeInt(m_state);
		parcel.writeLong(m_nearestTime);
		// Nested objects travel as strings and are rebuilt with parse on the reading side.
		parcel.writeString(m_baseInfo.toString());
		parcel.writeString(m_position.toString());
		parcel.writeString(m_carInfo.toString());
	}
	
public static final Parcelable.Creator<FriendInfo> CREATOR =
        new Parcelable.Creator<FriendInfo>() {
    public FriendInfo createFromParcel(Parcel in) {
    	FriendInfo info = new FriendInfo();
        // Assigns m_id directly, so m_baseInfo gets its id only from its own parsed string.
        info.m_id = in.readString();
        info.m_pwd = in.readString();
        info.m_nickName = in.readString();
        info.m_head.mLocalUri =  (in.readString());
        info.m_category = in.readString();
        info.m_state = in.readInt();
        info.m_nearestTime = in.readLong();
        info.m_baseInfo.parse(in.readString());
        info.m_position.parse(in.readString());
        info.m_carInfo.parse(in.readString());
        return info;
    }
 
    public FriendInfo[] newArray(int size) {
        return new FriendInfo[size];
    }
};

	/**
	 * Fills the nickname and base info from the ack's user base, then overlays age, phone, email,
	 * QQ and Sina ids and the car fields.
	 */
	public void parse(ClientUserDetailACK ack){
		setNickName(ack.mUserBase.wcsNickName);

		PublicType.UserBaseInfo baseInfo = ack.mUserBase;
		m_baseInfo.parse(baseInfo);

		m_baseInfo.m_age = ack.mbAge;
		m_baseInfo.m_phone = ack.mstrPhone;
		
		m_baseInfo.m_base.email = ack.mUserBase.email;
		m_baseInfo.m_base.qqUid = ack.mUserBase.qqUid;
		m_baseInfo.m_base.sinaUid = ack.mUserBase.sinaUid;
		m_carInfo.m_displacement = ack.mbDisplacement;
		m_carInfo.m_color = ack.mstrcolor;
		m_carInfo.m_type = ack.mstrCarType;
		m_carInfo.m_no = ack.mstrCarNo;
	}
	
	/**
	 * Unlike parse, this also sets the id from ubi.userId.
	 */
	public void parese(PublicType.UserBaseInfo ubi){
		setNickName(ubi.wcsNickName);
		setId(ubi.userId);
		m_baseInfo.parse(ubi);
	}
	
	public String getCarType(){
	    String carType = "";
		// Prefers the car info's type; e.g. an empty m_type falls back to m_baseInfo's car name.
		if(m_carInfo.m_type != null && m_carInfo.m_type.length() > 0){
			carType = m_carInfo.m_type;
		}else{
			carType = m_baseInfo.getCarName();
		}
		return carType;
	}
	
	
	public String getCity(){
		return m_baseInfo.getCity();
	}
	
	public PositionInfo getPosition(){
		return m_position;
	}
	
	public String getPositionName(){
		return m_position.getPositonName(PostionLevel.LEVEL_ALL);
	}
	
	public boolean isNullHead(){
	   return isNullHead(m_head.getNetUri());
	}
	

	public boolean isNullHead(String path){
	   // Null, empty or default-named paths all mean no head.
	   return path == null || path.length() ==0  || path.endsWith(DEFAULT_HEAD_NAME_FROM_NET);
	}
	

	/**
	 * Returns true when the head was cleared or a new image was downloaded. Returns false when no
	 * file name can be split out or the download fails. It also returns false when the file
	 * already exists, and then only the local URI is repointed.
	 */
	public boolean updateHeadFile(String newNetPath){
		boolean bupdate = true;
		ImHereDefine.LOGD(this, "newNetPath:" + newNetPath + ",curPath:" +  getFaceNetUri());
		{
			// Clearing deletes the local file and empties both URIs.
			if( isNullHead(newNetPath)){
				m_head.setNetUri("");
				FileUtils.getInstance().delFile(m_head.getPath());
				m_head.setLocalUri("");
			}else{
				bupdate = false;
				// Relative paths get HEAD_URL prepended before the file name is split out.
				if(!newNetPath.startsWith("http://")){
					newNetPath = HttpRequestFileServerProrocolLayer.HEAD_URL+newNetPath;
				}
				
				String newFileName = ExternFile.spilteOutFileName(newNetPath);
				
				if(newFileName != null){
					String newFilePath =  FriendManager.getInstance().getFaceFileDir() + newFileName;
					
					// Downloads only when the target file is missing.
					if(!FileUtils.getInstance().isFile( newFilePath)){
						if(newFilePath != null && FileUtils.getInstance().createFileFromNet(newNetPath,  newFilePath)){
							bupdate = true;
							m_head.setNetUri(newNetPath);
							
							// Skips deleting when the old path equals the new one, so the file
							// just downloaded is kept.
							if(!newFilePath.equals(m_head.getPath())){
								FileUtils.getInstance().delFile(m_head.getPath());
							}
							m_head.setLocalUri("file://"+newFilePath);
						}
				    }else{
				    	m_head.setLocalUri("file://"+newFilePath);
				    }
				}
			}
		}
			
		return bupdate;
	}
}
