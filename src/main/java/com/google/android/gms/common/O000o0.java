/*
 * Failure result for a package and certificate check. It carries the package name, the
 * certificate, and two flags, and builds its message only when asked for it.
 */
package com.google.android.gms.common;

import com.google.android.gms.common.util.Hex;
import com.google.android.gms.common.util.O000000o_2;

final class O000o0 extends O000o000 {
     private final boolean O00000o;
     private final boolean O00000oO;
     private final O0000o00.O000000o_2 O00000o0;
     private final String O00000Oo;

     O000o0(String packageName, O0000o00.O000000o_2 certificate, boolean allowed, boolean debugCert) {
          // Passing false marks this result as a failure. The message is null because O00000Oo is
          // overridden to build it.
          super(false, null, null);
          this.O00000Oo = packageName;
          this.O00000o0 = certificate;
          this.O00000o = allowed;
          this.O00000oO = debugCert;
     }

     @Override
     final String O00000Oo() {
          // The debug flag selects which of the two reasons heads the message.
          String reason = this.O00000oO ? "debug cert rejected" : "not whitelisted";
          String packageName = this.O00000Oo;
          // Hashes the certificate's full bytes with SHA-1 and renders them as 40 lowercase hex
          // characters.
          String bytesToStringLowercase = Hex.bytesToStringLowercase(O000000o_2.getMessageDigest("SHA-1").digest(this.O00000o0.O000000o()));
          boolean allowed = this.O00000o;
          // The fixed text comes to 33 characters and the boolean adds at most 5, so the extra 44
          // covers the whole message.
          StringBuilder stringBuilder = new StringBuilder((((String.valueOf(reason).length() + 44) + String.valueOf(packageName).length()) + String.valueOf(bytesToStringLowercase).length()));
          // The boolean follows the hash directly, with nothing between them.
          stringBuilder.append(reason).append(": pkg=").append(packageName).append(", sha1=").append(bytesToStringLowercase).append("").append(allowed).append(", ver=12451009.false");
          return stringBuilder.toString();
     }
}
