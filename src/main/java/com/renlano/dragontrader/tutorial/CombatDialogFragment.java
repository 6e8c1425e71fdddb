/*
 * Runs a scripted tutorial fight against one enemy from a freshly initialised GameState, where the
 * player can fight, bribe or run. onCreate restores the enemy index and health from the saved
 * bundle, or starts enemy 0 at 1 HP, and builds the game state. onCreateDialog inflates the
 * layout, applies the app typeface and calls populateCombatView, which fills in stats and routes
 * the three action buttons to this fragment's onClick. A successful run, a bribe, or a fight that
 * brings enemy health to zero each call showPostCombatControls, which turns the run button into
 * Close. Pressing Close calls the activity's setupStepSeven and dismisses the dialog.
 */
package com.renlano.dragontrader.tutorial;

import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.app.AlertDialog;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlano.dragontrader.DragonTraderApp;
import com.renlano.dragontrader.GameState;
import com.renlano.dragontrader.R;

import java.util.Locale;

public class CombatDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {
    /**
     * Index into state.enemies; it stays -1 until onCreate sets it, so the view setup and click
     * handling depend on onCreate having run first.
     */
    private int enemyIndex = -1;
    /**
     * Remaining enemy hit points; each Fight press subtracts one, and zero or below pays the
     * reward. It is saved and restored under the "enemyHP" key.
     */
    private int enemyHealth = 0;
    /**
     * Built anew in every onCreate, including after recreation; only the enemy index and health
     * carry over through the saved bundle.
     */
    GameState state;
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds, used to drop rapid repeat
     * taps.
     */
    private long lastClickTime = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A non-null bundle means the fragment is being recreated from saved state; otherwise the
        // fight starts against enemy 0 with 1 HP, so one Fight press defeats it.
        if (bundle != null) {
            enemyIndex = bundle.getInt("enemyId");
            enemyHealth = bundle.getInt("enemyHP");
        } else {
            enemyIndex = 0;
            enemyHealth = 1;
        }
        // The enemy list and the hero stats shown by populateCombatView, refreshStats and onClick
        // all come from this state, so initGame must run before the dialog is built.
        state = new GameState();
        boolean[] challenges = new boolean[20];
        challenges[1] = false;
        state.initGame(1, 1, 1, challenges);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putInt("enemyId", enemyIndex);
        bundle.putInt("enemyHP", enemyHealth);
        // The keys must match those read in onCreate(Bundle), or restored dialogs fall back to the
        // defaults.
        super.onSaveInstanceState(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View combatView = View.inflate(getActivity(), R.layout.combat_dialog, null);
        // The application's shared typeface is applied to every text view and action button before
        // the view is filled in.
        Typeface tf = ((DragonTraderApp) getActivity().getApplication()).getTypeface();
        ((TextView) combatView.findViewById(R.id.textTitle)).setTypeface(tf);
        ((TextView) combatView.findViewById(R.id.CombatChallenge)).setTypeface(tf);
        ((TextView) combatView.findViewById(R.id.EnemyTextViewBold)).setTypeface(tf);
        ((TextView) combatView.findViewById(R.id.PCtextView)).setTypeface(tf);
        ((TextView) combatView.findViewById(R.id.PCHPtextView)).setTypeface(tf);
        ((TextView) combatView.findViewById(R.id.PCSTRtextView)).setTypeface(tf);
        ((TextView) combatView.findViewById(R.id.PCThrowtextView)).setTypeface(tf);
        ((TextView) combatView.findViewById(R.id.EnemyTextView)).setTypeface(tf);
        ((TextView) combatView.findViewById(R.id.EnemyHPTextView)).setTypeface(tf);
        ((TextView) combatView.findViewById(R.id.EnemySTRTextView)).setTypeface(tf);
        ((TextView) combatView.findViewById(R.id.EnemyThrowTextView)).setTypeface(tf);
        ((TextView) combatView.findViewById(R.id.CombatDescTextView)).setTypeface(tf);
        ((Button) combatView.findViewById(R.id.BribeButton)).setTypeface(tf);
        ((Button) combatView.findViewById(R.id.FightButton)).setTypeface(tf);
        ((Button) combatView.findViewById(R.id.RunCloseEndButton)).setTypeface(tf);
        // Back presses and outside touches cannot dismiss the dialog, so the Close branch of
        // onClick is the way out.
        setCancelable(false);
        populateCombatView(combatView);
        builder.setView(combatView);
        Dialog d = builder.create();
        // From API 19 on, the dialog's decor view starts with the same system UI visibility flags
        // as the activity's window.
        if (Build.VERSION.SDK_INT >= 19) {
            d.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        }
        // The window stays not focusable while it is being shown; ClearFlagsOnShowListener clears
        // this flag in onShow, so the listener has to be set before the dialog is returned.
        d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        d.setOnShowListener(new ClearFlagsOnShowListener(this, d));
        return d;
    }

