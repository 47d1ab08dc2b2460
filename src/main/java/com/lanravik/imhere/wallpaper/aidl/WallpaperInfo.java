/*
 * Describes one wallpaper and makes it Parcelable, so it can pass through IMyService and travel
 * inside WallPaperAck.
 */
package com.lanravik.imhere.wallpaper.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class WallpaperInfo implements Parcelable {

	public int id;
	public String name;
	public String url;
	public String description;
	public String recomLevel;
	public int viewNum;
	public int isMulti;

	@Override
	public boolean equals(Object other) {
		boolean rst = false;
		if (this == other) {
			rst = true;
		} else if (other != null) {
			if (other instanceof WallpaperInfo) {
				WallpaperInfo info = (WallpaperInfo) other;
				rst = this.url.equals(info.url);
			}
		}
		return rst;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order is id, name, url, description, recomLevel, viewNum, isMulti, and
		// createFromParcel reads in exactly this order, so adding a field means changing both.
		out.writeInt(id);
		out.writeString(name);
		out.writeString(url);
		out.writeString(description);
		out.writeString(recomLevel);
		out.writeInt(viewNum);
		out.writeInt(isMulti);
	}

	public static final Parcelable.Creator<WallpaperInfo> CREATOR = new Parcelable.Creator<WallpaperInfo>() {
		@Override
		public WallpaperInfo createFromParcel(Parcel source) {
			WallpaperInfo info = new WallpaperInfo();
			info.id = source.readInt();
			info.name = source.readString();
			info.url = source.readString();
			info.description = source.readString();
			info.recomLevel = source.readString();
			info.viewNum = source.readInt();
			info.isMulti=source.readInt();
			return info;
		}

		@Override
		public WallpaperInfo[] newArray(int size) {
			return new WallpaperInfo[size];
		}
	};
}
