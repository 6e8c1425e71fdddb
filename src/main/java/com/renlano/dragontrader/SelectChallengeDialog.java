/*
 * Dialog fragment that lists the numbered challenges and, when a daily challenge id is set, a
 * button for it. It numbers and styles the list buttons in layout order and opens a
 * ChallengeDialog for whichever button is tapped. challengeId is set before show and saved across
 * recreation. Cancelling calls playMusic(0) on the home screen before dismissing.
 */
package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class SelectChallengeDialog extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * -1 means no daily challenge, which hides the daily section.
     */
    private int challengeId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so the restored id is in place when the view is
        // built.
        if (savedInstanceState != null) {
            this.challengeId = savedInstanceState.getInt("challengeId");
        }
    }

    public void setChallengeId(int challengeId) { this.challengeId = challengeId; }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ((DragonTraderApp)getActivity().getApplication()).applyLanguagePreference(getActivity());

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Any exception while building the view is printed, and the dialog is still created,
        // perhaps with only part of its setup done.
        try {
            View view = View.inflate(getActivity(), R.layout.select_challenge_dialog, null);
            // Pass null as the parent view because its going in the dialog layout
            builder.setView(view);

            Typeface typeface = ((DragonTraderApp) getActivity().getApplication()).getTypeface();

            // With no daily challenge, its label, button and the all-challenges label are all
            // hidden.
            if (challengeId < 0) {
                view.findViewById(R.id.select_challenge_today).setVisibility(View.GONE);
                view.findViewById(R.id.select_challenge_today_button).setVisibility(View.GONE);
                view.findViewById(R.id.select_challenge_all).setVisibility(View.GONE);
            } else {
                TextView selectChallengeToday = view.findViewById(R.id.select_challenge_today);
                selectChallengeToday.setTypeface(typeface);

                TextView selectChallengeAll = view.findViewById(R.id.select_challenge_all);
                selectChallengeAll.setTypeface(typeface);

                Button dailyButton = view.findViewById(R.id.select_challenge_today_button);
                dailyButton.setTypeface(typeface);
                dailyButton.setOnClickListener(this);

                // The daily title is looked up by name, as challenge_title_<id>. If no such string
                // exists, the id is 0 and getString(resId) throws. The surrounding catch stops that from
                // ending dialog creation.
                int resId = getResources().getIdentifier(
                        "challenge_title_" + challengeId,
                        "string",
                        getActivity().getPackageName());
                dailyButton.setText(String.format(Locale.getDefault(), "%1$d - %2$s", challengeId, getString(resId)));
            }

            // Each Button child of challenges_list gets the typeface, this click listener and a
            // number prefix.
            ViewGroup buttonWrapper = view.findViewById(R.id.challenges_list);

            // j counts every child, so a non-Button child still takes up a number: the third child
            // is labelled 3 even if the second is not a Button.
            for (int j = 0; j < buttonWrapper.getChildCount(); j++)
            {
                View innerButton = buttonWrapper.getChildAt(j);
                if (innerButton instanceof Button) {
                    ((Button)innerButton).setTypeface(typeface);
                    innerButton.setOnClickListener(this);
                    ((Button)innerButton).setText(String.format(Locale.getDefault(), "%1$d - %2$s", j+1, ((Button) innerButton).getText()));
                }
            }
        }
        catch (Exception e) {
            // The error is only printed, and the dialog is built from whatever state the builder
            // had reached.
            e.printStackTrace();
        }

        Dialog dialog = builder.create();

        // Copies the activity's system UI visibility flags onto the dialog window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        // The window stays non-focusable until SelectChallengeShowListener clears the flag in
        // onShow.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        dialog.setOnShowListener(new SelectChallengeShowListener(this, dialog));

        return dialog;
    }


    /**
     * Back or an outside tap restarts track 0 on the home screen, then closes this dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        ((HomeScreenActivity)getActivity()).playMusic(0);
        dismiss();
    }

    @Override
    public void onClick(View v) {

        ((HomeScreenActivity)getActivity()).playSound(0);
        int id = v.getId();
        if (id == R.id.select_challenge_today_button) {
            ChallengeDialog startgameDialogFragment = new ChallengeDialog();
            // The daily button passes the stored challengeId.
            startgameDialogFragment.setChallenge(challengeId, true);
            startgameDialogFragment.show(getActivity().getFragmentManager().beginTransaction(), getResources().getString(R.string.challenge_button));
        }
        else {
            // For the list buttons, the challenge number is read from the resource entry name,
            // taking everything from the 17th character on. A non-numeric tail throws
            // NumberFormatException, which is not caught here.
            String resourceName = getResources().getResourceEntryName(id);
            int chNum = Integer.parseInt(resourceName.substring(16));
            // Only challenges 1 to 35 exist.
            if ((chNum > 0) && (chNum <= 35)) {
                ChallengeDialog startgameDialogFragment = new ChallengeDialog();
                startgameDialogFragment.setChallenge(chNum, true);
                // A number outside the range does nothing, and this dialog stays open either way.
                startgameDialogFragment.show(getActivity().getFragmentManager().beginTransaction(), getResources().getString(R.string.challenge_button));
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putInt("challengeId", challengeId);
    }

}
