/*
 * When a fade animation ends, leaves the given view fully transparent and GONE, so it stops being
 * drawn and takes no space; the start and repeat callbacks do nothing.
 */
package com.renlano.dragontrader;

import android.view.View;
import android.view.animation.Animation;

class ViewFadeOutListener implements Animation.AnimationListener {
	final HomeScreenActivity activity;
	final View view;

	ViewFadeOutListener(HomeScreenActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setAlpha(0.f);
		view.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
