/*
 * Holds one friend's profile: a protocol UserBaseInfo plus age and phone number. It converts the
 * profile three ways: to and from a newline-separated text record, to and from an Android Parcel,
 * and by copying from a protocol UserBaseInfo. toString and parse(String) share the field order
 * id, nickname, sex, age, area, car name, signature, class, phone. createFromParcel reads fields
 * in the same order that writeToParcel writes them, so a field added to one must be added to the
 * other at the same position.
 */
package com.lanravik.imhere.friends;

import android.os.Parcel;
import android.os.Parcelable;

import com.bravinix.protocol.PublicType;

public class FriendBaseInfo implements Parcelable {
	/**
	 * parse splits on this separator, so a field value containing a newline shifts every later
	 * field when the record is read back.
	 */
	public static final String DIVIDE="\n";
	public PublicType.UserBaseInfo m_base=new PublicType.UserBaseInfo();		
	/**
	 * Byte codes for the sex field; setSex takes an int, so it does not limit values to these
	 * three.
	 */
	public static final byte SEX_GIRLE=0,SEX_BOY=1,SEX_UNKNOW=2;
	public int m_age;
	public String m_phone;
	
	/**
	 * Integer.parseInt throws NumberFormatException on an empty or non-numeric id; parse(String)
	 * catches it.
	 */
	public void setId(String userId) {m_base.userId = Integer.parseInt(userId);}	
	public void setId(int userId) {m_base.userId = userId;}	
	public String getIdString() {return Integer.toString(m_base.userId);}
	public int getIdInt() {return m_base.userId;}	
	public void setNickName(String nickName) {this.m_base.wcsNickName=nickName;}
	public String getNickName() {return m_base.wcsNickName;}
	public void setMobileNo(String phone) {this.m_phone=phone;}
	public void setEmail(String email) {this.m_base.email=email;}
	public void setSex(int sex) {this.m_base.cSex=sex;}
	public int getSex() {return this.m_base.cSex;}
	public String getCity() {return m_base.wcsArea;}
	public String getCarName() {return m_base.wcsCarName;}
	
	/**
	 * Fields are read by position, and fields past the end of the record keep their old values. A
	 * bad number stops parsing at that field, and fields already read stay set. For example,
	 * "42\nAnn\n1" sets id 42, nickname "Ann" and sex 1 and leaves the rest unchanged. Sex, age
	 * and class go through Byte.parseByte, so they must be in -128..127.
	 */
	public void parse(String str)
	{
		try {
			String []ss=str.split(DIVIDE);
			if (ss.length>0)
				setId(ss[0]);
			if (ss.length>1)
				this.m_base.wcsNickName=orNull(ss[1]);
			if (ss.length>2)
				this.m_base.cSex=Byte.parseByte(ss[2]);
			if (ss.length>3)
				this.m_age=Byte.parseByte(ss[3]);
			if (ss.length>4)
				this.m_base.wcsArea=orNull(ss[4]);
			if (ss.length>5)
				this.m_base.wcsCarName=orNull(ss[5]);
			if (ss.length>6)
				this.m_base.wcsSignature=orNull(ss[6]); 	
			if(ss.length>7)
				this.m_base.cClass=Byte.parseByte(ss[7]);
			if(ss.length>8)
				this.m_phone=orNull(ss[8]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString() {
		// Each field is followed by DIVIDE, and null strings are written as the text "null".
		// String.split drops the trailing empty piece, so parse sees nine fields. Email, photo URL
		// and status are not part of the record.
		String str="";
		str+=(m_base.userId+DIVIDE);
		str+=(this.m_base.wcsNickName+DIVIDE);
		str+=(this.m_base.cSex+DIVIDE);
		str+=(this.m_age+DIVIDE);
		str+=(this.m_base.wcsArea+DIVIDE);
		str+=(this.m_base.wcsCarName+DIVIDE);
		str+=(this.m_base.wcsSignature+DIVIDE);
		str+=(this.m_base.cClass+DIVIDE);
		str+=(this.m_phone+DIVIDE);
		return str;
	}

	/**
	 * Reverses the "null" text that toString writes for null fields; a real value spelled "null"
	 * also comes back as null.
	 */
	private static String orNull(String s) {
		return "null".equals(s)?null:s;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	public static final Parcelable.Creator<FriendBaseInfo> CREATOR = new Creator<FriendBaseInfo>() {
		@Override
		public FriendBaseInfo[] newArray(int size) {
			return new FriendBaseInfo[size];
		}
		
		@Override
		public FriendBaseInfo createFromParcel(Parcel in) {
			FriendBaseInfo info=new FriendBaseInfo();			
			info.m_base.userId=in.readInt();
			info.m_base.cStatus=in.readInt();
			info.m_base.wcsNickName=in.readString();
			info.m_base.cSex=in.readByte();
			info.m_base.wcsArea=in.readString();
			info.m_base.wcsCarName=in.readString();
			info.m_base.wcsSignature=in.readString();
			info.m_base.cClass=in.readByte();
			info.m_age=in.readByte();
			info.m_phone=in.readString();
			return info;
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.m_base.userId);
		dest.writeInt(this.m_base.cStatus);
		dest.writeString(this.m_base.wcsNickName);
		dest.writeInt(this.m_base.cSex);
		dest.writeString(this.m_base.wcsArea);
		dest.writeString(this.m_base.wcsCarName);
		dest.writeString(this.m_base.wcsSignature);
		dest.writeByte(this.m_base.cClass);
		dest.writeInt(this.m_age);
		dest.writeString(this.m_phone);
	}
	
	/**
	 * Copies the profile fields of a protocol record; email, age and phone keep their current
	 * values.
	 */
	public void parse(PublicType.UserBaseInfo info) {
		this.m_base.userId=info.userId;
		this.m_base.wcsNickName=info.wcsNickName;
		this.m_base.wcsArea=info.wcsArea;
		this.m_base.wcsCarName=info.wcsCarName;
		this.m_base.wcsSignature=info.wcsSignature;
		this.m_base.cSex=info.cSex;
		this.m_base.cClass=info.cClass;
		this.m_base.photoUrl=info.photoUrl;
		this.m_base.cStatus=info.cStatus;
	}
}
