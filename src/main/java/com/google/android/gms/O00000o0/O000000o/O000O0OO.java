/*
 * Decodes an O000O00o from a parcel. After reading the object header's end offset, it loops over
 * tagged fields. Id 1 is read as the int version, 2 as a ConnectionResult and 3 as a
 * ResolveAccountResponse, and other ids are skipped. Missing fields leave the version at 0 or the
 * objects null, and the end-position check runs before construction.
 */
package com.google.android.gms.O00000o0.O000000o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.ResolveAccountResponse;
import com.google.android.gms.common.internal.O000000o.O00000Oo_2;

public class O000O0OO implements Parcelable.Creator<O000O00o> {
    @Override
    public O000O00o createFromParcel(Parcel parcel) {
        ConnectionResult connectionResult = null;
        int i = 0;
        int validateObjectHeader = O00000Oo_2.validateObjectHeader(parcel);
        ResolveAccountResponse resolveAccountResponse = null;
        // If an id appears twice, the later read replaces the earlier one, so the last occurrence
        // wins.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = O00000Oo_2.readHeader(parcel);
            switch (O00000Oo_2.getFieldId(readHeader)) {
                case 1:
                    i = O00000Oo_2.readInt(parcel, readHeader);
                    break;
                case 2:
                    connectionResult = O00000Oo_2.createParcelable(parcel, readHeader, ConnectionResult.CREATOR);
                    break;
                case 3:
                    resolveAccountResponse = O00000Oo_2.createParcelable(parcel, readHeader, ResolveAccountResponse.CREATOR);
                    break;
                default:
                    O00000Oo_2.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        O00000Oo_2.ensureAtEnd(parcel, validateObjectHeader);
        // Goes through the package-private constructor, so the read version is kept, even 0 when
        // field 1 was absent, instead of being set to 1.
        return new O000O00o(i, connectionResult, resolveAccountResponse);
    }

    @Override
    public O000O00o[] newArray(int size) {
        return new O000O00o[size];
    }
}
