package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

/**
 * Once the stats dialog is shown, makes its window focusable again.
 * Clears FLAG_NOT_FOCUSABLE once the dialog is shown. The flag is assumed to be set until then so
 * system UI visibility is preserved.
 */
class ClearFlagOnShowListener3 implements DialogInterface.OnShowListener {

    final StatsDialogFragment host;
    final Dialog dialog;

    ClearFlagOnShowListener3(StatsDialogFragment host, Dialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Undoes the flag added when the stats dialog was built.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
