/*
 * Carries one battery_usage row as public mutable fields and flattens it into an Android Parcel so
 * it can be passed between components.
 */
package com.privira.battery.cache.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用耗电记录，包括 pkgName，uid， currentEnergy， totalEnergy
 */
public class AppUsageRecord implements Parcelable {

    /**
     * Stays -1 until AppUsageDao reads the row back; AppUsageDao.saveItem does not write the new
     * row id here.
     */
    public long id = -1;
    public int uid = -1;
    public String name = "";
    public String packageName = "";
    public long currentEnergy = 0;
    public long totalEnergy = 0;

    public static final Parcelable.Creator<AppUsageRecord> CREATOR = new Parcelable.Creator<AppUsageRecord>() {

        @Override
        public AppUsageRecord createFromParcel(Parcel source) {
            return new AppUsageRecord(source);
        }

        @Override
        public AppUsageRecord[] newArray(int size) {
            return new AppUsageRecord[size];
        }
    };

    public AppUsageRecord() {
    }

    private AppUsageRecord(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Public, so an existing instance can be refilled. It reads the fields in exactly the order
     * writeToParcel writes them, and a change to either side must be mirrored in the other.
     */
    public void readFromParcel(Parcel in) {
        id = in.readLong();
        uid = in.readInt();
        name = in.readString();
        packageName = in.readString();
        currentEnergy = in.readLong();
        totalEnergy = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(uid);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeLong(currentEnergy);
        dest.writeLong(totalEnergy);
    }
}
