/*
 * Counts SoundPool load callbacks by incrementing the activity's soundsLoaded field once per
 * callback, whatever the status value.
 */
package com.renlano.dragontrader;

import android.media.SoundPool;

class SoundLoadCounterListener implements SoundPool.OnLoadCompleteListener {

    final HighScoresActivity activity;

    SoundLoadCounterListener(HighScoresActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        activity.soundsLoaded++;
    }
}
