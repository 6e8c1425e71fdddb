/*
 * A long press sells at once. The amount comes from the quantity shown in the row tagged "2", not
 * from the game state, and is passed to tutorialSell.
 */
package com.renlano.dragontrader.tutorial;

import android.view.View;

import com.renlano.dragontrader.GoodsLayout;
import com.renlano.dragontrader.R;

class SellLongClickListener implements View.OnLongClickListener {
	private final TutorialActivity activity;

	SellLongClickListener(TutorialActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View arg0) {
		GoodsLayout goodsLayout = (GoodsLayout) activity.findViewById(R.id.goods_container)
				.findViewWithTag("2");
		activity.tutorialSell(goodsLayout.getQuantity());
		return true;
	}
}
