/*
 * A plain preference whose title and summary are drawn in the typeface held by DragonTraderApp,
 * reached through the SettingsActivity context.
 */
package com.renlano.dragontrader.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renlano.dragontrader.DragonTraderApp;

@SuppressWarnings("All")
public class PreferenceFont extends Preference {
    public PreferenceFont(Context context) {
        super(context);
    }

    public PreferenceFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        // Applied after the superclass binding has inflated and filled the row.
        super.onBindView(view);
        TextView textView = (TextView) view.findViewById(android.R.id.title);
        // Only a SettingsActivity context passes this cast.
        textView.setTypeface(((DragonTraderApp) ((SettingsActivity) getContext()).getApplication()).getTypeface());
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        summaryView.setTypeface(((DragonTraderApp) ((SettingsActivity) getContext()).getApplication()).getTypeface());
    }
}
