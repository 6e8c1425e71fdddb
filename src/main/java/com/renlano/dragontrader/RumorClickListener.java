/*
 * Sells a rumor in the shop. If a rumor index is already held, it shows a no-rumor message.
 * Otherwise it charges the day's price, picks a random available good, and keeps its index in
 * minRoundsLeft. It then shows a message naming that good with its image. The shop is redrawn in
 * both cases.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

import java.util.Random;

class RumorClickListener implements View.OnClickListener {
    final ShopDialogFragment screen;
    RumorClickListener(ShopDialogFragment s) {screen=s;}
    @Override public void onClick(View v) {
        if (SystemClock.elapsedRealtime()-screen.timestamp<500) return;
        screen.timestamp=SystemClock.elapsedRealtime();
        GameState state = ((DragonTraderApp)screen.getActivity().getApplication()).getGameState();
        GameState.Item item = (GameState.Item) v.getTag();

        // Can the player buy this item?
        if (!screen.checkEnoughGold(item.priceAt(state.day))) return;

        MessageDialog dlg = new MessageDialog();
        // While either rumor field holds a good index (-1 is none), the "no rumor" message is shown
        // and nothing is charged.
        if (state.minRoundsLeft>=0 || state.sellPriceLimit>=0)
            dlg.configure(true, screen.getString(R.string.TRADERS_RUMOR),
                    screen.getString(R.string.TRADERS_RUMOR_rumor_no),
                    R.string.ok, MessageDialog.DialogAction.DISMISS, 0, MessageDialog.DialogAction.DISMISS,
                    R.drawable.item3, 0);
        else {
            // Gold is charged only on this branch, after the check above has passed.
            screen.spendGoldAndClose(state, item.priceAt(state.day));
            // Pick a random available good for the rumor
            Random r = new Random();
            // Draws indexes until one lands on an available good, so at least one good must be
            // available or the loop never ends.
            int i = r.nextInt(state.goods.length);
            while (!state.goods[i].available)
                i = r.nextInt(state.goods.length);
            // While this stays at 0 or above, the test above refuses both this rumor and the low
            // rumor.
            state.minRoundsLeft = i;
            String msg = screen.getString(R.string.TRADERS_RUMOR_rumor_msg,
                    screen.getResources().getQuantityString(state.goods[i].nameRes,0));
            // idx is just past the 9 characters of "[img src="; inserting "goods" plus the index
            // there, for example "goods5" for good 5, completes the image source.
            int idx = msg.indexOf("[img src=") + 9;
            msg = msg.substring(0, idx) + "goods" + i + msg.substring(idx);
            dlg.configure(true, screen.getString(R.string.TRADERS_RUMOR), msg,
                    R.string.ok, MessageDialog.DialogAction.DISMISS, 0, MessageDialog.DialogAction.DISMISS,
                    R.drawable.item3, 0);
        }
        // The dialog shows in both branches, and the shop is redrawn after it.
        dlg.show(screen.getActivity().getFragmentManager().beginTransaction(),screen.getResources().getString(R.string.TRADERS_RUMOR));
        screen.populateShopView(v.getRootView(), false);
    }
}
