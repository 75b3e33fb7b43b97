/*
 * Static table of two O0000o00.O000000o_2 entries, each built by zzd from a string literal.
 */
package com.google.android.gms.common;

final class O000OOo {
     static final O0000o00.O000000o_2[] O000000o = new O0000o00.O000000o_2[]{new O000Oo0(O0000o00.O000000o_2.zzd("")), new O00O0Oo(O0000o00.O000000o_2.zzd(""))};
}
