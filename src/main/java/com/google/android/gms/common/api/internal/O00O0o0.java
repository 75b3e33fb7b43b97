/*
 * Runnable that, while its host's O00000Oo flag is set, picks how to handle the failed
 * ConnectionResult in its holder: it launches the result's resolution, shows an error dialog,
 * shows an updating dialog and waits for the update, or hands the result back to the host. The
 * holder also supplies the request code used by the launch and by the hand-back.
 */
package com.google.android.gms.common.api.internal;

import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiActivity;

final class O00O0o0 implements Runnable {
    final O00O0Oo0 O000000o;
    private final O00O0o00 O00000Oo;

    O00O0o0(O00O0Oo0 host, O00O0o00 holder) {
        this.O000000o = host;
        this.O00000Oo = holder;
    }

    @Override
    public final void run() {
        // When the host flag is false the run does nothing at all, so a runnable posted earlier
        // has no effect once the flag is cleared.
        if (this.O000000o.O00000Oo) {
            ConnectionResult connectionResult = this.O00000Oo.O00000Oo();
            if (connectionResult.hasResolution()) {
                // Request code 1 is used here for the resolution activity; the error dialog below
                // uses 2.
                this.O000000o.O000000o.startActivityForResult(GoogleApiActivity.zza(this.O000000o.getActivity(), connectionResult.getResolution(), this.O00000Oo.O000000o(), false), 1);
                return;
            } else if (this.O000000o.O00000o.isUserResolvableError(connectionResult.getErrorCode())) {
                O00O0Oo0 host = this.O000000o;
                host.O00000o.showErrorDialogFragment(host.getActivity(), this.O000000o.O000000o, connectionResult.getErrorCode(), 2, this.O000000o);
                return;
            } else if (connectionResult.getErrorCode() == 18) {
                Dialog showUpdatingDialog = this.O000000o.O00000o.showUpdatingDialog(this.O000000o.getActivity(), this.O000000o);
                O00O0Oo0 host = this.O000000o;
                // The callback gets this runnable and the dialog it just showed.
                host.O00000o.registerCallbackOnUpdate(host.getActivity().getApplicationContext(), new O00O0o(this, showUpdatingDialog));
                return;
            } else {
                // Fallback path: the host receives the result together with the holder's request
                // code.
                this.O000000o.zza(connectionResult, this.O00000Oo.O000000o());
                return;
            }
        }
    }
}
