/*
 * Holds one battery_aver_power row and round-trips it through an Android Parcel.
 */
package com.privira.battery.cache.config;

import android.os.Parcel;
import android.os.Parcelable;

public class AverPowerRecord implements Parcelable{
    
    public long id = -1;
    public double powerW = 0;
    public long timestamp = 0;
    
    public static final Parcelable.Creator<AverPowerRecord> CREATOR = new Parcelable.Creator<AverPowerRecord>() {
        
        @Override
        public AverPowerRecord createFromParcel(Parcel source) {
            return new AverPowerRecord(source);
        }

        @Override
        public AverPowerRecord[] newArray(int size) {
            return new AverPowerRecord[size];
        }
    };

    public AverPowerRecord() {
    }
    
    /**
     * Reads id, then timestamp, then powerW, which is not the order the fields are declared in.
     * writeToParcel must keep this same order, or the values land in the wrong fields.
     */
    protected AverPowerRecord(Parcel in) {
        id = in.readLong();
        timestamp = in.readLong();
        powerW = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeDouble(powerW);
    }

}
