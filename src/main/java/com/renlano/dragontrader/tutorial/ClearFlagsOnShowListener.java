/*
 * Once the combat dialog is on screen, removes the not-focusable window flag that
 * CombatDialogFragment added before showing it, so the shown dialog window can take focus and
 * input again.
 */
package com.renlano.dragontrader.tutorial;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

class ClearFlagsOnShowListener implements DialogInterface.OnShowListener {

    final CombatDialogFragment owner;
    final Dialog dialog;

    ClearFlagsOnShowListener(CombatDialogFragment owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
