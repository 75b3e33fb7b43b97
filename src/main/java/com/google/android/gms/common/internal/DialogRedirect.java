package com.google.android.gms.common.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

/**
 * Click listener that runs a subclass-defined redirect and then closes the dialog.
 */
public abstract class DialogRedirect implements DialogInterface.OnClickListener {

    /**
     * Returns a new DialogRedirect object that sends the user to the specified intent when the
     * dialog is clicked.
     *
     * @param intent                 the intent to redirect to
     * @return a new DialogRedirect for this intent
     */
    public static DialogRedirect getInstance(Activity activity, Intent intent, int requestCode) {
        return new O00O0Oo0(intent, activity, requestCode);
    }

    /**
     * Returns a new DialogRedirect object that sends the user to the specified intent when the
     * dialog is clicked.
     *
     * @param intent                 the intent to redirect to
     * @return a new DialogRedirect for this intent
     */
    public static DialogRedirect getInstance(com.google.android.gms.common.api.internal.O0000OOo fragment, Intent intent, int
            requestCode) {
        return new O00O0o00(intent, fragment, requestCode);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            redirect();
        } catch (ActivityNotFoundException e) {
            Log.e("DialogRedirect", "Failed to start resolution intent", e);
        } finally {
            // Runs whether or not the redirect succeeds, so the dialog never stays open. Only
            // ActivityNotFoundException is logged; any other exception still propagates after the
            // dismissal.
            dialog.dismiss();
        }
    }

    protected abstract void redirect();
}
