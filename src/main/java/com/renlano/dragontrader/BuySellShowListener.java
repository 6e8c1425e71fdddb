/*
 * Once the buy/sell dialog is visible, clears the FLAG_NOT_FOCUSABLE that BuySellDialog set on its
 * window before showing it, so the dialog can take input.
 */
package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

class BuySellShowListener implements DialogInterface.OnShowListener {
    final BuySellDialog owner;
    final Dialog dialog;

    BuySellShowListener(BuySellDialog owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;

    }

    public void onShow(DialogInterface dialog) {
        // Acts on the Dialog captured at construction, not on the DialogInterface parameter.
        this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
