package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

/**
 * A dialog show listener.
 *
 */
class LeaderboardsDialogShowListener implements DialogInterface.OnShowListener {

    /** The dialog. */
    final Dialog dialog;

    /** The owner. */
    final LeaderboardsDialog owner;

    /**
     * Instantiates a new show listener.
     *
     * @param owner
     *            the owner
     * @param dialog
     *            the dialog
     */
    LeaderboardsDialogShowListener(LeaderboardsDialog owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnShowListener#onShow(android.content.DialogInterface)
     */
    @Override
    public void onShow(DialogInterface dialogI) {
        // Removes the flag set before the dialog was shown, so the dialog can take input once it
        // is visible.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
