/*
 * Buys the heal item. After a 500 ms guard and a gold check, it either shows a warning and charges
 * nothing, when heroRepMax already equals guildRepMax, or it charges the day's price, lowers
 * maxOwned by one, raises heroRepMax to guildRepMax and redraws the shop.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class HealListener implements View.OnClickListener {
    final ShopDialogFragment shop;

    HealListener(ShopDialogFragment shop) {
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
        if (!shop.checkEnoughGold(item.priceAt(state.day))) {
            return;
        }
        // Only exact equality is turned away; a heroRepMax above guildRepMax would still be
        // charged and then set down to guildRepMax.
        if (state.heroRepMax == state.guildRepMax) {
            MessageDialog dialog = new MessageDialog();
            dialog.configure(true, shop.getString(R.string.warning), shop.getString(R.string.HEAL_maxed),
                    R.string.ok, MessageDialog.DialogAction.DISMISS,
                    0, MessageDialog.DialogAction.DISMISS,
                    R.drawable.button_stats, 0);
            dialog.show(shop.getActivity().getFragmentManager().beginTransaction(), shop.getResources().getString(R.string.not_enough_money));
        } else {
            shop.spendGoldAndClose(state, item.priceAt(state.day));
            // maxOwned drops only on this path, not on the warning path.
            item.maxOwned--;
            state.heroRepMax = state.guildRepMax;
            shop.populateShopView(view.getRootView(), false);
        }
    }
}
