/*
 * Listens for a ChallengeDialog being shown and removes FLAG_NOT_FOCUSABLE from its window, so
 * that the dialog becomes focusable only after it has appeared.
 */
package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

class ChallengeStartShowListener implements DialogInterface.OnShowListener {
        final ChallengeDialog owner;
        final Dialog dialog;

        ChallengeStartShowListener(ChallengeDialog owner, Dialog dialog) {
            this.owner = owner;
            this.dialog = dialog;

        }

        public void onShow(DialogInterface dialog) {
            // Uses the Dialog stored at construction rather than the parameter.
            this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
