/*
 * Opens the app's store listing when the review preference is clicked, and falls back to the
 * store's web page when no app handles the market: scheme.
 */
package com.renlano.dragontrader.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.buongiorno.wrapper.StartActivity;

@SuppressWarnings("deprecated")
class ReviewClickListener implements Preference.OnPreferenceClickListener {
  final SettingsActivity activity;

  ReviewClickListener(SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    activity.playSound(0);

    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("market://details?id=" + activity.getPackageName()));
    // NO_HISTORY keeps the store screen out of the back stack once the player leaves it.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    try {
      StartActivity.startActivity(activity, intent);
    } catch (ActivityNotFoundException x) {
      StartActivity.startActivity(activity, new Intent(Intent.ACTION_VIEW,
          Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }
    // True marks the click as handled.
    return true;
  }
}
