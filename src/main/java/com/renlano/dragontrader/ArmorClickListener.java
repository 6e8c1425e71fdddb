/*
 * Handles a tap on a shop armor item after a 500 ms debounce, where the timestamp lives on the
 * owning ShopDialogFragment and is shared with its other listeners. It charges the player and
 * raises both reputation caps by an amount that depends on which armor is already pending. It then
 * records the item in pendingRewards and rebuilds the shop view.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class ArmorClickListener implements View.OnClickListener {
    final ShopDialogFragment owner;

    ArmorClickListener(ShopDialogFragment owner) {
        this.owner = owner;

    }

    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        // Taps within 500 ms of the last accepted tap on any listener that shares owner.timestamp
        // are dropped.
        if (currentTime - this.owner.timestamp < 500L) {
            return;
        }
        this.owner.timestamp = SystemClock.elapsedRealtime();
        GameState gameState = ((DragonTraderApp) this.owner.getActivity().getApplication()).getGameState();

        GameState.Item shopItem = (GameState.Item) v.getTag();

        // With ARMOR_MID or ARMOR_HI pending, the full price is charged and the caps gain 0. With
        // ARMOR_LO pending, the charge is today's price less items[7].priceAt(0), so 300 - 100 =
        // 200, and the caps gain 1. Otherwise the full price is charged and the caps gain 2.
        if (gameState.pendingRewards.contains(GameState.ItemType.ARMOR_MID) || gameState
                .pendingRewards.contains(GameState.ItemType.ARMOR_HI)) {
            // If checkEnoughGold fails, the method returns before gold, caps or pending rewards
            // change.
            if (!this.owner.checkEnoughGold(shopItem.priceAt(gameState.day))) return;
            this.owner.spendGoldAndClose(gameState, shopItem.priceAt(gameState.day));
            gameState.heroRepMax += 0;
            gameState.guildRepMax += 0;
        } else if (gameState.pendingRewards.contains(GameState.ItemType.ARMOR_LO)) {
            if (!this.owner.checkEnoughGold(shopItem.priceAt(gameState.day) - gameState.items[7]
                    .priceAt(0))) return;
            this.owner.spendGoldAndClose(gameState, shopItem.priceAt(gameState.day) - gameState.items[7]
                    .priceAt(0));
            gameState.heroRepMax++;
            gameState.guildRepMax++;
        } else {
            if (!this.owner.checkEnoughGold(shopItem.priceAt(gameState.day))) return;
            this.owner.spendGoldAndClose(gameState, shopItem.priceAt(gameState.day));
            gameState.heroRepMax += 2;
            gameState.guildRepMax += 2;
        }

        gameState.pendingRewards.add(shopItem.type);

// Populate everything again
        this.owner.populateShopView(v.getRootView(), false);
    }
}
