/*
 * Robolectric tests of the combat dialog as opened by a day on the road, by a market guard and by
 * the final dragon fight. Each test sets GameState fields directly through state(): enemy stats
 * through sameEnemies, the hero's strength in travelDays and hit points in heroRepMax. It then
 * forces the road event in roadFight by giving it the only nonzero weight, clicks the dialog's
 * buttons and checks gold, hit points, labels and the activity the dialog starts.
 */
package com.renlano.dragontrader;

import static com.renlano.dragontrader.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.renlano.dragontrader.GameState.EnemyType;
import com.renlano.dragontrader.GameState.ItemType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fights as the game opens them. The dice can't be seeded; strengths 10 apart decide each round. */
@RunWith(RobolectricTestRunner.class)
public class CombatTest {

    /** Every enemy of the random pool gets the same stats: strength, hit points, reward, bribe and run cost. */
    private static void sameEnemies(GameState s, int strength, int hp, int reward, int bribe, int runCost) {
        // Only the first size - enemyCount entries change; the trailing enemyCount entries keep
        // their stats.
        for (int i = 0; i < s.enemies.size() - s.enemyCount; i++) {
            GameState.Enemy e = s.enemies.get(i);
            e.type = EnemyType.HUMANOID;
            // The fields carry these roles here: count is strength, maxCount hit points, gold the
            // bribe and strength the run cost.
            e.count = strength;
            e.maxCount = hp;
            e.reward = reward;
            e.gold = bribe;
            e.strength = runCost;
        }
    }

    /** Travels a day on which the road rolls the given event (14 combat, 12 slavers). */
    private static CombatDialog roadFight(GameActivity activity, int eventId) {
        GameState s = state();
        // With every other weight 0, the weighted roll can only pick eventId.
        for (int i = 0; i < s.events.length; i++) s.events[i].weight = i == eventId ? 100 : 0;
        activity.advanceDay(false);
        CombatDialog combat = shown(activity, CombatDialog.class);
        assertNotNull(combat);
        return combat;
    }

    private static View view(CombatDialog combat, int id) {
        return combat.getDialog().findViewById(id);
    }

    private static String text(CombatDialog combat, int id) {
        return ((TextView) view(combat, id)).getText().toString();
    }

    @Test
    public void wonRoundsKillTheEnemyForItsReward() {
        GameActivity a = newGame(2, 2).get();
        GameState s = state();
        sameEnemies(s, 0, 2, 77, 40, 60);
        // Hero strength 10 against enemy strength 0: the gap of 10 wins every round.
        s.travelDays = 10;
        int gold = s.gold, xp = s.xpGained;
        CombatDialog combat = roadFight(a, 14);
        assertEquals(a.getString(R.string.combat_hp, 2), text(combat, R.id.EnemyHPTextView));
        assertEquals(a.getString(R.string.combat_strength, 0), text(combat, R.id.EnemySTRTextView));

        click(view(combat, R.id.FightButton));
        // One won round takes one hit point; the reward is paid only on the kill.
        assertEquals(a.getString(R.string.combat_hp, 1), text(combat, R.id.EnemyHPTextView));
        assertEquals(gold, s.gold);
        click(view(combat, R.id.FightButton));
        assertEquals(gold + 77, s.gold);
        assertEquals(1, s.specialLevel);
        // heroRepMax is the hero's hit points, still the full 3 after two won rounds.
        assertEquals(3, s.heroRepMax);
        assertEquals(View.INVISIBLE, view(combat, R.id.FightButton).getVisibility());
        assertEquals(a.getString(R.string.close), text(combat, R.id.RunCloseEndButton));

        // Closing a road fight ends the day.
        click(view(combat, R.id.RunCloseEndButton));
        assertNull(shown(a, CombatDialog.class));
        // Closing adds the route's daily XP.
        assertEquals(xp + PlayerLevelUtilities.getDailyXP(s.route), s.xpGained);
    }

