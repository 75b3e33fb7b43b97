/*
 * A name/value pair with a level; the constructor leaves label null.
 */
package com.privira.battery.model;

public class NamedItem extends BaseInfo {

  public String name;
  public String value;
  public String label;
  public int level;

  public NamedItem(String name, String value, int level) {

    this.name = name;
    this.value = value;
    this.level = level;
  }
}
