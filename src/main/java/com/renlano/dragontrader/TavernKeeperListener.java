/*
 * Helps the tavern keeper from an event dialog. After a 500 ms guard and a gold check against the
 * cost fixed at construction, it plays a sound, charges the cost, zeroes event 16's weight and
 * queues the TAVERN_KEEPER reward. It then shows a message and refreshes the game.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class TavernKeeperListener implements View.OnClickListener {
    final EventDialogFragment eventDialog;
    final int cost;

    TavernKeeperListener(EventDialogFragment eventDialog, int cost) {
        this.eventDialog = eventDialog;
        this.cost = cost;
    }

    @Override
    public void onClick(View view) {
        if (SystemClock.elapsedRealtime() - eventDialog.lastUpdate < 500) {
            return;
        }
        eventDialog.lastUpdate = SystemClock.elapsedRealtime();

        // This runs before state is fetched; a false result ends the click with nothing changed
        // here.
        if (!this.eventDialog.checkEnoughGold(cost)) {
            return;
        }
        GameState state = ((DragonTraderApp) eventDialog.getActivity().getApplication()).getGameState();
        ((GameActivity) this.eventDialog.getActivity()).playSound(11);
        state.gold -= this.cost;
        // Resets event 16's weight to zero and queues the tavern keeper reward after charging the
        // cost.
        state.events[16].weight = 0;
        state.pendingRewards.add(GameState.ItemType.TAVERN_KEEPER);

        MessageDialog dialog = new MessageDialog();
        dialog.configure(true, eventDialog.getString(R.string.event_tavern_keeper_title),
                eventDialog.getString(R.string.event_tavern_keeper_helped),
                R.string.ok, MessageDialog.DialogAction.DISMISS,
                0, MessageDialog.DialogAction.DISMISS,
                R.drawable.item_tavern, 0);
        // The message goes through the activity's fragment manager, so it is a dialog of its own,
        // apart from this event dialog.
        dialog.show(this.eventDialog.getActivity().getFragmentManager().beginTransaction(), this.eventDialog.getResources().getString(R.string.event_tavern_keeper_title));

        this.eventDialog.refreshGame();
    }
}
