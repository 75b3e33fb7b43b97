/*
 * A settings row that opens a GeneralTextDialog when tapped. The title and body come from the
 * layout attributes, and the dialog is built on the first tap and reused after that.
 */
package com.privira.battery.view.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;

import com.privira.battery.AppStyles;

public class GeneralTextDialogPreference extends Preference {
    private Context context = null;
    private String content;
    private Dialog dialog;
    private GeneralTextDialog.OnConfirmListener callback;
    private String title;

    public GeneralTextDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAttributes(attrs);
    }

    /**
     * Requires the preference's context to be an Activity, since the cast fails otherwise. Nothing
     * is shown while the activity is finishing, and any exception from show() is printed instead
     * of propagated.
     */
    private void showDialog() {
        Activity a = (Activity) this.getContext();
        // Built once and kept, so later taps show the same instance with the texts read at
        // construction.
        if (dialog == null) {
            dialog = new GeneralTextDialog(context, title, content, callback);
        }
        if (!a.isFinishing()) {
            try {
                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyles.StyleableRes.GeneralTextDialogPreference);
            // Slot 1 is the body and slot 0 the title; a missing attribute leaves that field null.
            content = a.getString(1);
            title = a.getString(0);
            a.recycle();
        }

    }

    @Override
    protected void onClick() {
        super.onClick();
        // Ignores taps while the dialog is already on screen, so it is never shown twice.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        showDialog();
    }
}
