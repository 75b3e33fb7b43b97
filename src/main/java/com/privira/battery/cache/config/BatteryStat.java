/*
 * A parcelable record of one stored battery sample, holding a row id, a millisecond timestamp and
 * free-form stat text, which matches the rows BatteryStatDao keeps in battery_stat.
 */
package com.privira.battery.cache.config;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryStat implements Parcelable {

    public long id = 0;
    public long timestamp = 0;
    public String statContent = null;


    public BatteryStat(){
    }


    @Override
    public int describeContents() {
        return 0;
    }

    protected BatteryStat(Parcel in) {
        readFromParcel(in);
    }
    
    /**
     * Reads fields in the same order writeToParcel writes them (id, timestamp, statContent);
     * changing one side without the other misreads the parcel.
     */
    public void readFromParcel(Parcel in) {
    	id=in.readLong();
    	timestamp=in.readLong();
    	statContent=in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeLong(id);
    	dest.writeLong(timestamp);
    	dest.writeString(statContent);
    }

    public static final Creator<BatteryStat> CREATOR = new Creator<BatteryStat>() {
        @Override
        public BatteryStat createFromParcel(Parcel in) {
            return new BatteryStat(in);
        }

        @Override
        public BatteryStat[] newArray(int size) {
            return new BatteryStat[size];
        }
    };
}