    @Test
    public void lostRoundsWoundThenResurrectOrKill() {
        GameActivity a = newGame(2, 2).get();
        GameState s = state();
        sameEnemies(s, 10, 2, 77, 40, 60);
        // Hero strength 0 against 10, so each round is lost.
        s.travelDays = 0;
        s.gold = 500;
        CombatDialog combat = roadFight(a, 14);
        click(view(combat, R.id.FightButton));
        // A lost round takes cityLimit hit points off the 3, while gold stays at 500.
        assertEquals(3 - s.cityLimit, s.heroRepMax);
        assertTrue(s.wasWounded);
        assertEquals(500, s.gold);
        assertEquals(a.getString(R.string.combat_hp, 2), text(combat, R.id.EnemyHPTextView));

        // The resurrection scroll brings the hero back with 3 hit points on this difficulty, once.
        s.heroRepMax = 1;
        s.pendingRewards.add(ItemType.RESURRECTION);
        click(view(combat, R.id.FightButton));
        assertEquals(3, s.heroRepMax);
        assertFalse(s.pendingRewards.contains(ItemType.RESURRECTION));
        assertTrue(text(combat, R.id.CombatDescTextView).endsWith(a.getString(R.string.RESURRECTION_used, "").trim()));

        // Back at 1 hit point with no scroll left, the next loss kills the hero.
        s.heroRepMax = 1;
        click(view(combat, R.id.FightButton));
        assertEquals(0, s.heroRepMax);
        // Death takes all the gold, marks no game as ongoing and turns the run button into end
        // game, which leads to the ending screen.
        assertEquals(0, s.gold);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("ongoing_game", true));
        assertEquals(a.getString(R.string.endGame), text(combat, R.id.RunCloseEndButton));
        click(view(combat, R.id.RunCloseEndButton));
        assertEquals(EndingScreenActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void runningAndBribingCostWhatTheySay() {
        GameActivity a = newGame(2, 2).get();
        GameState s = state();
        sameEnemies(s, 0, 2, 77, 40, 60);
        s.gold = 5000;

        CombatDialog combat = roadFight(a, 14);
        assertEquals(a.getString(R.string.combat_bribe_plus_gold, 40), text(combat, R.id.BribeButton));
        click(view(combat, R.id.BribeButton));
        // 5000 - 40 bribe = 4960.
        assertEquals(4960, s.gold);
        click(view(combat, R.id.RunCloseEndButton));

        // With eventLevel 100 running succeeds, and no gold or hit points are lost.
        s.eventLevel = 100;
        combat = roadFight(a, 14);
        click(view(combat, R.id.RunCloseEndButton));
        assertEquals(4960, s.gold);
        assertEquals(3, s.heroRepMax);
        click(view(combat, R.id.RunCloseEndButton));

        // With eventLevel 0 running fails and costs the 60-gold run cost and one hit point: 4960 -
        // 60 = 4900, and 3 drops to 2.
        s.eventLevel = 0;
        combat = roadFight(a, 14);
        click(view(combat, R.id.RunCloseEndButton));
        assertEquals(a.getString(R.string.combat_run_failure, 60, a.getString(R.string.gold_name)), text(combat, R.id.CombatDescTextView));
        assertEquals(4900, s.gold);
        assertEquals(2, s.heroRepMax);
        click(view(combat, R.id.RunCloseEndButton));

        // The slavers sell their slave: 1200 gold on this difficulty, one more strength.
        int strength = s.travelDays;
        combat = roadFight(a, 12);
        assertEquals(a.getString(R.string.slavers_buy), text(combat, R.id.BribeButton));
        assertEquals(a.getString(R.string.ignore), text(combat, R.id.RunCloseEndButton));
        click(view(combat, R.id.BribeButton));
        // 4900 - 1200 = 3700; afterwards the slavers' event weight is 0, so the road can't roll
        // them again.
        assertEquals(3700, s.gold);
        assertEquals(strength + 1, s.travelDays);
        assertTrue(s.pendingRewards.contains(ItemType.SLAVE));
        assertEquals(0, s.events[12].weight);
    }

    @Test
    public void marketGuardMirrorsTheHeroAndCostsTwentyADay() {
        GameActivity a = newChallenge(13).get();
        GameState s = state();
        s.day = 7;
        s.gold = 1000;
        s.travelDays = 5;
        s.eventLevel = 0;
        // As GameActivity.marketGuardEncounter opens it on its one-in-five roll.
        int guard = s.enemies.size() - 1;
        assertEquals(EnemyType.MARKET_GUARD, s.enemies.get(guard).type);
        // Built directly, with encounter false and the guard's index, since the roll can't be
        // forced.
        CombatDialog combat = new CombatDialog();
        combat.setEncounter(false);
        combat.setEnemyIndex(guard);
        combat.show(a.getSupportFragmentManager().beginTransaction(), a.getString(R.string.combat));
        idle();
        // The guard's strength equals the hero's 5.
        assertEquals(a.getString(R.string.combat_strength, 5), text(combat, R.id.EnemySTRTextView));
        // Bribe of 20 a day: 20 × day 7 = 140.
        assertEquals(a.getString(R.string.combat_bribe_plus_gold, 140), text(combat, R.id.BribeButton));
        click(view(combat, R.id.RunCloseEndButton));
        // Running at eventLevel 0 fails and costs the same 140: 1000 - 140 = 860.
        assertEquals(860, s.gold);
    }

    @Test
    public void wonDragonFightEndsTheGameWithTheDragonSlain() {
        GameActivity a = newGame(2, 2).get();
        GameState s = state();
        // Last day, so the travel button leads to the dragon.
        s.day = s.maxDays;
        s.travelDays = 30;
        s.guildRepMax = s.heroRepMax = 5;
        s.targetFunds = 0;
        s.gold = 1000;
        GameState.Enemy dragon = s.enemies.get(s.enemies.size() - 1);
        assertEquals(EnemyType.DRAGON, dragon.type);

        click(a.findViewById(R.id.travelButton));
        // Fight, then the dragon's insult and the hero's answer.
        for (int i = 0; i < 3; i++) click(shown(a, MessageDialog.class).getDialog().findViewById(R.id.button_right));
        CombatDialog combat = shown(a, CombatDialog.class);
        assertEquals(a.getString(R.string.enemy_dragon), text(combat, R.id.textTitle));
        // Against the dragon neither running nor bribing is allowed.
        assertFalse(view(combat, R.id.RunCloseEndButton).isEnabled());
        assertFalse(view(combat, R.id.BribeButton).isEnabled());
        // One click per dragon hit point; the gold check expects strength 30 to have won every
        // round.
        for (int round = 0; round < dragon.maxCount; round++) click(view(combat, R.id.FightButton));
        assertEquals(1000 + dragon.reward, s.gold);

        click(view(combat, R.id.RunCloseEndButton));
        // Closing after the win marks the dragon slain, clears the ongoing flag and opens the
        // ending screen.
        assertTrue(s.dragonSlain);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("ongoing_game", true));
        assertEquals(EndingScreenActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
