package com.renlano.dragontrader.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.renlano.dragontrader.R;

/**
 * A volume row: the font row with a 0..100 slider, stored as the int that the screens read with
 * getInt(key, 100). A change by the player is stored at once, which plays the sample.
 */
@SuppressWarnings("deprecation")
public class SeekBarPreferenceFont extends PreferenceFont implements SeekBar.OnSeekBarChangeListener {
    public SeekBarPreferenceFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_seekbar);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.preference_seekbar);
        // 100 is the same default the screens read with, so an unset volume shows a full slider.
        seekBar.setProgress(getPersistedInt(100));
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the player's moves are stored, not the setProgress above. A change listener that
        // returns false stops the store.
        if (fromUser && callChangeListener(progress)) persistInt(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
