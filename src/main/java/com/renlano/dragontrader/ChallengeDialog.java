package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ChallengeDialog extends a.b.e.a.C implements
        View.OnClickListener {
    /**
     * Stays -1 until setChallenge runs or saved state restores it; the dialog builds resource
     * names from it.
     */
    private int challengeId = -1;
    private long lastClickTime = 0;
    private boolean proMode = false;

    public void setChallenge(int id, boolean proMode) {
        this.challengeId = id;
        this.proMode = proMode;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // Restores the id and mode after recreation, because the fields are not kept across a
        // rebuild otherwise.
        if (savedInstanceState != null) {
            this.challengeId = savedInstanceState.getInt("challengeId");
            this.proMode = savedInstanceState.getBoolean("pro");
        }
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putInt("challengeId", this.challengeId);
        outState.putBoolean("pro", this.proMode);
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        ((DragonTraderApp) this.c().getApplication()).applyLanguagePreference(this.c());
        a.b.e.a.l.a_2 builder = new a.b.e.a.l.a_2(this.c());
        View view = View.inflate(this.c(), R.layout.challenge_dialog, null);

        // Challenge 3 swaps in a different king portrait; every other id keeps the layout default.
        if (this.challengeId == 3) {
            ((ImageView) view.findViewById(R.id.imageViewKing)).setImageResource(R.drawable.king_doppelganger);
        }

        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        // The title, rule and description strings are looked up by name, so each challenge id
        // needs "challenge_title_", "challenge_rule_" and "challenge_desc_" entries, e.g. id 2
        // reads challenge_title_2.
        titleText.setText(a(this.s().getIdentifier("challenge_title_" + this.challengeId, "string", c().getPackageName())));
        titleText.setTypeface(((DragonTraderApp) this.c().getApplication()).getTypeface());
        TextView ruleText = (TextView) view.findViewById(R.id.ruleTextView);
        ruleText.setText(a(this.s().getIdentifier("challenge_rule_" + this.challengeId, "string", c().getPackageName())));
        ruleText.setTypeface(((DragonTraderApp) this.c().getApplication()).getTypeface());
        TextView descText = (TextView) view.findViewById(R.id.descTextView);
        descText.setText(a(this.s().getIdentifier("challenge_desc_" + this.challengeId, "string", c().getPackageName())));
        descText.setTypeface(((DragonTraderApp) this.c().getApplication()).getTypeface());
        TextView royallyText = (TextView) view.findViewById(R.id.royallyTextView);
        royallyText.setTypeface(((DragonTraderApp) this.c().getApplication()).getTypeface());
        Button challengeButton = (Button) view.findViewById(R.id.button_challenge);
        challengeButton.setTypeface(((DragonTraderApp) this.c().getApplication()).getTypeface());
        challengeButton.setOnClickListener(this);
        Button closeButton = (Button) view.findViewById(R.id.button_close);
        closeButton.setTypeface(((DragonTraderApp) this.c().getApplication()).getTypeface());
        closeButton.setOnClickListener(this);

        builder.b(view);
        Dialog dialog = builder.a();
        // From API 19 on, the dialog copies the activity's system UI visibility so that opening it
        // keeps the same immersive state.
        if (Build.VERSION.SDK_INT >= 19) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(this.c().getWindow().getDecorView().getSystemUiVisibility());
        }
        // The window starts not focusable so that showing it does not disturb that UI state; the
        // show listener is given the dialog and runs once it appears.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setOnShowListener(new ChallengeStartShowListener(this, dialog));

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Outside pro mode, cancelling restarts the home music track before dismissing.
        if (!this.proMode) {
            ((HomeScreenActivity) this.c()).playMusic(0);
        }
        this.Z();
    }

    @Override
    public void onClick(View view) {
        // Taps within 500 ms of the previous accepted tap are dropped, so one press cannot start a
        // challenge twice.
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 500) {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();
        ((HomeScreenActivity) this.c()).playSound(0);

        int id = view.getId();
        if (id == R.id.button_close) {
            if (!this.proMode) {
                ((HomeScreenActivity) this.c()).playMusic(0);
            }
            this.Z();
        } else if (id == R.id.button_challenge) {
            try {
                // If a game is running, the player must confirm before it is replaced; the confirm
                // dialog carries the challenge id so the begin action knows which one to start.
                if (((DragonTraderApp) this.c().getApplication()).hasSavedGame()) {
                    MessageDialog confirmDialog = new MessageDialog();
                    confirmDialog.setInsultIndex(this.challengeId);
                    confirmDialog.configure(true, this.a(R.string.new_game_ask_confirmation_title), this.a(R.string.new_game_ask_confirmation_message),
                            R.string.begin, MessageDialog.DialogAction.START_CHALLENGE_CONFIRMED,
                            R.string.cancel, MessageDialog.DialogAction.DISMISS_HOMESCREEN,
                            R.drawable.home_challenge, 0);
                    confirmDialog.a(this.c().b().a(), this.s().getString(R.string.new_game_ask_confirmation_title));
                } else {
                    ((DragonTraderApp) this.c().getApplication()).startNewGameWithLevel(this.challengeId);
                    ((HomeScreenActivity) this.c()).startGame(false);
                }
            } catch (Exception e) {
                Toast toast = Toast.makeText(this.c(), e.getMessage(), Toast.LENGTH_SHORT);
                toast.show();
            }
            this.Z();
        }
    }
}
