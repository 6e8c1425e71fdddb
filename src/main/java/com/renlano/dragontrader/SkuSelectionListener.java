/*
 * Records the tapped row of the store list as the home screen's picked product, which the buy and
 * consume buttons require. Each row's item is cast to SkuDetail.
 */
package com.renlano.dragontrader;

import android.view.View;
import android.widget.AdapterView;

import com.buongiorno.wrapper.billing.SkuDetail;

class SkuSelectionListener implements AdapterView.OnItemClickListener {
    final HomeScreenActivity activity;

    SkuSelectionListener(HomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setSelected(true);
        activity.skuDetail = (SkuDetail)parent.getItemAtPosition(position);
    }
}
