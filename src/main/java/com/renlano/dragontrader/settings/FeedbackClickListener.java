/*
 * Opens a chooser of mail apps with a preset feedback subject when the feedback preference is
 * clicked.
 */
package com.renlano.dragontrader.settings;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.buongiorno.wrapper.StartActivity;

@SuppressWarnings("deprecated")
class FeedbackClickListener implements Preference.OnPreferenceClickListener {
  final SettingsActivity activity;

  FeedbackClickListener(SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    activity.playSound(0);

    // The subject is percent-encoded so its spaces stay valid inside the mailto URI.
    Uri uri = Uri.parse("mailto:info@studio.example?subject=" +
        Uri.encode("Dragon Trader - Feedback"));

    // ACTION_SENDTO with a mailto URI matches only apps that handle mail addresses.
    Intent mailAppIntent = new Intent(Intent.ACTION_SENDTO).setData(uri);

    StartActivity.startActivity(activity, Intent.createChooser(mailAppIntent, "Send Email"));

    return true;
  }
}
