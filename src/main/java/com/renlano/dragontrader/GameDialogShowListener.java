/*
 * Once the event dialog is shown, clears its window's not-focusable flag so the window can take
 * focus and key input.
 */
package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

class GameDialogShowListener implements DialogInterface.OnShowListener {
    final EventDialogFragment screen;
    final Dialog d;
    GameDialogShowListener(EventDialogFragment s, Dialog d2) {screen=s; d=d2;}
    @Override
    public void onShow(DialogInterface dialog) {
        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
