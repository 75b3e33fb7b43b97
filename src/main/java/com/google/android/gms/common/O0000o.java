/*
 * Rebuilds an O0000o0 from a Parcel written in the SafeParcel layout. The reader validates the
 * object header to find where the object ends, reads fields by id until that position, and then
 * checks that the parcel ended exactly there. The collected values go to the O0000o0 constructor.
 */
package com.google.android.gms.common;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.SafeParcelReader;

public class O0000o implements Parcelable.Creator<O0000o0> {
     @Override
     public O0000o0 createFromParcel(Parcel parcel) {
          // Returns the end position of this object's data; the loop below must stop there so that
          // it never reads into data that follows this object.
          int end = SafeParcelReader.validateObjectHeader(parcel);
          String stringValue = null;
          IBinder iBinder = null;
          boolean flag = false;
          // Fields may arrive in any order, and any that are absent keep the defaults above: null,
          // null and false.
          while (parcel.dataPosition() < end) {
               int header = SafeParcelReader.readHeader(parcel);
               switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                         stringValue = SafeParcelReader.createString(parcel, header);
                         break;
                    case 2:
                         iBinder = SafeParcelReader.readIBinder(parcel, header);
                         break;
                    case 3:
                         flag = SafeParcelReader.readBoolean(parcel, header);
                         break;
                    // Field ids other than 1 to 3 are skipped by their encoded size, so a parcel
                    // written with extra fields still parses.
                    default:
                         SafeParcelReader.skipUnknownField(parcel, header);
                         break;
               }
          }
          // Fails if reading did not finish exactly at the header's end position.
          SafeParcelReader.ensureAtEnd(parcel, end);
          return new O0000o0(stringValue, iBinder, flag);
     }

     @Override
     public O0000o0[] newArray(int i) {
          return new O0000o0[i];
     }
}
