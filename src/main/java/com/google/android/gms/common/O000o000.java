/*
 * Outcome of a certificate check: a success flag, an optional message and an optional cause.
 * Static factories build failures. A single shared instance stands for success, and O00000o0 logs
 * only failures.
 */
package com.google.android.gms.common;

import android.util.Log;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;

@CheckReturnValue
class O000o000 {
     /**
      * Shared success result, returned by the no-argument O000000o().
      */
     private static final O000o000 O00000Oo = new O000o000(true, null, null);
     private final Throwable O00000o;
     private final String O00000o0;
     final boolean O000000o;

     O000o000(boolean success, @Nullable String message, @Nullable Throwable cause) {
          this.O000000o = success;
          this.O00000o0 = message;
          this.O00000o = cause;
     }

     static O000o000 O000000o(String message) {
          return new O000o000(false, message, null);
     }

     static O000o000 O000000o(String message, Throwable cause) {
          return new O000o000(false, message, cause);
     }

     /**
      * Returns the subclass that composes its message from the package and certificate details.
      */
     static O000o000 O000000o(String packageName, O0000o00.O000000o_2 certificate, boolean allowed, boolean debugCert) {
          return new O000o0(packageName, certificate, allowed, debugCert);
     }

     @Nullable
     String O00000Oo() {
          return this.O00000o0;
     }

     final void O00000o0() {
          // Successful results log nothing.
          if (!this.O000000o) {
               if (this.O00000o != null) {
                    // When a cause is attached, it is logged together with the message.
                    Log.d("GoogleCertificatesRslt", O00000Oo(), this.O00000o);
               } else {
                    Log.d("GoogleCertificatesRslt", O00000Oo());
               }
          }
     }

     static O000o000 O000000o() {
          return O00000Oo;
     }
}
