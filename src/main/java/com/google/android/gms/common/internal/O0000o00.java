/*
 * Rebuilds an O0000Oo from a parcel. It reads the object header to learn where the object ends,
 * then reads tagged fields until it reaches that point. Field 1 becomes the bundle and field 2 the
 * feature array. Unknown ids are skipped, and any field that is missing stays null. ensureAtEnd
 * then checks the read stopped exactly at the end of the object.
 */
package com.google.android.gms.common.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class O0000o00 implements Parcelable.Creator<O0000Oo> {
    @Override
    public O0000Oo createFromParcel(Parcel parcel) {
        int validateObjectHeader = com.google.android.gms.common.internal.O000000o.O00000Oo_2.validateObjectHeader(parcel);
        Bundle bundle = null;
        com.google.android.gms.common.O0000O0o[] features = null;

        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = com.google.android.gms.common.internal.O000000o.O00000Oo_2.readHeader(parcel);
            switch (com.google.android.gms.common.internal.O000000o.O00000Oo_2.getFieldId(readHeader)) {
                case 1:
                    bundle = com.google.android.gms.common.internal.O000000o.O00000Oo_2.createBundle(parcel, readHeader);
                    break;
                case 2:
                    features = com.google.android.gms.common.internal.O000000o.O00000Oo_2.createTypedArray(parcel, readHeader, com.google.android.gms.common.O0000O0o.CREATOR);
                    break;
                // Unknown field ids are skipped rather than rejected, so parcels that carry extra
                // fields still parse.
                default:
                    com.google.android.gms.common.internal.O000000o.O00000Oo_2.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        com.google.android.gms.common.internal.O000000o.O00000Oo_2.ensureAtEnd(parcel, validateObjectHeader);
        return new O0000Oo(bundle, features);
    }

    @Override
    public O0000Oo[] newArray(int size) {
        return new O0000Oo[size];
    }
}
