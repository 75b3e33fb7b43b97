/*
 * Wraps a ResolveAccountRequest as a Parcelable that also carries an int version. writeToParcel
 * writes field 1 (the version) and field 2 (the request) inside an object header. The CREATOR, an
 * O00oOooO, reads those same ids back and rebuilds the object through the package-private
 * constructor.
 */
package com.google.android.gms.O00000o0.O000000o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ResolveAccountRequest;

public class O0000o extends com.google.android.gms.common.internal.O000000o.O000000o_2 {
    public static final Parcelable.Creator<O0000o> CREATOR;
    // parcel field 1: version
    private final int O000000o;
    // parcel field 2
    private final ResolveAccountRequest O00000Oo;

    static {
        CREATOR = new O00oOooO();
    }

    /**
     * Package-private so the creator can restore whatever version was parcelled, while the public
     * constructor always fixes it at 1.
     */
    O0000o(int version, ResolveAccountRequest resolveAccountRequest) {
        this.O000000o = version;
        this.O00000Oo = resolveAccountRequest;
    }

    public O0000o(ResolveAccountRequest resolveAccountRequest) {
        this(1, resolveAccountRequest);
    }

    public ResolveAccountRequest getResolveAccountRequest() {
        return this.O00000Oo;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The returned header position must be handed to finishObjectHeader after every field
        // write, so all writes stay between these two calls.
        int objectHeader = com.google.android.gms.common.internal.O000000o.O00000o0.beginObjectHeader(out);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeInt(out, 1, this.O000000o);
        // Ids 1 and 2 must match the cases in O00oOooO.createFromParcel, because a changed id
        // would be skipped there as unknown and the request would come back null.
        com.google.android.gms.common.internal.O000000o.O00000o0.writeParcelable(out, 2, getResolveAccountRequest(), flags, false);
        com.google.android.gms.common.internal.O000000o.O00000o0.finishObjectHeader(out, objectHeader);
    }
}
