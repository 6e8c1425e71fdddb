/*
 * Buys a teleport in the shop. After a 500 ms guard and a gold check, it charges the day's price,
 * lowers maxOwned by one, opens a TravelDialogFragment in teleport mode and closes the shop. No
 * reward is queued.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class TeleportListener implements View.OnClickListener {
    final ShopDialogFragment shop;

    TeleportListener(ShopDialogFragment shop) {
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

        shop.spendGoldAndClose(state, item.priceAt(state.day));
        item.maxOwned--;

        TravelDialogFragment travelDialog = new TravelDialogFragment();
        travelDialog.setTeleporting(true);
        // The travel dialog is shown through the activity's fragment manager before the shop is
        // dismissed, so closing the shop does not take the new dialog with it.
        travelDialog.show(shop.getActivity().getFragmentManager().beginTransaction(), shop.getResources().getString(R.string.TELEPORT));

        shop.dismiss();
    }
}
