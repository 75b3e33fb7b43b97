/*
 * Holds a parcelable request for a service: service id, calling package, account accessor binder,
 * scopes, extras, account, two feature arrays and a validated flag. A caller creates it with the
 * public constructor and fills it through chained setters, each of which returns this. The
 * package-private constructor takes every field, including the version. writeToParcel emits the
 * fields as numbered entries inside one object header. A reader must use the same field ids to get
 * the values back.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import java.util.Collection;

public class O0000o extends com.google.android.gms.common.internal.O000000o.O000000o_2 {
    public static final Parcelable.Creator<O0000o> CREATOR = new O00oOooO();
    private final int version;
    private int flags;
    private final int serviceId;
    private boolean validated;
    private String callingPackage;
    private IBinder accountAccessorBinder;
    private Scope[] scopes;
    private Bundle extraArgs;
    private Account account;
    private com.google.android.gms.common.O0000O0o[] clientRequiredFeatures;
    private com.google.android.gms.common.O0000O0o[] clientApiFeatures;

    /**
     * Fixes the version at 4, takes flags from the O0000Oo.O00000Oo constant and marks the request
     * validated. Package, binder, scopes, extras, account and features stay null until a setter
     * supplies them.
     */
    public O0000o(int serviceId) {
        this.version = 4;
        this.flags = com.google.android.gms.common.O0000Oo.O00000Oo;
        this.serviceId = serviceId;
        this.validated = true;
    }

    O0000o(int version, int serviceId, int flags, String callingPackage, IBinder iBinder, Scope[] scopes, Bundle extra, Account account, com.google.android.gms.common.O0000O0o[] requiredFeatures, com.google.android.gms.common.O0000O0o[] apiFeatures, boolean validated) {
        this.version = version;
        this.serviceId = serviceId;
        this.flags = flags;
        // An equal value is replaced by the literal, so the stored string is the constant
        // instance. Any other value, including null, is stored unchanged.
        if ("com.google.android.gms".equals(callingPackage)) {
            this.callingPackage = "com.google.android.gms";
        } else {
            this.callingPackage = callingPackage;
        }
        // Older versions carry the account only through the accessor binder
        if (version < 2) {
            // For version 0 or 1, the account is resolved from the binder right away. The account
            // argument is ignored and accountAccessorBinder stays null, so a later write sends a
            // null binder.
            this.account = accountFromBinder(iBinder);
        } else {
            this.accountAccessorBinder = iBinder;
            this.account = account;
        }
        this.scopes = scopes;
        this.extraArgs = extra;
        this.clientRequiredFeatures = requiredFeatures;
        this.clientApiFeatures = apiFeatures;
        this.validated = validated;
    }

    private static Account accountFromBinder(IBinder iBinder) {
        // A null binder yields a null account. Otherwise the binder becomes an IAccountAccessor
        // and the account is whatever getAccountBinderSafe returns for it.
        return iBinder != null ? O000000o_2.getAccountBinderSafe(IAccountAccessor.O000000o_2.asInterface(iBinder)) : null;
    }

    public O0000o setAuthenticatedAccount(IAccountAccessor accountAccessor) {
        // A null accessor leaves any earlier binder in place. The account field is never changed
        // here.
        if (accountAccessor != null) {
            this.accountAccessorBinder = accountAccessor.asBinder();
        }

        return this;
    }

    public O0000o setCallingPackage(String str) {
        this.callingPackage = str;
        return this;
    }

    public O0000o setClientApiFeatures(com.google.android.gms.common.O0000O0o[] clientApiFeatures) {
        this.clientApiFeatures = clientApiFeatures;
        return this;
    }

    public O0000o setClientRequestedAccount(Account account) {
        this.account = account;
        return this;
    }

    public O0000o setClientRequiredFeatures(com.google.android.gms.common.O0000O0o[] clientRequiredFeatures) {
        this.clientRequiredFeatures = clientRequiredFeatures;
        return this;
    }

    public O0000o setExtraArgs(Bundle bundle) {
        this.extraArgs = bundle;
        return this;
    }

    public O0000o setScopes(Collection<Scope> collection) {
        // The scopes are copied into a new array in the collection's iteration order, so later
        // changes to the collection do not reach this request.
        this.scopes = collection.toArray(new Scope[collection.size()]);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // beginObjectHeader returns a value that finishObjectHeader needs to close the object, so
        // every field write must happen between the two calls. Ids 1 to 8 and 10 to 12 are used,
        // and no entry is written with id 9.
        int objectHeader = com.google.android.gms.common.internal.O000000o.O00000o0.beginObjectHeader(dest);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeInt(dest, 1, this.version);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeInt(dest, 2, this.serviceId);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeInt(dest, 3, this.flags);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeString(dest, 4, this.callingPackage, false);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeIBinder(dest, 5, this.accountAccessorBinder, false);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeTypedArray(dest, 6, this.scopes, flags, false);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeBundle(dest, 7, this.extraArgs, false);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeParcelable(dest, 8, this.account, flags, false);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeTypedArray(dest, 10, this.clientRequiredFeatures, flags, false);
        com.google.android.gms.common.internal.O000000o.O00000o0.writeTypedArray(dest, 11, this.clientApiFeatures, flags, false);
        // The validated flag is written last, as field 12.
        com.google.android.gms.common.internal.O000000o.O00000o0.writeBoolean(dest, 12, this.validated);
        com.google.android.gms.common.internal.O000000o.O00000o0.finishObjectHeader(dest, objectHeader);
    }
}
