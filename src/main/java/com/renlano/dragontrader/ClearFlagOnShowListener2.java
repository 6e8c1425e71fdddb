package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

//Listener that clears the not-focusable flag once the dialog is shown
class ClearFlagOnShowListener2 implements DialogInterface.OnShowListener {
    /**
     * The owning dialog fragment is held but not used in the show handler.
     */
    final MessageDialog owner;
    final Dialog dialog;

    //Constructor takes the owner and the dialog whose flag is cleared
    ClearFlagOnShowListener2(MessageDialog parentDialog, Dialog dialog) {
        // Both references are final, so this listener always acts on the same dialog window.
        owner = parentDialog;
        this.dialog = dialog;
    }

    //Make the window focusable again
    @Override
    public void onShow(DialogInterface dialog) {
        // The dialog is created not focusable; clearing the flag once it is shown lets it take
        // input.
        this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
