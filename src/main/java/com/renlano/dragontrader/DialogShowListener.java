/*
 * Clears the not-focusable flag on a combat dialog's window once it is shown, so from then on the
 * dialog can take focus and input.
 */
package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

class DialogShowListener implements DialogInterface.OnShowListener {
    final CombatDialog combatDialog;
    final Dialog dialog;

    DialogShowListener(CombatDialog combatDialog, Dialog dialog) {
        this.combatDialog = combatDialog;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Works on the Dialog given at construction, so that must be the same dialog this listener
        // is attached to.
        this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
