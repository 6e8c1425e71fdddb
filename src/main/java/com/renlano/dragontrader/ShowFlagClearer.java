/*
 * When a NewGameDialog's dialog is shown, clears FLAG_NOT_FOCUSABLE from its window, so the window
 * can take focus and key input from then on.
 */
package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

class ShowFlagClearer implements DialogInterface.OnShowListener {

	final NewGameDialog owner;
	final Dialog dialog;

	ShowFlagClearer(NewGameDialog owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onShow(DialogInterface paramDialogInterface) {
		// Make the dialog window focusable once shown
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
}
