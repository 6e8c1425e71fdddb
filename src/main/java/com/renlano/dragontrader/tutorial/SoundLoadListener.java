/*
 * Counts each finished sample load, whatever its status. playSound stays silent until this count
 * equals the number of sounds requested.
 */
package com.renlano.dragontrader.tutorial;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
	private final TutorialActivity activity;

	SoundLoadListener(TutorialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		activity.loadedSounds++;
	}
}
