/*
 * Counts a finished sound load and plays sound 0 at once, giving audible feedback when sounds are
 * switched back on.
 */
package com.renlano.dragontrader.settings;

import android.media.SoundPool;

@SuppressWarnings("deprecation")
class SoundLoadAndPlayListener implements SoundPool.OnLoadCompleteListener {
  final SettingsActivity activity;

  SoundLoadAndPlayListener(SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onLoadComplete(SoundPool soundPool, int i, int i1) {
    activity.soundsLoaded++;
    // The counter is raised first so playSound's loaded check passes.
    activity.playSound(0);
  }
}
