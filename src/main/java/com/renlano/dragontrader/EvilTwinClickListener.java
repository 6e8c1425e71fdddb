/*
 * Handles a click in the event dialog that starts a fight with the evil twin. It ignores repeat
 * clicks, plays a sound, finds the evil twin's enemy index, shows a combat dialog for it, then
 * refreshes the game through the event screen.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class EvilTwinClickListener implements View.OnClickListener {
    final EventDialogFragment screen;
    EvilTwinClickListener(EventDialogFragment d) {screen = d;}
    @Override public void onClick(View v) {
        // Clicks within 500 ms of the screen's lastUpdate are dropped.
        if (SystemClock.elapsedRealtime()-screen.lastUpdate<500) return;
        screen.lastUpdate=SystemClock.elapsedRealtime();
        ((GameActivity)screen.getActivity()).playSound(14);
        GameState state = ((DragonTraderApp)screen.getActivity().getApplication()).getGameState();
        CombatDialog cd = new CombatDialog();
        int i;
        // Scans from the end, so the last evil twin in the list is chosen; with none, the loop
        // exits with i at -1 and that index is passed on.
        for (i=state.enemies.size()-1; i>=0; --i)
            if (state.enemies.get(i).type == GameState.EnemyType.EVIL_TWIN) break;
        cd.setEnemyIndex(i);
        // refreshGame below closes the day, so the fight's close must not close it again
        cd.setEncounter(false);
        cd.show(screen.getActivity().getFragmentManager().beginTransaction(), screen.getResources().getString(R.string.enemy_evil_twin));
        screen.refreshGame();
    }
}