    /**
     * Fills the freshly inflated view before it is attached. Rows that later show results are
     * collapsed by setting their layout height to 0, and the click handlers reopen them with
     * WRAP_CONTENT.
     */
    private void populateCombatView(View v) {
        GameState.Enemy enemy = state.enemies.get(enemyIndex);
        ((TextView)v.findViewById(R.id.EnemyTextViewBold)).setText(String.format(Locale.getDefault(), "%1$s!",
                getString(enemy.nameRes)));
        TextView et = (TextView)v.findViewById(R.id.EnemyTextView);
        et.setText(getString(enemy.nameRes));
        ((TextView)v.findViewById(R.id.PCHPtextView)).setText(getResources().getString(R.string.combat_hp, state.heroRepMax));
        ((TextView)v.findViewById(R.id.PCSTRtextView)).setText(getResources().getString(R.string.combat_strength, state.travelDays));
        ((TextView)v.findViewById(R.id.EnemyHPTextView)).setText(getResources().getString(R.string.combat_hp, enemyHealth));
        ((TextView)v.findViewById(R.id.EnemySTRTextView)).setText(getResources().getString(R.string.combat_strength, enemy.count));
        // The two roll rows and the description are collapsed here; the description is reopened at
        // the end of this method for the tutorial text.
        View throwView = v.findViewById(R.id.EnemyThrowTextView);
        ViewGroup.LayoutParams params = throwView.getLayoutParams();
        params.height = 0;
        params = v.findViewById(R.id.PCThrowtextView).getLayoutParams();
        params.height = 0;
        params = v.findViewById(R.id.CombatDescTextView).getLayoutParams();
        params.height = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screens below medium density (160 dpi), such as 120 dpi, lose the hero and enemy name
        // rows, and the background image is halved by integer division; for example 201 px becomes
        // 100 px.
        if (metrics.densityDpi < DisplayMetrics.DENSITY_MEDIUM) {
            params = v.findViewById(R.id.PCtextView).getLayoutParams();
            params.height = 0;
            params = et.getLayoutParams();
            params.height = 0;
            params = v.findViewById(R.id.imageView_bg).getLayoutParams();
            params.height = params.height / 2;
            params.width = params.width / 2;
            params = v.findViewById(R.id.imageView).getLayoutParams();
            // The enemy image copies the background's size after it has been halved, so these
            // lines must follow the halving above.
            params.height = v.findViewById(R.id.imageView_bg).getLayoutParams().height;
            params.width = v.findViewById(R.id.imageView_bg).getLayoutParams().width;
        }
        ((ImageView)v.findViewById(R.id.imageView)).setImageResource(enemy.imageRes);
        ((Button)v.findViewById(R.id.FightButton)).setOnClickListener(this);
        ((Button)v.findViewById(R.id.RunCloseEndButton)).setOnClickListener(this);
        Button b = (Button)v.findViewById(R.id.BribeButton);
        b.setOnClickListener(this);
        // The bribe label shows the enemy's gold, which is the same amount the Bribe branch of
        // onClick deducts.
        b.setText(getResources().getString(R.string.combat_bribe_plus_gold, enemy.gold));
        ((Button)v.findViewById(R.id.InvisibilityButton)).setVisibility(View.GONE);
        ((Button)v.findViewById(R.id.UndeadBaneButton)).setVisibility(View.GONE);
        ((Button)v.findViewById(R.id.DemonBaneButton)).setVisibility(View.GONE);
        ((Button)v.findViewById(R.id.HumanoidBaneButton)).setVisibility(View.GONE);
        ((Button)v.findViewById(R.id.WildHumanoidBaneButton)).setVisibility(View.GONE);
        ((Button)v.findViewById(R.id.BeastBaneButton)).setVisibility(View.GONE);
        ((TutorialActivity)getActivity()).playMusic(20);
        ((TutorialActivity)getActivity()).playSound(13);
        // The description row collapsed earlier is reopened to show the tutorial instruction.
        TextView descView = (TextView)v.findViewById(R.id.CombatDescTextView);
        ViewGroup.LayoutParams lp = descView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        descView.setText(getResources().getString(R.string.tutorial_step_6));
    }

    /**
     * Writes the same four stat fields as populateCombatView into the live dialog, so a changed
     * enemyHealth becomes visible after a fight.
     */
    private void refreshStats() {
        GameState.Enemy enemy = state.enemies.get(enemyIndex);
        ((TextView)getDialog().findViewById(R.id.PCHPtextView)).setText(getResources().getString(R.string.combat_hp, state.heroRepMax));
        ((TextView)getDialog().findViewById(R.id.PCSTRtextView)).setText(getResources().getString(R.string.combat_strength, state.travelDays));
        ((TextView)getDialog().findViewById(R.id.EnemyHPTextView)).setText(getResources().getString(R.string.combat_hp, enemyHealth));
        ((TextView)getDialog().findViewById(R.id.EnemySTRTextView)).setText(getResources().getString(R.string.combat_strength, enemy.count));
    }

