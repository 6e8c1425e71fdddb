/*
 * Once the challenge selection dialog is visible, removes the FLAG_NOT_FOCUSABLE that
 * SelectChallengeDialog added to its window, so the buttons can take input.
 */
package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

class SelectChallengeShowListener implements DialogInterface.OnShowListener {
    final SelectChallengeDialog owner;
    final Dialog dialog;

    SelectChallengeShowListener(SelectChallengeDialog owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;

    }

    public void onShow(DialogInterface dialog) {
        // Acts on the Dialog captured at construction rather than on the DialogInterface
        // parameter.
        this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
