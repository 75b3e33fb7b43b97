/*
 * Mutable pair of int start and end positions; no ordering is enforced.
 */
package com.privira.battery.model;

public class Range {
  public int start;
  public int end;
}
