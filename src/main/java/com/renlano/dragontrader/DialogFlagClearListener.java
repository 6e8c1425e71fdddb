/*
 * When a dialog is shown, clears FLAG_NOT_FOCUSABLE on the window of the dialog stored at
 * construction, so it can take focus and input again; the callback's own argument goes unused.
 */
package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

class DialogFlagClearListener implements DialogInterface.OnShowListener {
	final HowToPlayDialog owner;
	final Dialog dialog;

	DialogFlagClearListener(HowToPlayDialog owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
}
