/*
 * Hands every touch on a goods view to the layout's buy gesture detector, and reports the event
 * consumed only when that detector does.
 */
package com.renlano.dragontrader;

import android.view.MotionEvent;
import android.view.View;

class GoodsTouchListener implements View.OnTouchListener {
    final GoodsLayout layout;
    GoodsTouchListener(GoodsLayout l) {layout=l;}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return layout.buyGestureDetector.onTouchEvent(event);
    }
}
