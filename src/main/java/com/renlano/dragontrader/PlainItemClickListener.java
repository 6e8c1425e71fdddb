/*
 * Handles a tap on a non-armor shop item after the shared 500 ms debounce. It charges today's full
 * price, raises both reputation caps by 1 only when no armor is pending, records the item and
 * rebuilds the shop view.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class PlainItemClickListener implements View.OnClickListener {
    final ShopDialogFragment owner;

    PlainItemClickListener(ShopDialogFragment owner) {
        this.owner = owner;

    }

    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - this.owner.timestamp < 500L) {
            return;
        }

        this.owner.timestamp = SystemClock.elapsedRealtime();
        GameState gameState = ((DragonTraderApp) this.owner.getActivity().getApplication()).getGameState();

        GameState.Item shopItem = (GameState.Item) v.getTag();

        // If checkEnoughGold fails, the method returns before any state changes.
        if (!this.owner.checkEnoughGold(shopItem.priceAt(gameState.day))) return;
        this.owner.spendGoldAndClose(gameState, shopItem.priceAt(gameState.day));

        // The caps grow only when none of the three armor types is pending; with any armor pending
        // they stay as they are.
        if (!gameState.pendingRewards.contains(GameState.ItemType.ARMOR_LO) &&
                !gameState.pendingRewards.contains(GameState.ItemType.ARMOR_MID) &&
                !gameState.pendingRewards.contains(GameState.ItemType.ARMOR_HI)) {
            gameState.heroRepMax++;
            gameState.guildRepMax++;
        }

        // The item type is added after payment; the shop view is rebuilt from this updated list.
        gameState.pendingRewards.add(shopItem.type);

// Populate everything again
        this.owner.populateShopView(v.getRootView(), false);
    }
}
