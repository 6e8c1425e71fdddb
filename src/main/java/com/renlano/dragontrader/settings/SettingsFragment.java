/*
 * Builds its preference list from the preferences XML resource when created; super.onCreate must
 * run before the resource is added.
 */
package com.renlano.dragontrader.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.renlano.dragontrader.R;

/**
 * The preference list that SettingsActivity shows and rebuilds.
 */
@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);
  }
}
