/*
 * Counts each finished sound load on the activity so playSound stays silent until every sound is
 * ready; it plays nothing itself.
 */
package com.renlano.dragontrader.settings;

import android.media.SoundPool;

@SuppressWarnings("deprecated")
class SettingsSoundLoadListener implements SoundPool.OnLoadCompleteListener {
  final SettingsActivity activity;

  SettingsSoundLoadListener(SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onLoadComplete(SoundPool soundPool, int i, int i1) {
    activity.soundsLoaded++;
  }
}
