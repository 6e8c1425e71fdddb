/*
 * Does the same as the filter listener for its own AdapterView: each new selection plays sound 0
 * and then calls refreshScores. A cleared selection is ignored.
 */
package com.renlano.dragontrader;

import android.view.View;
import android.widget.AdapterView;

class HighScoresSortListener implements AdapterView.OnItemSelectedListener {

    final HighScoresActivity activity;

    HighScoresSortListener(HighScoresActivity activity) {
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
