/*
 * Opens the store's subscription management page through HomeScreenActivity.manageSubs when its
 * view is tapped.
 */
package com.renlano.dragontrader;

import android.view.View;

class ManageSubsClickListener implements View.OnClickListener {
    final HomeScreenActivity activity;

    ManageSubsClickListener(HomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.manageSubs();
    }
}
