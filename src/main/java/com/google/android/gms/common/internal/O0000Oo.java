/*
 * Parcelable value pairing a resolution Bundle with an array of available features, written under
 * field ids 1 and 2. Its creator is O0000o00.
 */
package com.google.android.gms.common.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class O0000Oo extends com.google.android.gms.common.internal.O000000o.O000000o_2 {
    public static final Parcelable.Creator<O0000Oo> CREATOR = new O0000o00();
    private com.google.android.gms.common.O0000O0o[] O00000Oo;
    private Bundle O000000o;

    /**
     * Leaves both fields null.
     */
    public O0000Oo() {
    }

    /**
     * The array is stored as given, and getAvailableFeatures returns that same array.
     */
    O0000Oo(Bundle bundle, com.google.android.gms.common.O0000O0o[] availableFeatures) {
        this.O000000o = bundle;
        this.O00000Oo = availableFeatures;
    }

    public com.google.android.gms.common.O0000O0o[] getAvailableFeatures() {
        return this.O00000Oo;
    }

    public Bundle getResolutionBundle() {
        return this.O000000o;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The header position is kept so finishObjectHeader can record the total size once both
        // fields are written.
        int beginObjectHeader = com.google.android.gms.common.internal.O000000o.O00000o0.beginObjectHeader(parcel);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeBundle(parcel, 1, this.O000000o, false);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeTypedArray(parcel, 2, this.O00000Oo, flags, false);
        com.google.android.gms.common.internal.O000000o.O00000o0.finishObjectHeader(parcel, beginObjectHeader);
    }
}
