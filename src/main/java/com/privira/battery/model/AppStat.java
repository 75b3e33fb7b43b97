/*
 * Adds a pid, ratio, highlight flag and package name to an entry.
 */
package com.privira.battery.model;

public class AppStat extends AppEntry {

  public int pid;
  public float ratio = 0.0F;
  public boolean highlighted = false;
  public String packageName;
}
