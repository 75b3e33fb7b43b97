package com.privira.battery.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sizes of the last junk scan: the first three sections and the selected total.
 */
public class JunkSize implements Parcelable {

  public long firstGroupSize = 0;
  public long secondGroupSize = 0;
  public long thirdGroupSize = 0;
  public long total = 0;

  public JunkSize() {}

  /**
   * Read order must match writeToParcel: first, second, third, total.
   */
  protected JunkSize(Parcel in) {
    firstGroupSize = in.readLong();
    secondGroupSize = in.readLong();
    thirdGroupSize = in.readLong();
    total = in.readLong();
  }

  public static final Creator<JunkSize> CREATOR = new Creator<JunkSize>() {
    @Override
    public JunkSize createFromParcel(Parcel in) {
      return new JunkSize(in);
    }

    @Override
    public JunkSize[] newArray(int size) {
      return new JunkSize[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(firstGroupSize);
    dest.writeLong(secondGroupSize);
    dest.writeLong(thirdGroupSize);
    dest.writeLong(total);
  }
}
