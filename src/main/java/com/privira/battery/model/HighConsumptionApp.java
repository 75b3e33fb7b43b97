package com.privira.battery.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class HighConsumptionApp extends AppEntry implements Serializable {

  public long foregroundTime = 0L;
  public long backgroundTime = 0L;
  public long wakeLockTime = 0L;
  public float percent = 0.0F;

  public long alarmTime = 0L;
  public long wifiTime = 0L;

  public boolean charging = false;
  public boolean foreground = false;

  public long cpuTime = 0L;
  public double power;
  public long bytes = 0L;
  public long gpsTime = 0L;
  public int uid = 0;
  public transient Drawable appIcon = null;
  public boolean system = false;
  public String todayPower;

  /**
   * The text covers only todayPower, power and name. Timings, uid and flags are left out.
   */
  @Override
  public String toString() {
    return "HighConsumptionBean{" +
        "todaypower='" + todayPower + '\'' +
        ", power=" + power +
        ", pkg=" + name +
        ", power=" + power +
        ", todaypower=" + todayPower +
        '}';
  }
}
