/*
 * Buys the tagged weapon, with price and travel days set by the best weapon already queued. The
 * tests run from the high tier down, so the best held weapon decides the branch. The branches are:
 * high held, full price and no days; mid held, price less items[5]'s day-0 price and one day; low
 * held, price less items[4]'s and two days; none, full price and three days. Queuing the weapon
 * while high armor is queued unlocks an achievement.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class WeaponUpgradeClickListener implements View.OnClickListener {
    final ShopDialogFragment screen;
    WeaponUpgradeClickListener(ShopDialogFragment s) {screen=s;}
    @Override public void onClick(View v) {
        if (SystemClock.elapsedRealtime()-screen.timestamp<500) return;
        screen.timestamp=SystemClock.elapsedRealtime();
        GameState state = ((DragonTraderApp)screen.getActivity().getApplication()).getGameState();
        GameState.Item item = (GameState.Item) v.getTag();

        // Already has the high weapon
        if (state.pendingRewards.contains(GameState.ItemType.WEAPON_HI)) {
            if (!screen.checkEnoughGold(item.priceAt(state.day))) return;
            screen.spendGoldAndClose(state, item.priceAt(state.day));

            state.travelDays+=0;
        }
        else if (state.pendingRewards.contains(GameState.ItemType.WEAPON_MID)) {
            // Upgrade: pay only the difference to the mid weapon
            if (!screen.checkEnoughGold(item.priceAt(state.day)
                    -state.items[5].priceAt(0))) return;
            screen.spendGoldAndClose(state, item.priceAt(state.day)
                    -state.items[5].priceAt(0));

            state.travelDays+=1;
        }
        else if (state.pendingRewards.contains(GameState.ItemType.WEAPON_LO)) {
            // Upgrade: pay only the difference to the low weapon
            if (!screen.checkEnoughGold(item.priceAt(state.day)
                    -state.items[4].priceAt(0))) return;
            screen.spendGoldAndClose(state, item.priceAt(state.day)
                    -state.items[4].priceAt(0));

            state.travelDays+=2;
        }
        else {
            // Can the player buy this item?
            if (!screen.checkEnoughGold(item.priceAt(state.day))) return;
            screen.spendGoldAndClose(state, item.priceAt(state.day));

            state.travelDays+=3;
        }

        state.pendingRewards.add(item.type);
        // Checked after the weapon is added, so the achievement fires on any purchase here while
        // high armor is queued.
        if (state.pendingRewards.contains(GameState.ItemType.ARMOR_HI))
            ((GameActivity) screen.getActivity()).unlockAchievement(
                    screen.getString(R.string.achievement_trader_and_warrior));
        screen.populateShopView(v.getRootView(), false);
    }
}
