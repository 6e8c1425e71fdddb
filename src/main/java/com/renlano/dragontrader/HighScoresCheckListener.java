package com.renlano.dragontrader;

import android.view.View;
import android.widget.CheckBox;

import java.util.Arrays;

//Checkbox listener that turns player level features on or off
class HighScoresCheckListener implements View.OnClickListener {
    //Parent activity for callbacks
    final HighScoresActivity activity;

    //Constructor for callbacks
    HighScoresCheckListener(HighScoresActivity activity) {
        this.activity = activity;
    }

    //Handle a change of the checkbox
    @Override
    public void onClick(View view) {
        // The checkbox state after the click decides the branch, since the click has already
        // toggled it.
        boolean checked = ((CheckBox) view).isChecked();
        // Unchecking turns every feature off; checking turns on only feature 11.
        if (!checked){
            //Uncheck the checkboxes for each player level
            View parent = activity.findViewById(R.id.PlayerLevelLayout_container);
            // Walks the level rows tagged "1" to "10"; a row with no matching tag gives null here
            // and throws.
            for (int idx = 1; idx < 11; idx++) {
                PlayerLevelLayout layout = parent.findViewWithTag(Integer.toString(idx));
                CheckBox checkBox = layout.findViewById(R.id.enabled_checkbox);
                checkBox.setChecked(false);
            }
            //Now disable every feature of the player's level
            PlayerLevel playerLevel = ((DragonTraderApp) activity.getApplication()).loadPlayerLevel();
            // With no saved player level there is nothing to change, so the checkboxes are updated
            // but nothing is saved.
            if (playerLevel != null) {
                // Clears every entry, whatever the array length, and saves the result straight
                // away.
                Arrays.fill(playerLevel.getEnabledFeat(), false);
                ((DragonTraderApp) activity.getApplication()).savePlayerLevel(playerLevel);
            }
        } else {
            //Enable feature 11 of the player's level
            PlayerLevel playerLevel = ((DragonTraderApp) activity.getApplication()).loadPlayerLevel();
            // Without a saved player level, checking the box changes nothing that is stored.
            if (playerLevel != null) {
                // Index 11 needs an array of at least 12 entries, or this throws.
                playerLevel.getEnabledFeat()[11] = true;
                ((DragonTraderApp) activity.getApplication()).savePlayerLevel(playerLevel);
            }
        }
    }
}
