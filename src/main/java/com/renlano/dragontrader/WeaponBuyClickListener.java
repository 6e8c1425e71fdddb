/*
 * Buys a weapon in the shop. In the tutorial it works on the tutorial's own state and skips the
 * gold check. It charges the day's price and adds a travel day only for the first weapon of any
 * tier. It then queues the weapon, redraws the shop, and in the tutorial moves on to step five.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

import com.renlano.dragontrader.tutorial.TutorialActivity;

class WeaponBuyClickListener implements View.OnClickListener {
    final ShopDialogFragment screen;
    WeaponBuyClickListener(ShopDialogFragment s) {screen=s;}
    @Override public void onClick(View v) {
        if (SystemClock.elapsedRealtime()-screen.timestamp<500) return;
        screen.timestamp=SystemClock.elapsedRealtime();
        GameState.Item item = (GameState.Item) v.getTag();
        GameState state;
        // Tutorial mode uses screen.tutorialState, so the player's real game state is left
        // untouched.
        if (screen.inTutorial) state = screen.tutorialState;
        else {
            state = ((DragonTraderApp) screen.getActivity().getApplication()).getGameState();
            // Can the player buy this item?
            if (!screen.checkEnoughGold(item.priceAt(state.day))) return;
        }
        screen.spendGoldAndClose(state, item.priceAt(state.day));

        // Only counts when no weapon has been bought yet
        if (!state.pendingRewards.contains(GameState.ItemType.WEAPON_LO) &&
                !state.pendingRewards.contains(GameState.ItemType.WEAPON_MID) &&
                !state.pendingRewards.contains(GameState.ItemType.WEAPON_HI))
            state.travelDays+=1;
        // Added after the test above, so this weapon is not counted as one already bought.
        state.pendingRewards.add(item.type);

        screen.populateShopView(v.getRootView(), false);
        // Step five is set up only after the shop view has been redrawn.
        if (screen.inTutorial) ((TutorialActivity)screen.getActivity()).setupStepFive();
    }
}
