/*
 * Shows a dialog with three buttons that open Google Play Games leaderboard screens: the board for
 * the duration and difficulty stored in shared preferences, the board for the current challenge,
 * or the list of all boards. setClient supplies the games client and challenge number, and the
 * caller has to make that call before the dialog is created for the challenge button to be shown.
 * Without it, every click only closes the dialog. onCreateDialog builds the view and routes all
 * three buttons to onClick. The window starts not focusable, and LeaderboardsDialogShowListener
 * clears that flag once the dialog is shown. Each handled click plays a sound, may launch a
 * leaderboard activity, then dismisses.
 */
package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * A leader boards dialog class.
 *
 */
public class LeaderboardsDialog extends AppCompatDialogFragment implements android.view.View.OnClickListener {
    /** The client. */
    private GoogleApiClient gamesClient = null;

    /** The challenge number. */
    int challengeNumber = -1;

    /**
     * Instantiates a new leaderboards dialog.
     */
    public LeaderboardsDialog() {
        super();
    }

    /* (non-Javadoc)
     * @see AppCompatDialogFragment#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();

        // dismiss() runs right after super.onStop() every time, so this dialog does not last past
        // that call.
        dismiss();
    }

    /**
     * Sets the client.
     *
     * @param client
     *            the client
     * @param challengeNumber
     *            the challenge number
     */
    public void setClient(GoogleApiClient client, int challengeNumber) {
        // Both values are kept only in fields, not in a Bundle, so a fragment that the system
        // rebuilds through the no-argument constructor starts again with a null client and -1.
        this.gamesClient = client;
        // A negative value hides the challenge button in onCreateDialog. Zero keeps the button
        // visible, but clicking it then opens nothing.
        this.challengeNumber = challengeNumber;
    }

