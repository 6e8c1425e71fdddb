package com.renlano.dragontrader;

import android.view.MotionEvent;
import android.view.View;

//Touch listener passing touches on to the goods layout's gesture detector
class GoodsLayoutTouchListener implements View.OnTouchListener {

    //Parent layout for callbacks
    final GoodsLayout goodsLayout;

    //Constructor taking custom view to allow callbacks into parent
    GoodsLayoutTouchListener(GoodsLayout goodsLayout) {
        // Keeps a reference to the layout so touches can reach its gesture detector.
        this.goodsLayout = goodsLayout;
    }

    /**
     * The detector's result is returned, so a touch only counts as consumed when the detector
     * handles it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //Pass the event to the gesture detector
        return goodsLayout.sellGestureDetector.onTouchEvent(event);
    }
}
