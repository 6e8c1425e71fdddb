/*
 * Accepts the swordsman event. After a 500 ms guard it plays a sound, takes 1000 gold, adds one
 * travel day, zeroes event 8's weight, queues the SWORDSMAN reward and refreshes the game. An
 * achievement unlocks if a SLAVE reward is also pending.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class SwordsmanListener implements View.OnClickListener {
    final EventDialogFragment eventDialog;

    SwordsmanListener(EventDialogFragment eventDialog) {
        this.eventDialog = eventDialog;
    }

    @Override
    public void onClick(View view) {
        if (SystemClock.elapsedRealtime() - eventDialog.lastUpdate < 500) {
            return;
        }
        eventDialog.lastUpdate = SystemClock.elapsedRealtime();

        ((GameActivity) this.eventDialog.getActivity()).playSound(11);
        GameState state = ((DragonTraderApp) eventDialog.getActivity().getApplication()).getGameState();
        // Accepting costs a flat 1000 for a point of strength, and resets event 8's weight to zero
        // with no gold check.
        state.gold -= 1000;
        // For example, 400 gold becomes -600 on the line above, while travelDays rises by exactly
        // one.
        state.travelDays += 1;
        state.events[8].weight = 0;
        state.pendingRewards.add(GameState.ItemType.SWORDSMAN);
        // The check runs after SWORDSMAN is added, so the pending SLAVE reward alone decides it.
        if (state.pendingRewards.contains(GameState.ItemType.SLAVE)) {
            ((GameActivity) eventDialog.getActivity()).unlockAchievement(eventDialog.getString(R.string.achievement_party_man));
        }
        this.eventDialog.refreshGame();
    }
}
