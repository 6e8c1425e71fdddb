/*
 * A checkbox preference whose row draws its title and summary in the app-wide typeface that
 * DragonTraderApp returns.
 */
package com.renlano.dragontrader.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renlano.dragontrader.DragonTraderApp;

@SuppressWarnings("All")
public class CheckBoxPreferenceFont extends CheckBoxPreference {
    public CheckBoxPreferenceFont(Context context) {
        super(context);
    }

    public CheckBoxPreferenceFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        // The base class must bind first so the title and summary views exist and hold their text
        // before the typeface is set.
        super.onBindView(view);
        TextView textView = (TextView) view.findViewById(android.R.id.title);
        // getContext() must be the SettingsActivity; any other context fails the cast.
        textView.setTypeface(((DragonTraderApp) ((SettingsActivity) getContext()).getApplication()).getTypeface());
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        summaryView.setTypeface(((DragonTraderApp) ((SettingsActivity) getContext()).getApplication()).getTypeface());
    }
}
