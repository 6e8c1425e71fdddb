/*
 * Hides the ending screen's outro layout when the outro animation ends, by setting its alpha to
 * zero and its visibility to GONE; start and repeat events do nothing.
 */
package com.renlano.dragontrader;

import android.view.View;
import android.view.animation.Animation;

class OutroAnimationListener implements Animation.AnimationListener {
    final EndingScreenActivity activity;

    OutroAnimationListener(EndingScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The view is looked up on each call, so the layout must still be in the activity's
        // hierarchy when the animation ends; otherwise findViewById returns null and this throws.
        this.activity.findViewById(R.id.outro_layout).setAlpha(0);
        this.activity.findViewById(R.id.outro_layout).setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
