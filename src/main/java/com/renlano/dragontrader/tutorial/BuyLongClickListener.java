/*
 * A long press skips the dialog and buys the largest amount at once, using the same price of 9 and
 * the same cap as the buy dialog.
 */
package com.renlano.dragontrader.tutorial;

import android.view.View;

class BuyLongClickListener implements View.OnLongClickListener {
	private final TutorialActivity activity;

	BuyLongClickListener(TutorialActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View arg0) {
		int maxAmount = Math.min((activity.state.gold / 9),
				activity.state.dangerLevel - activity.state.getTotal());
		activity.tutorialBuy(maxAmount);
		return true;
	}
}
