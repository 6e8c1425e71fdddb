/*
 * Closes the settings activity when the toolbar's navigation button is tapped; onPostCreate
 * attaches it.
 */
package com.renlano.dragontrader.settings;

import android.view.View;

@SuppressWarnings("deprecation")
class NavigationClickListener implements View.OnClickListener {
  final SettingsActivity activity;

  NavigationClickListener(SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.finish();
  }
}
