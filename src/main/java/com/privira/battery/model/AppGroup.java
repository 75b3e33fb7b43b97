/*
 * A toggleable group holding a count and a list of per-app statistics.
 */
package com.privira.battery.model;

import java.util.List;

public class AppGroup extends ToggleBase {

  public int count = 0;
  public List<AppStat> records = null;
}
