/*
 * Re-exposes the parent's static remote-resource lookup and a deprecated copy of one of its int
 * constants in a final public class.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.res.Resources;

public final class O000O0OO extends O000O0o0 {
     @Deprecated
     public static final int O000000o = O000O0o0.O00000Oo;

     public static Resources getRemoteResource(Context context) {
          return O000O0o0.getRemoteResource(context);
     }
}
