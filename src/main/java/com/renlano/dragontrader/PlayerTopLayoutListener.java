/*
 * Makes the player_top view in HighScoresActivity half as tall as it is wide, once, after a layout
 * pass has measured its width.
 */
package com.renlano.dragontrader;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class PlayerTopLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final HighScoresActivity activity;

    PlayerTopLayoutListener(HighScoresActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout()
    {
        View playerTop = activity.findViewById(R.id.player_top);
        // Removed before resizing, so the relayout caused by the new height does not run this
        // listener again.
        playerTop.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        final int width = playerTop.getMeasuredWidth();
        ViewGroup.LayoutParams params = playerTop.getLayoutParams();
        // Measured width 720 gives height 360. Setting the params back asks for a new layout pass.
        params.height = width/2;
        playerTop.setLayoutParams(params);
    }
}
