/*
 * Handles a click by opening a MessageDialog with the level-up title, the tutorial-end message, an
 * OK button and the CLOSE_TUTORIAL action. The dialog is shown through the activity's support
 * fragment manager in a new transaction, tagged with the title string.
 */
package com.renlano.dragontrader.tutorial;

import android.view.View;

import com.renlano.dragontrader.MessageDialog;
import com.renlano.dragontrader.R;

class TutorialEndClickListener implements View.OnClickListener {

    final TutorialActivity activity;

    TutorialEndClickListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MessageDialog dialog = new MessageDialog();
        dialog.configure(false, activity.getString(R.string.levelup_title), activity.getString(R.string.tutorial_end), R.string.ok, MessageDialog.DialogAction.CLOSE_TUTORIAL, 0, MessageDialog.DialogAction.CLOSE_TUTORIAL, R.drawable.level, 0);
        dialog.show(activity.getSupportFragmentManager().beginTransaction(), activity.getResources().getString(R.string.levelup_title));
    }

}
