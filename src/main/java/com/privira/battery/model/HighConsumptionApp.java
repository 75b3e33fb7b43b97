/*
 * Describes one app's energy use: energy over several time windows, memory size, CPU tick counts,
 * charging and foreground flags, and a computed power value. It is serializable, but the icon is
 * dropped during serialization.
 */
package com.privira.battery.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class HighConsumptionApp extends AppEntry implements Serializable {

  public long currentEnergy = 0L;
  public long tenMinuteEnergy = 0L;
  public long hourEnergy = 0L;
  public float percent = 0.0F;

  public long totalEnergy = 0L;
  public long pssBytes = 0L;

  public boolean charging = false;
  public boolean foreground = false;

  public long totalCpuTicks = 0L;
  public double power;
  public long sampleTime = 0L;
  public long appCpuTicks = 0L;
  public int pid = 0;
  /**
   * Transient, so deserialized copies hold null here.
   */
  public transient Drawable appIcon = null;
  public boolean selected = false;
  public String todayPower;

  /**
   * The text covers only todayPower, power and name. Samples, pid and flags are left out.
   */
  @Override
  public String toString() {
    // Prints power and todayPower twice each, and prints name under the key pkg.
    return "HighConsumptionBean{" +
        "todaypower='" + todayPower + '\'' +
        ", power=" + power +
        ", pkg=" + name +
        ", power=" + power +
        ", todaypower=" + todayPower +
        '}';
  }
}
