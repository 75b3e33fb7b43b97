/*
 * Carries one battery reading (id, charging status, timestamp and percentage) between Android
 * components as a Parcelable. The Parcel constructor must read the fields in exactly the order
 * that writeToParcel writes them.
 */
package com.privira.battery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryStatus implements Parcelable{

  /**
   * Stays -1 until a caller assigns a real id.
   */
  public long id = -1L;
  public int chargingStatus = 0;
  public long timestamp = 0L;
  public int percentage = 0;

  public BatteryStatus(){

  }

  @Override
  public String toString() {
    // Joins the fields with pipes; default values render as
    // id:-1|charging_status:0|persentage0|timestamp0.
    StringBuilder str = new StringBuilder();
    str.append("id:").append(this.id).append("|").append("charging_status:").append(this.chargingStatus)
        .append("|").append("persentage").append(this.percentage).append("|").append("timestamp").append(this.timestamp);
    return str.toString();
  }

  protected BatteryStatus(Parcel in) {
    // The order long, int, long, int must match writeToParcel, or the fields receive each other's
    // bytes.
    id = in.readLong();
    chargingStatus = in.readInt();
    timestamp = in.readLong();
    percentage = in.readInt();
  }

  public static final Creator<BatteryStatus> CREATOR = new Creator<BatteryStatus>() {
    @Override
    public BatteryStatus createFromParcel(Parcel in) {
      return new BatteryStatus(in);
    }

    @Override
    public BatteryStatus[] newArray(int size) {
      return new BatteryStatus[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeInt(chargingStatus);
    dest.writeLong(timestamp);
    dest.writeInt(percentage);
  }
}
