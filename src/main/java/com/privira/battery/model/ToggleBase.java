/*
 * Abstract base adding an enabled flag, initially false, to the title and summary.
 */
package com.privira.battery.model;

public abstract class ToggleBase extends BaseInfo {

  public boolean enabled = false;
}
