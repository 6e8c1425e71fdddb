/*
 * Shows one challenge's title, rule and description and lets the player start it or close the
 * dialog. The texts are found by resource name from challengeId, so setChallenge must run before
 * the dialog is shown. The id and the pro flag are kept in the saved instance state so a recreated
 * fragment gets them back. Starting goes through a confirmation MessageDialog when a saved game
 * exists; otherwise it starts a new game at the challenge level at once. Closing or cancelling
 * plays home music again unless pro mode is on.
 */
package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ChallengeDialog extends AppCompatDialogFragment implements
        View.OnClickListener {
    /**
     * -1 marks "no challenge set"; names such as "challenge_title_-1" then resolve to identifier 0
     * and getString throws.
     */
    private int challengeId = -1;
    /**
     * Time of the last accepted click, read by the 500 ms guard in onClick.
     */
    private long lastClickTime = 0;
    private boolean proMode = false;

    public void setChallenge(int id, boolean proMode) {
        this.challengeId = id;
        this.proMode = proMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment starts from the field defaults, so the values from setChallenge are
        // read back from the bundle.
        if (savedInstanceState != null) {
            this.challengeId = savedInstanceState.getInt("challengeId");
            this.proMode = savedInstanceState.getBoolean("pro");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones read in onCreate.
        outState.putInt("challengeId", this.challengeId);
        outState.putBoolean("pro", this.proMode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ((DragonTraderApp) this.getActivity().getApplication()).applyLanguagePreference(this.getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        View view = View.inflate(this.getActivity(), R.layout.challenge_dialog, null);

        // Only challenge 3 changes the king image; the others keep the layout's image.
        if (this.challengeId == 3) {
            ((ImageView) view.findViewById(R.id.imageViewKing)).setImageResource(R.drawable.king_doppelganger);
        }

        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        // The resource name is built from the id, e.g. challenge 2 reads "challenge_title_2"; a
        // missing name gives identifier 0 and getString throws.
        titleText.setText(getString(this.getResources().getIdentifier("challenge_title_" + this.challengeId, "string", getActivity().getPackageName())));
        titleText.setTypeface(((DragonTraderApp) this.getActivity().getApplication()).getTypeface());
        TextView ruleText = (TextView) view.findViewById(R.id.ruleTextView);
        ruleText.setText(getString(this.getResources().getIdentifier("challenge_rule_" + this.challengeId, "string", getActivity().getPackageName())));
        ruleText.setTypeface(((DragonTraderApp) this.getActivity().getApplication()).getTypeface());
        TextView descText = (TextView) view.findViewById(R.id.descTextView);
        descText.setText(getString(this.getResources().getIdentifier("challenge_desc_" + this.challengeId, "string", getActivity().getPackageName())));
        descText.setTypeface(((DragonTraderApp) this.getActivity().getApplication()).getTypeface());
        TextView royallyText = (TextView) view.findViewById(R.id.royallyTextView);
        royallyText.setTypeface(((DragonTraderApp) this.getActivity().getApplication()).getTypeface());
        Button challengeButton = (Button) view.findViewById(R.id.button_challenge);
        challengeButton.setTypeface(((DragonTraderApp) this.getActivity().getApplication()).getTypeface());
        challengeButton.setOnClickListener(this);
        Button closeButton = (Button) view.findViewById(R.id.button_close);
        closeButton.setTypeface(((DragonTraderApp) this.getActivity().getApplication()).getTypeface());
        closeButton.setOnClickListener(this);

        builder.setView(view);
        Dialog dialog = builder.create();
        // From API 19 the dialog window copies the activity's current system UI visibility flags,
        // so showing it keeps the activity's system bar setting.
        if (Build.VERSION.SDK_INT >= 19) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(this.getActivity().getWindow().getDecorView().getSystemUiVisibility());
        }
        // The window is made non-focusable before it is shown; the show listener below is given
        // the dialog so it can reach that window once it appears.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setOnShowListener(new ChallengeStartShowListener(this, dialog));

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // In pro mode the music is left as it is.
        if (!this.proMode) {
            ((HomeScreenActivity) this.getActivity()).playMusic(0);
        }
        this.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Taps within 500 ms of the last accepted one are ignored, so one press cannot open two
        // confirmations or start two games.
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 500) {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();
        ((HomeScreenActivity) this.getActivity()).playSound(0);

        int id = view.getId();
        if (id == R.id.button_close) {
            if (!this.proMode) {
                ((HomeScreenActivity) this.getActivity()).playMusic(0);
            }
            this.dismiss();
        } else if (id == R.id.button_challenge) {
            try {
                // With a saved game the start is sent through a confirmation dialog that carries
                // the challenge id and the START_CHALLENGE_CONFIRMED action; cancelling there
                // returns to the home screen.
                if (((DragonTraderApp) this.getActivity().getApplication()).hasSavedGame()) {
                    MessageDialog confirmDialog = new MessageDialog();
                    confirmDialog.setInsultIndex(this.challengeId);
                    confirmDialog.configure(true, this.getString(R.string.new_game_ask_confirmation_title), this.getString(R.string.new_game_ask_confirmation_message),
                            R.string.begin, MessageDialog.DialogAction.START_CHALLENGE_CONFIRMED,
                            R.string.cancel, MessageDialog.DialogAction.DISMISS_HOMESCREEN,
                            R.drawable.home_challenge, 0);
                    confirmDialog.show(this.getActivity().getFragmentManager().beginTransaction(), this.getResources().getString(R.string.new_game_ask_confirmation_title));
                } else {
                    ((DragonTraderApp) this.getActivity().getApplication()).startNewGameWithLevel(this.challengeId);
                    ((HomeScreenActivity) this.getActivity()).startGame(false);
                }
            } catch (Exception e) {
                // Any exception from the start path shows its message in a short toast instead of
                // ending the app.
                Toast toast = Toast.makeText(this.getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                toast.show();
            }
            // Dismisses after either branch, and also after an exception.
            this.dismiss();
        }
    }
}
