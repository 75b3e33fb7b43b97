/*
 * Chooses, per component, the mode that PowerCalculator uses to estimate power, plus a fixed
 * device type.
 */
package com.privira.battery.model;

public class ProfileConfig extends BaseInfo {
  public final int deviceType;

  public int screenMode = 0;
  public int cpuMode = 2;
  public int bluetoothMode = 1;
  public int radioMode = 3;
  public int gpsMode = 1;
  public int wifiMode = 2;

  /**
   * gpsMode comes before radioMode here, unlike the field order. This is the only constructor, so
   * the field defaults are always overwritten.
   */
  public ProfileConfig(int deviceType,
      int screenMode, int cpuMode, int bluetoothMode,
        int gpsMode, int radioMode, int wifiMode) {

    this.deviceType = deviceType;
    this.screenMode = screenMode;
    this.cpuMode = cpuMode;
    this.bluetoothMode = bluetoothMode;
    this.radioMode = radioMode;
    this.gpsMode = gpsMode;
    this.wifiMode = wifiMode;
  }
}
