/*
 * A list preference that shows its title and summary in the application typeface, taken from
 * DragonTraderApp through the hosting SettingsActivity.
 */
package com.renlano.dragontrader.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renlano.dragontrader.DragonTraderApp;

@SuppressWarnings("All")
public class ListPreferenceFont extends ListPreference {
    public ListPreferenceFont(Context context) {
        super(context);
    }

    public ListPreferenceFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        // Binding by the superclass comes first, so the row views are filled before the typeface
        // is applied.
        super.onBindView(view);
        TextView textView = (TextView) view.findViewById(android.R.id.title);
        // The cast requires this preference to live inside a SettingsActivity.
        textView.setTypeface(((DragonTraderApp) ((SettingsActivity) getContext()).getApplication()).getTypeface());
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        summaryView.setTypeface(((DragonTraderApp) ((SettingsActivity) getContext()).getApplication()).getTypeface());
    }
}
