/*
 * Robolectric tests that drive the player-data screen through its real views. Each test first
 * writes scores or XP through the app's load and save helpers. It then starts HighScoresActivity
 * with start(day) and reads the results back from the views and from storage. The row and box
 * helpers find feat widgets by the level tag each row carries, so they only work once the screen
 * has built its rows. After each click the test checks both the box and a fresh loadPlayerLevel(),
 * so it tests what was persisted and not only what is drawn.
 */
package com.renlano.dragontrader;

import static com.renlano.dragontrader.TestHelper.app;
import static com.renlano.dragontrader.TestHelper.click;
import static com.renlano.dragontrader.TestHelper.dialog;
import static com.renlano.dragontrader.TestHelper.dialogView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The player-data screen, started as the home screen's button starts it. */
@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {

    /**
     * The day extra is the challenge-of-the-day number, and the last step of the first test passes
     * a negative one for none.
     */
    private static HighScoresActivity start(int day) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighScoresActivity.class)
                .putExtra("noADS", true).putExtra("extend", true).putExtra("day", day);
        // setup() runs the activity up to resumed and visible; idling the main looper afterwards
        // runs posted work so the views are filled before any read.
        HighScoresActivity a = Robolectric.buildActivity(HighScoresActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * A missing id gives a NullPointerException and a non-TextView gives a ClassCastException,
     * either of which fails the test at that point.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Rows are tagged with their level number as a string inside the player-level container; no
     * match returns null.
     */
    private static View row(HighScoresActivity a, int level) {
        return a.findViewById(R.id.PlayerLevelLayout_container).findViewWithTag(Integer.toString(level));
    }

    private static CheckBox box(HighScoresActivity a, int level) {
        // A missing row surfaces here as a NullPointerException rather than a failed assertion.
        return (CheckBox) row(a, level).findViewById(R.id.enabled_checkbox);
    }

    private static void setXp(int xp) {
        // Loads the stored level, changes its XP and saves it back, so the screen started
        // afterwards reads that XP from storage.
        PlayerLevel level = app().loadPlayerLevel();
        level.setXp(xp);
        app().savePlayerLevel(level);
    }

    private static void storeScores() {
        // Stored as the ending screen stores them: (gold, difficulty, length) and (gold, challenge).
        LocalHighScores scores = app().loadHighScores();
        // Two scores go under difficulty 2, length 1, and the list is expected to show them
        // highest first, 60000 then 49000.
        scores.setHighScore(49000, 2, 1);
        scores.setHighScore(60000, 2, 1);
        scores.setHighScore(70000, 3, 4);
        // Challenge scores are keyed by challenge number, and 5 matches the day later passed to
        // start(5).
        scores.setChallengeHighScore(7500, 5);
        scores.setChallengeHighScore(1234, 3);
        app().saveHighScores(scores);
    }

    @Test
    public void listsTheScoresUnderTheChosenLengthAndDifficulty() {
        storeScores();
        HighScoresActivity a = start(5);
        // The preferences' defaults: 20 days, normal.
        assertEquals("60000", text(a.findViewById(R.id.highscore1), R.id.scoreTextView));
        assertEquals("49000", text(a.findViewById(R.id.highscore2), R.id.scoreTextView));
        // Only two scores exist under the defaults, so the third slot shows 0.
        assertEquals("0", text(a.findViewById(R.id.highscore3), R.id.scoreTextView));
        View today = a.findViewById(R.id.include_today_challenge);
        assertEquals(View.VISIBLE, today.getVisibility());
        // The title joins the challenge number and its string resource with " - ".
        assertEquals("5 - " + a.getString(R.string.challenge_title_5), text(today, R.id.titleTextView));
        assertEquals("7500", text(today, R.id.scoreTextView));
        ViewGroup rows = a.findViewById(R.id.layout_challenges_rows);
        // The list has 35 rows, and index i holds challenge i + 1, so index 2 shows challenge 3's
        // 1234.
        assertEquals(35, rows.getChildCount());
        assertEquals("1234", text(rows.getChildAt(2), R.id.scoreTextView));

        ((Spinner) a.findViewById(R.id.duration_spinner)).setSelection(3);
        ((Spinner) a.findViewById(R.id.difficulty_spinner)).setSelection(2);
        // Duration position 3 and difficulty position 2 select the 70000 score stored under
        // difficulty 3, length 4; idling lets the selection listeners refresh the list before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertEquals("70000", text(a.findViewById(R.id.highscore1), R.id.scoreTextView));
        assertEquals("0", text(a.findViewById(R.id.highscore2), R.id.scoreTextView));

        // A leftward fling moves to the next tab.
        TabHost tabs = a.findViewById(R.id.tab_host);
        // shadowOf returns the touch listener the screen set on the TabHost, so the gesture can be
        // fed straight to it.
        View.OnTouchListener swipe = shadowOf(tabs).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        // The events go from x=600 through 400 to 200 within 100 ms: a 400-pixel move to the left
        // in a tenth of a second.
        swipe.onTouch(tabs, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 100, 0));
        swipe.onTouch(tabs, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 100, 0));
        swipe.onTouch(tabs, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 100, 0));
        assertEquals(1, tabs.getCurrentTab());
        // A downward fling is no tab switch: the tab stays.
        swipe.onTouch(tabs, MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 400, 100, 0));
        // Only y changes, from 100 to 400, while x stays at 400.
        swipe.onTouch(tabs, MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_MOVE, 400, 250, 0));
        swipe.onTouch(tabs, MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 400, 400, 0));
        assertEquals(1, tabs.getCurrentTab());

        // With no challenge of the day its row is hidden.
        a = start(-1);
        // A second activity instance is built; the first one is simply no longer used.
        assertEquals(View.GONE, a.findViewById(R.id.include_today_challenge).getVisibility());
    }

    @Test
    public void showsTheLevelAndXp() {
        setXp(1500);
        HighScoresActivity a = start(0);
        // 1500 XP is still level 1, and the bar text shows the XP over a target of 4000.
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.player_level));
        assertEquals("1500", text(a.getWindow().getDecorView(), R.id.player_xp));
        assertEquals("1500/4000", text(a.getWindow().getDecorView(), R.id.player_xp_bar_text));
        // At level 1 only level 1's box is enabled, and level 2's is not.
        assertTrue(box(a, 1).isEnabled());
        assertFalse(box(a, 2).isEnabled());

        // A level's label opens its title, description and quote.
        click(row(a, 2).findViewById(R.id.feat_name_label));
        MessageDialog d = dialog(a, a.getString(R.string.check_feat_not_allowed_message));
        // title_text and sdTextViewItalics hold level 2's title and quote.
        assertEquals(a.getString(R.string.level_title_2), text(d.getDialog().getWindow().getDecorView(), R.id.title_text));
        assertEquals(a.getString(R.string.level_quote_2), text(d.getDialog().getWindow().getDecorView(), R.id.sdTextViewItalics));
    }

    @Test
    public void switchesFeatsOnAndOffWithinTheNumberAllowed() {
        setXp(500000);
        HighScoresActivity a = start(0);
        // At 500000 XP the target part of the bar reads "-" instead of a number.
        assertEquals("500000/-", text(a.getWindow().getDecorView(), R.id.player_xp_bar_text));
        click(box(a, 1));
        // getEnabledFeat() is indexed by level, so index 1 is level 1's feat, and each click flips
        // the stored flag.
        assertTrue(app().loadPlayerLevel().getEnabledFeat()[1]);
        click(box(a, 1));
        assertFalse(app().loadPlayerLevel().getEnabledFeat()[1]);

        for (int i = 1; i <= 4; i++) click(box(a, i));
        // Levels 1 to 4 fill the allowance of four, so level 5 is refused: the box stays
        // unchecked, nothing is stored and the dialog message carries the limit 4.
        click(box(a, 5));
        assertFalse(box(a, 5).isChecked());
        assertFalse(app().loadPlayerLevel().getEnabledFeat()[5]);
        assertNotNull(dialog(a, a.getString(R.string.check_feat_not_allowed_message, 4)));

        // Level 11's feat raises the number allowed to six, itself among them.
        click(box(a, 11));
        // With level 11 on, levels 1 to 4, 11 and 5 make six, so level 6 would be a seventh and is
        // refused.
        click(box(a, 5));
        click(box(a, 6));
        boolean[] feats = app().loadPlayerLevel().getEnabledFeat();
        assertTrue(feats[11] && feats[5]);
        assertFalse(feats[6]);
        assertFalse(box(a, 6).isChecked());

        // A second tap within half a second is ignored, and the box keeps showing what is stored.
        click(box(a, 5));
        // Level 5 was on, so the first tap turns it off, and this immediate second tap, being
        // ignored, does not turn it back on.
        box(a, 5).performClick();
        assertFalse(app().loadPlayerLevel().getEnabledFeat()[5]);
        assertFalse(box(a, 5).isChecked());

        // Switching level 11 off switches every feat off.
        click(box(a, 11));
        feats = app().loadPlayerLevel().getEnabledFeat();
        // Levels 1 to 11 are all checked, including those that were never switched on.
        for (int i = 1; i <= 11; i++) {
            assertFalse(feats[i]);
            assertFalse(box(a, i).isChecked());
        }
    }

    /** The colours the box draws over the player tab's white background, white left out. */
    private static Set<Integer> coloursOnWhite(CheckBox box) {
        // createBitmap throws if the box has not been laid out, since a zero width or height is
        // rejected.
        Bitmap bitmap = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        box.draw(new Canvas(bitmap));
        Set<Integer> colours = new HashSet<>();
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++) colours.add(bitmap.getPixel(x, y));
        // An empty result means the box drew nothing that shows on white.
        colours.remove(Color.WHITE);
        return colours;
    }

    /**
     * Native graphics mode makes draw() put real pixels into the bitmap; the legacy mode leaves it
     * blank, which would make both colour sets empty.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void featBoxesShowOnThePlayerTabCheckedOrNot() {
        setXp(500000);
        HighScoresActivity a = start(0);
        click(box(a, 1));
        Set<Integer> checked = coloursOnWhite(box(a, 1)), unchecked = coloursOnWhite(box(a, 2));
        assertFalse(unchecked.isEmpty());
        assertFalse(checked.isEmpty());
        // The two states must differ, and neither may disappear into the white background.
        assertNotEquals(checked, unchecked);
    }

    @Test
    public void clearsTheScoresOnlyAfterTheConfirmDialogsYes() {
        storeScores();
        setXp(1500);
        PlayerLevel level = app().loadPlayerLevel();
        // Level 1's feat is switched on directly in storage so that the clear can be seen to reset
        // it.
        level.getEnabledFeat()[1] = true;
        app().savePlayerLevel(level);
        HighScoresActivity a = start(5);
        String ask = a.getString(R.string.highscores_ask_clear);

        click(a.findViewById(R.id.button_clear));
        // button_left is the dialog's refusal: the dialog closes and the stored scores and XP stay
        // as they were.
        click(dialogView(a, ask, R.id.button_left));
        assertNull(dialog(a, ask));
        assertEquals(60000, app().loadHighScores().getHighScore(2, 1, 0));
        assertEquals(1500, app().loadPlayerLevel().getXp());

        click(a.findViewById(R.id.button_clear));
        // button_right confirms: scores, challenge scores, XP and enabled feats are reset, and the
        // shown list and level update at once.
        click(dialogView(a, ask, R.id.button_right));
        LocalHighScores scores = app().loadHighScores();
        assertEquals(0, scores.getHighScore(2, 1, 0));
        assertEquals(0, scores.getChallengeHighScore(5));
        assertEquals(0, app().loadPlayerLevel().getXp());
        assertFalse(app().loadPlayerLevel().getEnabledFeat()[1]);
        assertEquals("0", text(a.findViewById(R.id.highscore1), R.id.scoreTextView));
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.player_level));

        click(a.findViewById(R.id.button_back));
        // Back finishes this screen.
        assertTrue(a.isFinishing());
    }
}
