package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class ResourceSpendListener implements View.OnClickListener {
    final EventDialogFragment eventDialog;
    final int amount;
    final int price;
    final int goodsIndex;

    ResourceSpendListener(EventDialogFragment eventDialog, int amount, int price, int goodsIndex) {
        this.eventDialog = eventDialog;
        this.amount = amount;
        this.price = price;
        this.goodsIndex = goodsIndex;
    }

    @Override
    public void onClick(View view) {
        if (SystemClock.elapsedRealtime() - eventDialog.lastUpdate < 500) {
            return;
        }
        eventDialog.lastUpdate = SystemClock.elapsedRealtime();

        GameState state = ((DragonTraderApp) eventDialog.getActivity().getApplication()).getGameState();

        ((GameActivity) this.eventDialog.getActivity()).playSound(11);
        // Adds price times amount to gold, e.g. price 30 and amount 4 add 120, and removes
        // amount units of that good. No check here stops the count going negative.
        state.gold += this.price * this.amount;
        state.goodsCounts[this.goodsIndex] -= this.amount;
        ((GameActivity) this.eventDialog.getActivity()).randomizeGoods();
        ((GameActivity) this.eventDialog.getActivity()).updateGoodsAmounts();
        this.eventDialog.refreshGame();
    }
}
