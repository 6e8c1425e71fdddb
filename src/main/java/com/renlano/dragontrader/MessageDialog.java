/*
 * Shows a message dialog with a title, message, optional italic line, up to two buttons, an icon
 * and an illustration, and turns each button press into game logic on the hosting activity or
 * shared app state. Callers run configure() and the optional setters before showing it.
 * onCreateDialog() builds the view from those fields, and onSaveInstanceState() writes them to a
 * Bundle so a recreated dialog rebuilds the same content. onClick() maps the pressed button to its
 * DialogAction, and several actions show a follow-up MessageDialog or CombatDialog before
 * dismissing this one, which chains one encounter step into the next.
 */
package com.renlano.dragontrader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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

import com.renlano.dragontrader.settings.SettingsActivity;
import com.renlano.dragontrader.tutorial.TutorialActivity;

/**
 * Dialog whose two buttons each run a DialogAction on the hosting activity. Each action casts getActivity()
 * to a specific activity type, so an action must only be configured from the activity it expects.
 */
public class MessageDialog extends AppCompatDialogFragment implements View.OnClickListener
{
    /**
     * Each value selects one case in onClick(). The value is stored with putSerializable and read
     * back with getSerializable, so it survives recreation. The DISMISS variants differ only in
     * which activity they cast to and which sound id they pass before closing.
     */
    public enum DialogAction {
        DISMISS,
        DISMISS_ENDINGSCREEN,
        DISMISS_HIGHSCORES,
        DISMISS_SETTINGS,
        DISMISS_HOMESCREEN,
        CLEAR_HIGHSCORES,
        ENDGAME,
        PAY_LOAN,
        PAY_LOAN_DRAGON,
        DOPPELGANGERS,
        DRAGON_INSULT_A,
        DRAGON_INSULT_B,
        FIGHT_DRAGON,
        PAY_LOAN_AND_ENDGAME,
        BOUNTY_HUNTER,
        START_PLAYGROUND,
        START_GAME_CONFIRMED,
        START_CHALLENGE_CONFIRMED,
        CLOUD_LOAD_CONFIRM,
        CLOSE_TUTORIAL,
        FIGHT_PALACE_GUARDS
    }

    /**
     * These defaults give an unconfigured dialog that cannot be cancelled, has empty text, no
     * image, and no button given a label or click listener.
     */
    private boolean cancelable = false;
    /**
     * Only a positive value is used, as the string resource id for the button label. Zero or less
     * leaves the button as the layout defines it, with no click listener attached.
     */
    private int rightResource = 0;
    private int leftResource = 0;
    private String message = "";
    private String title = "";
    /**
     * Drawable id for the icon. Zero or less sets the ImageView to View.GONE in onCreateDialog(),
     * so it takes no space.
     */
    private int imageResource = 0;

    /**
     * Drawable id for the larger illustration, with the same zero-hides rule as imageResource.
     */
    private int illustrationResource = 0;

    private DialogAction rightAction = DialogAction.DISMISS;
    private DialogAction leftAction = DialogAction.DISMISS;

    /**
     * An empty value leaves the italic TextView at whatever visibility the layout gives it. Only a
     * non-empty value makes it visible.
     */
    private String italicMessage = "";

    /**
     * insultIndex is read by three actions: as the suffix of the dragon_insult_b_ string name in
     * DRAGON_INSULT_A, as the first startNewGame argument in START_GAME_CONFIRMED, and as the
     * level passed to startNewGameWithLevel in START_CHALLENGE_CONFIRMED.
     */
    private int insultIndex = 0;
    /**
     * Read only as the second startNewGame argument in START_GAME_CONFIRMED.
     */
    private int secondaryValue = 0;

    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime(), shared by both buttons
     * so a quick tap on either one is throttled. It is not saved with the instance state.
     */
    private long lastClickTime = 0;

    /**
     * Must run before the dialog is shown, because onCreateDialog() reads these fields to build
     * the view. Pass 0 for a resource to omit that button or image. It leaves italicMessage,
     * insultIndex and secondaryValue untouched, so those keep whatever their own setters last
     * stored.
     */
    public void configure(boolean cancelable, String title, String message, int rightResource, DialogAction rightAction, int leftResource, DialogAction leftAction, int imageResource, int illustrationResource)
    {
        this.cancelable = cancelable;
        this.title = title;
        this.message = message;
        this.rightResource = rightResource;
        this.rightAction = rightAction;
        this.leftResource = leftResource;
        this.leftAction = leftAction;
        this.imageResource = imageResource;
        this.illustrationResource = illustrationResource;
    }

