/*
 * Holds a set of settings flags and numbers, along with a timestamp and a title, and can be
 * parceled or cloned. writeToParcel and readFromParcel share one field order and send booleans as
 * 1 or 0. hidden, ignored and summary are not parceled, so readFromParcel leaves them unchanged
 * and an object built by CREATOR keeps their defaults.
 */
package com.privira.battery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UsageSettings extends BaseInfo implements Parcelable, Cloneable {

  public long timestamp = 0L;
  public boolean locked = false;
  public int level = 0;
  public int mode = 0;
  public boolean autoStart = false;
  public boolean notifyEnabled = false;
  public boolean vibrateEnabled = false;
  public boolean wakeLock = false;
  public boolean silent = false;
  public boolean highlight = false;
  public int priority = 0;
  public boolean hidden = false;
  public boolean ignored = false;
  public boolean enabledFlag = false;

  public UsageSettings() {

  }

  private UsageSettings(Parcel in) {
    // Fills the fresh object through the same public reader used for refilling existing objects.
    readFromParcel(in);
  }

  public static final Creator<UsageSettings> CREATOR = new Creator<UsageSettings>() {

    @Override
    public UsageSettings createFromParcel(Parcel in) {
      return new UsageSettings(in);
    }

    @Override
    public UsageSettings[] newArray(int size) {
      return new UsageSettings[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Public, so an existing object can be refilled. It must read in writeToParcel's order, and any
   * int other than 1 becomes false.
   */
  public void readFromParcel(Parcel in) {

    timestamp = in.readLong();
    title = in.readString();
    locked = in.readInt() == 1;
    level = in.readInt();
    mode = in.readInt();
    autoStart = in.readInt() == 1;
    notifyEnabled = in.readInt() == 1;
    vibrateEnabled = in.readInt() == 1;
    wakeLock = in.readInt() == 1;
    silent = in.readInt() == 1;
    highlight = in.readInt() == 1;
    priority = in.readInt();
    enabledFlag = in.readInt() == 1;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(timestamp);
    dest.writeString(title);
    dest.writeInt(locked ? 1 : 0);
    dest.writeInt(level);
    dest.writeInt(mode);
    dest.writeInt(autoStart ? 1 : 0);
    dest.writeInt(notifyEnabled ? 1 : 0);
    dest.writeInt(vibrateEnabled ? 1 : 0);
    dest.writeInt(wakeLock ? 1 : 0);
    dest.writeInt(silent ? 1 : 0);
    dest.writeInt(highlight ? 1 : 0);
    dest.writeInt(priority);
    dest.writeInt(enabledFlag ? 1 : 0);
  }

  @Override
  public UsageSettings clone() {
    UsageSettings settings = null;
    try {
      // A shallow copy: each field, including the title and summary String references, is copied
      // as is.
      settings = (UsageSettings) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return settings;
  }
}
