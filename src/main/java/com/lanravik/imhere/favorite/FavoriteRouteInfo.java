/*
 * Parcelable bean for a favorite route. writeToParcel and CREATOR use the same field order: id,
 * name, description, miles, data, createDate. Any added field must be written and read at the same
 * position, or every later field is read wrongly.
 */
package com.lanravik.imhere.favorite;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能：收藏夹路线数据bean
 */
public class FavoriteRouteInfo implements Parcelable {

    public long createDate;

	//常规属性;
	public int m_id;
	public String m_name;
	public String m_description;
	public int m_miles;
	/**
	 * FavoriteRouteListAdapter.parseRouteData reads this as "|"-separated points whose fields are
	 * separated by ",".
	 */
	public String data;
	

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FavoriteRouteInfo> CREATOR = new Creator<FavoriteRouteInfo>() {
        @Override
        public FavoriteRouteInfo createFromParcel(Parcel source) {
            FavoriteRouteInfo info = new FavoriteRouteInfo();
            info.m_id = source.readInt();
            info.m_name = source.readString();
            info.m_description = source.readString();
            info.m_miles = source.readInt();
            info.data = source.readString();
            info.createDate = source.readLong();
            return info;
        }

        @Override
        public FavoriteRouteInfo[] newArray(int i) {
            return new  FavoriteRouteInfo[i];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(this.m_id);
        out.writeString(this.m_name);
        out.writeString(this.m_description);
        out.writeInt(this.m_miles);
        out.writeString(this.data);
        out.writeLong(this.createDate);
    }
}
