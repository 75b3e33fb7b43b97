/*
 * Pairs a count, starting at zero, with the inherited title and summary.
 */
package com.privira.battery.model;

public class CountInfo extends BaseInfo {

  public int count = 0;
}
