/*
 * Runs one combat encounter as a non-cancelable dialog over the game screen, reading and changing
 * the shared GameState held by DragonTraderApp. onCreate picks or prepares the enemy and its HP,
 * and onCreateDialog inflates the layout and hands it to setupDialogViews. setupDialogViews fills
 * in the stats and enables or hides the Run, Fight, Bribe, Invisibility and bane buttons by enemy
 * type and by the player's items. onClick then drives the fight: dice rounds lower enemyHp or call
 * applyDamage, and victory, bribes, items and escapes finish in showEndState, which turns the run
 * button into Close or End Game. Pressing that button hands control back to GameActivity for
 * end-of-day steps, follow-up dialogs or the end of the game.
 */
package com.renlano.dragontrader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlano.dragontrader.GameState.Enemy;
import com.renlano.dragontrader.GameState.EnemyType;
import com.renlano.dragontrader.GameState.ItemType;

import java.util.Locale;
import java.util.Random;

/**
 * Instances are made with the default constructor and set up through setEnemyIndex and
 * setEncounter before being shown. The four fields below are all the per-dialog state, and three
 * of them are carried across recreation in the saved Bundle.
 */
public class CombatDialog extends AppCompatDialogFragment implements View.OnClickListener {
    /**
     * Index into gameState.enemies. The starting value of -1 tells onCreate to pick a random enemy
     * by game day; any index of zero or more is used as given and gets type-specific setup.
     */
    private int enemyIndex = -1;
    /**
     * Hits the enemy has left. onCreate copies it from the enemy's maxCount, each won dice round
     * in onClick lowers it by one, and victory comes at zero or below.
     */
    private int enemyHp = 0;
    /**
     * When true, closing the dialog runs GameActivity's end-of-day sequence and the enemy-specific
     * follow-ups. When false, closing only switches the music.
     */
    private boolean encounter = true;
    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime. onClick uses it to drop
     * taps that arrive within 500 ms.
     */
    private long mLastClickTime = 0;


