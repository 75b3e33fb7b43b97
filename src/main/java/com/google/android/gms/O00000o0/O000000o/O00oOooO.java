/*
 * Reverses O0000o.writeToParcel: it reads fields until the header's end offset, taking id 1 as the
 * version and id 2 as a ResolveAccountRequest, then calls the package-private constructor.
 */
package com.google.android.gms.O00000o0.O000000o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ResolveAccountRequest;
import com.google.android.gms.common.internal.O000000o.O00000Oo_2;

public class O00oOooO implements Parcelable.Creator<O0000o> {
    @Override
    public O0000o createFromParcel(Parcel parcel) {
        int i = 0;
        int validateObjectHeader = O00000Oo_2.validateObjectHeader(parcel);
        ResolveAccountRequest resolveAccountRequest = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = O00000Oo_2.readHeader(parcel);
            switch (O00000Oo_2.getFieldId(readHeader)) {
                case 1:
                    i = O00000Oo_2.readInt(parcel, readHeader);
                    break;
                case 2:
                    resolveAccountRequest = O00000Oo_2.createParcelable(parcel, readHeader, ResolveAccountRequest.CREATOR);
                    break;
                default:
                    // Skipping consumes the unknown field's payload, so the next readHeader starts
                    // at a header rather than in the middle of data.
                    O00000Oo_2.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        O00000Oo_2.ensureAtEnd(parcel, validateObjectHeader);
        return new O0000o(i, resolveAccountRequest);
    }

    @Override
    public O0000o[] newArray(int size) {
        // Only allocates the array; every slot is null until it is filled.
        return new O0000o[size];
    }
}
