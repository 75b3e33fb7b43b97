/*
 * Carries a ConnectionResult, an optional ResolveAccountResponse and an int version as a
 * Parcelable. The int-only constructor builds a ConnectionResult from that code, passing null as
 * its second argument, and leaves the response null. writeToParcel writes fields 1 to 3 inside an
 * object header. The CREATOR, an O000O0OO, decodes those ids back through the package-private
 * three-argument constructor.
 */
package com.google.android.gms.O00000o0.O000000o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.ResolveAccountResponse;

public class O000O00o extends com.google.android.gms.common.internal.O000000o.O000000o_2 {
    public static final Parcelable.Creator<O000O00o> CREATOR;
    // parcel field 2
    private final ConnectionResult O00000Oo;
    // parcel field 3
    private final ResolveAccountResponse O00000o0_3;
    // parcel field 1: version
    private final int O000000o;

    static {
        CREATOR = new O000O0OO();
    }

    /**
     * For example, O000O00o(8) yields new ConnectionResult(8, null), a null response and version
     * 1.
     */
    public O000O00o(int errorCode) {
        this(new ConnectionResult(errorCode, null), null);
    }

    /**
     * Used by O000O0OO so the parcelled version survives a round trip instead of being reset to 1.
     */
    O000O00o(int version, ConnectionResult connectionResult, ResolveAccountResponse resolveAccountResponse) {
        this.O000000o = version;
        this.O00000Oo = connectionResult;
        this.O00000o0_3 = resolveAccountResponse;
    }

    public O000O00o(ConnectionResult connectionResult, ResolveAccountResponse resolveAccountResponse) {
        this(1, connectionResult, resolveAccountResponse);
    }

    public ConnectionResult getConnectionResult() {
        return this.O00000Oo;
    }

    public ResolveAccountResponse getResolveAccountResponse() {
        return this.O00000o0_3;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int objectHeader = com.google.android.gms.common.internal.O000000o.O00000o0.beginObjectHeader(out);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeInt(out, 1, this.O000000o);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeParcelable(out, 2, getConnectionResult(), flags, false);
        // Id 3 must match case 3 in O000O0OO. The public getters are read here rather than the
        // fields, so a subclass overriding them would change what gets written.
        com.google.android.gms.common.internal.O000000o.O00000o0.writeParcelable(out, 3, getResolveAccountResponse(), flags, false);
        com.google.android.gms.common.internal.O000000o.O00000o0.finishObjectHeader(out, objectHeader);
    }
}
