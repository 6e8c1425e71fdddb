/*
 * Starts a slum fight from the shop. After a 500 ms guard it marks the tagged item purchased,
 * updates the game's shop buttons, opens a CombatDialog with setEncounter(false) and redraws the
 * shop. No gold is checked or charged.
 */
package com.renlano.dragontrader;

import android.os.SystemClock;
import android.view.View;

class SlumFightListener implements View.OnClickListener {
    final ShopDialogFragment shop;

    SlumFightListener(ShopDialogFragment shop) {
        this.shop = shop;
    }

    @Override
    public void onClick(View view) {
        if (SystemClock.elapsedRealtime() - shop.timestamp < 500) {
            return;
        }
        shop.timestamp = SystemClock.elapsedRealtime();

        ((GameState.Item) view.getTag()).purchased = true;
        ((GameActivity) this.shop.getActivity()).updateShopButtons(false, false);
        CombatDialog combatDialog = new CombatDialog();
        combatDialog.setEncounter(false);
        combatDialog.show(this.shop.getActivity().getFragmentManager().beginTransaction(), this.shop.getResources().getString(R.string.SLUM_FIGHT));
        this.shop.populateShopView(view.getRootView(), false);
    }
}
