/*
 * Holds a single int resource identifier, set in a static block so that it is not a compile-time
 * constant inlined into callers.
 */
package com.google.android.gms.common;

public final class O000OO00 {

     public static final class O000000o_2 {
          public static final int common_google_play_services_unknown_issue;

          static {
               common_google_play_services_unknown_issue = 2131492989;
          }
     }
}
