/*
 * Serializable base giving subclasses a title and summary, both starting empty.
 */
package com.privira.battery.model;

import java.io.Serializable;

public abstract class BaseInfo implements Serializable {
  public String title = "";
  public String summary = "";

  protected BaseInfo() {}
}
