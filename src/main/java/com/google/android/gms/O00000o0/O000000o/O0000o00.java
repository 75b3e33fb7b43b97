/*
 * Rebuilds an O0000Oo from a parcel by reading tagged fields up to the end offset taken from the
 * object header. Id 1 is read as an int version, 2 as an Account, 3 as a Scope array and 4 as a
 * string. Fields may come in any order and unknown ids are skipped. Any id that is absent leaves
 * its local at 0 or null when the constructor is called.
 */
package com.google.android.gms.O00000o0.O000000o;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.O000000o.O00000Oo_2;

public class O0000o00 implements Parcelable.Creator<O0000Oo> {
    @Override
    public O0000Oo createFromParcel(Parcel parcel) {
        String accountType = null;
        Scope[] scopes = null;
        int i = 0;
        int validateObjectHeader = O00000Oo_2.validateObjectHeader(parcel);
        Account account = null;
        // Each pass consumes one header plus its payload, so dataPosition moves toward the end
        // offset, and a repeated id simply overwrites the earlier value.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = O00000Oo_2.readHeader(parcel);
            switch (O00000Oo_2.getFieldId(readHeader)) {
                case 1:
                    i = O00000Oo_2.readInt(parcel, readHeader);
                    break;
                case 2:
                    account = O00000Oo_2.createParcelable(parcel, readHeader, Account.CREATOR);
                    break;
                case 3:
                    scopes = O00000Oo_2.createTypedArray(parcel, readHeader, Scope.CREATOR);
                    break;
                case 4:
                    accountType = O00000Oo_2.createString(parcel, readHeader);
                    break;
                default:
                    O00000Oo_2.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Runs after the loop to compare the final position with the header's end offset before
        // any object is built.
        O00000Oo_2.ensureAtEnd(parcel, validateObjectHeader);
        return new O0000Oo(i, account, scopes, accountType);
    }

    @Override
    public O0000Oo[] newArray(int size) {
        // Needed by Parcelable.Creator for typed arrays; the elements of the new array start as
        // null.
        return new O0000Oo[size];
    }
}
