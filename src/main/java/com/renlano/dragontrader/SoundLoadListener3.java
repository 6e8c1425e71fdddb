/*
 * Adds one to the activity's soundsLoaded on each load-complete callback, whatever the status, so
 * failed loads are counted too.
 */
package com.renlano.dragontrader;

import android.media.SoundPool;

class SoundLoadListener3 implements SoundPool.OnLoadCompleteListener {
    final GameActivity screen;
    SoundLoadListener3(GameActivity a) {screen=a;}
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        screen.soundsLoaded++;
    }
}
