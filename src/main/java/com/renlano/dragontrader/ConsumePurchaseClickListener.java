/*
 * Consumes the picked product off the main thread. The tap posts consumePurchase to the default
 * AsyncTask executor, which toasts the outcome and reloads the owned-products list into the same
 * ListView. Without a picked product the tap does nothing.
 */
package com.renlano.dragontrader;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class ConsumePurchaseClickListener implements View.OnClickListener {
    final HomeScreenActivity activity;
    final ListView listView;

    ConsumePurchaseClickListener(HomeScreenActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        if (activity.skuDetail != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    activity.consumePurchase("YOUR_BILLING_APP_ID", activity.skuDetail.title, activity.skuDetail.productId, listView);
                }
            });
        }
    }
}
