package com.privira.battery.model;

import java.io.Serializable;

/**
 * Defaults: pid -1, selected on, and everything else zero, empty or off.
 */
public class AppSettings implements Serializable {

  public int pid = -1;
  public String appName = "";
  public String packageName = "";
  public long lastUpdate = 0L;
  public float cpuPercent = 0.0F;
  public boolean enabled = false;
  public boolean notify = false;
  public long totalCpuTicks = 0L;
  public long appCpuTicks = 0L;
  public boolean vibrate = false;
  public boolean selected = true;
}