    /**
     * This fills the views for the selected enemy. enemyIndex and enemyHp must already be set by
     * onCreate(Bundle).
     */
    private void setupDialogViews(View parentView) {
        GameState gameState = ((DragonTraderApp) getActivity().getApplication()).getGameState();

        // The lookup needs enemyIndex to be a valid index; for random picks, onCreate clamps it
        // into range before this runs.
        Enemy enemy = gameState.enemies.get(enemyIndex);

        TextView enemyTextViewBold = (TextView) parentView.findViewById(R.id.EnemyTextViewBold);
        enemyTextViewBold.setText(String.format(Locale.getDefault(), "%1$s!", getString(enemy.nameRes)));

        TextView enemyTextView = (TextView) parentView.findViewById(R.id.EnemyTextView);
        enemyTextView.setText(getString(enemy.nameRes));


        ((TextView) parentView.findViewById(R.id.PCHPtextView)).setText(getResources().getString(R.string.combat_hp, gameState.heroRepMax));
        ((TextView) parentView.findViewById(R.id.PCSTRtextView)).setText(getResources().getString(R.string.combat_strength, gameState.travelDays));
        ((TextView) parentView.findViewById(R.id.EnemyHPTextView)).setText(getResources().getString(R.string.combat_hp, enemyHp));
        ((TextView) parentView.findViewById(R.id.EnemySTRTextView)).setText(getResources().getString(R.string.combat_strength, enemy.count));

        // The two dice-result rows and the description start collapsed at height 0. onClick and
        // the end-state paths set them back to WRAP_CONTENT once there is a roll or a message to
        // show.
        parentView.findViewById(R.id.EnemyThrowTextView).getLayoutParams().height = 0;
        parentView.findViewById(R.id.PCThrowtextView).getLayoutParams().height = 0;

        TextView combatDescTextView = (TextView) parentView.findViewById(R.id.CombatDescTextView);
        combatDescTextView.getLayoutParams().height = 0;

        // Screens below DENSITY_MEDIUM (160 dpi) get a compact layout: the player and enemy name
        // labels collapse, and the enemy image frame shrinks to half its layout width and height.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenDensity = metrics.densityDpi;
        if (screenDensity < DisplayMetrics.DENSITY_MEDIUM) {
            parentView.findViewById(R.id.PCtextView).getLayoutParams().height = 0;
            enemyTextView.getLayoutParams().height = 0;

            parentView.findViewById(R.id.imageView_bg).getLayoutParams().height = parentView.findViewById(R.id.imageView_bg).getLayoutParams().height / 2;
            parentView.findViewById(R.id.imageView_bg).getLayoutParams().width = parentView.findViewById(R.id.imageView_bg).getLayoutParams().width / 2;
            // The enemy image copies the frame size that was just halved, so these two lines must
            // stay after the two above them.
            parentView.findViewById(R.id.imageView).getLayoutParams().height = parentView.findViewById(R.id.imageView_bg).getLayoutParams().height;
            parentView.findViewById(R.id.imageView).getLayoutParams().width = parentView.findViewById(R.id.imageView_bg).getLayoutParams().width;
        }

        ((ImageView) parentView.findViewById(R.id.imageView)).setImageResource(enemy.imageRes);

        // Enemy types with a story intro replace the title, the challenge line or the description
        // text and expand the description. Every other type keeps the layout's defaults, and its
        // description stays collapsed until an action fills it.
        if (enemy.type == EnemyType.SLAVERS) {
            ((TextView) parentView.findViewById(R.id.textTitle)).setText(getString(R.string.enemy_slavers));
            combatDescTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            combatDescTextView.setText(getResources().getString(R.string.slavers_ask));
        } else if (enemy.type == EnemyType.DRAGON) {
            parentView.findViewById(R.id.imageView_bg).setBackgroundResource(R.drawable.combat_frame);
            combatDescTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // With hasFreeTravel set, the dragon's title, description, image and both name labels
            // switch to the greench variant, overwriting what was set earlier from enemy.nameRes
            // and enemy.imageRes.
            if (gameState.hasFreeTravel) {
                ((TextView) parentView.findViewById(R.id.textTitle)).setText(getString(R.string.enemy_dragon_greench));
                combatDescTextView.setText(getResources().getString(R.string.dragon_greench_start_fight));
                ((ImageView) parentView.findViewById(R.id.imageView)).setImageResource(R.drawable.santa_greench_dragon);
                enemyTextView.setText(R.string.enemy_dragon_greench);
                enemyTextViewBold.setText(String.format(Locale.getDefault(), "%1$s!", getString(R.string.enemy_dragon_greench)));
            } else {
                ((TextView) parentView.findViewById(R.id.textTitle)).setText(getString(R.string.enemy_dragon));
                combatDescTextView.setText(getResources().getString(R.string.dragon_start_fight));
            }
            ((TextView) parentView.findViewById(R.id.CombatChallenge)).setText(getString(R.string.dragon_approach));
        } else if (enemy.type == EnemyType.MARKET_GUARD) {
            combatDescTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            combatDescTextView.setText(getResources().getString(R.string.challenge_combat_desc_13));
        } else if (enemy.type == EnemyType.KING) {
            ((TextView) parentView.findViewById(R.id.CombatChallenge)).setText(getString(R.string.fight_king2));
            combatDescTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            combatDescTextView.setText(getResources().getString(R.string.fight_king));
        } else if (enemy.type == EnemyType.DRAGON_SURVIVAL) {
            parentView.findViewById(R.id.imageView_bg).setBackgroundResource(R.drawable.combat_frame);
            combatDescTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            ((TextView) parentView.findViewById(R.id.textTitle)).setText(getString(R.string.enemy_dragon));
            combatDescTextView.setText(getResources().getString(R.string.dragon_survival_start_fight));
            ((TextView) parentView.findViewById(R.id.CombatChallenge)).setText(getString(R.string.dragon_approach));
        }

        //Fight Button
        Button fightButton = (Button) parentView.findViewById(R.id.FightButton);
        // Fight is disabled once the game is over, but it still gets its listener like every other
        // button.
        if (gameState.gameOver) fightButton.setEnabled(false);
        fightButton.setOnClickListener(this);

        //Run Button
        Button runButton = (Button) parentView.findViewById(R.id.RunCloseEndButton);
        runButton.setOnClickListener(this);

        // Run is disabled for the enemies that must be fought (both dragons, the bounty hunter,
        // the three palace guards and the king), and for every enemy while hasTollFree is set.
        if (enemy.type == EnemyType.DRAGON
                || enemy.type == EnemyType.DRAGON_SURVIVAL
                || enemy.type == EnemyType.BOUNTY_HUNTER
                || enemy.type == EnemyType.PALACE_GUARD
                || enemy.type == EnemyType.PALACE_GUARD_2
                || enemy.type == EnemyType.PALACE_GUARD_3
                || enemy.type == EnemyType.KING
                || gameState.hasTollFree) {
            runButton.setEnabled(false);
        }

        // Slavers relabel the run button with the ignore text. onClick treats the ignore label the
        // same as close, so the player can leave without a fight or a run roll.
        if (enemy.type == EnemyType.SLAVERS) {
            runButton.setText(getString(R.string.ignore));
        }

        // The bribe cost starts at the enemy's gold. When startCity is 5, each day past day 10
        // adds 200: enemy.gold 500 on day 14 gives 500 + 4 * 200 = 1300. The BribeButton case in
        // onClick repeats this formula to charge the player, so both must change together.
        int bribeCost = enemy.gold;
        if (gameState.startCity == 5) {
            int dayCounter = gameState.day;
            if (dayCounter > 10) {
                dayCounter -= 10;
                bribeCost = bribeCost + (dayCounter * 200);
            }
        }

        //Bribe Button
        Button bribeButton = (Button) parentView.findViewById(R.id.BribeButton);
        bribeButton.setOnClickListener(this);

        // The checks run in order and the first match wins. Types in this list lose the button
        // without a cost label, and under hasTollFree only slavers can still be bribed. Dragons
        // reach their own branch only when gold covers the cost; with less gold they show the cost
        // like any other enemy, and in both cases the button stays disabled.
        if (enemy.type == EnemyType.UNDEAD
                || enemy.type == EnemyType.BEAST
                || enemy.type == EnemyType.CONSTRUCT
                || enemy.type == EnemyType.BOUNTY_HUNTER
                || enemy.type == EnemyType.PALACE_GUARD
                || enemy.type == EnemyType.PALACE_GUARD_2
                || enemy.type == EnemyType.PALACE_GUARD_3
                || enemy.type == EnemyType.KING
                || enemy.type == EnemyType.EVIL_TWIN
                || (gameState.hasTollFree && enemy.type != EnemyType.SLAVERS)) {
            bribeButton.setEnabled(false);
        } else if (gameState.gold < bribeCost) {
            bribeButton.setText(getResources().getString(R.string.combat_bribe_plus_gold, bribeCost));
            bribeButton.setEnabled(false);
        } else if (enemy.type == EnemyType.DRAGON || enemy.type == EnemyType.DRAGON_SURVIVAL) {
            bribeButton.setText(getResources().getString(R.string.combat_bribe));
            bribeButton.setEnabled(false);
        } else if (enemy.type == EnemyType.SLAVERS) {
            // Slavers get a purchase label instead of a cost. The BribeButton case turns the
            // purchase into a SLAVE reward and one more point of travelDays.
            bribeButton.setText(getString(R.string.slavers_buy));
            bribeButton.setEnabled(true);
        } else {
            bribeButton.setText(getResources().getString(R.string.combat_bribe_plus_gold, bribeCost));
            bribeButton.setEnabled(true);
        }

        //Invisibility Button
        Button invisibilityButton = (Button) parentView.findViewById(R.id.InvisibilityButton);
        invisibilityButton.setOnClickListener(this);

        // Invisibility is offered only when the item is in pendingRewards and the enemy is not one
        // of the must-fight types. Using it ends the encounter without a reward.
        if (gameState.pendingRewards.contains(ItemType.INVISIBILITY)
                && enemy.type != EnemyType.DRAGON
                && enemy.type != EnemyType.DRAGON_SURVIVAL
                && enemy.type != EnemyType.PALACE_GUARD
                && enemy.type != EnemyType.PALACE_GUARD_2
                && enemy.type != EnemyType.PALACE_GUARD_3
                && enemy.type != EnemyType.BOUNTY_HUNTER
                && enemy.type != EnemyType.EVIL_TWIN
                && enemy.type != EnemyType.KING
                ) {
            invisibilityButton.setVisibility(View.VISIBLE);
        } else {
            invisibilityButton.setVisibility(View.GONE);
        }

        //Undead Bane Button
        Button undeadBaneButton = (Button) parentView.findViewById(R.id.UndeadBaneButton);
        undeadBaneButton.setOnClickListener(this);

        // Each bane button appears only when its item is in pendingRewards and the enemy's type
        // matches. Pressing it wins the fight at once through handleVictory.
        if (gameState.pendingRewards.contains(ItemType.UNDEAD_BANE) && enemy.type == EnemyType.UNDEAD) {
            undeadBaneButton.setVisibility(View.VISIBLE);
        } else {
            undeadBaneButton.setVisibility(View.GONE);
        }

        //Demon Bane Button
        Button demonBaneButton = (Button) parentView.findViewById(R.id.DemonBaneButton);
        demonBaneButton.setOnClickListener(this);

        if (gameState.pendingRewards.contains(ItemType.DEMON_BANE) && enemy.type == EnemyType.DEMON) {
            demonBaneButton.setVisibility(View.VISIBLE);
        } else {
            demonBaneButton.setVisibility(View.GONE);
        }

        //Humanoid Bane Button
        Button humanoidBaneButton = (Button) parentView.findViewById(R.id.HumanoidBaneButton);
        humanoidBaneButton.setOnClickListener(this);

        // The humanoid bane also works on the three palace guard types; each of the other banes
        // matches exactly one type.
        if (gameState.pendingRewards.contains(ItemType.HUMANOID_BANE)
                && (enemy.type == EnemyType.HUMANOID
                || enemy.type == EnemyType.PALACE_GUARD
                || enemy.type == EnemyType.PALACE_GUARD_2
                || enemy.type == EnemyType.PALACE_GUARD_3)) {
            humanoidBaneButton.setVisibility(View.VISIBLE);
        } else {
            humanoidBaneButton.setVisibility(View.GONE);
        }

        //Wild Humanoid Bane Button
        Button wildHumanoidBaneButton = (Button) parentView.findViewById(R.id.WildHumanoidBaneButton);
        wildHumanoidBaneButton.setOnClickListener(this);

        if (gameState.pendingRewards.contains(ItemType.WILDHUMANOID_BANE)
                && enemy.type == EnemyType.WILD_HUMANOID) {
            wildHumanoidBaneButton.setVisibility(View.VISIBLE);
        } else {
            wildHumanoidBaneButton.setVisibility(View.GONE);
        }

        //Beast Bane Button
        Button beastBaneButton = (Button) parentView.findViewById(R.id.BeastBaneButton);
        beastBaneButton.setOnClickListener(this);

        if (gameState.pendingRewards.contains(ItemType.BEAST_BANE) && enemy.type == EnemyType.BEAST) {
            beastBaneButton.setVisibility(View.VISIBLE);
        } else {
            beastBaneButton.setVisibility(View.GONE);
        }

        // Dragon fights skip the playMusic call, so whatever music is already playing continues.
        // The sound effect plays for every enemy.
        if (enemy.type != EnemyType.DRAGON && enemy.type != EnemyType.DRAGON_SURVIVAL) {
            ((GameActivity) getActivity()).playMusic(20);
        }
        ((GameActivity) getActivity()).playSound(13);
    }


