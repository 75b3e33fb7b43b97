/*
 * Defines a Binder interface with one call, getAccount, together with both ends of it. O000000o_2
 * is the receiving stub: it answers transaction code 2 by calling getAccount and writing the
 * Account into the reply. O000000o_3 is the sending proxy: it issues code 2 and reads the Account
 * back. asInterface chooses between an object in the same process and a proxy over the binder.
 * Both ends must use the same code and the same descriptor string.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAccountAccessor extends IInterface {
    /**
     * @return The Account this accessor provides
     * @throws RemoteException if failed to send the request
     */
    Account getAccount() throws RemoteException;

    abstract class O000000o_2 extends com.google.android.gms.internal.O00000o.O00000Oo_2 implements IAccountAccessor {
        /**
         * A null binder gives null. A local object registered under the descriptor is returned as
         * it is, so calls in the same process skip parceling. Any other binder is wrapped in a
         * proxy.
         */
        public static IAccountAccessor asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common" +
                    ".internal.IAccountAccessor");
            if (queryLocalInterface instanceof IAccountAccessor) {
                return (IAccountAccessor) queryLocalInterface;
            }
            return new O000000o_3(iBinder);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only code 2 is served here; returning false tells the Binder layer the code is
            // unknown.
            if (code != 2) {
                return false;
            }
            Account account = getAccount();
            // The no-exception header has to come before the Account, because the proxy checks for
            // an exception before it reads the payload.
            reply.writeNoException();
            com.google.android.gms.internal.O00000o.O00000o0.zzb(reply, account);
            return true;
        }

        public static class O000000o_3 extends com.google.android.gms.internal.O00000o.O000000o_2 implements IAccountAccessor {
            O000000o_3(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.common.internal.IAccountAccessor");
            }

            @Override
            public Account getAccount() throws RemoteException {
                Parcel transactAndReadException = transactAndReadException(2, obtainAndWriteInterfaceToken());
                Account account = com.google.android.gms.internal.O00000o.O00000o0.zza(transactAndReadException, Account.CREATOR);
                // The reply parcel is recycled only after the Account has been read out of it.
                transactAndReadException.recycle();
                return account;
            }
        }

        protected O000000o_2() {
            super("com.google.android.gms.common.internal.IAccountAccessor");
        }
    }
}
