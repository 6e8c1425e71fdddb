/*
 * Sells a low rumor in the shop. If a rumor index is already held, it shows a no-rumor message and
 * charges nothing. Otherwise it charges the day's price, picks a random available good, stores its
 * index in sellPriceLimit, and shows a message naming the good with its image. The shop is redrawn
 * either way.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

import java.util.Random;

class LowRumorClickListener implements View.OnClickListener {
    final ShopDialogFragment screen;
    LowRumorClickListener(ShopDialogFragment s) {screen=s;}
    @Override public void onClick(View v) {
        if (SystemClock.elapsedRealtime()-screen.timestamp<500) return;
        screen.timestamp=SystemClock.elapsedRealtime();
        GameState state = ((DragonTraderApp)screen.getActivity().getApplication()).getGameState();
        GameState.Item item = (GameState.Item) v.getTag();

        // Can the player buy this item?
        if (!screen.checkEnoughGold(item.priceAt(state.day))) return;

        MessageDialog dlg = new MessageDialog();
        // A value of 0 or more in either field means a rumor is already held; RumorClickListener
        // runs the same test, so a rumor of either kind blocks both.
        if (state.minRoundsLeft>=0 || state.sellPriceLimit>=0)
            dlg.configure(true, screen.getString(R.string.TRADERS_RUMOR_LOW),
                    screen.getString(R.string.TRADERS_RUMOR_rumor_no),
                    R.string.ok, MessageDialog.DialogAction.DISMISS, 0, MessageDialog.DialogAction.DISMISS,
                    R.drawable.item19, 0);
        else {
            screen.spendGoldAndClose(state, item.priceAt(state.day));
            // Pick a random available good for the rumor
            Random r = new Random();
            // Draws indexes until one hits an available good, so at least one good must be
            // available for the loop to end.
            int i = r.nextInt(state.goods.length);
            while (!state.goods[i].available)
                i = r.nextInt(state.goods.length);
            // The good index is stored in sellPriceLimit.
            state.sellPriceLimit = i;
            // getQuantityString with a count of 0 picks the good's name in the locale's plural
            // form for zero.
            String msg = screen.getString(R.string.TRADERS_RUMOR_LOW_rumor_msg,
                    screen.getResources().getQuantityString(state.goods[i].nameRes,0));
            // idx points just past the 9 characters of "[img src=", and "goods" plus the index is
            // spliced there, so good 3 gives "[img src=goods3". If the tag is absent, indexOf
            // gives -1 and idx is 8.
            int idx = msg.indexOf("[img src=") + 9;
            msg = msg.substring(0, idx) + "goods" + i + msg.substring(idx);
            dlg.configure(true, screen.getString(R.string.TRADERS_RUMOR_LOW), msg,
                    R.string.ok, MessageDialog.DialogAction.DISMISS, 0, MessageDialog.DialogAction.DISMISS,
                    R.drawable.item19, 0);
        }
        // Shown in both branches, before the shop view is redrawn.
        dlg.show(screen.getActivity().getFragmentManager().beginTransaction(),screen.getResources().getString(R.string.TRADERS_RUMOR_LOW));
        screen.populateShopView(v.getRootView(), false);
    }
}