    /**
     * Rewrites the four stat labels from gameState and enemyHp: heroRepMax and enemyHp fill the HP
     * lines, and travelDays and enemy.count fill the strength lines. It runs after every dice
     * round and at the end of applyDamage, so the labels follow changes made elsewhere in this
     * class.
     */
    private void updateStats() {
        GameState gameState = ((DragonTraderApp) getActivity().getApplication()).getGameState();
        Enemy enemy = gameState.enemies.get(enemyIndex);

        ((TextView) getDialog().findViewById(R.id.PCHPtextView)).setText(getResources().getString(R.string.combat_hp, gameState.heroRepMax));
        ((TextView) getDialog().findViewById(R.id.PCSTRtextView)).setText(getResources().getString(R.string.combat_strength, gameState.travelDays));
        ((TextView) getDialog().findViewById(R.id.EnemyHPTextView)).setText(getResources().getString(R.string.combat_hp, enemyHp));
        ((TextView) getDialog().findViewById(R.id.EnemySTRTextView)).setText(getResources().getString(R.string.combat_strength, enemy.count));
    }

    /**
     * Puts the dialog into its finished state. The run button reads Close while heroRepMax is
     * above zero and End Game otherwise, and onClick later reads that label to decide what closing
     * does. Fight and Bribe become INVISIBLE and keep their layout space, while the bane row is
     * removed with GONE.
     */
    private void showEndState() {
        GameState gameState = ((DragonTraderApp) getActivity().getApplication()).getGameState();

        final Button runCloseEndButton = (Button) getDialog().findViewById(R.id.RunCloseEndButton);
        if (gameState.heroRepMax > 0) {
            runCloseEndButton.setText(getResources().getString(R.string.close));
            runCloseEndButton.setEnabled(true);
        } else {
            runCloseEndButton.setText(getResources().getString(R.string.endGame));
            runCloseEndButton.setEnabled(true);
        }

        getDialog().findViewById(R.id.BaneButtonsLayout).setVisibility(View.GONE);
        getDialog().findViewById(R.id.FightButton).setVisibility(View.INVISIBLE);
        getDialog().findViewById(R.id.BribeButton).setVisibility(View.INVISIBLE);
    }


