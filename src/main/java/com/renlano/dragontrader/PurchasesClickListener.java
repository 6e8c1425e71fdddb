/*
 * Loads the products the user owns into the store list. The tap posts retrievePurchases to the
 * default AsyncTask executor, which fetches the list off the main thread and posts it back to the
 * UI thread.
 */
package com.renlano.dragontrader;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class PurchasesClickListener implements View.OnClickListener {
    final HomeScreenActivity activity;
    final ListView listView;

    PurchasesClickListener(HomeScreenActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                activity.retrievePurchases("YOUR_BILLING_APP_ID", listView);
            }
        });
    }
}
