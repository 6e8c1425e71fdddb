/*
 * Handles a tap on the top armor item with the same 500 ms debounce shared through the owner's
 * timestamp. The charge and the reputation bonus depend on the highest armor tier already pending:
 * a pending lower tier lowers the charge by that tier's base price and shrinks the bonus. The item
 * is then added to pendingRewards, an achievement is unlocked if a WEAPON_HI is also pending, and
 * the shop view is rebuilt.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class ArmorPriorityClickListener implements View.OnClickListener {
    final ShopDialogFragment owner;

    ArmorPriorityClickListener(ShopDialogFragment owner) {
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

        // Tiers are tested from highest to lowest, so only the best pending armor counts. The caps
        // gain 0 with ARMOR_HI, 1 with ARMOR_MID, 2 with ARMOR_LO and 3 with none.
        if (gameState.pendingRewards.contains(GameState.ItemType.ARMOR_HI)) {
            if (!this.owner.checkEnoughGold(shopItem.priceAt(gameState.day))) return;
            this.owner.spendGoldAndClose(gameState, shopItem.priceAt(gameState.day));
            gameState.heroRepMax += 0;
            gameState.guildRepMax += 0;
        } else if (gameState.pendingRewards.contains(GameState.ItemType.ARMOR_MID)) {
            // Trade-in from ARMOR_MID: the charge is today's price minus items[8] at day 0, so 500
            // - 200 = 300.
            if (!this.owner.checkEnoughGold(shopItem.priceAt(gameState.day) - gameState.items[8]
                    .priceAt(0))) return;
            this.owner.spendGoldAndClose(gameState, shopItem.priceAt(gameState.day) - gameState.items[8]
                    .priceAt(0));
            gameState.heroRepMax++;
            gameState.guildRepMax++;
        } else if (gameState.pendingRewards.contains(GameState.ItemType.ARMOR_LO)) {
            if (!this.owner.checkEnoughGold(shopItem.priceAt(gameState.day) - gameState.items[7]
                    .priceAt(0))) return;
            this.owner.spendGoldAndClose(gameState, shopItem.priceAt(gameState.day) - gameState.items[7]
                    .priceAt(0));
            gameState.heroRepMax += 2;
            gameState.guildRepMax += 2;
        } else {
            if (!this.owner.checkEnoughGold(shopItem.priceAt(gameState.day))) return;
            this.owner.spendGoldAndClose(gameState, shopItem.priceAt(gameState.day));
            gameState.heroRepMax += 3;
            gameState.guildRepMax += 3;
        }

        // The item is recorded after payment, so a rejected purchase leaves pendingRewards
        // unchanged.
        gameState.pendingRewards.add(shopItem.type);

        // The achievement needs both this item and a WEAPON_HI pending, and it is checked on each
        // purchase.
        if (gameState.pendingRewards.contains(GameState.ItemType.WEAPON_HI)) {
            ((GameActivity)this.owner.getActivity()).unlockAchievement(this.owner.getString(R.string.achievement_trader_and_warrior));
        }
// Populate everything again
        this.owner.populateShopView(v.getRootView(), false);
    }
}