    @Override
    public void onClick(View view) {
        // A tap within 500 ms of the last accepted one is ignored. For example, a second tap at
        // 300 ms is dropped while one at 600 ms is handled, and a dropped tap does not reset the
        // timer.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
        lastClickTime = SystemClock.elapsedRealtime();
        GameState.Enemy enemy = state.enemies.get(enemyIndex);
        int id = view.getId();
        if (id == R.id.RunCloseEndButton) {
            // One button serves as both Run and Close, and the branch is chosen by its current
            // label. It reads Run until showPostCombatControls relabels it.
            if (((Button)getDialog().findViewById(R.id.RunCloseEndButton)).getText().equals(getResources().getString(R.string.combat_run))) {
                TextView descView = (TextView)getDialog().findViewById(R.id.CombatDescTextView);
                ViewGroup.LayoutParams lp = descView.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ((TutorialActivity)getActivity()).playSound(12);
                // In this tutorial a run always succeeds and ends the fight without changing gold.
                descView.setText(getResources().getString(R.string.combat_run_success));
                showPostCombatControls();
            } else {
                ((TutorialActivity)getActivity()).playSound(10);
                ((TutorialActivity)getActivity()).setupStepSeven();
                dismiss();
            }
        } else if (id == R.id.FightButton) {
            TextView pcThrowView = (TextView)getDialog().findViewById(R.id.PCThrowtextView);
            int dieFaceId;
            // The tutorial fight uses fixed rolls so its outcome is scripted
            int pcRoll = 3;
            int enemyRoll = 3;
            // The die images are found by drawable name, "d6_" plus the roll (here d6_3), in the
            // app package; the hero die goes on the left and the enemy die on the right.
            dieFaceId = getResources().getIdentifier("d6_" + pcRoll, "drawable", getActivity().getPackageName());
            pcThrowView.setCompoundDrawablesWithIntrinsicBounds(dieFaceId, 0, 0, 0);
            TextView enemyThrowView = (TextView)getDialog().findViewById(R.id.EnemyThrowTextView);
            dieFaceId = getResources().getIdentifier("d6_" + enemyRoll, "drawable", getActivity().getPackageName());
            enemyThrowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, dieFaceId, 0);
            // Rolls become totals by adding strength. With travelDays 2 the hero total is 3 + 2 =
            // 5, and the enemy total is 3 plus enemy.count; the description reports a win whatever
            // the totals are.
            pcRoll += state.travelDays;
            enemyRoll += enemy.count;
            TextView descView = (TextView)getDialog().findViewById(R.id.CombatDescTextView);
            ViewGroup.LayoutParams lp = descView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pcThrowView.setText(getResources().getString(R.string.combat_fight_roll, state.travelDays, pcRoll));
            lp = pcThrowView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            enemyThrowView.setText(getResources().getString(R.string.combat_fight_roll, enemy.count, enemyRoll));
            lp = enemyThrowView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            descView.setText(getResources().getString(R.string.combat_fight_roll_win));
            // Each fight removes one enemy HP. From the default of 1, the first press reaches 0
            // and pays the reward, while a restored higher value needs more presses.
            --enemyHealth;
            ((TutorialActivity)getActivity()).playSound(9);
            if (enemyHealth <= 0)
                awardGold(enemy.reward);
            // This runs after any reward, so the dialog shows the reduced enemy HP in both cases.
            refreshStats();
        } else if (id == R.id.BribeButton) {
            TextView descView = (TextView)getDialog().findViewById(R.id.CombatDescTextView);
            ViewGroup.LayoutParams lp = descView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((TutorialActivity)getActivity()).playSound(11);
            descView.setText(getResources().getString(R.string.combat_bribe_paid));
            ((TutorialActivity)getActivity()).addGold(-enemy.gold);
            showPostCombatControls();
        }
    }

    /**
     * Ends the fight in the view. The run button becomes an enabled Close, so its next press takes
     * the dismiss branch; Fight and Bribe become INVISIBLE and keep their space, while the bane
     * row is GONE.
     */
    private void showPostCombatControls() {
        Button b = getDialog().findViewById(R.id.RunCloseEndButton);
        b.setText(getResources().getString(R.string.close));
        b.setEnabled(true);
        getDialog().findViewById(R.id.BaneButtonsLayout).setVisibility(View.GONE);
        getDialog().findViewById(R.id.FightButton).setVisibility(View.INVISIBLE);
        getDialog().findViewById(R.id.BribeButton).setVisibility(View.INVISIBLE);
    }

    private void awardGold(int amount) {
        TextView descView = (TextView)getDialog().findViewById(R.id.CombatDescTextView);
        ViewGroup.LayoutParams lp = descView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        String s = getResources().getString(R.string.combat_win_gold, amount);
        // The gold message is appended after the text already in the description, separated by a
        // space, so the earlier win message stays visible.
        descView.setText(String.format("%1$s %2$s", descView.getText(), s));
        ((TutorialActivity)getActivity()).addGold(amount);
        showPostCombatControls();
    }
}
