package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

/**
 * Clears FLAG_NOT_FOCUSABLE once the dialog is shown. The flag is assumed to be set until then so
 * system UI visibility is preserved.
 */
class ClearFlagOnShowListener3 implements DialogInterface.OnShowListener
{
    final StatsDialogFragment host;
    final Dialog dialog;

    ClearFlagOnShowListener3(StatsDialogFragment host, Dialog dialog)
    {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog)
    {
        this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
