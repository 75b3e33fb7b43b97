/*
 * Holds one battery_saver_result row, with saving times, average power, location strings, a date
 * and a send status, and round-trips it through an Android Parcel.
 */
package com.privira.battery.cache.config;

import android.os.Parcel;
import android.os.Parcelable;

public class SaverResultRecord implements Parcelable{
    
    public long timestamp = 0;
    public long currentSaveTime; //本次节约的时间
    public double averPower; //平均功耗
    public long totalSaveTime; //累计节约的时间
    public long timeMillis;
    public String city = ""; //城市名称
    public String cityCode = ""; //城市代码
    public String country = ""; //国家
    public String countryCode = ""; //国家代码
    public String date = ""; //日期
    public int sendStatus = 0; // 上传状态
    
    /**
     * Declared last but written and read first in the Parcel. SaverResultDao.saveItem replaces the
     * -1 default with the insert result.
     */
    public long id = -1;
    
    

    public static final Parcelable.Creator<SaverResultRecord> CREATOR = new Parcelable.Creator<SaverResultRecord>() {
        
        @Override
        public SaverResultRecord createFromParcel(Parcel source) {
            return new SaverResultRecord(source);
        }

        @Override
        public SaverResultRecord[] newArray(int size) {
            return new SaverResultRecord[size];
        }
    };

    public SaverResultRecord() {
    }
    
    /**
     * The read order here must match writeToParcel exactly: id, timestamp, currentSaveTime,
     * averPower, totalSaveTime, timeMillis, the four location strings, date, then sendStatus. A
     * new field must go in at the same position on both sides.
     */
    protected SaverResultRecord(Parcel in) {
        id = in.readLong();
        timestamp = in.readLong();
        currentSaveTime = in.readLong();
        averPower = in.readDouble();
        totalSaveTime = in.readLong();
        timeMillis = in.readLong();
        // readString returns null when null was written, so these fields can be null after
        // unparcelling despite their "" defaults.
        city = in.readString();
        cityCode = in.readString();
        country = in.readString();
        countryCode = in.readString();
        date = in.readString();
        sendStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeLong(currentSaveTime);
        dest.writeDouble(averPower);
        dest.writeLong(totalSaveTime);
        dest.writeLong(timeMillis);
        dest.writeString(city);
        dest.writeString(cityCode);
        dest.writeString(country);
        dest.writeString(countryCode);
        dest.writeString(date);
        dest.writeInt(sendStatus);
    }

}
