/*
 * Opens the wrapper's billing screen for the product picked in the home screen's store list. A tap
 * does nothing until SkuSelectionListener has set skuDetail, and setSkuListAttributes clears that
 * pick on every list refresh.
 */
package com.renlano.dragontrader;

import android.content.Intent;
import android.view.View;

import com.buongiorno.wrapper.MainApplication;
import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.BillingHelper;

class BillingClickListener implements View.OnClickListener {
    final HomeScreenActivity activity;

    BillingClickListener(HomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.skuDetail != null) {
            Intent i = new Intent(MainApplication.context, BillingActivity_.class);
            // BillingHelper receives the picked product's id and type before BillingActivity_
            // starts.
            BillingHelper.setInfo(3, "YOUR_BILLING_APP_ID", activity.skuDetail.productId, activity.skuDetail.type, "YOUR_BILLING_SECRET");
            // Request code 0 matches none of the branches in HomeScreenActivity.onActivityResult,
            // so the result is ignored there.
            StartActivity.startActivityForResult(activity, i, 0);
        }
    }
}
