package com.google.android.gms.common;

import java.util.Arrays;

final class O000OOOo extends O0000o00.O000000o_2 {
     private final byte[] O000000o;

     // The parent receives only the first 25 bytes; the full array is kept here.
     O000OOOo(byte[] bytes) {
          super(Arrays.copyOfRange(bytes, 0, 25));
          this.O000000o = bytes;
     }

     @Override
     final byte[] O000000o() {
          return this.O000000o;
     }
}