    public void setItalicMessage(String italicMessage)
    {
        this.italicMessage = italicMessage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public void setInsultIndex(int insultIndex)
    {
        this.insultIndex = insultIndex;
    }

    public void setSecondaryValue(int value)
    {
        secondaryValue = value;
    }

    /**
     * Rebuilds the dialog from saved state when it is recreated. italicMessage is not saved, so
     * after recreation the italic line is hidden.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A null Bundle means first creation, so the values from configure() and the setters are
        // used as they are. Otherwise every saved key overwrites them.
        if (savedInstanceState != null)
        {
            imageResource       = savedInstanceState.getInt("imageResource");
            rightResource       = savedInstanceState.getInt("rightResource");
            leftResource        = savedInstanceState.getInt("leftResource");
            message             = savedInstanceState.getString("message");
            title               = savedInstanceState.getString("title");
            cancelable          = savedInstanceState.getBoolean("cancelable");
            rightAction         = (DialogAction) savedInstanceState.getSerializable("rightAction");
            leftAction          = (DialogAction) savedInstanceState.getSerializable("leftAction");
            illustrationResource= savedInstanceState.getInt("illustrationResource");
            // The insult index is stored under the "customField1" key, matching onSaveInstanceState().
            insultIndex         = savedInstanceState.getInt("customField1");
            secondaryValue      = savedInstanceState.getInt("secondaryValue");
        }

        ((DragonTraderApp) getActivity().getApplication()).applyLanguagePreference(getActivity());
        // The language preference is applied before any view is inflated against getActivity().
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent because AlertDialog supplies the container through
        // setView(). The lint check for that is suppressed.
        @SuppressLint("InflateParams")
        View dialogView = View.inflate(getActivity(), R.layout.simple_dialog, null);
        // The fragment's cancelable flag decides whether back or an outside touch can close the
        // dialog. With false, the user has to press a button.
        setCancelable(cancelable);

        TextView titleTextView = dialogView.findViewById(R.id.title_text);
        // An empty title shrinks its TextView to zero height instead of setting GONE. The message
        // view below follows the same rule.
        if (!title.equals(""))
        {
            titleTextView.setText(title);
            titleTextView.setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());
        }
        else
            titleTextView.getLayoutParams().height = 0;

        TextView textView = dialogView.findViewById(R.id.sdTextView);
        if (!message.equals(""))
        {
            textView.setText(message);
            textView.setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());
        }
        else
            textView.getLayoutParams().height = 0;

        TextView italicsTextView = dialogView.findViewById(R.id.sdTextViewItalics);

        // Unlike the title and message, an empty italic message is not shrunk. Its visibility is
        // left as the layout sets it.
        if (!italicMessage.equals(""))
        {
            italicsTextView.setText(italicMessage);
            italicsTextView.setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface(), Typeface.ITALIC);
            italicsTextView.setVisibility(View.VISIBLE);
        }

        Button btnRight = dialogView.findViewById(R.id.button_right);
        // A button gets its text, typeface and this click listener only when its resource id is
        // positive. Otherwise its visibility comes from the layout.
        if (rightResource > 0)
            setupButton(btnRight, rightResource, View.VISIBLE, true);

        Button btnLeft = dialogView.findViewById(R.id.button_left);
        if (leftResource > 0)
            setupButton(btnLeft, leftResource, View.VISIBLE, true);

        ImageView imageView = dialogView.findViewById(R.id.imageView);
        if (imageResource > 0)
        {
            imageView.setImageResource(imageResource);
            imageView.setVisibility(View.VISIBLE);
        }
        else
        {
            imageView.setVisibility(View.GONE);
        }

        ImageView illustrationView = dialogView.findViewById(R.id.simpleDialogIllustration);
        if (illustrationResource > 0)
        {
            illustrationView.setImageResource(illustrationResource);
            illustrationView.setVisibility(View.VISIBLE);
        }
        else
        {
            illustrationView.setVisibility(View.GONE);
        }

        builder.setView(dialogView);

        Dialog d = builder.create();

        // On API 19 and above, the dialog window copies the activity's system UI visibility flags,
        // so the dialog uses the same system bar settings as the screen behind it.
        if (android.os.Build.VERSION.SDK_INT >= 19)
        {
            d.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        }
        // Keep the dialog unfocusable until shown so the system UI visibility is preserved
        d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Clearing the flag once the dialog is on screen lets it take input focus normally.
        d.setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                }

        );

        return d;
    }

    @Override
    public void onClick(View v)
    {
        // Ignore repeated clicks within 500 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 500){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // The right button is recognised by comparing with the view that has id button_right. Any
        // other click source, including the left button, runs leftAction.
        DialogAction action = (v == getDialog().findViewById(R.id.button_right)) ? rightAction : leftAction;

        // Every branch ends by dismissing this dialog. Where a follow-up dialog exists, it is
        // shown first through the activity's FragmentManager, so the next step is queued before
        // this one closes.
        switch (action)
        {
            case DISMISS:
                ((GameActivity)getActivity()).playSound(10);
                dismiss();
                break;

            case DISMISS_HIGHSCORES:
                ((HighScoresActivity)getActivity()).playSound(0);
                dismiss();
                break;

            case DISMISS_SETTINGS:
                ((SettingsActivity)getActivity()).playSound(0);
                dismiss();
                break;

            case DISMISS_ENDINGSCREEN:
                ((EndingScreenActivity)getActivity()).playSound(0);
                dismiss();
                break;

            case DISMISS_HOMESCREEN:
                ((HomeScreenActivity)getActivity()).playSound(0);
                dismiss();
                break;

            // Resets stored progress: the saved high scores are emptied, XP is set to 0 and every
            // enabled feat is switched off, then HighScoresActivity refreshes its display. A null
            // from either load skips only that part.
            case CLEAR_HIGHSCORES:
                LocalHighScores highScore = ((DragonTraderApp)getActivity().getApplication()).loadHighScores();

                if (highScore != null)
                {
                    highScore.clear();
                    ((DragonTraderApp)getActivity().getApplication()).saveHighScores(highScore);
                }

                PlayerLevel playerLevel = ((DragonTraderApp)getActivity().getApplication()).loadPlayerLevel();
                if (playerLevel != null)
                {
                    playerLevel.setXp(0);
                    // Clears the feat flags in place in the array returned by getEnabledFeat()
                    // before the level is saved back.
                    for (int i=0; i<playerLevel.getEnabledFeat().length; i++)
                        playerLevel.getEnabledFeat()[i] = false;

                    ((DragonTraderApp)getActivity().getApplication()).savePlayerLevel(playerLevel);
                }

                ((HighScoresActivity)getActivity()).refreshScores();
                ((HighScoresActivity)getActivity()).resetLevelDisplay();
                ((HighScoresActivity)getActivity()).playSound(0);
                dismiss();
                break;

            case FIGHT_DRAGON:
                ((GameActivity)getActivity()).playSound(10);
                ((GameActivity)getActivity()).showLocation(4);
                ((GameActivity)getActivity()).dragonInsult();
                dismiss();
                break;

            case ENDGAME:
                ((GameActivity)getActivity()).playSound(10);
                ((GameActivity)getActivity()).endGame();
                dismiss();
                break;

            case PAY_LOAN_AND_ENDGAME:
                ((GameActivity)getActivity()).playSound(10);
                ((GameActivity)getActivity()).showLocation(4);
                GameState gameState = ((DragonTraderApp) getActivity().getApplication()).getGameState();
                // Here targetFunds is taken from gold and clamped at 0. For example, 30 -
                // 50 gives -20, which becomes 0, before the game ends.
                gameState.gold -= gameState.targetFunds;
                if (gameState.gold < 0)
                    gameState.gold = 0;
                ((GameActivity)getActivity()).endGame();
                dismiss();
                break;

            case DRAGON_INSULT_A:
                ((GameActivity)getActivity()).playSound(10);
                // The follow-up dialog wires only its right button, to DRAGON_INSULT_B. Its left
                // resource is 0, so the player can only attack.
                MessageDialog d = new MessageDialog();

                GameState g = ((DragonTraderApp) getActivity().getApplication()).getGameState();
                // Looks up the string named "dragon_insult_b_<insultIndex>", so insultIndex must
                // have a matching resource. getIdentifier returns 0 when none exists, and getString(0)
                // then fails.
                int temp = getResources().getIdentifier("dragon_insult_b_" + insultIndex, "string", getActivity().getPackageName());

                // With hasFreeTravel set, the follow-up uses the Greench title and icon with no
                // illustration. Otherwise it uses the generic dragon title and icon plus the
                // encounter illustration.
                if (g.hasFreeTravel)
                {
                    d.configure(false, getString(R.string.enemy_dragon_greench), getString(temp), R.string.attack, DialogAction.DRAGON_INSULT_B,
                            0, DialogAction.DISMISS, R.drawable.icon_dragon_greench, 0);
                }
                else
                {
                    d.configure(false, getString(R.string.enemy_dragon), getString(temp), R.string.attack, DialogAction.DRAGON_INSULT_B,
                            0, DialogAction.DISMISS, R.drawable.icon_dragon, R.drawable.encounter_dragon_02);
                }

                d.show(getActivity().getFragmentManager().beginTransaction(), getResources().getString(R.string.attack));
                dismiss();
                break;

            case DRAGON_INSULT_B:
                ((GameActivity)getActivity()).playSound(10);
                GameState gameState2 = ((DragonTraderApp) getActivity().getApplication()).getGameState();

                CombatDialog combatDialog2 = new CombatDialog();
                // Find the most recent dragon among the enemies
                int dragonIndex = gameState2.enemies.size()-1;
                for (; dragonIndex >= 0; dragonIndex--)
                {
                    if (gameState2.enemies.get(dragonIndex).type == GameState.EnemyType.DRAGON)
                    {
                        break;
                    }
                }
                // If no enemy has type DRAGON, the loop ends at -1, and that value is what the
                // combat dialog receives.
                combatDialog2.setEnemyIndex(dragonIndex);
                combatDialog2.show(getActivity().getFragmentManager().beginTransaction(), getResources().getString(R.string.dragon_approach));
                dismiss();
                break;

            case PAY_LOAN:
                GameState gameState3 = ((DragonTraderApp) getActivity().getApplication()).getGameState();
                ((GameActivity)getActivity()).showLocation(4);
                ((GameActivity)getActivity()).playSound(12);

                // Runs the same backward search as DRAGON_INSULT_B. All cases of this switch share
                // one scope, so the dragonIndex declared there is only reassigned here.
                dragonIndex = gameState3.enemies.size()-1;
                for (; dragonIndex >= 0; dragonIndex--)
                {
                    if (gameState3.enemies.get(dragonIndex).type == GameState.EnemyType.DRAGON)
                    {
                        break;
                    }
                }

                // The confirmation's OK button chains to PAY_LOAN_DRAGON, which does the actual
                // payment, so closing this dialog alone changes no gold.
                MessageDialog d2 = new MessageDialog();
                // Formats the message with the dragon's gold (its reward) and the game's maxDays.
                d2.configure(false, getString(R.string.loan_pay), getString(R.string.loan_pay_dragon, gameState3.enemies.get(dragonIndex).reward, gameState3.maxDays), R.string.ok, DialogAction.PAY_LOAN_DRAGON,
                        0, DialogAction.DISMISS, R.drawable.icon_dragon, 0);
                d2.show(getActivity().getFragmentManager().beginTransaction(), getResources().getString(R.string.loan_pay_question));

                dismiss();
                break;

            case PAY_LOAN_DRAGON:
                ((GameActivity)getActivity()).playSound(12);
                GameState gameState4 = ((DragonTraderApp) getActivity().getApplication()).getGameState();
                // All current funds are taken from gold. Then funds, baseFunds and
                // targetFunds are zeroed together so the debt display reads 0.
                gameState4.gold -= gameState4.funds;
                gameState4.funds = gameState4.baseFunds = gameState4.targetFunds = 0;
                ((GameActivity)getActivity()).updateLoanAmount();
                ((GameActivity)getActivity()).updateStats();
                // Paying on day 7 or earlier unlocks the good-debtor achievement. For example,
                // paying on day 5 unlocks it, while day 8 does not.
                if (gameState4.day <= 7)
                    ((GameActivity)getActivity()).unlockAchievement(getString(R.string.achievement_good_debtor));
                dismiss();
                break;

            // setEncounter(false) is the only setup here. Unlike the other combat cases, no enemy
            // index is set and no sound is played.
            case DOPPELGANGERS:
                CombatDialog combatDialog = new CombatDialog();
                combatDialog.setEncounter(false);
                combatDialog.show(getActivity().getFragmentManager().beginTransaction(), getResources().getString(R.string.challenge_title_3));
                dismiss();
                break;

            case BOUNTY_HUNTER:
                GameState gameState5 = ((DragonTraderApp) getActivity().getApplication()).getGameState();

                CombatDialog combatDialog3 = new CombatDialog();

                // Searches from the end of the list for the latest BOUNTY_HUNTER enemy. The
                // variable keeps its dragonIndex name from the earlier case.
                dragonIndex = gameState5.enemies.size()-1;
                for (; dragonIndex >= 0; dragonIndex--)
                {
                    if (gameState5.enemies.get(dragonIndex).type == GameState.EnemyType.BOUNTY_HUNTER)
                    {
                        break;
                    }
                }
                combatDialog3.setEnemyIndex(dragonIndex);
                combatDialog3.show(getActivity().getFragmentManager().beginTransaction(), getResources().getString(R.string.challenge_title_30));
                dismiss();
                break;

            // Starts a new game with the fixed arguments 1 and 0, where START_GAME_CONFIRMED
            // passes insultIndex and secondaryValue instead.
            case START_PLAYGROUND:
                ((HomeScreenActivity)getActivity()).playSound(0);
                ((DragonTraderApp) getActivity().getApplication()).startNewGame(1, 0);
                ((HomeScreenActivity)getActivity()).startGame(false);
                dismiss();
                break;

            case START_GAME_CONFIRMED:
                ((HomeScreenActivity)getActivity()).playSound(0);
                ((DragonTraderApp) getActivity().getApplication()).startNewGame(insultIndex, secondaryValue);
                ((HomeScreenActivity)getActivity()).startGame(false);
                dismiss();
                break;

            case START_CHALLENGE_CONFIRMED:
                // Any exception while starting the level is shown as a short toast with its
                // message, and the dialog is still dismissed afterwards.
                try
                {
                    ((HomeScreenActivity)getActivity()).playSound(0);
                    ((DragonTraderApp) getActivity().getApplication()).startNewGameWithLevel(insultIndex);
                    ((HomeScreenActivity)getActivity()).startGame(false);
                }
                catch (Exception e)
                {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                dismiss();
                break;

            // Only plays a sound and hands off to the activity's snapshot picker. The load itself
            // happens there.
            case CLOUD_LOAD_CONFIRM:
                ((HomeScreenActivity)getActivity()).playSound(0);

                ((HomeScreenActivity)getActivity()).showSnapshotPicker();
                dismiss();
                break;

            case CLOSE_TUTORIAL:
                ((TutorialActivity)getActivity()).playSound(10);

                // Finishing the tutorial adds 50 XP when a saved player level exists, then opens
                // HomeScreenActivity from the tutorial activity.
                PlayerLevel pl = ((DragonTraderApp)getActivity().getApplication()).loadPlayerLevel();
                if (pl != null)
                {
                    pl.addXp(50);
                    ((DragonTraderApp)getActivity().getApplication()).savePlayerLevel(pl);
                }

                startActivity(new Intent(getActivity(), HomeScreenActivity.class));
                dismiss();
                break;

            case FIGHT_PALACE_GUARDS:
                GameState gameState6 = ((DragonTraderApp) getActivity().getApplication()).getGameState();

                CombatDialog combatDialog4 = new CombatDialog();

                // Same backward search, here for the latest PALACE_GUARD enemy.
                dragonIndex = gameState6.enemies.size()-1;
                for (; dragonIndex >= 0; dragonIndex--)
                {
                    if (gameState6.enemies.get(dragonIndex).type == GameState.EnemyType.PALACE_GUARD)
                        break;
                }
                combatDialog4.setEnemyIndex(dragonIndex);
                combatDialog4.show(getActivity().getFragmentManager().beginTransaction(), getResources().getString(R.string.enemy_guard));
                dismiss();
                break;

            // Every DialogAction value has its own case, so this is reached only by a value
            // without one, which simply closes the dialog.
            default:
                dismiss();
                break;
        }
    }

    /**
     * These keys must match the ones read in onCreateDialog(). lastClickTime is not written, so
     * the click throttle starts fresh after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("imageResource", imageResource);
        outState.putInt("rightResource", rightResource);
        outState.putInt("leftResource", leftResource);
        outState.putString("message", message);
        outState.putString("title", title);
        outState.putBoolean("cancelable", cancelable);
        outState.putSerializable("rightAction", rightAction);
        outState.putSerializable("leftAction", leftAction);
        outState.putInt("illustrationResource", illustrationResource);
        outState.putInt("customField1", insultIndex);
        outState.putInt("secondaryValue", secondaryValue);
    }

    /**
     * Both callers pass VISIBLE and true. The label goes through getString, so labelId must be a
     * string resource.
     */
    private void setupButton(Button button, int labelId, int visibility, boolean enabled)
    {
        button.setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());
        button.setOnClickListener(this);
        button.setText(getString(labelId));
        button.setVisibility(visibility);
        button.setEnabled(enabled);
    }
}
