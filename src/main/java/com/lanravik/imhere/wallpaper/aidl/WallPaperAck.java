/*
 * Carries a paged wallpaper result across processes as a Parcelable: a return value, two counts
 * and the list of WallpaperInfo entries.
 */
package com.lanravik.imhere.wallpaper.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WallPaperAck implements Parcelable {
	
	/**
	 * The three ints stay -1 until the creator or the code that builds the result fills them.
	 */
	public int mnRet = -1;
	
	public int rows = -1;
	
	public int total=-1;

	public List<WallpaperInfo> mList = new ArrayList<WallpaperInfo>();

	
	  @Override
	    public int describeContents() {
	        return 0;
	    }

	    @Override
	    public void writeToParcel(Parcel out, int flags) {
	    	out.writeInt(mnRet);
	    	out.writeInt(rows);
	    	out.writeInt(total);
	    	// The field order here must match the reads in createFromParcel: mnRet, rows, total,
	    	// then the list.
	    	out.writeList(mList);
	    }
	    
	    public static final Parcelable.Creator<WallPaperAck> CREATOR = new Parcelable.Creator<WallPaperAck>() {  
	        @Override  
	        public WallPaperAck createFromParcel(Parcel source) {  
	            WallPaperAck baseInfo = new WallPaperAck();
	            baseInfo.mnRet = source.readInt();
	            baseInfo.rows = source.readInt();
	            baseInfo.total = source.readInt();
                // readList appends into the empty list that the new object already holds.
                source.readList(baseInfo.mList, WallPaperAck.class.getClassLoader());
	            return baseInfo;  
	        }  
	  
	        @Override  
	        public WallPaperAck[] newArray(int size) {  
	            return new WallPaperAck[size];  
	        }  
	    };  
}
