/*
 * Passes each touch on a quest row to that row's gesture detector and returns its result, so the
 * event counts as consumed only when the detector handles it.
 */
package com.renlano.dragontrader;

import android.view.MotionEvent;
import android.view.View;

class QuestRowTouchListener implements View.OnTouchListener {
    final QuestRequestRow row;

    QuestRowTouchListener(QuestRequestRow row) {
        this.row = row;

    }

    public boolean onTouch(View v, MotionEvent event) {
        return this.row.gestureDetector.onTouchEvent(event);
    }
}
