/*
 * Shows the credits text in a closable message dialog when the credits preference is clicked,
 * after the activity's click sound.
 */
package com.renlano.dragontrader.settings;

import android.preference.Preference;

import com.renlano.dragontrader.R;
import com.renlano.dragontrader.MessageDialog;

@SuppressWarnings("deprecation")
class CreditsClickListener implements Preference.OnPreferenceClickListener {
  final SettingsActivity activity;

  CreditsClickListener(SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    // Plays nothing until the activity's single sound has loaded.
    activity.playSound(0);
    MessageDialog mdFragment = new MessageDialog();
    mdFragment.configure(true, activity.getString(R.string.credits),
        activity.getString(R.string.credits_desc), R.string.close,
        MessageDialog.DialogAction.DISMISS_SETTINGS, 0,
        MessageDialog.DialogAction.DISMISS_SETTINGS, 0, 0);
    // Shown through the same support fragment manager as the changelog dialog.
    mdFragment.show(activity.getSupportFragmentManager().beginTransaction(),
        activity.getResources().getString(R.string.credits));
    // True tells the preference framework the click was consumed.
    return true;
  }
}