    /**
     * Applies a win against the current enemy, writes the result into the description, counts the
     * kill in specialLevel and finishes through showEndState. The caller passes the enemy's reward
     * value as reward.
     */
    private void handleVictory(int reward) {
        TextView combatDescTextView = (TextView) getDialog().findViewById(R.id.CombatDescTextView);
        // The description can still be collapsed here, for example when a bane wins before any
        // dice roll, so it is expanded first.
        combatDescTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        GameState gameState = ((DragonTraderApp) getActivity().getApplication()).getGameState();

        // Beating slavers gives a SLAVE reward and one travelDays point and sets events[12] to
        // weight 0. Holding SWORDSMAN as well unlocks an achievement.
        if (gameState.enemies.get(enemyIndex).type == EnemyType.SLAVERS) {
            combatDescTextView.setText(getResources().getString(R.string.slavers_ignore_win));
            gameState.travelDays++;
            gameState.events[12].weight = 0; //Disable same event
            gameState.pendingRewards.add(ItemType.SLAVE);
            if (gameState.pendingRewards.contains(ItemType.SWORDSMAN)) {
                ((GameActivity) getActivity()).unlockAchievement(getString(R.string.achievement_party_man));
            }
        }
        // This is a separate if chain from the slavers check above. A slavers win therefore also
        // runs it, matches none of the named types, and reaches the bounty branch or the
        // plain-gold branch.
        if (gameState.enemies.get(enemyIndex).type == EnemyType.EVIL_TWIN) {
            combatDescTextView.setText(getResources().getString(R.string.event_evil_twin_defeated));

            gameState.travelDays++;
            gameState.events[15].weight = 0; //Disable same event
            gameState.pendingRewards.add(ItemType.EVIL_TWIN);
        } else if (gameState.enemies.get(enemyIndex).type == EnemyType.DRAGON) {
            ((GameActivity) getActivity()).unlockAchievement(getString(R.string.achievement_dragonbane));
            // A positive targetFunds gives the no-loan message and no gold. Otherwise reward is
            // added to gold and shown in the text.
            if (gameState.targetFunds > 0) {
                combatDescTextView.setText(getResources().getString(R.string.dragon_killed_no_loan));
            } else {
                combatDescTextView.setText(getResources().getString(R.string.dragon_killed_take_loan, reward));
                gameState.gold += reward;
            }

            //Remove saved game preference
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            // A dragon win clears the ongoing_game flag in the default SharedPreferences, the same
            // flag applyDamage clears on death.
            editor.putBoolean("ongoing_game", false);
            editor.apply();
        } else if (gameState.enemies.get(enemyIndex).type == EnemyType.DRAGON_SURVIVAL) {
            // The survival dragon's payout grows with the day: (day - 20) * 1000, or * 1500 when
            // challengeFlags[5] is set, so day 40 pays 20000 or 30000. The close handling in
            // onClick computes the same amount for the king's message.
            int penalty;
            if (gameState.challengeFlags[5]) {
                penalty = (gameState.day - 20) * 1500;
            } else {
                penalty = (gameState.day - 20) * 1000;
            }
            gameState.gold += penalty;

            // XP is added from PlayerLevelUtilities.getDragonSurvivalXP for the current route.
            gameState.xpGained += PlayerLevelUtilities.getDragonSurvivalXP(gameState.route);

            combatDescTextView.setText(getResources().getString(R.string.dragon_survival_defeated));
        } else if (gameState.enemies.get(enemyIndex).type == EnemyType.KING) {
            // Defeating the king adds a fixed 250000 gold.
            gameState.gold += 250000;

            combatDescTextView.setText(getResources().getString(R.string.dragon_survival_king_defeated));
        } else if (gameState.pendingRewards.contains(ItemType.BOUNTY)) {
            // When startCity is 5, each day past day 20 adds 50 to the reward, so reward 100 on
            // day 25 becomes 100 + 5 * 50 = 350.
            if (gameState.startCity == 5) {
                int dayCounter = gameState.day;
                if (dayCounter > 20) {
                    reward = reward + ((dayCounter - 20) * 50);
                }
            }

            String winText = getResources().getString(R.string.combat_win_gold_bounty, reward);
            // The win text is appended to the description already shown, such as the roll result
            // or the bane message.
            combatDescTextView.setText(String.format("%1$s %2$s", combatDescTextView.getText(), winText));
            // With a BOUNTY item, gold grows by the adjusted reward times shopLimit: reward 350
            // with shopLimit 2 adds 700.
            gameState.gold += (reward * gameState.shopLimit);
        } else {
            // The same day-based bonus as the bounty branch, added straight to gold. The message
            // below is formatted from the reward argument.
            if (gameState.startCity == 5) {
                int dayCounter = gameState.day;
                if (dayCounter > 20) {
                    gameState.gold += reward + ((dayCounter - 20) * 50);
                } else {
                    gameState.gold += reward;
                }
            } else {
                gameState.gold += reward;
            }

            String winText = getResources().getString(R.string.combat_win_gold, reward);
            combatDescTextView.setText(String.format("%1$s %2$s", combatDescTextView.getText(), winText));
        }

        // specialLevel counts wins across encounters. At 20 or more it requests the killer
        // achievement, and it requests it again on every later win.
        gameState.specialLevel++;
        if (gameState.specialLevel >= 20) {
            ((GameActivity) getActivity()).unlockAchievement(getString(R.string.achievement_killer));
        }

        // The end state comes last because showEndState reads heroRepMax to choose the button
        // label.
        showEndState();
    }

