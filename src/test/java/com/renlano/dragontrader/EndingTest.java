/*
 * Robolectric tests that end a game through GameActivity and then build EndingScreenActivity from
 * the intent it started. endGame sets the last day, the gold and the slain flag on the app's game,
 * clicks travel and then the loan dialog, and returns the ending intent; ending builds the screen
 * and runs pending main-looper work so its dialogs exist. The tests check the shown result, XP,
 * images, stored high scores, player XP, the level-up and high-score dialogs, replay and the link
 * buttons.
 */
package com.renlano.dragontrader;

import static com.renlano.dragontrader.TestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Ending screen reached by ending a game through the game screen. */
@RunWith(RobolectricTestRunner.class)
public class EndingTest {

    private static String text(EndingScreenActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(EndingScreenActivity a, int id) {
        // True only when the view is VISIBLE; INVISIBLE and GONE both count as hidden.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Starts the game screen on the game the app holds, as the home screen does, puts it on its
     * last day with the given gold (a weak hero with the loan still due), ends it through the
     * travel button and the dragon's dialog, and returns the intent GameActivity starts.
     */
    private static Intent endGame(int gold, boolean dragonSlain) {
        // Reads the game the app holds, so the caller must start one first.
        GameActivity game = startGameScreen(false).get();
        GameState state = state();
        state.day = state.maxDays;
        state.gold = gold;
        state.dragonSlain = dragonSlain;
        click(game.findViewById(R.id.travelButton));
        // The right button of the dialog titled dragon_killed_take_loan carries on to the ending
        // screen.
        click(dialogView(game, game.getString(R.string.dragon_killed_take_loan), R.id.button_right));
        Intent ending = shadowOf(game).getNextStartedActivity();
        assertNotNull(ending);
        assertEquals(EndingScreenActivity.class.getName(), ending.getComponent().getClassName());
        return ending;
    }

    private static EndingScreenActivity ending(Intent intent) {
        EndingScreenActivity activity = Robolectric.buildActivity(EndingScreenActivity.class, intent).setup().get();
        // Lets work the screen posted during setup run, such as showing its dialogs.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void wonGameShowsResultStoresScoreAtItsRankAndLevelsUp() {
        LocalHighScores scores = app().loadHighScores();
        scores.setHighScore(60000, 2, 1);
        // Two scores already in this table, so the result must slot between them.
        scores.setHighScore(30000, 2, 1);
        app().saveHighScores(scores);
        PlayerLevel level = app().loadPlayerLevel();
        level.setXp(500);
        app().savePlayerLevel(level);
        // startNewGame(start city, route), as the replay checks below show.
        app().startNewGame(1, 2);

        // 61500 gold less the 12500 loan paid to the dragon.
        EndingScreenActivity a = ending(endGame(61500, false));

        assertEquals(a.getString(R.string.ending_result, 49000), text(a, R.id.resultText));
        // Victory XP of 1000 for a game without the dragon slain.
        assertEquals(a.getString(R.string.gained_xp_message_win, 1000), text(a, R.id.xpText));
        assertEquals(a.getString(R.string.king_advice_title_normal), text(a, R.id.king_advice_title));
        assertTrue(shown(a, R.id.gold_256));
        assertFalse(shown(a, R.id.gold_512));
        assertFalse(shown(a, R.id.gold_0));
        assertFalse(shown(a, R.id.outro_layout));

        scores = app().loadHighScores();
        assertEquals(60000, scores.getHighScore(2, 1, 0));
        assertEquals(49000, scores.getHighScore(2, 1, 1));
        // 49000 lands at rank 1 between 60000 and 30000, which moves to rank 2.
        assertEquals(30000, scores.getHighScore(2, 1, 2));
        assertNotNull(dialog(a, a.getString(R.string.new_high_score_base)));

        // 500 + 1000 = 1500 XP, enough for level 1 and its level-up dialog.
        assertEquals(1500, app().loadPlayerLevel().getXp());
        String levelUp = a.getString(R.string.levelup_title);
        assertEquals(a.getString(R.string.levelup_message, 1, a.getString(R.string.level_title_1),
                a.getString(R.string.level_desc_1)), ((TextView) dialogView(a, levelUp, R.id.sdTextView)).getText().toString());
        click(dialogView(a, levelUp, R.id.button_right));
        // The right button closes the level-up dialog.
        assertNull(dialog(a, levelUp));
    }

    @Test
    public void lostGameShowsTheKingsAdviceAndStoresNoScore() {
        app().startNewGame(1, 2);
        // 100 gold can't cover the 12500 loan, so the result is 0.
        EndingScreenActivity a = ending(endGame(100, false));

        assertEquals(a.getString(R.string.ending_result, 0), text(a, R.id.resultText));
        assertEquals(a.getString(R.string.gained_xp_message_lose, 0), text(a, R.id.xpText));
        assertTrue(shown(a, R.id.gold_0));
        assertTrue(shown(a, R.id.king_advice));
        assertTrue(shown(a, R.id.king_advice_serious));
        assertFalse(text(a, R.id.king_advice_serious).isEmpty());
        assertFalse(shown(a, R.id.gold_1));
        // A lost game leaves the table empty and the XP at 0.
        assertEquals(0, app().loadHighScores().getHighScore(2, 1, 0));
        assertNull(dialog(a, a.getString(R.string.levelup_title)));
        assertEquals(0, app().loadPlayerLevel().getXp());
    }

    @Test
    public void replayStartsTheSameKindOfGame() {
        // A challenge: its best score is kept, with challenge and victory XP, and replay starts it again.
        app().startNewGameWithLevel(3);
        EndingScreenActivity a = ending(endGame(20000, false));
        // 20000 - 12500 loan = 7500, kept as challenge 3's best.
        assertEquals(7500, app().loadHighScores().getChallengeHighScore(3));
        assertNotNull(dialog(a, a.getString(R.string.new_high_score_challenge)));
        assertEquals(2000, app().loadPlayerLevel().getXp());
        GameState old = app().getGameState();
        click(a.findViewById(R.id.button_replay));
        Intent replay = shadowOf(a).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), replay.getComponent().getClassName());
        // False, so replay starts a new game instead of loading a saved one.
        assertFalse(replay.getBooleanExtra("isASavedGame", true));
        GameState game = app().getGameState();
        // Replay replaces the app's game with a new object at day 0.
        assertTrue(game != old);
        assertEquals(3, game.challengeNumber);
        assertEquals(0, game.day);

        // Survival: days survived shown, no victory XP, the score kept under its length.
        app().startNewGame(5, 3);
        // XP earned in play; the ending shows exactly this 40.
        app().getGameState().xpGained = 40;
        a = ending(endGame(1001000, false));
        assertEquals(a.getString(R.string.ending_result_survival, 1000, 1000), text(a, R.id.resultText));
        assertEquals(a.getString(R.string.gained_xp_message_win, 40), text(a, R.id.xpText));
        assertEquals(1000, app().loadHighScores().getHighScore(3, 5, 0));
        click(a.findViewById(R.id.button_replay));
        game = app().getGameState();
        // challengeNumber -1 for a game that is not a challenge; start city, route and the 100
        // starting gold come back as started.
        assertEquals(-1, game.challengeNumber);
        assertEquals(5, game.startCity);
        assertEquals(3, game.route);
        assertEquals(100, game.gold);
    }

