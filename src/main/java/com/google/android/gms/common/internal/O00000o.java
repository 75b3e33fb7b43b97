/*
 * Parcelable creator that rebuilds an O00000o0 from a parcel laid out as an object header followed
 * by fields, each with its own header. It reads headers until the position reaches the object's
 * end, dispatches on field ids 1 to 6, skips any other id, and then checks that it stopped exactly
 * at the end. The values read are passed to the constructor in the same order as their field ids.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

public class O00000o implements Parcelable.Creator<O00000o0> {
    @Override
    public O00000o0 createFromParcel(Parcel parcel) {
        // The returned value is the end position of this object in the parcel, and it bounds the
        // loop below.
        int validateObjectHeader = com.google.android.gms.common.internal.O000000o.O00000Oo_2.validateObjectHeader(parcel);
        IBinder binder = null;
        Scope[] scopes = null;
        Integer firstInteger = null;
        Integer secondInteger = null;
        Account account = null;
        // A field absent from the parcel keeps its default here: 0 for id 1 and null for the
        // others.
        int intValue = 0;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = com.google.android.gms.common.internal.O000000o.O00000Oo_2.readHeader(parcel);
            // The field id comes from the header just read; the same header is passed to every
            // reader so it knows the field's size.
            switch (com.google.android.gms.common.internal.O000000o.O00000Oo_2.getFieldId(readHeader)) {
                case 1:
                    intValue = com.google.android.gms.common.internal.O000000o.O00000Oo_2.readInt(parcel, readHeader);
                    break;
                case 2:
                    binder = com.google.android.gms.common.internal.O000000o.O00000Oo_2.readIBinder(parcel, readHeader);
                    break;
                case 3:
                    scopes = com.google.android.gms.common.internal.O000000o.O00000Oo_2.createTypedArray(parcel, readHeader, Scope.CREATOR);
                    break;
                case 4:
                    firstInteger = com.google.android.gms.common.internal.O000000o.O00000Oo_2.readIntegerObject(parcel, readHeader);
                    break;
                case 5:
                    secondInteger = com.google.android.gms.common.internal.O000000o.O00000Oo_2.readIntegerObject(parcel, readHeader);
                    break;
                case 6:
                    account = com.google.android.gms.common.internal.O000000o.O00000Oo_2.createParcelable(parcel, readHeader, Account.CREATOR);
                    break;
                default:
                    // Skipping by the header's size means a parcel that carries extra field ids is
                    // still read, and the loop stays aligned with the next header.
                    com.google.android.gms.common.internal.O000000o.O00000Oo_2.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Checks that reading finished exactly at the object end computed from the header.
        com.google.android.gms.common.internal.O000000o.O00000Oo_2.ensureAtEnd(parcel, validateObjectHeader);
        return new O00000o0(intValue, binder, scopes, firstInteger, secondInteger, account);
    }

    @Override
    public O00000o0[] newArray(int size) {
        // Only allocates the array; its elements start out null.
        return new O00000o0[size];
    }
}
