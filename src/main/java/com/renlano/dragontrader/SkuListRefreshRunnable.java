/*
 * Applies the fetched list of products on offer to the store ListView on the main thread, where
 * retriveSkuDetails posts it. setSkuListAttributes also clears the current pick.
 */
package com.renlano.dragontrader;

import android.widget.ListView;

import java.util.ArrayList;

class SkuListRefreshRunnable implements Runnable {
    final HomeScreenActivity activity;
    final ListView listView;
    final ArrayList list;

    SkuListRefreshRunnable(HomeScreenActivity activity, ListView listView, ArrayList list) {
        this.activity = activity;
        this.listView = listView;
        this.list = list;
    }

    @Override
    public void run() {
        activity.setSkuListAttributes(listView, list);
    }
}
