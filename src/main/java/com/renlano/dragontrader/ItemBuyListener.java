/*
 * Buys a shop item with a purchase count. After the usual guard and gold check, it queues the
 * reward, charges the day's price, lowers maxOwned by one, sets banditLevel to 3 and redraws the
 * shop.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class ItemBuyListener implements View.OnClickListener {
    final ShopDialogFragment shop;

    ItemBuyListener(ShopDialogFragment shop) {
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
        this.shop.spendGoldAndClose(state, item.priceAt(state.day));
        item.maxOwned--;
        // This is an assignment, so repeat purchases leave banditLevel at 3 instead of raising it.
        state.banditLevel = 3;
        this.shop.populateShopView(view.getRootView(), false);
    }
}
