/*
 * A Parcelable record of a count for one day, month and year, with a second title and a
 * description. The constructor and writeToParcel share one fixed field order. The inherited title
 * and summary are not written, so an unparceled copy has them as empty strings.
 */
package com.privira.battery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UsageRecord extends BaseInfo implements Parcelable {

  public int day = 0;
  public int month = 0;
  public int year = 0;
  public int count = 0;
  public String title2 = "";
  public String description;

  public UsageRecord() {}

  protected UsageRecord(Parcel in) {
    day = in.readInt();
    month = in.readInt();
    year = in.readInt();
    count = in.readInt();
    // description is read before title2, matching writeToParcel.
    description = in.readString();
    title2 = in.readString();
  }

  public static final Creator<UsageRecord> CREATOR = new Creator<UsageRecord>() {
    @Override
    public UsageRecord createFromParcel(Parcel in) {
      return new UsageRecord(in);
    }

    @Override
    public UsageRecord[] newArray(int size) {
      return new UsageRecord[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(day);
    dest.writeInt(month);
    dest.writeInt(year);
    dest.writeInt(count);
    dest.writeString(description);
    dest.writeString(title2);
  }
}
