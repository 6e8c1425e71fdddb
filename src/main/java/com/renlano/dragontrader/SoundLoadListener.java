/*
 * Counts finished sound loads for the home screen activity.
 */
package com.renlano.dragontrader;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final HomeScreenActivity activity;

    SoundLoadListener(HomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Incremented on every callback, whatever the status.
        activity.soundsLoaded++;
    }
}
