/*
 * Adds a name, timestamp and icon to the inherited title and summary.
 */
package com.privira.battery.model;

import android.graphics.drawable.Drawable;

public class AppEntry extends BaseInfo {
  public String name = "";
  public long timestamp = 0L;
  public Drawable icon = null;
}
