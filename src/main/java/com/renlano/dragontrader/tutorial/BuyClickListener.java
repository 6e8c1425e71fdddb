/*
 * Opens the tutorial's buy dialog for good 2 at a fixed price of 9. The most it offers is limited
 * both by what the gold can pay for and by the wagon space left under dangerLevel.
 */
package com.renlano.dragontrader.tutorial;

import android.view.View;

import com.renlano.dragontrader.BuySellDialog;
import com.renlano.dragontrader.R;

class BuyClickListener implements View.OnClickListener {
	private final TutorialActivity activity;

	BuyClickListener(TutorialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		BuySellDialog dialog = new BuySellDialog();
		dialog.setTutorialMode(true);
		int goodId = 2;
		int value = 9;
		String title = activity.getResources().getString(R.string.buy)
				+ " "
				+ activity.getResources().getQuantityString(
						activity.state.goods[goodId].nameRes, 0);
		// Integer division drops the change. For example, 50 gold with dangerLevel 10 and 3
		// carried gives min(5, 7) = 5.
		int maxAmount = Math.min((activity.state.gold / value),
				activity.state.dangerLevel - activity.state.getTotal());
		dialog.configure(goodId, value, title, maxAmount, true);
		dialog.show(activity.getSupportFragmentManager().beginTransaction(), "buy_tutorial");
	}
}