    @Test
    public void slainDragonPlaysTheOutroAndGivesDragonXp() {
        app().startNewGame(1, 2);
        EndingScreenActivity a = ending(endGame(61500, true));
        // 1500 against the 1000 that the same 61500 ending gives without the dragon slain.
        assertEquals(a.getString(R.string.gained_xp_message_win, 1500), text(a, R.id.xpText));
        View outro = a.findViewById(R.id.outro_layout);
        assertEquals(View.VISIBLE, outro.getVisibility());
        assertNotNull(outro.getAnimation());
        click(outro);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // before the outro fades by itself
        // GONE after only a second shows that the click, not the fade, hid it.
        assertEquals(View.GONE, outro.getVisibility());
    }

    @Test
    public void linksStartTheirIntents() {
        app().startNewGame(1, 2);
        // 12600 - 12500 loan leaves 100, the figure in the share message.
        Intent intent = endGame(12600, false);
        // Saved so that the back-to-home check can see the save removed.
        app().saveGameState();
        EndingScreenActivity a = ending(intent);

        click(a.findViewById(R.id.button_share));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(a.getString(R.string.share_message, 100, a.getString(R.string.app_name)),
                share.getStringExtra(Intent.EXTRA_TEXT));

        click(a.findViewById(R.id.button_review));
        Intent review = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // The review link uses the app's package id.
        assertEquals("market://details?id=com.renlano.dragontrader", review.getDataString());

        click(a.findViewById(R.id.button_write));
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        click(a.findViewById(R.id.button_local_high_scores));
        Intent scores = shadowOf(a).getNextStartedActivity();
        assertEquals(HighScoresActivity.class.getName(), scores.getComponent().getClassName());
        // day is -1 when the high-score screen is opened from the ending.
        assertEquals(-1, scores.getIntExtra("day", 0));

        assertTrue(app().hasSavedGame());
        click(a.findViewById(R.id.button_back_to_home));
        assertEquals(HomeScreenActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Going home from the ending deletes the saved game.
        assertFalse(app().hasSavedGame());
    }
}
