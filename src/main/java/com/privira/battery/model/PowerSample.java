/*
 * A Parcelable record of one labelled power figure with an id and a ratio. The Parcel constructor
 * reads int, string, double and double in the same order that writeToParcel writes them, and both
 * sides must stay in step whenever fields change.
 */
package com.privira.battery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PowerSample implements Parcelable {
  public int id;
  public String label;
  public double power;
  public double ratio;

  /**
   * The fields keep Java defaults: zeros and a null label.
   */
  public PowerSample() {}

  protected PowerSample(Parcel in) {
    id = in.readInt();
    label = in.readString();
    power = in.readDouble();
    ratio = in.readDouble();
  }

  public static final Creator<PowerSample> CREATOR = new Creator<PowerSample>() {
    @Override
    public PowerSample createFromParcel(Parcel in) {
      return new PowerSample(in);
    }

    @Override
    public PowerSample[] newArray(int size) {
      return new PowerSample[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(label);
    dest.writeDouble(power);
    dest.writeDouble(ratio);
  }
}
