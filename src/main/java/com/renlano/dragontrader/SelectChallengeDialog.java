package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

/**
 * Lists the challenges, plus an optional daily challenge button. A negative challengeId means no
 * daily challenge.
 */
public class SelectChallengeDialog extends a.b.e.a.C implements View.OnClickListener {

    private int challengeId = -1;

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        if (savedInstanceState != null) {
            this.challengeId = savedInstanceState.getInt("challengeId");
        }
    }

    public void setChallengeId(int challengeId) { this.challengeId = challengeId; }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        ((DragonTraderApp)c().getApplication()).applyLanguagePreference(c());

        // Use the Builder class for convenient dialog construction
        a.b.e.a.l.a_2 builder = new a.b.e.a.l.a_2(c());

        try {
            View view = View.inflate(c(), R.layout.select_challenge_dialog, null);
            // Pass null as the parent view because its going in the dialog layout
            builder.b(view);

            Typeface typeface = ((DragonTraderApp) c().getApplication()).getTypeface();

            // With no daily challenge, its label, its button and the "all" heading are hidden, so
            // only the list remains.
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
                // exists, the id is 0 and a(resId) throws. The surrounding catch stops that from
                // ending dialog creation.
                int resId = s().getIdentifier(
                        "challenge_title_" + challengeId,
                        "string",
                        c().getPackageName());
                dailyButton.setText(String.format(Locale.getDefault(), "%1$d - %2$s", challengeId, a(resId)));
            }

            ViewGroup buttonWrapper = view.findViewById(R.id.challenges_list);

            // Every Button child of the list gets a "<n> - " prefix based on its 1-based child
            // position. The number therefore follows the layout order, not the view id.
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
            e.printStackTrace();
        }

        Dialog dialog = builder.a();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            dialog.getWindow().getDecorView().setSystemUiVisibility(c().getWindow().getDecorView().getSystemUiVisibility());
        // The window is kept unfocusable until SelectChallengeShowListener clears the flag in
        // onShow.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        dialog.setOnShowListener(new SelectChallengeShowListener(this, dialog));

        return dialog;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        ((HomeScreenActivity)c()).playMusic(0);
        Z();
    }

    @Override
    public void onClick(View v) {

        ((HomeScreenActivity)c()).playSound(0);
        int id = v.getId();
        if (id == R.id.select_challenge_today_button) {
            ChallengeDialog startgameDialogFragment = new ChallengeDialog();
            startgameDialogFragment.setChallenge(challengeId, true);
            startgameDialogFragment.a(c().b().a(), s().getString(R.string.challenge_button));
        }
        else {
            // The challenge number comes from the view's resource entry name after its first 16
            // characters. List button ids must therefore end in the number, or parseInt throws.
            String resourceName = s().getResourceEntryName(id);
            int chNum = Integer.parseInt(resourceName.substring(16));
            // Only challenges 1 to 35 exist.
            if ((chNum > 0) && (chNum <= 35)) {
                ChallengeDialog startgameDialogFragment = new ChallengeDialog();
                startgameDialogFragment.setChallenge(chNum, true);
                startgameDialogFragment.a(c().b().a(), s().getString(R.string.challenge_button));
            }
        }
    }


    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putInt("challengeId", challengeId);
    }

}
