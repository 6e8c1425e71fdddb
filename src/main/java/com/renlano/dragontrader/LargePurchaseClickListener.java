/*
 * Buys a large item in the shop. After a 500 ms repeat-click guard and checks on caravan room and
 * gold, it queues the item, charges the day's price, raises danger by 40 up to the enemy budget
 * and redraws the shop.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class LargePurchaseClickListener implements View.OnClickListener {
    final ShopDialogFragment screen;
    LargePurchaseClickListener(ShopDialogFragment s) {screen=s;}
    @Override public void onClick(View v) {
        if (SystemClock.elapsedRealtime()-screen.timestamp<500) return;
        screen.timestamp=SystemClock.elapsedRealtime();
        GameState state = ((DragonTraderApp)screen.getActivity().getApplication()).getGameState();
        GameState.Item item = (GameState.Item) v.getTag();

        if (!screen.checkCaravanCapacity()) return;
        // Can the player buy this item?
        if (!screen.checkEnoughGold(item.priceAt(state.day))) return;

        state.pendingRewards.add(item.type);
        screen.spendGoldAndClose(state, item.priceAt(state.day));
        // Increase danger level
        state.dangerLevel += 40;
        // Example: danger 980 with a budget of 1000 becomes 1020 and is clamped to 1000.
        if (state.dangerLevel>state.enemyBudget)
            state.dangerLevel = state.enemyBudget;
        // Runs on every purchase that leaves danger at the cap, including when it was already
        // there.
        if (state.dangerLevel==state.enemyBudget)
            ((GameActivity)screen.getActivity()).unlockAchievement(screen.getString(R.string.achievement_big_wagon));

        screen.populateShopView(v.getRootView(), false);
    }
}
