package com.renlano.dragontrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renlano.dragontrader.GameState.EnemyType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The game's rules: new games, challenges, item prices, levels and score tables. */
@RunWith(RobolectricTestRunner.class)
public class GameModelTest {

    private DragonTraderApp app;

    @Before
    public void setUp() {
        app = (DragonTraderApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void newGameOfEachLengthAndDifficultyStartsWithItsValues() {
        // length: maxDays, funds, targetFunds, enemies (the long games add the evil twin)
        int[][] lengths = {{1, 20, 1000, 12500, 14}, {2, 30, 1500, 20000, 16}, {3, 50, 2000, 40000, 17},
                {4, 365, 50000, 1000000, 20}, {5, 1000, 1000, 1000000, 25}};
        // difficulty: wagon capacity, HP, item growth x1000, teleport's price on day 0. Difficulty 1
        // shares 0's branch and enemy tables (0 only adds its 1000 HP), so it has no row; each
        // difficulty's branch builds its own enemy table for each length, so the rows are crossed.
        int[][] difficulties = {{0, 150, 1000, 1030, 75}, {2, 120, 3, 1070, 100},
                {3, 100, 3, 1100, 100}, {4, 70, 3, 1120, 110}};
        for (int[] l : lengths) {
            for (int[] d : difficulties) {
                app.startNewGame(l[0], d[0]);
                GameState s = app.getGameState();
                String at = "length " + l[0] + ", difficulty " + d[0];
                // The length is stored in startCity and the difficulty in route.
                assertEquals(at, l[0], s.startCity);
                assertEquals(at, d[0], s.route);
                assertEquals(at, -1, s.challengeNumber);
                assertEquals(at, 100, s.gold);
                assertEquals(at, 0, s.day);
                assertEquals(at, l[1], s.maxDays);
                assertEquals(at, l[2], s.funds);
                assertEquals(at, l[3], s.targetFunds);
                assertEquals(at, l[4], s.enemies.size());
                assertEquals(at, d[1], s.dangerLevel);
                assertEquals(at, d[2], s.heroRepMax);
                assertEquals(at, d[2], s.guildRepMax);
                // Growth is kept in the table times 1000 to stay an int, then compared as a float
                // with a tolerance.
                assertEquals(at, d[3] / 1000f, s.items[0].growth, 1e-6f);
                assertEquals(at, d[4], s.items[0].priceAt(0));
                // The last enemy of the table owes the target: the dragon, or the king in survival;
                // the evil twin of the long games comes after it with no reward.
                ArrayList<GameState.Enemy> enemies = s.enemies;
                GameState.Enemy last = enemies.get(enemies.size() - 1);
                // Only lengths 4 and 5 append the evil twin, so only they step back one place to
                // find the enemy owing the target.
                if (l[0] >= 4) {
                    assertEquals(at, EnemyType.EVIL_TWIN, last.type);
                    assertEquals(at, 0, last.reward);
                    last = enemies.get(enemies.size() - 2);
                }
                assertEquals(at, l[0] == 5 ? EnemyType.KING : EnemyType.DRAGON, last.type);
                assertEquals(at, l[3], last.reward);
                // Survival: fewer heals, three of each bane, no bad weather or safe road, and the
                // survival dragon and the palace guards join the table.
                boolean survival = l[0] == 5;
                assertEquals(at, survival ? 2 : 5, s.items[11].maxOwned);
                assertEquals(at, survival ? 3 : 1, s.items[12].maxOwned);
                assertEquals(at, survival ? 0 : 2, s.events[6].weight);
                assertEquals(at, survival ? 0 : 2, s.events[7].weight);
                assertEquals(at, survival ? 8 : l[0] == 4 ? 3 : 2, s.enemyCount);
                // Six places from the end is the survival dragon in survival only.
                assertEquals(at, survival, enemies.get(enemies.size() - 6).type == EnemyType.DRAGON_SURVIVAL);
            }
        }
        // The 365-day game sells the monster fragrance for 70 instead of 100.
        app.startNewGame(4, 3);
        assertEquals(70, app.getGameState().items[21].priceAt(0));
        app.startNewGame(3, 3);
        assertEquals(100, app.getGameState().items[21].priceAt(0));
    }

    @Test
    public void challengeGameStartsWithItsRules() {
        app.startNewGameWithLevel(1);
        GameState s = app.getGameState();
        // Every challenge is a 20-day game at the second difficulty.
        assertEquals(1, s.challengeNumber);
        assertEquals(20, s.maxDays);
        assertEquals(120, s.dangerLevel);
        assertTrue(s.goods[4].available);
        // Challenge 1 keeps good 4 on sale and takes goods 5 to 8 off.
        for (int i = 5; i < 9; i++) assertFalse(s.goods[i].available);

        app.startNewGameWithLevel(7);
        for (GameState.Shop shop : app.getGameState().shops) assertFalse(shop.enabled);

        app.startNewGameWithLevel(27);
        s = app.getGameState();
        for (int i = 0; i < s.events.length; i++) assertEquals(i == 14 ? 100 : 0, s.events[i].weight);

        app.startNewGameWithLevel(10);
        s = app.getGameState();
        assertEquals(50, s.gold);
        assertEquals(25000, s.targetFunds);
        assertEquals(2000, s.funds);

        app.startNewGameWithLevel(22);
        assertEquals(1, app.getGameState().heroRepMax);
        assertEquals(3, app.getGameState().guildRepMax);

        app.startNewGameWithLevel(35);
        s = app.getGameState();
        assertEquals(35, s.challengeNumber);
        assertEquals(0, s.funds);
        assertEquals(0, s.targetFunds);
        assertEquals(6, s.events[0].weight);
        assertTrue(s.hasFreeTravel);

        // With the level feats 5 (a tenth less funds) and 7 (one more HP) switched on, challenges
        // 10 and 22 apply each feat once.
        PlayerLevel level = app.loadPlayerLevel();
        level.setXp(35000);
        level.getEnabledFeat()[5] = true;
        level.getEnabledFeat()[7] = true;
        app.savePlayerLevel(level);
        app.startNewGameWithLevel(10);
        s = app.getGameState();
        assertEquals(5, s.difficultyLevel);
        // This is 2000 less a tenth; baseFunds and funds both start at it.
        assertEquals(1800, s.baseFunds);
        assertEquals(1800, s.funds);
        app.startNewGameWithLevel(22);
        s = app.getGameState();
        // Each is one more than challenge 22's own 1 and 3.
        assertEquals(2, s.heroRepMax);
        assertEquals(4, s.guildRepMax);

        // A number outside 1..35 is refused and the game in progress stays.
        for (int bad : new int[] {0, 36}) {
            try {
                app.startNewGameWithLevel(bad);
                fail("challenge " + bad);
            } catch (Exception e) {
                assertEquals("Not a valid CHALLENGE!!!", e.getMessage());
            }
            // The failed call must leave the same object in place, still the challenge 22 game.
            assertSame(s, app.getGameState());
            assertEquals(22, s.challengeNumber);
        }
    }

    @Test
    public void itemPricesFollowTheirSegmentsAndTheDifficultysGrowth() {
        // Teleport at difficulty 3: base 100, growth 1.1; after days 30, 100 and 170 each segment
        // adds the base price, grown at half, a third and a quarter of the rate. One day of each
        // segment, each later one built on the end of the one before.
        app.startNewGame(3, 3);
        GameState.Item teleport = app.getGameState().items[0];
        int[] days = {30, 31, 101, 171};
        int[] prices = {1744, 1848, 4889, 5858};
        // Day 30 is the end of the first segment: 100 × 1.1^30 ≈ 1744.9, cut to 1744.
        for (int i = 0; i < days.length; i++) assertEquals("day " + days[i], prices[i], teleport.priceAt(days[i]));

        // Challenge 8 doubles the first segment only; the later ones add the plain base price.
        app.startNewGameWithLevel(8);
        GameState.Item doubled = app.getGameState().items[0];
        app.startNewGameWithLevel(3);
        GameState.Item plain = app.getGameState().items[0];
        // The delta of 1 allows for each price being cut to a whole number before it is doubled.
        assertEquals(2 * plain.priceAt(10), doubled.priceAt(10), 1);
        // Past day 30 both games add the same amount per day, so their gap stays that of day 30.
        assertEquals(doubled.priceAt(30) - plain.priceAt(30), doubled.priceAt(31) - plain.priceAt(31));

        // Level feat 8 lowers the growth by 0.01.
        PlayerLevel level = app.loadPlayerLevel();
        level.getEnabledFeat()[8] = true;
        app.savePlayerLevel(level);
        app.startNewGame(1, 2);
        // This is difficulty 2's 1.07 less 0.01.
        assertEquals(1.06f, app.getGameState().items[0].growth, 1e-6f);
        // 100 × 1.06^10 ≈ 179.08, cut to 179.
        assertEquals(179, app.getGameState().items[0].priceAt(10));
    }

    @Test
    public void levelFollowsTheXpThresholds() {
        // Each level's threshold starts it and the XP just below stays on the level before.
        for (int l = 1; l <= PlayerLevelUtilities.NUM_LEVELS; l++) {
            int needed = PlayerLevelUtilities.getXPNeededForLevel(l);
            assertEquals(l, PlayerLevelUtilities.getLevel(needed));
            assertEquals(l - 1, PlayerLevelUtilities.getLevel(needed - 1));
        }
        assertEquals(0, PlayerLevelUtilities.getXPNeededForLevel(12));
        // 1000 XP crosses a threshold; from 1000 to 3999 the level stays the same.
        assertTrue(PlayerLevelUtilities.isLevelChanged(999, 1000));
        assertFalse(PlayerLevelUtilities.isLevelChanged(1000, 3999));
        // XP by difficulty: nothing for the playground or an unknown rank.
        assertEquals(0, PlayerLevelUtilities.getDailyXP(0));
        assertEquals(40, PlayerLevelUtilities.getDailyXP(4));
        assertEquals(3000, PlayerLevelUtilities.getVictoryXP(4));
        // Difficulty 5 gives no victory XP.
        assertEquals(0, PlayerLevelUtilities.getVictoryXP(5));
    }

    @Test
    public void highScoresRankAndChallengeScoresKeepTheBest() {
        LocalHighScores scores = app.loadHighScores();
        // Ranks are 1-based; an equal score ranks below the ones already there.
        assertEquals(1, scores.setHighScore(500, 2, 5));
        assertEquals(2, scores.setHighScore(300, 2, 5));
        // 400 goes above 300 and takes rank 2.
        assertEquals(2, scores.setHighScore(400, 2, 5));
        // A second 400 goes below the first, at rank 3.
        assertEquals(3, scores.setHighScore(400, 2, 5));
        int[] table = {500, 400, 400, 300, 0};
        for (int i = 0; i < table.length; i++) assertEquals(table[i], scores.getHighScore(2, 5, i));
        // Six more entries fill the table to its ten places, 0 to 9.
        for (int i = 0; i < 6; i++) scores.setHighScore(100, 2, 5);
        // Full: a score equal to the lowest does not enter; a higher one pushes it out.
        assertEquals(0, scores.setHighScore(100, 2, 5));
        // It goes below 500, 400, 400 and 300; the pushed-out score is one of the 100s, so place 9
        // still holds 100.
        assertEquals(5, scores.setHighScore(150, 2, 5));
        assertEquals(150, scores.getHighScore(2, 5, 4));
        assertEquals(100, scores.getHighScore(2, 5, 9));
        // Other tables stay apart, and out-of-range places give -1.
        assertEquals(0, scores.getHighScore(2, 4, 0));
        // The first two arguments of setHighScore and getHighScore are valid from 1 to 5; 0 and 6
        // on either side are refused.
        int[][] outside = {{0, 1}, {6, 1}, {1, 0}, {1, 6}};
        for (int[] o : outside) {
            assertEquals(-1, scores.setHighScore(100, o[0], o[1]));
            assertEquals(-1, scores.getHighScore(o[0], o[1], 0));
        }
        assertEquals(-1, scores.getHighScore(2, 5, 10));

        // A challenge keeps only a strictly better score; numbers outside 1..35 are refused.
        assertTrue(scores.setChallengeHighScore(800, 1));
        // An equal score is not a strictly better one.
        assertFalse(scores.setChallengeHighScore(800, 1));
        assertTrue(scores.setChallengeHighScore(900, 1));
        assertEquals(900, scores.getChallengeHighScore(1));
        assertTrue(scores.setChallengeHighScore(50, 35));
        assertEquals(50, scores.getChallengeHighScore(35));
        for (int bad : new int[] {0, 36}) {
            assertFalse(scores.setChallengeHighScore(1000, bad));
            assertEquals(-1, scores.getChallengeHighScore(bad));
        }
        scores.clear();
        // Clearing zeroes both the challenge and the regular tables.
        assertEquals(0, scores.getChallengeHighScore(1));
        assertEquals(0, scores.getHighScore(2, 5, 0));
    }
}
