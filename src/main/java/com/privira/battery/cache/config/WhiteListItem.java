/*
 * Parcelable holder for one white list entry, with private fields behind getters and setters.
 * WhiteListDao fills it from a cursor, and transfer through a Parcel uses one field order shared
 * by writeToParcel and readFromParcel.
 */
package com.privira.battery.cache.config;

import android.os.Parcel;
import android.os.Parcelable;

public class WhiteListItem implements Parcelable {
    /**
     * CREATOR builds instances through the private Parcel constructor, which hands the work to
     * readFromParcel.
     */
    public static final Creator<WhiteListItem> CREATOR = new Creator<WhiteListItem>() {
        @Override
        public WhiteListItem createFromParcel(Parcel in) {
            return new WhiteListItem(in);
        }

        @Override
        public WhiteListItem[] newArray(int size) {
            return new WhiteListItem[size];
        }
    };

    private long id;
    private long timestamp;
    private int type;
    private String packageinfo;
    private String description;

    public WhiteListItem(){}

    private WhiteListItem(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public String getPackageinfo() {
        return packageinfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    /**
     * Reads id, timestamp, type, packageinfo and description in that order, the same order
     * writeToParcel writes them, and a mismatch would give later fields the wrong values. Because
     * it is public, it can also refill an existing instance, overwriting all five fields.
     */
    public void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.timestamp = in.readLong();
        this.type = in.readInt();
        this.packageinfo = in.readString();
        this.description = in.readString();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPackageinfo(String packageinfo) {
        this.packageinfo = packageinfo;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeInt(type);
        dest.writeString(packageinfo);
        dest.writeString(description);
    }
}
