/*
 * Runs after a layout pass to size the XP bar fill and fill in the level texts from the stored XP.
 * It removes itself on the first call, so the work happens once per registration, once the
 * background's width has been measured. The bar's width is the measured background width scaled by
 * progress through the current level.
 */
package com.renlano.dragontrader;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.Locale;

class XpBarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final HighScoresActivity activity;

    XpBarLayoutListener(HighScoresActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        int xp = ((DragonTraderApp) activity.getApplication()).loadPlayerLevel().getXp();
        // xpIntoLevel is XP past the current level's threshold. range is the XP span from this
        // level's threshold to the next one.
        int playerLevelId = PlayerLevelUtilities.getLevel(xp);
        int xpIntoLevel = xp - PlayerLevelUtilities.getXPNeededForLevel(playerLevelId);
        int range = Math.abs(PlayerLevelUtilities.getXPNeededForLevel(playerLevelId+1) - PlayerLevelUtilities.getXPNeededForLevel(playerLevelId));

        View xpBarBg = activity.findViewById(R.id.xp_bar_bg);
        // The listener is removed before any other work, and spareCounter keeps the measured
        // background width for the width calculation below.
        xpBarBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.spareCounter = xpBarBg.getMeasuredWidth();

        View xPBar = activity.findViewById(R.id.xp_bar);

        ((TextView) activity.findViewById(R.id.player_level))
                .setText(String.format(Locale.getDefault(), "%1$d", playerLevelId));
        ((TextView) activity.findViewById(R.id.player_xp))
                .setText(String.format(Locale.getDefault(), "%1$d", xp));

        // Below level 11, width is background width times xpIntoLevel divided by range, using
        // integer math with the multiplication first. For example, 400 * 150 / 300 gives 200. The
        // text shows XP against the next threshold. At level 11 and above, the bar fills fully and
        // shows "xp/-".
        if (playerLevelId < 11) {
            xPBar.getLayoutParams().width = activity.spareCounter * xpIntoLevel / range;
            ((TextView) activity.findViewById(R.id.player_xp_bar_text))
                    .setText(String.format(Locale.getDefault(), "%1$d/%2$d",
                            xp,
                            PlayerLevelUtilities.getXPNeededForLevel(playerLevelId+1)));
        }
        else {
            xPBar.getLayoutParams().width = activity.spareCounter;
            ((TextView) activity.findViewById(R.id.player_xp_bar_text))
                    .setText(String.format(Locale.getDefault(), "%1$d/-",
                            xp));
        }
    }
}
