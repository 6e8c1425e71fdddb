/*
 * When a new item is selected in the AdapterView this is registered on, plays sound 0 on the
 * activity and then rebuilds the list through refreshScores. Clearing the selection does nothing.
 */
package com.renlano.dragontrader;

import android.view.View;
import android.widget.AdapterView;

class HighScoresFilterListener implements AdapterView.OnItemSelectedListener {

    final HighScoresActivity activity;

    HighScoresFilterListener(HighScoresActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.playSound(0);
        activity.refreshScores();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
