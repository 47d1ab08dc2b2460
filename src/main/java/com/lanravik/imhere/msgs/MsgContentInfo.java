/*
 * Holds a message body: text, a photo file, a voice recording file, a location and a route plan,
 * each created empty by the constructor. Its parcel form carries only the text and the string
 * forms of the photo and record files, which the reader parses back into new file objects.
 * Location and route plan come back fresh from the constructor, and MsgBaseInfo carries the
 * location separately.
 */
package com.lanravik.imhere.msgs;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanravik.imhere.imageview.PhotoFile;

public class MsgContentInfo implements Parcelable {
	public static final Creator<MsgContentInfo> CREATOR = new Creator<MsgContentInfo>() {
		@Override
		public MsgContentInfo createFromParcel(Parcel src) {
			MsgContentInfo mci = new MsgContentInfo();
			mci.mText = src.readString();
			// Read in the same order writeToParcel writes: text, photo string, record string.
			String photoUri = src.readString();
			mci.mPhotoFile = new PhotoFile();
			mci.mPhotoFile.parse(photoUri);

			//录音URI
			String recordUri = src.readString();
			mci.mRecordFile = new RecordFile();
			mci.mRecordFile.parse(recordUri);
			return mci;
		}

		@Override
		public MsgContentInfo[] newArray(int size) {
			return new MsgContentInfo[size];
		}
	};

	public int mType;
    public String mText;
    public PhotoFile mPhotoFile;
    public RecordFile mRecordFile; //录音文件对象
    public LocationInfo mLocationInfo;
    public RoutePlanInfo mRoutePlanInfo;

    public MsgContentInfo() {
    	mText = "";
    	mPhotoFile = new PhotoFile();
    	mRecordFile = new RecordFile();
    	mLocationInfo = new LocationInfo();
    	mRoutePlanInfo = new RoutePlanInfo();
    }

    public int parse() {
    	return 0;
    }

	@Override
	public int describeContents() {
	    return 0;
	}

	@Override
	public void writeToParcel(Parcel dst, int flags) {
	    dst.writeString(mText);
	    dst.writeString(mPhotoFile.toString());
	    dst.writeString(mRecordFile.toString());
	}

	public String getText() {
		return mText;
	}

	public Bitmap getBitmap() {
		return null;
	}

	public RecordFile getRecordFile() {
		return mRecordFile;
	}

	public PhotoFile getPhotoFile() {
		return mPhotoFile;
	}
}
