/*
 * Buys a shop item without lowering maxOwned. After the usual guard, gold check, reward queue and
 * charge, it sets monsterFragrance to 4 and then redraws the shop.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class ItemBuyAltListener implements View.OnClickListener {
    final ShopDialogFragment shop;

    ItemBuyAltListener(ShopDialogFragment shop) {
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
        // The value is assigned, not added, so buying again resets it, e.g. 2 becomes 4 rather
        // than 6.
        state.monsterFragrance = 4;
        this.shop.populateShopView(view.getRootView(), false);
    }
}
