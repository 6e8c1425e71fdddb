/*
 * Opens the tutorial's sell dialog for good 2 at a fixed price of 17. The most it offers is simply
 * how many of that good the player holds.
 */
package com.renlano.dragontrader.tutorial;

import android.view.View;

import com.renlano.dragontrader.BuySellDialog;
import com.renlano.dragontrader.R;

class SellClickListener implements View.OnClickListener {
	private final TutorialActivity activity;

	SellClickListener(TutorialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		BuySellDialog dialog = new BuySellDialog();
		dialog.setTutorialMode(true);
		int goodId = 2;
		int value = 17;
		String title = activity.getResources().getString(R.string.sell)
				+ " "
				+ activity.getResources().getQuantityString(
						activity.state.goods[goodId].nameRes, 0);
		// Index 2 matches goodId, so the dialog never offers more than is carried.
		int maxAmount = activity.state.goodsCounts[2];
		dialog.configure(goodId, value, title, maxAmount, false);
		dialog.show(activity.getSupportFragmentManager().beginTransaction(), "sell_tutorial");
	}
}
