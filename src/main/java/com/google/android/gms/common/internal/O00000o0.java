/*
 * Parcelable value holding an int, an optional binder, a scope array, two nullable Integers and an
 * optional Account. writeToParcel writes them under field ids 1 to 6, which are the ids its
 * creator O00000o reads back. No shown code reads the fields after construction.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

public class O00000o0 extends com.google.android.gms.common.internal.O000000o.O000000o_2 {
    /**
     * The creator is what rebuilds instances from parcels, and its case labels must match the ids
     * written below.
     */
    public static final Parcelable.Creator<O00000o0> CREATOR = new O00000o();
    @Deprecated
    private final IBinder O00000Oo;
    private Account O00000oo;
    private Integer O00000oO;
    private Integer O00000o;
    private final Scope[] O00000o0_3;
    private final int O000000o;

    /**
     * The scope array is stored as given rather than copied.
     */
    O00000o0(int intValue, IBinder binder, Scope[] scopes, Integer firstInteger, Integer secondInteger, Account account) {
        this.O000000o = intValue;
        this.O00000Oo = binder;
        this.O00000o0_3 = scopes;
        this.O00000o = firstInteger;
        this.O00000oO = secondInteger;
        this.O00000oo = account;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The returned position is passed to finishObjectHeader so the header can record the
        // object's total size once all fields are written.
        int beginObjectHeader = com.google.android.gms.common.internal.O000000o.O00000o0.beginObjectHeader(parcel);
        // Field ids here must stay in step with the switch in O00000o; changing one side alone
        // would send values into the wrong fields when read back.
        com.google.android.gms.common.internal.O000000o.O00000o0.writeInt(parcel, 1, this.O000000o);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeIBinder(parcel, 2, this.O00000Oo, false);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeTypedArray(parcel, 3, this.O00000o0_3, flags, false);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeIntegerObject(parcel, 4, this.O00000o, false);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeIntegerObject(parcel, 5, this.O00000oO, false);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeParcelable(parcel, 6, this.O00000oo, flags, false);
        com.google.android.gms.common.internal.O000000o.O00000o0.finishObjectHeader(parcel, beginObjectHeader);
    }
}