    /**
     * Restores the fight from the saved Bundle when the fragment is recreated; otherwise it
     * prepares a new fight from the shared GameState. The restore path skips enemy selection and
     * the per-type setup, because the index and HP were already chosen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            enemyIndex = savedInstanceState.getInt("enemyId");
            enemyHp = savedInstanceState.getInt("enemyHP");
            encounter = savedInstanceState.getBoolean("isEncounter");
        } else {
            GameState gameState = ((DragonTraderApp) getActivity().getApplication()).getGameState();

            Random rand = new Random();

            // Random picks land only in 0 .. size - enemyCount - 1, so the last enemyCount entries
            // can be reached only through setEnemyIndex, as the palace guard chain in onClick
            // does.
            if (enemyIndex < 0) {
                //Select a random enemy from the list of enemies,
                //using the current day of the game to bias the range of
                //the random enemy selection.
                int enemyRange = gameState.enemies.size() - gameState.enemyCount;

                // dayCenter maps the day (plus enemyDaysAhead) onto the pickable range: over 30
                // days when startCity is 5, otherwise over maxDays capped at 250. With 30 pickable
                // enemies, day 15, no days ahead and maxDays 100, it is 15 * 30 / 100 = 4.
                int dayCenter;
                if (gameState.startCity == 5) {
                    dayCenter = (((gameState.day + gameState.enemyDaysAhead) * enemyRange) / 30);
                } else {
                    dayCenter = (((gameState.day + gameState.enemyDaysAhead) * enemyRange) / Math.min(250, gameState.maxDays));
                }
                // dayCenter is held between 2 and enemyRange - 2 so the random offset below mostly
                // stays in range. The clamp after it covers ranges too small for that.
                if (dayCenter - 2 < 0) {
                    dayCenter = 2;
                } else if (dayCenter + 1 > enemyRange) {
                    dayCenter = (enemyRange - 1) - 1;
                }
                // nextInt(4) - 2 adds -2 to +1, so dayCenter 4 gives an index from 2 to 5.
                enemyIndex = dayCenter + rand.nextInt(4) - 2;
                if (enemyIndex < 0) {
                    enemyIndex = 0;
                } else if (enemyIndex > gameState.enemies.size() - gameState.enemyCount - 1) {
                    enemyIndex = gameState.enemies.size() - gameState.enemyCount - 1;
                }
            } else if (gameState.enemies.get(enemyIndex).type == EnemyType.MARKET_GUARD) {
                //Calculate enemy strength
                gameState.enemies.get(enemyIndex).count = gameState.travelDays;
                // Market guards scale with the player: count copies travelDays, and gold and
                // strength are both day * 20, for example 400 on day 20. strength is also the gold
                // a failed run costs.
                gameState.enemies.get(enemyIndex).gold = (gameState.day * 20);
                gameState.enemies.get(enemyIndex).strength = (gameState.day * 20);
            } else if (gameState.enemies.get(enemyIndex).type == EnemyType.EVIL_TWIN) {
                // The evil twin copies the player's travelDays as its count and heroRepMax as its
                // maxCount, so its HP starts equal to the player's current value.
                gameState.enemies.get(enemyIndex).count = gameState.travelDays;
                gameState.enemies.get(enemyIndex).maxCount = gameState.heroRepMax;
            } else if (gameState.enemies.get(enemyIndex).type == EnemyType.DRAGON_SURVIVAL) {
                //Set enemy HP based on current game day
                switch (gameState.day) {
                    // Survival dragon HP by day: 1 on days 30, 40 and 50, 2 on days 60 and 70, 3
                    // on days 80 and 90, and 4 on any other day.
                    case 30:
                        gameState.enemies.get(enemyIndex).maxCount = 1;
                        break;
                    case 40:
                        gameState.enemies.get(enemyIndex).maxCount = 1;
                        break;
                    case 50:
                        gameState.enemies.get(enemyIndex).maxCount = 1;
                        break;
                    case 60:
                        gameState.enemies.get(enemyIndex).maxCount = 2;
                        break;
                    case 70:
                        gameState.enemies.get(enemyIndex).maxCount = 2;
                        break;
                    case 80:
                        gameState.enemies.get(enemyIndex).maxCount = 3;
                        break;
                    case 90:
                        gameState.enemies.get(enemyIndex).maxCount = 3;
                        break;
                    default:
                        gameState.enemies.get(enemyIndex).maxCount = 4;
                        break;
                }
            }

            // HP is read after the type-specific setup above, so it picks up any maxCount that
            // setup just wrote.
            enemyHp = gameState.enemies.get(enemyIndex).maxCount;
        }
    }

    /**
     * Must be called before the dialog is shown, because onCreate reads enemyIndex. A value below
     * zero makes onCreate pick a random enemy.
     */
    public void setEnemyIndex(int enemyIndex) {
        this.enemyIndex = enemyIndex;
    }

    /**
     * Also set before showing. After recreation, the saved value from the Bundle replaces it.
     */
    public void setEncounter(boolean encounter) {
        this.encounter = encounter;
    }


