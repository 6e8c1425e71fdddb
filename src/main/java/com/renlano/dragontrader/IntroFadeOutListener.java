/*
 * When the intro animation ends, makes the intro layout fully transparent and sets it GONE, so it
 * no longer covers the screen or takes space; the start and repeat callbacks do nothing.
 */
package com.renlano.dragontrader;

import android.view.View;
import android.view.animation.Animation;

class IntroFadeOutListener implements Animation.AnimationListener {
	final HomeScreenActivity activity;

	IntroFadeOutListener(HomeScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.findViewById(R.id.intro_layout).setAlpha(0.f);
		activity.findViewById(R.id.intro_layout).setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
