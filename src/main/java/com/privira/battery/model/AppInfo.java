/*
 * Holds an app's icon, label, package name and enabled flag.
 */
package com.privira.battery.model;

import android.graphics.drawable.Drawable;

public class AppInfo extends BaseInfo {
  public Drawable icon;
  public String label;
  public String packageName;
  public boolean enabled;
}
