/*
 * Hides a view when its animation ends by setting its alpha to zero and its visibility to GONE;
 * start and repeat events do nothing.
 */
package com.renlano.dragontrader;

import android.view.View;
import android.view.animation.Animation;

class AnimationFadeListener implements Animation.AnimationListener {
    final EndingScreenActivity activity;
    final View view;

    AnimationFadeListener(EndingScreenActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Alpha is cleared as well as visibility, so the view stays invisible if later code only
        // sets its visibility back to VISIBLE.
        this.view.setAlpha(0);
        this.view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
