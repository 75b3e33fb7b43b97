/*
 * Callback with two outcomes: a failed ConnectionResult through zzg, or an account accessor plus a
 * scope set through zza.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;

import java.util.Set;

public interface oooOoO {
    void zzg(ConnectionResult connectionResult);

    void zza(com.google.android.gms.common.internal.O000OO0o accountAccessor, Set<Scope> set);
}
