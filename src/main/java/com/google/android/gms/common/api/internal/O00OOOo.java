/*
 * Marker interface that declares nothing beyond the interface it extends.
 */
package com.google.android.gms.common.api.internal;

public interface O00OOOo extends com.google.android.gms.common.api.O0000OOo.O000000o_2 {
}
