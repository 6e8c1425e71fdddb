/*
 * Shows the changelog text in a closable message dialog when its preference is clicked. The
 * activity's click sound plays first.
 */
package com.renlano.dragontrader.settings;

import android.preference.Preference;

import com.renlano.dragontrader.R;
import com.renlano.dragontrader.MessageDialog;

@SuppressWarnings("deprecation")
class ChangelogClickListener implements Preference.OnPreferenceClickListener {
  final SettingsActivity activity;

  ChangelogClickListener(SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    // The sound plays only once the activity's sound pool has finished loading.
    activity.playSound(0);
    MessageDialog mdFragment = new MessageDialog();
    mdFragment.configure(true, activity.getString(R.string.changelog),
        activity.getString(R.string.changelog_desc), R.string.close,
        MessageDialog.DialogAction.DISMISS_SETTINGS, 0,
        MessageDialog.DialogAction.DISMISS_SETTINGS, 0, 0);
    // Shown through the activity's support fragment manager, tagged with the changelog title.
    mdFragment.show(activity.getSupportFragmentManager().beginTransaction(),
        activity.getResources().getString(R.string.changelog));
    // Returning true reports the click as handled.
    return true;
  }
}