    /* (non-Javadoc)
     * @see AppCompatDialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ((DragonTraderApp)getActivity().getApplication()).applyLanguagePreference(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = View.inflate(getActivity(), R.layout.leaderboards_dialog, null);
        // The layout is inflated with no parent and handed to the builder, so the buttons below
        // are found on this view rather than through getDialog().
        builder.setView(view);

        // Hide current challenge button if not in a challenge
        if (challengeNumber < 0) {
            // GONE also removes the button from the layout. It still receives a typeface and a
            // listener below, which has no visible effect while it is hidden.
            view.findViewById(R.id.leaderboards_current_challenge).setVisibility(View.GONE);
        }

        ((Button) view.findViewById(R.id.leaderboards_current_base)).setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());
        ((Button) view.findViewById(R.id.leaderboards_current_challenge)).setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());
        ((Button) view.findViewById(R.id.leaderboards_all)).setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());
        ((TextView) view.findViewById(R.id.textTitle)).setTypeface(((DragonTraderApp)getActivity().getApplication()).getTypeface());

        // All three buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.leaderboards_current_base).setOnClickListener(this);
        view.findViewById(R.id.leaderboards_current_challenge).setOnClickListener(this);
        view.findViewById(R.id.leaderboards_all).setOnClickListener(this);

        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        // On KitKat and newer, the dialog's decor view copies the system UI visibility flags of
        // the activity's decor view, so the dialog window uses the same flags as the screen behind
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView()
                    .getSystemUiVisibility());
        }
        // The flag is set before the dialog is shown. LeaderboardsDialogShowListener clears it in
        // onShow, so the buttons can only take focus after that point.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        Dialog.OnShowListener sbDialogListener =
                new LeaderboardsDialogShowListener(this, dialog);
        dialog.setOnShowListener(sbDialogListener);

        // The dialog is returned unshown. The fragment framework shows it, and showing it triggers
        // the listener set just above.
        return dialog;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // When gamesClient is null or h() returns false, the click ends here, so no preference is
        // read and no sound plays.
        if (gamesClient == null || !gamesClient.h()) {
            dismiss();
            return;
        }

        // Both preferences are read on every click, including clicks on the challenge and
        // all-boards buttons, which do not use them.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String number = sharedPref.getString("pref_key_duration", getString(R.string.duration_default_value));
        String level = sharedPref.getString("pref_key_difficulty", getString(R.string.difficulty_default_value));
        // The values are stored as strings and parsed here. A value that is not numeric throws
        // NumberFormatException before the sound or any dismiss. For example, "2" and "3" give
        // numDays 2 and difficulty 3, which opens the hard 30-day board.
        int numDays = Integer.parseInt(number);
        int difficulty = Integer.parseInt(level);

        int id = view.getId();

        // The host is cast to EndingScreenActivity first and to HomeScreenActivity if that cast
        // fails. A host that is neither throws ClassCastException from the catch block.
        try {
            ((EndingScreenActivity) getActivity()).playSound(0);
        } catch(ClassCastException e) {
            ((HomeScreenActivity) getActivity()).playSound(0);
        }

        if (id == R.id.leaderboards_current_base) {
            // Duration 1 to 4 maps to the 20, 30, 50 and 365 day boards. Difficulty 1 to 4 maps to
            // easy, normal, hard and nightmare. Any other value opens nothing, and dismiss() still runs.
            switch(numDays) {
                // Each outer case picks a duration and each inner case a difficulty, so numDays 4
                // with difficulty 4 reaches leaderboard_nightmare_365_days. An inner value outside
                // 1 to 4 falls out of the inner switch to the outer break.
                case 1:
                    switch(difficulty) {
                        case 1:
                            // Every launch in this method passes the same request code,
                            // HomeScreenActivity.achievementsRequestCode, so a returned result
                            // cannot tell which board was opened.
                            startActivityForResult(
                                    Games.Leaderboards.getLeaderboardIntent(gamesClient,
                                            getString(R.string.leaderboard_easy_20_days)),
                                            HomeScreenActivity.achievementsRequestCode);
                            break;
                        case 2:
                            startActivityForResult(
                                    Games.Leaderboards.getLeaderboardIntent(gamesClient,
                                            getString(R.string.leaderboard_normal_20_days)),
                                            HomeScreenActivity.achievementsRequestCode);
                            break;
                        case 3:
                            startActivityForResult(
                                    Games.Leaderboards.getLeaderboardIntent(gamesClient,
                                            getString(R.string.leaderboard_hard_20_days)),
                                            HomeScreenActivity.achievementsRequestCode);
                            break;
                        case 4:
                            startActivityForResult(
                                    Games.Leaderboards.getLeaderboardIntent(gamesClient,
                                            getString(R.string.leaderboard_nightmare_20_days)),
                                            HomeScreenActivity.achievementsRequestCode);
                            break;
                    }
                    break;
                case 2:
                    switch(difficulty) {
                        case 1:
                            startActivityForResult(
                                    Games.Leaderboards.getLeaderboardIntent(gamesClient,
                                            getString(R.string.leaderboard_easy_30_days)),
                                            HomeScreenActivity.achievementsRequestCode);
                            break;
                        case 2:
                            startActivityForResult(
                                    Games.Leaderboards.getLeaderboardIntent(gamesClient,
                                            getString(R.string.leaderboard_normal_30_days)),
                                            HomeScreenActivity.achievementsRequestCode);
                            break;
                        case 3:
                            startActivityForResult(
                                    Games.Leaderboards.getLeaderboardIntent(gamesClient,
                                            getString(R.string.leaderboard_hard_30_days)),
                                            HomeScreenActivity.achievementsRequestCode);
                            break;
                        case 4:
                            startActivityForResult(
                                    Games.Leaderboards.getLeaderboardIntent(gamesClient,
                                            getString(R.string.leaderboard_nightmare_30_days)),
                                            HomeScreenActivity.achievementsRequestCode);
                            break;
                    }
                    break;
                case 3:
                    switch(difficulty) {
                        case 1:
                            startActivityForResult(
                                    Games.Leaderboards.getLeaderboardIntent(gamesClient,
                                            getString(R.string.leaderboard_easy_50_days)),
                                            HomeScreenActivity.achievementsRequestCode);
                            break;
                        case 2:
                            startActivityForResult(
                                    Games.Leaderboards.getLeaderboardIntent(gamesClient,
                                            getString(R.string.leaderboard_normal_50_days)),
                                            HomeScreenActivity.achievementsRequestCode);
                            break;
                        case 3:
                            startActivityForResult(
                                    Games.Leaderboards.getLeaderboardIntent(gamesClient,
                                            getString(R.string.leaderboard_hard_50_days)),
                                            HomeScreenActivity.achievementsRequestCode);
                            break;
                        case 4:
                            startActivityForResult(
                                    Games.Leaderboards.getLeaderboardIntent(gamesClient,
                                            getString(R.string.leaderboard_nightmare_50_days)),
                                            HomeScreenActivity.achievementsRequestCode);
                            break;
                    }
                    break;
                case 4:
                    switch(difficulty) {
                        case 1:
                            startActivityForResult(
                                    Games.Leaderboards.getLeaderboardIntent(gamesClient,
                                            getString(R.string.leaderboard_easy_365_days)),
                                            HomeScreenActivity.achievementsRequestCode);
                            break;
                        case 2:
                            startActivityForResult(
                                    Games.Leaderboards.getLeaderboardIntent(gamesClient,
                                            getString(R.string.leaderboard_normal_365_days)),
                                            HomeScreenActivity.achievementsRequestCode);
                            break;
                        case 3:
                            startActivityForResult(
                                    Games.Leaderboards.getLeaderboardIntent(gamesClient,
                                            getString(R.string.leaderboard_hard_365_days)),
                                            HomeScreenActivity.achievementsRequestCode);
                            break;
                        case 4:
                            startActivityForResult(
                                    Games.Leaderboards.getLeaderboardIntent(gamesClient,
                                            getString(R.string.leaderboard_nightmare_365_days)),
                                            HomeScreenActivity.achievementsRequestCode);
                            break;
                    }
                    break;
            }
        } else if (id == R.id.leaderboards_current_challenge) {
            // This check is separate from the visibility rule in onCreateDialog. Zero passes that
            // rule, keeping the button visible, but fails this check.
            if (challengeNumber > 0) {
                // The resource name is built from the number, so challenge 7 looks up
                // "leaderboard_challenge_7". getIdentifier returns 0 when no such string exists,
                // and getString(0) then throws Resources.NotFoundException.
                int idString = getResources().getIdentifier("leaderboard_challenge_" + String.valueOf(challengeNumber), "string", getActivity().getPackageName());
                startActivityForResult(
                        Games.Leaderboards.getLeaderboardIntent(gamesClient,
                                getString(idString)),
                        HomeScreenActivity.achievementsRequestCode);
            }
        } else if (id == R.id.leaderboards_all) {
            // This intent needs only the client, so the parsed duration and difficulty play no
            // part here.
            startActivityForResult(
                    Games.Leaderboards.getAllLeaderboardsIntent(gamesClient),
                    HomeScreenActivity.achievementsRequestCode);
        }

        // dismiss() runs after every handled click, whether or not a leaderboard was opened.
        dismiss();
    }
}
