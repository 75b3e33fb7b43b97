/*
 * Base for entries whose bytes come from zzf on demand. It caches the result weakly so that the
 * garbage collector can drop it and it is rebuilt later.
 */
package com.google.android.gms.common;

import java.lang.ref.WeakReference;

abstract class O000OOo0 extends O0000o00.O000000o_2 {
     /**
      * Shared empty reference whose get() returns null, so the first call always computes.
      */
     private static final WeakReference<byte[]> O00000Oo = new WeakReference<>(null);
     private WeakReference<byte[]> O000000o = O00000Oo;

     O000OOo0(byte[] bytes) {
          super(bytes);
     }

     protected abstract byte[] zzf();

     // Computes the bytes lazily and keeps them only weakly referenced.
     @Override
     final byte[] O000000o() {
          byte[] bytes;
          // Locking keeps two threads from both running zzf for the same object.
          synchronized (this) {
               bytes = this.O000000o.get();
               // Null either before the first call or after the garbage collector cleared the
               // cache.
               if (bytes == null) {
                    bytes = zzf();
                    this.O000000o = new WeakReference<>(bytes);
               }
          }
          return bytes;
     }
}
