/*
 * Shows six city buttons and records the player's choice. onCreateDialog enables, disables or
 * hides buttons from the tutorial fields or from the GameState. onClick stores the chosen index (0
 * to 5) in gameState.deaths and calls advanceDay with the teleporting flag. In tutorial mode it
 * calls a TutorialActivity step instead, then dismisses. setTutorialState and setTeleporting are
 * read in onCreateDialog, so they must be called before the dialog is created. Only teleporting
 * and tutorialMode are saved across recreation. tutorialStep falls back to 1.
 */
package com.renlano.dragontrader;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renlano.dragontrader.tutorial.TutorialActivity;

import java.util.Random;

public class TravelDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * When set, the dialog cannot be cancelled, and the value is passed to advanceDay.
     */
    private boolean teleporting = false;
    /**
     * elapsedRealtime of the last accepted click, used for a 500 ms click guard.
     */
    private long lastClickTime = 0;
    private boolean tutorialMode = false;
    /**
     * Only the values 2 and 5 change the button setup and the click action.
     */
    private int tutorialStep = 1;

    /**
     * Must be called before the dialog is created, because onCreateDialog reads both values.
     */
    public void setTutorialState(boolean tutorialMode, int tutorialStep) {
        this.tutorialMode = tutorialMode;
        this.tutorialStep = tutorialStep;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, only these two flags are restored from the bundle.
        if (savedInstanceState != null) {
            teleporting = savedInstanceState.getBoolean("teleporting");
            tutorialMode = savedInstanceState.getBoolean("tutorialMode");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("teleporting", teleporting);
        outState.putBoolean("tutorialMode", tutorialMode);
    }

    /**
     * Must be called before onCreateDialog, which uses this flag to decide whether the dialog can
     * be cancelled.
     */
    public void setTeleporting(boolean teleporting) {
        this.teleporting = teleporting;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ((DragonTraderApp)getActivity().getApplication()).applyLanguagePreference(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View layout = View.inflate(getActivity(), R.layout.travel_dialog, null);

        builder.setView(layout);

        ((Button)layout.findViewById(R.id.buttonCity0)).setTypeface(((DragonTraderApp)getActivity().getApplication()).getTypeface());
        ((Button)layout.findViewById(R.id.buttonCity1)).setTypeface(((DragonTraderApp)getActivity().getApplication()).getTypeface());
        ((Button)layout.findViewById(R.id.buttonCity2)).setTypeface(((DragonTraderApp)getActivity().getApplication()).getTypeface());
        ((Button)layout.findViewById(R.id.buttonCity3)).setTypeface(((DragonTraderApp)getActivity().getApplication()).getTypeface());
        ((Button)layout.findViewById(R.id.buttonCity4)).setTypeface(((DragonTraderApp)getActivity().getApplication()).getTypeface());
        ((TextView)layout.findViewById(R.id.textTitle)).setTypeface(((DragonTraderApp)getActivity().getApplication()).getTypeface());

        // All six buttons route to onClick, which tells them apart by view id.
        layout.findViewById(R.id.buttonCity0).setOnClickListener(this);
        layout.findViewById(R.id.buttonCity1).setOnClickListener(this);
        layout.findViewById(R.id.buttonCity2).setOnClickListener(this);
        layout.findViewById(R.id.buttonCity3).setOnClickListener(this);
        layout.findViewById(R.id.buttonCity4).setOnClickListener(this);
        layout.findViewById(R.id.buttonCity5).setOnClickListener(this);

        // While teleporting, back and outside taps cannot close the dialog, so a city must be
        // chosen.
        if (teleporting) {
            setCancelable(false);
        }

        if (tutorialMode) {
            // In the tutorial, cities 0, 1 and 3 are always disabled. Step 2 leaves only city 4
            // usable and step 5 only city 2. Other steps leave cities 2 and 4 as the layout
            // defines them, and city 5 is always hidden.
            layout.findViewById(R.id.buttonCity0).setEnabled(false);
            layout.findViewById(R.id.buttonCity1).setEnabled(false);
            layout.findViewById(R.id.buttonCity3).setEnabled(false);
            if (tutorialStep == 2) {
                layout.findViewById(R.id.buttonCity2).setEnabled(false);
                layout.findViewById(R.id.buttonCity4).setEnabled(true);
            }
            else if (tutorialStep == 5) {
                layout.findViewById(R.id.buttonCity2).setEnabled(true);
                layout.findViewById(R.id.buttonCity4).setEnabled(false);
            }
            layout.findViewById(R.id.buttonCity5).setVisibility(View.GONE);
        }
        else {
            GameState gameState = ((DragonTraderApp)getActivity().getApplication()).getGameState();

            // The button matching the stored index is disabled, so the current city cannot be
            // chosen. A value outside 0 to 5 disables none of them.
            switch (gameState.deaths) {
                case 0: layout.findViewById(R.id.buttonCity0).setEnabled(false); break;
                case 1: layout.findViewById(R.id.buttonCity1).setEnabled(false); break;
                case 2: layout.findViewById(R.id.buttonCity2).setEnabled(false); break;
                case 3: layout.findViewById(R.id.buttonCity3).setEnabled(false); break;
                case 4: layout.findViewById(R.id.buttonCity4).setEnabled(false); break;
                case 5: layout.findViewById(R.id.buttonCity5).setEnabled(false); break;
            }

            boolean travelAllowed = ((GameActivity) getActivity()).isTravelAllowed(((DragonTraderApp) getActivity().getApplication()).getGameState());
            // City 5 is hidden when travel is not allowed. It is also hidden once day has reached
            // finalDay and either there is no target or the target is met.
            if (!travelAllowed) {
                layout.findViewById(R.id.buttonCity5).setVisibility(View.GONE);
            }
            else if (gameState.day >= gameState.progress.finalDay && (!gameState.progress.hasTarget || gameState.progress.targetMet)) {
                layout.findViewById(R.id.buttonCity5).setVisibility(View.GONE);
            }

            // Draws a random city from 0 to 4 that differs from deaths and enables only that one,
            // overriding the disabling above. City 5 is left as set earlier. For example, with
            // deaths 2, draws repeat until they are not 2. A draw of 3 leaves only buttonCity3
            // enabled.
            if (gameState.hasEvilTwin) {
                Random random = new Random();
                int evilTwinWasHere = random.nextInt(5);
                while (evilTwinWasHere == gameState.deaths) {
                    evilTwinWasHere = random.nextInt(5);
                }
                for (int i=0; i<5; i++) {
                    switch (i) {
                        case 0: layout.findViewById(R.id.buttonCity0).setEnabled(i == evilTwinWasHere); break;
                        case 1: layout.findViewById(R.id.buttonCity1).setEnabled(i == evilTwinWasHere); break;
                        case 2: layout.findViewById(R.id.buttonCity2).setEnabled(i == evilTwinWasHere); break;
                        case 3: layout.findViewById(R.id.buttonCity3).setEnabled(i == evilTwinWasHere); break;
                        case 4: layout.findViewById(R.id.buttonCity4).setEnabled(i == evilTwinWasHere); break;
                    }
                }
            }
        }

        // Create the AlertDialog object and return it
        Dialog result = builder.create();

        // Same window setup as the stats dialog: copy the activity's system UI visibility, then
        // start not focusable until ClearFlagOnShowListener clears the flag on show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result.getWindow().getDecorView().setSystemUiVisibility(
                    getActivity().getWindow().getDecorView().getSystemUiVisibility());
        }
        result.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        result.setOnShowListener(new ClearFlagOnShowListener(this, result));

        return result;
    }

    @Override
    public void onClick(View v) {
        // A click within 500 ms of the last accepted one is dropped without updating the
        // timestamp. For example, accepted at 1000 ms, a click at 1300 ms is ignored and one at
        // 1600 ms is accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // In tutorial mode, which button was pressed does not matter: the step alone decides the
        // action.
        if (tutorialMode) {
            if (tutorialStep == 2) {
                ((TutorialActivity)getActivity()).setupStepThree();
            }
            else if (tutorialStep == 5) {
                ((TutorialActivity)getActivity()).startCombat();
            }
        }
        else {
            GameState gameState = ((DragonTraderApp) getActivity().getApplication()).getGameState();

            // For cities 0 to 4, showGoods runs first if the previous index was 5, and then the
            // new index is stored. City 5 toggles the quest rows and stores 5. advanceDay runs
            // after any non-tutorial click, even for an unmatched id.
            switch (v.getId()) {
                case R.id.buttonCity0:
                    if (gameState.deaths == 5) {
                        ((GameActivity) getActivity()).showGoods();
                    }
                    gameState.deaths = 0;
                    break;
                case R.id.buttonCity1:
                    if (gameState.deaths == 5) {
                        ((GameActivity) getActivity()).showGoods();
                    }
                    gameState.deaths = 1;
                    break;
                case R.id.buttonCity2:
                    if (gameState.deaths == 5) {
                        ((GameActivity) getActivity()).showGoods();
                    }
                    gameState.deaths = 2;
                    break;
                case R.id.buttonCity3:
                    if (gameState.deaths == 5) {
                        ((GameActivity) getActivity()).showGoods();
                    }
                    gameState.deaths = 3;
                    break;
                case R.id.buttonCity4:
                    if (gameState.deaths == 5) {
                        ((GameActivity) getActivity()).showGoods();
                    }
                    gameState.deaths = 4;
                    break;
                case R.id.buttonCity5:
                    ((GameActivity) getActivity()).toggleQuestRows();
                    gameState.deaths = 5;
                    break;

            }
            ((GameActivity) getActivity()).advanceDay(teleporting);
        }
        // Both the tutorial and the normal path close the dialog after handling the click.
        dismiss();
    }
}
