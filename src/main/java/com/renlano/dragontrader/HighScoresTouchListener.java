/*
 * Passes each touch to the TabSlideListener's gesture detector and returns the inverse of its
 * result, so events the detector handles are left unconsumed for the view.
 */
package com.renlano.dragontrader;

import android.view.MotionEvent;
import android.view.View;

class HighScoresTouchListener implements View.OnTouchListener {
    final HighScoresActivity.TabSlideListener scoresHolder;
    final HighScoresActivity activity;

    HighScoresTouchListener(HighScoresActivity.TabSlideListener scoresHolder, HighScoresActivity activity) {
        this.scoresHolder = scoresHolder;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return !scoresHolder.gestureDetector.onTouchEvent(event);
    }
}
