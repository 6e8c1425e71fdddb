/*
 * Buys the calendar from the shop. After a 500 ms double-tap guard and a gold check, it queues the
 * item's reward, charges the price for the current day and shows a message. It then changes the
 * market and enemies and redraws the shop.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class CalendarListener implements View.OnClickListener {
    final ShopDialogFragment shop;

    CalendarListener(ShopDialogFragment shop) {
        this.shop = shop;
    }

    @Override
    public void onClick(View view) {
        // The guard reads the fragment's shared timestamp, so a tap on any shop listener within
        // 500 ms blocks this one too.
        if (SystemClock.elapsedRealtime() - shop.timestamp < 500) {
            return;
        }
        shop.timestamp = SystemClock.elapsedRealtime();

        GameState state = ((DragonTraderApp) shop.getActivity().getApplication()).getGameState();
        // The view's tag must hold a GameState.Item; any other tag throws ClassCastException here.
        GameState.Item item = (GameState.Item) view.getTag();
        if (!this.shop.checkEnoughGold(item.priceAt(state.day))) {
            return;
        }

        state.pendingRewards.add(item.type);
        this.shop.spendGoldAndClose(state, item.priceAt(state.day));

        MessageDialog dialog = new MessageDialog();
        dialog.configure(true, shop.getString(R.string.CALENDAR),
                shop.getString(R.string.CALENDAR_msg),
                R.string.ok, MessageDialog.DialogAction.DISMISS,
                0, MessageDialog.DialogAction.DISMISS,
                R.drawable.item_calendar, 0);
        dialog.show(this.shop.getActivity().getFragmentManager().beginTransaction(), this.shop.getResources().getString(R.string.CALENDAR));

        state.calendarItem = null;
        // Make the last four goods unavailable and double all prices
        for (int offset = 1; offset <= 4; offset++) {
            // Needs at least four goods; with fewer, the index goes negative and throws.
            state.goods[state.goods.length - offset].available = false;
        }
        for (int index = 0; index < state.goods.length; index++) {
            // Both bounds double together, e.g. minValue 10 and range 5 become 20 and 10.
            state.goods[index].minValue *= 2;
            state.goods[index].range *= 2;
        }
        // Enemies 2 days closer
        state.enemyDaysAhead += 2;
        // The root view is passed so the whole shop layout is rebuilt with the changed goods.
        this.shop.populateShopView(view.getRootView(), false);
    }
}
