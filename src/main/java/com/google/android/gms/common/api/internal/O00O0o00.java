/*
 * Immutable pair of a non-null ConnectionResult and an int request code, read by the resolution
 * runnable when it runs.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

final class O00O0o00 {
    private final ConnectionResult O00000Oo;
    private final int O000000o;

    O00O0o00(ConnectionResult connectionResult, int requestCode) {
        // A null result is rejected here, so callers of the getters can rely on a non-null result.
        com.google.android.gms.common.internal.O000o0.checkNotNull(connectionResult);
        this.O00000Oo = connectionResult;
        this.O000000o = requestCode;
    }

    final int O000000o() {
        return this.O000000o;
    }

    final ConnectionResult O00000Oo() {
        return this.O00000Oo;
    }
}