    /**
     * Calls applyLanguagePreference before any view or string is created, sets the app typeface on
     * every label and button, then fills the views through setupDialogViews. It relies on onCreate
     * having already set enemyIndex and enemyHp, which the fragment lifecycle does first.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ((DragonTraderApp) getActivity().getApplication()).applyLanguagePreference(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The layout is inflated without a parent because AlertDialog.Builder.setView attaches it.
        // The lint warning about a null root is suppressed.
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.combat_dialog, null, false);

        Typeface font = ((DragonTraderApp) getActivity().getApplication()).getTypeface();
        ((TextView) dialogView.findViewById(R.id.textTitle)).setTypeface(font);
        ((TextView) dialogView.findViewById(R.id.CombatChallenge)).setTypeface(font);
        ((TextView) dialogView.findViewById(R.id.EnemyTextViewBold)).setTypeface(font, Typeface.BOLD);
        ((TextView) dialogView.findViewById(R.id.PCtextView)).setTypeface(font);
        ((TextView) dialogView.findViewById(R.id.PCHPtextView)).setTypeface(font);
        ((TextView) dialogView.findViewById(R.id.PCSTRtextView)).setTypeface(font);
        ((TextView) dialogView.findViewById(R.id.PCThrowtextView)).setTypeface(font);
        ((TextView) dialogView.findViewById(R.id.EnemyTextView)).setTypeface(font);
        ((TextView) dialogView.findViewById(R.id.EnemyHPTextView)).setTypeface(font);
        ((TextView) dialogView.findViewById(R.id.EnemySTRTextView)).setTypeface(font);
        ((TextView) dialogView.findViewById(R.id.EnemyThrowTextView)).setTypeface(font);
        ((TextView) dialogView.findViewById(R.id.CombatDescTextView)).setTypeface(font);
        ((Button) dialogView.findViewById(R.id.BribeButton)).setTypeface(font);
        ((Button) dialogView.findViewById(R.id.FightButton)).setTypeface(font);
        ((Button) dialogView.findViewById(R.id.RunCloseEndButton)).setTypeface(font);
        ((Button) dialogView.findViewById(R.id.InvisibilityButton)).setTypeface(font);
        ((Button) dialogView.findViewById(R.id.UndeadBaneButton)).setTypeface(font);
        ((Button) dialogView.findViewById(R.id.DemonBaneButton)).setTypeface(font);
        ((Button) dialogView.findViewById(R.id.HumanoidBaneButton)).setTypeface(font);
        ((Button) dialogView.findViewById(R.id.WildHumanoidBaneButton)).setTypeface(font);
        ((Button) dialogView.findViewById(R.id.BeastBaneButton)).setTypeface(font);

        // Not cancelable, so back presses and taps outside do not dismiss it. The only dismiss
        // calls are in the run/close/end handling of onClick.
        setCancelable(false);
        setupDialogViews(dialogView);
        builder.setView(dialogView);

        Dialog dialog = builder.create();
        // On API 19 and later, the dialog's decor view copies the activity's system UI visibility
        // flags, so the system bars keep the state the activity set.
        if (Build.VERSION.SDK_INT >= 19) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        }

        // FLAG_NOT_FOCUSABLE keeps the dialog window from taking input focus.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // A DialogShowListener is built from this fragment and the dialog and fires when the
        // dialog is shown.
        dialog.setOnShowListener(new DialogShowListener(this, dialog));

        return dialog;
    }

    @Override
    public void onClick(View v) {

        // Taps less than 500 ms after the last accepted one are ignored, which stops a double tap
        // from rolling twice or paying twice.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        Random rand = new Random();

        GameState gameState = ((DragonTraderApp) getActivity().getApplication()).getGameState();

        Enemy enemy = gameState.enemies.get(enemyIndex);

        switch (v.getId()) {

            // One button runs away, closes or ends the game, chosen by its current label text: the
            // run text first, then close or ignore, then anything else. The only other label this
            // class sets is the end-game text from showEndState.
            case R.id.RunCloseEndButton:

                Button runChallengeButton = (Button) getDialog().findViewById(R.id.RunCloseEndButton);
                if (runChallengeButton.getText().toString().equals(getResources().getString(R.string.combat_run))) {
                    TextView combatDescTextView = (TextView) getDialog().findViewById(R.id.CombatDescTextView);
                    combatDescTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    int randomNum = rand.nextInt(100); // 0 to 99
                    //Running away succeeds with a chance of eventLevel percent
                    if (randomNum < gameState.eventLevel) {
                        ((GameActivity) getActivity()).playSound(12);
                        combatDescTextView.setText(getResources().getString(R.string.combat_run_success));
                        showEndState();
                    } else {

                        // The message shows the smaller of the run cost and current gold, because
                        // applyDamage floors gold at zero.
                        combatDescTextView.setText(getResources().getString(R.string.combat_run_failure,
                                Math.min(enemy.strength, gameState.gold), getString(R.string.gold_name)));

                        // showEndState runs before applyDamage, so it labels the button from
                        // heroRepMax before the damage. If the damage kills, applyDamage calls
                        // showEndState again and the label becomes End Game.
                        showEndState();
                        // A failed run costs cityLimit reputation plus the enemy's strength in
                        // gold.
                        applyDamage(gameState.cityLimit, enemy.strength);
                    }
                } else if (runChallengeButton.getText().toString().equals(getResources().getString(R.string.close))
                        || runChallengeButton.getText().toString().equals(getResources().getString(R.string.ignore))) {
                    // Only encounters run the shared day-end steps on GameActivity, in this fixed
                    // order, before the enemy-specific follow-up.
                    if (encounter) {
                        ((GameActivity) getActivity()).endOfDayEvents();
                        ((GameActivity) getActivity()).refreshGoodsViews();
                        ((GameActivity) getActivity()).randomizeGoods();
                        ((GameActivity) getActivity()).applyPendingTrade();
                        ((GameActivity) getActivity()).updateTravelScreen();
                        ((GameActivity) getActivity()).playSound(10);
                        // The enemy type picks the follow-up. A slain dragon leads to the bounty
                        // hunter, the bounty hunter ends the game, the survival dragon brings the
                        // king's message, and each palace guard opens the next fight of the chain.
                        if (gameState.enemies.get(enemyIndex).type == EnemyType.DRAGON) {
                            gameState.dragonSlain = true;
                            ((GameActivity) getActivity()).showBountyHunter();
                        } else if (gameState.enemies.get(enemyIndex).type == EnemyType.BOUNTY_HUNTER) {
                            ((GameActivity) getActivity()).endGame();
                        } else if (gameState.enemies.get(enemyIndex).type == EnemyType.DRAGON_SURVIVAL) {
                            ((GameActivity) getActivity()).updateLoanAmount();

                            ((GameActivity) getActivity()).playMusic(gameState.deaths);

                            // Same formula as the DRAGON_SURVIVAL branch of handleVictory; here it
                            // is used only for the message text.
                            int penalty = (gameState.day - 20) * 1000;
                            if (gameState.challengeFlags[5]) {
                                penalty = (gameState.day - 20) * 1500;
                            }

                            MessageDialog fragment = new MessageDialog();
                            // On any day but 100, the king's message just dismisses. On day 100
                            // its button starts the palace guard fights.
                            if (gameState.day != 100) {
                                fragment.configure(true,
                                        getString(R.string.enemy_king),
                                        getString(R.string.dragon_survival_king, penalty),
                                        R.string.ok,
                                        MessageDialog.DialogAction.DISMISS,
                                        0,
                                        MessageDialog.DialogAction.DISMISS,
                                        R.drawable.king_head,
                                        0);
                            } else {

                                fragment.configure(true,
                                        getString(R.string.enemy_king),
                                        getString(R.string.dragon_survival_king_fight),
                                        R.string.combat_fight,
                                        MessageDialog.DialogAction.FIGHT_PALACE_GUARDS,
                                        0,
                                        MessageDialog.DialogAction.DISMISS,
                                        R.drawable.king_head,
                                        0);
                            }
                            fragment.show(getActivity().getFragmentManager().beginTransaction(),getResources().getString(R.string.dragon_survival_king));
                        } else if (gameState.enemies.get(enemyIndex).type == EnemyType.PALACE_GUARD) {

                            // Searches backwards from the end of the enemy list for the last
                            // PALACE_GUARD_2. If there is none, nextEnemy ends at -1 and the new
                            // dialog picks a random enemy in onCreate. The new dialog keeps the
                            // default encounter value of true.
                            CombatDialog newCombat = new CombatDialog();
                            int nextEnemy = gameState.enemies.size() - 1;
                            while (nextEnemy >= 0) {
                                Enemy nextEnemyObj = gameState.enemies.get(nextEnemy);
                                if (nextEnemyObj.type == EnemyType.PALACE_GUARD_2) {
                                    break;
                                }
                                nextEnemy--;
                            }
                            newCombat.setEnemyIndex(nextEnemy);
                            newCombat.show(getActivity().getFragmentManager().beginTransaction(), getResources().getString(R.string.enemy_guard_2));
                        } else if (gameState.enemies.get(enemyIndex).type == EnemyType.PALACE_GUARD_2) {

                            // Same backwards search, here for PALACE_GUARD_3.
                            CombatDialog newCombat = new CombatDialog();
                            int nextEnemy = gameState.enemies.size() - 1;
                            while (nextEnemy >= 0) {
                                Enemy nextEnemyObj = gameState.enemies.get(nextEnemy);
                                if (nextEnemyObj.type == EnemyType.PALACE_GUARD_3) {
                                    break;
                                }
                                nextEnemy--;
                            }
                            newCombat.setEnemyIndex(nextEnemy);
                            newCombat.show(getActivity().getFragmentManager().beginTransaction(), getResources().getString(R.string.enemy_guard_3));
                        } else if (gameState.enemies.get(enemyIndex).type == EnemyType.PALACE_GUARD_3) {

                            // Same backwards search for the KING, the final fight of the chain.
                            CombatDialog newCombat = new CombatDialog();
                            int nextEnemy = gameState.enemies.size() - 1;
                            while (nextEnemy >= 0) {
                                Enemy nextEnemyObj = gameState.enemies.get(nextEnemy);
                                if (nextEnemyObj.type == EnemyType.KING) {
                                    break;
                                }
                                nextEnemy--;
                            }
                            newCombat.setEnemyIndex(nextEnemy);
                            newCombat.show(getActivity().getFragmentManager().beginTransaction(), getResources().getString(R.string.enemy_king));
                        } else {
                            ((GameActivity) getActivity()).updateLoanAmount();
                        }
                    } else {
                        ((GameActivity) getActivity()).playMusic(gameState.deaths);
                    }
                    ((GameActivity) getActivity()).updateStats();
                    // This dialog is dismissed only after any follow-up dialog has been shown.
                    dismiss();
                } else {
                    ((GameActivity) getActivity()).updateStats();
                    ((GameActivity) getActivity()).playSound(10);
                    // Reached with the end-game label, which showEndState sets when heroRepMax is
                    // zero or below. Encounters still run the day-end steps before
                    // GameActivity.endGame.
                    if (encounter) {
                        ((GameActivity) getActivity()).endOfDayEvents();
                        ((GameActivity) getActivity()).refreshGoodsViews();
                        ((GameActivity) getActivity()).randomizeGoods();
                        ((GameActivity) getActivity()).applyPendingTrade();
                        ((GameActivity) getActivity()).updateTravelScreen();
                    } else {
                        ((GameActivity) getActivity()).playMusic(gameState.deaths);
                    }

                    ((GameActivity) getActivity()).endGame();
                    dismiss();
                }
                break;

            case R.id.FightButton:

                // Each side rolls one six-sided die, 1 to 6.
                int playerRoll = rand.nextInt(6) + 1;
                int enemyRoll = rand.nextInt(6) + 1;


                TextView throwTextViewPC = (TextView) getDialog().findViewById(R.id.PCThrowtextView);


                // Die faces are looked up by resource name, d6_1 to d6_6. The player's die is
                // drawn to the left of its label and the enemy's to the right.
                throwTextViewPC.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getIdentifier("d6_" + playerRoll, "drawable", getActivity().getPackageName()), 0, 0, 0);


                TextView throwTextViewEnemy = (TextView) getDialog().findViewById(R.id.EnemyThrowTextView);

                throwTextViewEnemy.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, getResources().getIdentifier("d6_" + enemyRoll, "drawable", getActivity().getPackageName()), 0);


                // Totals add the roll to travelDays for the player and to count for the enemy.
                int playerTotal = gameState.travelDays + playerRoll;
                int enemyTotal = enemy.count + enemyRoll;

                TextView combatDescTextView = (TextView) getDialog().findViewById(R.id.CombatDescTextView);
                combatDescTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                throwTextViewPC.setText(getResources().getString(R.string.combat_fight_roll,
                        gameState.travelDays, playerTotal));

                throwTextViewPC.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                throwTextViewEnemy.setText(getResources().getString(R.string.combat_fight_roll,
                        enemy.count, enemyTotal));

                throwTextViewEnemy.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // Ties go to the player: travelDays 3 with a roll of 2 and count 4 with a roll of
                // 1 both total 5, so the enemy loses a hit.
                if (playerTotal >= enemyTotal) {
                    combatDescTextView.setText(getResources().getString(R.string.combat_fight_roll_win));
                    enemyHp--;
                    ((GameActivity) getActivity()).playSound(9);
                    if (enemyHp <= 0) {
                        handleVictory(enemy.reward);
                    }
                } else {

                    combatDescTextView.setText(getResources().getString(R.string.combat_fight_roll_lose,
                            getString(enemy.nameRes), gameState.cityLimit));

                    // A lost round costs cityLimit reputation and no gold. applyDamage handles
                    // death or resurrection.
                    applyDamage(gameState.cityLimit, 0);
                }

                // updateStats runs after every round, once handleVictory or applyDamage may have
                // changed the values.
                updateStats();
                break;

            case R.id.BribeButton:

                // Affordability is not checked here. It is enforced only by the button being
                // disabled in setupDialogViews when gold is below the cost.
                combatDescTextView = (TextView) getDialog().findViewById(R.id.CombatDescTextView);
                combatDescTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Buying off slavers gives the same SLAVE reward, travelDays point and events[12]
                // change as beating them, but counts no kill.
                if (gameState.enemies.get(enemyIndex).type == EnemyType.SLAVERS) {
                    ((GameActivity) getActivity()).playSound(11);
                    combatDescTextView.setText(getResources().getString(R.string.slavers_bribe_paid));
                    gameState.travelDays++;
                    gameState.events[12].weight = 0; //Disable same event
                    gameState.pendingRewards.add(ItemType.SLAVE);
                    if (gameState.pendingRewards.contains(ItemType.SWORDSMAN)) {
                        ((GameActivity) getActivity()).unlockAchievement(getString(R.string.achievement_party_man));
                    }
                } else {
                    ((GameActivity) getActivity()).playSound(11);

                    ((GameActivity) getActivity()).unlockAchievement(getString(R.string.achievement_briber));

                    combatDescTextView.setText(getResources().getString(R.string.combat_bribe_paid));
                }
                // Must match the cost computed in setupDialogViews for the button label.
                int bribeCost = enemy.gold;
                if (gameState.startCity == 5) {
                    int dayCounter = gameState.day;
                    if (dayCounter > 10) {
                        dayCounter -= 10;
                        bribeCost += (dayCounter * 200);
                    }
                }

                // The bribe is paid from the player's gold, as rewards and run costs are.
                gameState.gold -= bribeCost;

                showEndState();
                break;

            // Invisibility ends the encounter with no reward and no damage, and this case leaves
            // pendingRewards unchanged.
            case R.id.InvisibilityButton:
                ((GameActivity) getActivity()).playSound(5);
                combatDescTextView = (TextView) getDialog().findViewById(R.id.CombatDescTextView);
                combatDescTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                combatDescTextView.setText(getResources().getString(R.string.combat_use_invisibility_used));

                showEndState();
                break;

            case R.id.UndeadBaneButton:

                ((GameActivity) getActivity()).playSound(5);

                ((GameActivity) getActivity()).unlockAchievement(getString(R.string.achievement_undead_bane));

                combatDescTextView = (TextView) getDialog().findViewById(R.id.CombatDescTextView);
                combatDescTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                combatDescTextView.setText(getResources().getString(R.string.combat_use_undead_bane_used, getString(enemy.nameRes)));

                // The bane is used up only when startCity is 5; otherwise it stays in
                // pendingRewards for later fights.
                if (gameState.startCity == 5) {
                    gameState.pendingRewards.remove(ItemType.UNDEAD_BANE);
                }
                // A bane win gives the full reward and counts as a kill, the same as winning by
                // dice.
                handleVictory(enemy.reward);
                break;

            case R.id.DemonBaneButton:

                ((GameActivity) getActivity()).playSound(5);

                ((GameActivity) getActivity()).unlockAchievement(getString(R.string.achievement_demon_bane));

                combatDescTextView = (TextView) getDialog().findViewById(R.id.CombatDescTextView);
                combatDescTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                combatDescTextView.setText(getResources().getString(R.string.combat_use_demon_bane_used, getString(enemy.nameRes)));

                if (gameState.startCity == 5) {
                    gameState.pendingRewards.remove(ItemType.DEMON_BANE);
                }
                handleVictory(enemy.reward);
                break;

            case R.id.HumanoidBaneButton:

                ((GameActivity) getActivity()).playSound(5);

                combatDescTextView = (TextView) getDialog().findViewById(R.id.CombatDescTextView);
                combatDescTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                combatDescTextView.setText(getResources().getString(R.string.combat_use_humanoid_bane_used, getString(enemy.nameRes)));

                if (gameState.startCity == 5) {
                    gameState.pendingRewards.remove(ItemType.HUMANOID_BANE);
                }
                handleVictory(enemy.reward);
                break;

            case R.id.WildHumanoidBaneButton:

                ((GameActivity) getActivity()).playSound(5);

                combatDescTextView = (TextView) getDialog().findViewById(R.id.CombatDescTextView);
                combatDescTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                combatDescTextView.setText(getResources().getString(R.string.combat_use_wild_humanoid_bane_used, getString(enemy.nameRes)));

                if (gameState.startCity == 5) {
                    gameState.pendingRewards.remove(ItemType.WILDHUMANOID_BANE);
                }
                handleVictory(enemy.reward);
                break;

            case R.id.BeastBaneButton:

                ((GameActivity) getActivity()).playSound(5);

                combatDescTextView = (TextView) getDialog().findViewById(R.id.CombatDescTextView);
                combatDescTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                combatDescTextView.setText(getResources().getString(R.string.combat_use_beast_bane_used, getString(enemy.nameRes)));

                if (gameState.startCity == 5) {
                    gameState.pendingRewards.remove(ItemType.BEAST_BANE);
                }
                handleVictory(enemy.reward);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate(Bundle).
        outState.putInt ("enemyId", enemyIndex);
        outState.putInt("enemyHP", enemyHp);
        // encounter is saved too, so setEncounter does not need to be called again after
        // recreation.
        outState.putBoolean("isEncounter", encounter);

        super.onSaveInstanceState(outState);
    }

    /**
     * Lowers gold by goldLoss (not below zero) and heroRepMax by repDamage, then handles death or
     * resurrection, refreshes the stats and shakes the dialog. It is called from a lost dice round
     * and from a failed run.
     */
    private void applyDamage(int repDamage, int goldLoss) {
        GameState gameState = ((DragonTraderApp) getActivity().getApplication()).getGameState();

        gameState.gold -= goldLoss;
        if (gameState.gold < 0) gameState.gold = 0;

        gameState.heroRepMax -= repDamage;

        // On the first wound only, with challengeFlags[4] set, weatherLevel becomes 4. wasWounded
        // is read before it is set below, so later wounds skip this while it stays true.
        if (!gameState.wasWounded && gameState.challengeFlags[4]) {
            gameState.weatherLevel = 4;
        }

        gameState.wasWounded = true;
        if (gameState.heroRepMax <= 0) {
            // A RESURRECTION item is used up to restore heroRepMax by route: guildRepMax on routes
            // 0 and 1, then 3, 2 and 1 on routes 2, 3 and 4.
            if (gameState.pendingRewards.contains(ItemType.RESURRECTION)) {
                switch (gameState.route) {
                    case 0:
                    case 1:
                        gameState.heroRepMax = gameState.guildRepMax;
                        break;
                    case 2:
                        gameState.heroRepMax = 3;
                        break;
                    case 3:
                        gameState.heroRepMax = 2;
                        break;
                    case 4:
                        gameState.heroRepMax = 1;
                        break;
                }
                gameState.pendingRewards.remove(ItemType.RESURRECTION);
                ((GameActivity) getActivity()).playSound(12);
                TextView combatDescTextView = (TextView) getDialog().findViewById(R.id.CombatDescTextView);
                combatDescTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // RESURRECTION_used takes the current description as its argument, so the earlier
                // message stays in the text.
                combatDescTextView.setText(getResources().getString(R.string.RESURRECTION_used, combatDescTextView.getText()));
            } else {
                //Remove saved game preference
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                // Death clears the ongoing_game flag, the same one a dragon win clears.
                editor.putBoolean("ongoing_game", false);
                editor.apply();
                // Except when startCity is 5, death also sets gold to zero.
                if (gameState.startCity != 5) {
                    gameState.gold = 0;
                }

                // heroRepMax is set to exactly 0 so the stats show zero and showEndState chooses
                // the end-game label.
                gameState.heroRepMax = 0;
                TextView combatDescTextView = (TextView) getDialog().findViewById(R.id.CombatDescTextView);
                combatDescTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                combatDescTextView.setText(String.format("%1$s %2$s", combatDescTextView.getText(),
                        getResources().getString(R.string.combat_die)));

                showEndState();
                ((GameActivity) getActivity()).playSound(8);

            }
        } else {
            ((GameActivity) getActivity()).playSound(7);
        }
        updateStats();

        // The shake plays on every hit, including the ones that kill or trigger resurrection.
        Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation);
        getDialog().findViewById(R.id.combat_root_layout).startAnimation(shakeAnimation);
    }
}
