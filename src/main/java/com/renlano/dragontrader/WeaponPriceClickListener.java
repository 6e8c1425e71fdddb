/*
 * Buys the tagged weapon at a price and travel-day gain that depend on the weapons already queued.
 * With a mid or high weapon held, it charges the full price and adds no days. With a low weapon
 * held, it charges the difference and adds one day. With no weapon, it charges the full price and
 * adds two days. The weapon is queued and the shop redrawn in every case.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class WeaponPriceClickListener implements View.OnClickListener {
    final ShopDialogFragment screen;
    WeaponPriceClickListener(ShopDialogFragment s) {screen=s;}
    @Override public void onClick(View v) {
        if (SystemClock.elapsedRealtime()-screen.timestamp<500) return;
        screen.timestamp=SystemClock.elapsedRealtime();
        GameState state = ((DragonTraderApp)screen.getActivity().getApplication()).getGameState();
        GameState.Item item = (GameState.Item) v.getTag();

        // Already has a mid or high weapon
        if (state.pendingRewards.contains(GameState.ItemType.WEAPON_MID) ||
                state.pendingRewards.contains(GameState.ItemType.WEAPON_HI)) {
            if (!screen.checkEnoughGold(item.priceAt(state.day))) return;
            screen.spendGoldAndClose(state, item.priceAt(state.day));

            state.travelDays+=0;
        }
        else if (state.pendingRewards.contains(GameState.ItemType.WEAPON_LO)) {
            // Upgrade: pay only the difference to the low weapon
            if (!screen.checkEnoughGold(item.priceAt(state.day)
                    -state.items[4].priceAt(0))) return;
            screen.spendGoldAndClose(state, item.priceAt(state.day)
                    -state.items[4].priceAt(0));

            state.travelDays+=1;
        }
        else {
            // Can the player buy this item?
            if (!screen.checkEnoughGold(item.priceAt(state.day))) return;
            screen.spendGoldAndClose(state, item.priceAt(state.day));

            state.travelDays+=2;
        }

        // Reached only after one branch has charged gold, since every failed gold check returns
        // first.
        state.pendingRewards.add(item.type);
        screen.populateShopView(v.getRootView(), false);
    }
}
