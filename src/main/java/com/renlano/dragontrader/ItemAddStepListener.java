/*
 * Buys a shop item whose maxOwned is lowered only when state.startCity is 5. Otherwise it has the
 * same guard, gold check, reward queue, charge and redraw as the other buy listeners.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class ItemAddStepListener implements View.OnClickListener {
    final ShopDialogFragment shop;

    ItemAddStepListener(ShopDialogFragment shop) {
        this.shop = shop;
    }

    @Override
    public void onClick(View view) {
        if (SystemClock.elapsedRealtime() - shop.timestamp < 500) {
            return;
        }
        shop.timestamp = SystemClock.elapsedRealtime();

        GameState state = ((DragonTraderApp) shop.getActivity().getApplication()).getGameState();
        GameState.Item item = (GameState.Item) view.getTag();
        if (!this.shop.checkEnoughGold(item.priceAt(state.day))) {
            return;
        }

        state.pendingRewards.add(item.type);
        // For example, with startCity 5 maxOwned goes from 3 to 2; with any other start city it
        // stays at 3.
        if (state.startCity == 5) {
            item.maxOwned--;
        }
        this.shop.spendGoldAndClose(state, item.priceAt(state.day));
        this.shop.populateShopView(view.getRootView(), false);
    }
}
