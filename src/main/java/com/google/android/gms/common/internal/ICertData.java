/*
 * Defines a Binder interface with two calls and both ends of it. The stub O000000o_2 maps code 1
 * to getBytesWrapped and code 2 to getHashCode. The proxy O000000o_3 sends the same codes and
 * reads each reply in the same layout the stub writes it. asInterface returns a same-process
 * implementation when the binder has one, and a proxy otherwise.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICertData extends IInterface {
    com.google.android.gms.O00000Oo.O000000o_2 getBytesWrapped() throws RemoteException;

    int getHashCode() throws RemoteException;

    abstract class O000000o_2 extends com.google.android.gms.internal.O00000o.O00000Oo_2 implements ICertData {
        public O000000o_2() {
            super("com.google.android.gms.common.internal.ICertData");
        }

        /**
         * Returns null for a null binder and the local object when one is registered under the
         * descriptor. Otherwise it wraps the binder in a proxy.
         */
        public static ICertData asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common" +
                    ".internal.ICertData");
            if (queryLocalInterface instanceof ICertData) {
                return (ICertData) queryLocalInterface;
            }
            return new O000000o_3(iBinder);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These codes must stay in step with the proxy: 1 for the wrapped bytes, 2 for the
            // hash code. Any other code returns false.
            switch (code) {
                case 1:
                    com.google.android.gms.O00000Oo.O000000o_2 bytesWrapped = getBytesWrapped();
                    reply.writeNoException();
                    // The proxy reads this slot back with readStrongBinder, so what is written
                    // here has to arrive as a binder.
                    com.google.android.gms.internal.O00000o.O00000o0.zza(reply, bytesWrapped);
                    return true;
                case 2:
                    int hashCode = getHashCode();
                    reply.writeNoException();
                    // A plain int follows the no-exception header, and the proxy reads it with
                    // readInt.
                    reply.writeInt(hashCode);
                    return true;
                default:
                    return false;
            }
        }

        public static class O000000o_3 extends com.google.android.gms.internal.O00000o.O000000o_2 implements ICertData {
            O000000o_3(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.common.internal.ICertData");
            }

            @Override
            public com.google.android.gms.O00000Oo.O000000o_2 getBytesWrapped() throws RemoteException {
                Parcel transactAndReadException = transactAndReadException(1, obtainAndWriteInterfaceToken());
                // The strong binder from the reply is turned back into the wrapper interface
                // through its own asInterface before the parcel is recycled.
                com.google.android.gms.O00000Oo.O000000o_2 asInterface = com.google.android.gms.O00000Oo.O000000o_2.O000000o_3.asInterface(transactAndReadException.readStrongBinder());
                transactAndReadException.recycle();
                return asInterface;
            }

            @Override
            public int getHashCode() throws RemoteException {
                Parcel transactAndReadException = transactAndReadException(2, obtainAndWriteInterfaceToken());
                int readInt = transactAndReadException.readInt();
                transactAndReadException.recycle();
                return readInt;
            }
        }
    }
}
