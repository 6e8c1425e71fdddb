/*
 * Hires the caravaneer from an event dialog. After a 500 ms double-tap guard and a gold check
 * against the cost fixed at construction, it plays a sound and deducts the cost. It then applies
 * the changes to game state, queues the CARAVANEER reward and refreshes the game.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class CaravaneerListener implements View.OnClickListener {
    final EventDialogFragment eventDialog;
    final int cost;

    CaravaneerListener(EventDialogFragment eventDialog, int cost) {
        this.eventDialog = eventDialog;
        this.cost = cost;
    }

    @Override
    public void onClick(View view) {
        // lastUpdate lives on the dialog, so every event-dialog listener shares this one 500 ms
        // guard.
        if (SystemClock.elapsedRealtime() - eventDialog.lastUpdate < 500) {
            return;
        }
        eventDialog.lastUpdate = SystemClock.elapsedRealtime();

        // State is fetched before the gold check, but nothing changes unless the check passes.
        GameState state = ((DragonTraderApp) eventDialog.getActivity().getApplication()).getGameState();
        if (!this.eventDialog.checkEnoughGold(this.cost)) {
            return;
        }
        ((GameActivity) this.eventDialog.getActivity()).playSound(11);
        state.gold -= this.cost;
        // Hiring raises danger level and enemy budget by 100 each, and resets event 17's weight to
        // zero.
        state.dangerLevel += 100;
        state.enemyBudget += 100;
        state.events[17].weight = 0;
        state.pendingRewards.add(GameState.ItemType.CARAVANEER);
        this.eventDialog.refreshGame();
    }
}
