/*
 * Clears FLAG_NOT_FOCUSABLE from the travel dialog's window when it is shown. TravelDialogFragment
 * adds that flag before showing, so the dialog only takes focus from this point on.
 */
package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

class ClearFlagOnShowListener implements DialogInterface.OnShowListener {

    final TravelDialogFragment owner;
    final Dialog dialog;

    ClearFlagOnShowListener(TravelDialogFragment owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
