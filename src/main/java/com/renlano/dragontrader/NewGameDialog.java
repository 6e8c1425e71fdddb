/*
 * Dialog fragment where the player picks a duration and a difficulty before a new game, with both
 * spinners starting from the saved preferences. setOptions sets the extend, save-present and
 * survival flags before show, and these survive recreation. In survival mode the duration row is
 * hidden and the duration is fixed at 5. Begin either opens a confirmation MessageDialog that
 * carries both choices, when a save exists, or starts the game at once through DragonTraderApp and
 * HomeScreenActivity. The window starts non-focusable, and a ShowFlagClearer is registered for
 * when the dialog is shown.
 */
package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class NewGameDialog extends AppCompatDialogFragment implements View.OnClickListener {

    // States
    private long lastClickTime = 0L;
    /**
     * Package-visible. When true, the last pro difficulty is not shown in italics.
     */
    boolean extendGame = false;
    private boolean savegamePresent = false;
    private boolean survivalMode = false;
    /**
     * Loaded in onCreateDialog. While it is null, the adapter leaves the default styling.
     */
    private Typeface typeface = null;
    /**
     * Set in onCreateDialog to the last entry of difficulty_entries_pro, then compared with
     * drop-down item text.
     */
    private String proDifficulty = "";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only these three flags are saved. proDifficulty, the typeface and the click timestamp
        // are rebuilt or reset when onCreateDialog runs again.
        outState.putBoolean("extend", extendGame);
        outState.putBoolean("savegamePresent", savegamePresent);
        outState.putBoolean("survivalMode", survivalMode);

    }

    /**
     * Inner adapter that reads the outer typeface, extendGame and proDifficulty each time a row is
     * drawn, so it always sees their latest values.
     */
    private class TypefaceAdapter extends ArrayAdapter<String> {
        private TypefaceAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The row may be a recycled view, so the plain typeface is set first; this clears any
            // italic left from an earlier row before the match check runs.
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            if (typeface != null) {
                // Set the typeface on the view
                view.setTypeface(typeface);

                if (!extendGame) {
                    // Only drop-down rows get the italic style; the closed spinner view in getView
                    // stays plain.
                    if (view.getText().equals(proDifficulty))
                        view.setTypeface(typeface, Typeface.ITALIC);
                }
            }

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);

            if (typeface != null) {
                // Set the typeface on the view
                view.setTypeface(typeface);
            }

            return view;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

	    if (savedInstanceState != null) {
		    // These values replace the setOptions values, which are not reapplied when the
		    // fragment is recreated.
		    extendGame = savedInstanceState.getBoolean("extend");
		    savegamePresent = savedInstanceState.getBoolean("savegamePresent");
		    survivalMode = savedInstanceState.getBoolean("survivalMode");
	    }

        ((DragonTraderApp)getActivity().getApplication()).applyLanguagePreference(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Fetched before the adapters are built so their rows use it from the first draw.
        typeface = ((DragonTraderApp)getActivity().getApplication()).getTypeface();

        View view = View.inflate(getActivity(), R.layout.new_game_dialog, null);
	    setCancelable(true);

        Button beginButton = view.findViewById(R.id.button_begin);
        beginButton.setOnClickListener(this);
        beginButton.setTypeface(typeface, Typeface.BOLD);
        TextView introTextView = view.findViewById(R.id.intro_text);
        introTextView.setTypeface(typeface);

        TextView titleDifficulty = view.findViewById(R.id.title_difficulty);
        titleDifficulty.setTypeface(typeface);
        TextView titleDuration = view.findViewById(R.id.title_duration);
        titleDuration.setTypeface(typeface);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String durationKey = getString(R.string.duration_default_value);
        // Preferences hold numbers as strings, with resource defaults. parseInt throws
        // NumberFormatException if a stored value is not numeric.
        String durationPref = sharedPref.getString("pref_key_duration", durationKey);
        String difficultyKey = getString(R.string.difficulty_default_value);
        String difficultyPref = sharedPref.getString("pref_key_difficulty", difficultyKey);
        int difficultyValue = Integer.parseInt(difficultyPref);
        int durationValue = Integer.parseInt(durationPref);

        String[] proDifficulties = getResources().getStringArray(R.array.difficulty_entries_pro);
        proDifficulty = proDifficulties[proDifficulties.length-1];

        // In survival mode the duration row is hidden and the difficulty row's layout weight is
        // set to 1; the duration spinner is never set up.
        if (survivalMode) {
            view.findViewById(R.id.linear_spinners_duration).setVisibility(View.GONE);
            TextView tv = view.findViewById(R.id.intro_text);
            tv.setText(String.format("%1$s %2$s", getString(R.string.new_game_intro_message_a), getString(R.string.new_game_intro_message_b_survival)));
            ViewGroup.LayoutParams layoutParams = view.findViewById(R.id.linear_spinners_difficulty).getLayoutParams();
            ((LinearLayout.LayoutParams) layoutParams).weight = 1;
        }
        else {
	        TextView tv = view.findViewById(R.id.intro_text);
	        tv.setText(String.format("%1$s %2$s", getString(R.string.new_game_intro_message_a), getString(R.string.new_game_intro_message_b_normal)));

            Spinner durationSpinner = view.findViewById(R.id.duration_spinner);
            TypefaceAdapter durationAdapter = new TypefaceAdapter(getContext(),
                    R.layout.custom_spinner_item, Arrays.asList(getResources().getStringArray(R.array.duration_entries)));
            durationSpinner.setAdapter(durationAdapter);
            // Preference values start at 1 and spinner positions at 0, so a stored "3" selects
            // position 2. Passing false skips the animation.
            durationSpinner.setSelection(durationValue - 1, false);
            durationSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
        }

	    Spinner difficultySpinner = view.findViewById(R.id.difficulty_spinner);
	    TypefaceAdapter difficultyAdapter = new TypefaceAdapter(getContext(),
			    R.layout.custom_spinner_item, Arrays.asList(getResources().getStringArray(R.array.difficulty_entries_pro)));
	    difficultySpinner.setAdapter(difficultyAdapter);
	    // The difficulty spinner always lists the pro entries, in both modes.
	    difficultySpinner.setSelection(difficultyValue - 1, false);
	    difficultySpinner.setOnItemSelectedListener(new DifficultySpinnerListener(this, difficultySpinner, difficultyValue));


        builder.setView(view);
        Dialog dialog = builder.create();

        // Copies the activity's system UI visibility flags onto the dialog window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        // Set before show; the ShowFlagClearer registered next receives this dialog.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setOnShowListener(new ShowFlagClearer(this, dialog));

	    return dialog;
    }

    /**
     * Only calls the superclass, since state is read back in onCreateDialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onClick(View v) {

        long currentTime = SystemClock.elapsedRealtime();
        // Ignores clicks less than 500 ms after the last accepted one.
        if (currentTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        ((HomeScreenActivity)getActivity()).playSound(0);
        int id = v.getId();
        if (id == R.id.button_begin) {
            int duration;
	        // Survival always uses duration 5. Otherwise, position 0 becomes duration 1, and so
	        // on.
	        if (survivalMode) duration = 5;
	        else duration = ((Spinner)getDialog().findViewById(R.id.duration_spinner)).getSelectedItemPosition() + 1;
            // Difficulty uses the same mapping, so position 2 becomes difficulty 3.
            int difficulty = ((Spinner)getDialog().findViewById(R.id.difficulty_spinner)).getSelectedItemPosition() + 1;

            if (savegamePresent) {
                // The duration travels through setInsultIndex and the difficulty through
                // setSecondaryValue. This dialog is not dismissed on this path.
                MessageDialog startGameDialogFragment = new MessageDialog();
                startGameDialogFragment.setInsultIndex(duration);
                startGameDialogFragment.setSecondaryValue(difficulty);
                startGameDialogFragment.configure(true,
                        getString(R.string.new_game_ask_confirmation_title),
                        getString(R.string.new_game_ask_confirmation_message),
                        R.string.begin,
                        MessageDialog.DialogAction.START_GAME_CONFIRMED,
                        R.string.cancel,
                        MessageDialog.DialogAction.DISMISS_HOMESCREEN,
                        R.drawable.icon_dragon,
                        0);
                // Shown through the activity's framework fragment manager, tagged with the
                // confirmation title.
                startGameDialogFragment.show(getActivity().getFragmentManager().beginTransaction(),
                        getResources().getString(R.string.new_game_ask_confirmation_title));
            }
            else {
                ((DragonTraderApp) getActivity().getApplication()).startNewGame(duration, difficulty);
                ((HomeScreenActivity) getActivity()).startGame(false);

                // This dialog is dismissed only after the game has been started.
                dismiss();
            }
        }
    }

    /**
     * Call before show. The three flags are saved in onSaveInstanceState.
     */
    public void setOptions(boolean extendGame, boolean savegamePresent, boolean survivalMode) {
        this.extendGame = extendGame;
        this.savegamePresent = savegamePresent;
        this.survivalMode = survivalMode;
    }
}
