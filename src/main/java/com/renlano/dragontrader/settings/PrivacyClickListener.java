package com.renlano.dragontrader.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.buongiorno.wrapper.StartActivity;

@SuppressWarnings("deprecated")
class PrivacyClickListener implements Preference.OnPreferenceClickListener {
  final SettingsActivity activity;

  PrivacyClickListener(SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    activity.playSound(0);

    Intent webIntent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("http://www.studio.example/privacy-policy/"));

    // NO_HISTORY keeps the browser page from staying in the back stack, and NEW_TASK with
    // MULTIPLE_TASK opens it in a separate task.
    webIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    try {
      StartActivity.startActivity(activity, webIntent);
    } catch (ActivityNotFoundException x) {
      x.printStackTrace();
    }
    return true;
  }
}
