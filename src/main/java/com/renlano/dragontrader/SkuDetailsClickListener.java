/*
 * Loads the products on offer into the store list. The tap posts retriveSkuDetails to the default
 * AsyncTask executor, which fetches them off the main thread and posts the list back to the UI
 * thread.
 */
package com.renlano.dragontrader;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class SkuDetailsClickListener implements View.OnClickListener {
    final HomeScreenActivity activity;
    final ListView listView;

    SkuDetailsClickListener(HomeScreenActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                activity.retriveSkuDetails("YOUR_BILLING_APP_ID", listView);
            }
        });
    }
}
