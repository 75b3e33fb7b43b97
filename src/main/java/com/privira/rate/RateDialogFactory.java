/*
 * Builds the rating dialog; config is ignored and agree becomes the dialog's showAgain flag.
 */
package com.privira.rate;

import android.app.Dialog;
import android.content.Context;

final class RateDialogFactory {
	
    /**
     * Create rate dialog.
     */
    static Dialog createDialog(final Context context, final boolean agree,
            final RateConfig config) {

        return new RateDialog(context, agree);
    }
}
