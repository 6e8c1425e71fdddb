package com.renlano.dragontrader;

import android.view.View;
import android.widget.AdapterView;

/**
 * A default spinner listener.
 *
 */
class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    /** The owner. */
    final NewGameDialog owner;

    /**
     * Instantiates a new spinner selection listener.
     *
     * @param owner
     *            the owner
     */
    SpinnerSelectionListener(NewGameDialog owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        ((HomeScreenActivity) owner.getActivity()).playSound(0);
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
