/*
 * Handles a shop button whose action depends on inTutorial. In the tutorial it plays a sound,
 * updates the tutorial stats and closes the shop; in the game it plays a sound and refreshes the
 * shop.
 */
package com.renlano.dragontrader;

import android.view.View;

import com.renlano.dragontrader.tutorial.TutorialActivity;

class TutorialButtonListener implements View.OnClickListener {
    final ShopDialogFragment shop;

    TutorialButtonListener(ShopDialogFragment shop) {
        this.shop = shop;
    }

    @Override
    public void onClick(View view) {
        // The host activity must match the cast, TutorialActivity when inTutorial is set and
        // GameActivity otherwise, or ClassCastException is thrown; unlike the buy listeners, there
        // is no 500 ms guard.
        if (this.shop.inTutorial) {
            ((TutorialActivity) this.shop.getActivity()).playSound(10);
            ((TutorialActivity) this.shop.getActivity()).updateStatsDisplay();
            this.shop.dismiss();
        } else {
            ((GameActivity) this.shop.getActivity()).playSound(10);
            this.shop.refreshShop();
        }
    }
}
