/*
 * Wraps a ready-made Dialog in a support DialogFragment so that the fragment manager controls when
 * it is shown. The dialog is handed over in newInstance, and cancel events reach the optional
 * listener through the fragment.
 */
package com.google.android.gms.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import com.google.android.gms.common.internal.Preconditions;

public class O000OO0o extends DialogFragment {
     private DialogInterface.OnCancelListener O000o00 = null;
     private Dialog O000o000 = null;

     public static O000OO0o newInstance(Dialog dialog, DialogInterface.OnCancelListener onCancelListener) {
          O000OO0o fragment = new O000OO0o();
          Dialog checkedDialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
          // The fragment is the dialog's cancel and dismiss listener, so any listeners the dialog
          // already had are dropped here.
          checkedDialog.setOnCancelListener(null);
          checkedDialog.setOnDismissListener(null);
          fragment.O000o000 = checkedDialog;
          if (onCancelListener != null) {
               fragment.O000o00 = onCancelListener;
          }
          return fragment;
     }

     @Override
     public void onCancel(DialogInterface dialogInterface) {
          // The listener stays null when none was supplied, so a cancel then does nothing beyond
          // the fragment's own handling.
          if (this.O000o00 != null) {
               this.O000o00.onCancel(dialogInterface);
          }
     }

     @Override
     public Dialog onCreateDialog(Bundle bundle) {
          // A fragment that the framework re-creates has no dialog, because the field is not
          // saved. Turning off showsDialog stops it from trying to show a null dialog.
          if (this.O000o000 == null) {
               setShowsDialog(false);
          }
          return this.O000o000;
     }

     @Override
     public void show(FragmentManager fragmentManager, String tag) {
          super.show(fragmentManager, tag);
     }
}
