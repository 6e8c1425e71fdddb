/*
 * Counts finished sound loads for the ending screen, adding one to the activity's loadedSoundCount
 * on each callback.
 */
package com.renlano.dragontrader;

import android.media.SoundPool;

class SoundLoadListener2 implements SoundPool.OnLoadCompleteListener {
    final EndingScreenActivity activity;

    SoundLoadListener2(EndingScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // The count rises whatever the status is, so loads that report a non-zero status are
        // counted too.
        this.activity.loadedSoundCount++;
    }
}
