package com.privira.battery.model;

import java.io.Serializable;

/**
 * Defaults: version -1, sound on, and everything else zero, empty or off.
 */
public class AppSettings implements Serializable {

  public int version = -1;
  public String language = "";
  public String theme = "";
  public long lastUpdate = 0L;
  public float threshold = 0.0F;
  public boolean enabled = false;
  public boolean notify = false;
  public long startTime = 0L;
  public long endTime = 0L;
  public boolean vibrate = false;
  public boolean sound = true;
}
