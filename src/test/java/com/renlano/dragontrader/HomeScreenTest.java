/*
 * Robolectric tests that press HomeScreenActivity's buttons and follow what they lead to. Dialogs
 * are reached through ShadowDialog's latest dialog or by fragment tag. A started game is checked
 * by building GameActivity from the recorded intent and reading the app's GameState. Shared
 * preferences and the app object carry state between steps, so setUp gives the preferences a fresh
 * LoopbackTimeServer, queues AsyncTask work on an executor the test drains by hand, and resets the
 * static fetched day. Each test can then decide when the network time fetch runs and what it
 * answers.
 */
package com.renlano.dragontrader;

import static com.renlano.dragontrader.TestHelper.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/** The home screen's jobs, driven from HomeScreenActivity's own buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Fixed instants the loopback server reports as the current time; each one maps to a challenge
     * number that a test checks.
     */
    private static final long JULY_4 = Instant.parse("2025-07-04T12:00:00Z").toEpochMilli();
    private static final long DECEMBER_25 = Instant.parse("2025-12-25T12:00:00Z").toEpochMilli();

    private DragonTraderApp app;
    private SharedPreferences prefs;
    /**
     * Created in setUp and closed in tearDown; a test that swaps it closes the old one first.
     */
    private LoopbackTimeServer timeServer;
    /** Holds the network time fetch until a test runs it. */
    private PausedExecutorService background;

    @Before
    public void setUp() throws Exception {
        // The application Robolectric built for this test, cast so its storage helpers can be
        // called.
        app = (DragonTraderApp) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        timeServer = new LoopbackTimeServer(JULY_4);
        timeServer.pointPreferences(app);
        background = new PausedExecutorService();
        // AsyncTasks now run on this executor, which holds queued work until runAll() is called.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The fetched day is static: start each test with none, as a fresh process does.
        Field challengeDay = HomeScreenActivity.class.getDeclaredField("challengeDay");
        challengeDay.setAccessible(true);
        // setInt(null, ...) writes a static field; -1 is the value fetchedDay expects when nothing
        // was fetched.
        challengeDay.setInt(null, -1);
    }

    @After
    public void tearDown() {
        // Closes whichever server was created last, by setUp or by the test.
        timeServer.close();
    }

    private HomeScreenActivity home() {
        // Each call builds a new activity; earlier instances are not used again.
        return Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
    }

    private static View inDialog(int id) {
        // Looks only in the most recently shown dialog, so once a new dialog opens, older ones are
        // out of reach here.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Follows the intent the home screen started and starts the new game's screen from it. */
    private GameState followToGame(Activity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // The default is true, so a missing extra also fails this check.
        assertFalse(intent.getBooleanExtra("isASavedGame", true));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // Read after the game screen's setup, so its creation is what must set the flag.
        assertTrue(prefs.getBoolean("ongoing_game", false));
        // The state comes from the application object the game screen used.
        return ((DragonTraderApp) game.getApplication()).getGameState();
    }

    private void saveGame(int gold) {
        // current_version 75 is the value savesFromOlderVersionsAreDeleted expects after its
        // upgrade, so this save counts as current and is kept.
        prefs.edit().putInt("current_version", 75).putBoolean("ongoing_game", true).commit();
        app.startNewGame(2, 2);
        // The gold value marks the save so a test can tell it apart from the game held in memory.
        app.getGameState().gold = gold;
        app.saveGameState();
    }

    private int fetchedDay(HomeScreenActivity home) {
        // Runs the queued time fetch, then the main looper for its result, before opening the
        // scores screen, whose intent carries the day.
        background.runAll();
        ShadowLooper.idleMainLooper();
        click(home.findViewById(R.id.button_local_high_scores));
        // The default 0 is neither a fetched day nor -1, so the extra must be present for the
        // checks to pass.
        return shadowOf(home).getNextStartedActivity().getIntExtra("day", 0);
    }

    @Test
    public void newGameAndSurvivalStartTheChosenGame() {
        HomeScreenActivity home = home();
        click(home.findViewById(R.id.button_new_game));
        ((Spinner) inDialog(R.id.duration_spinner)).setSelection(2); // 50 days
        ((Spinner) inDialog(R.id.difficulty_spinner)).setSelection(2); // hard
        click(inDialog(R.id.button_begin));
        GameState game = followToGame(home);
        // Duration position 2 gives 50 days, and difficulty position 2 gives start city 3 and
        // route 3.
        assertEquals(3, game.startCity);
        assertEquals(3, game.route);
        assertEquals(50, game.maxDays);

        home = home();
        click(home.findViewById(R.id.button_survival));
        // Survival hides the duration spinner, so only difficulty is chosen.
        assertEquals(View.GONE, inDialog(R.id.linear_spinners_duration).getVisibility());
        ((Spinner) inDialog(R.id.difficulty_spinner)).setSelection(3); // nightmare
        click(inDialog(R.id.button_begin));
        game = followToGame(home);
        // In survival, difficulty position 3 gives start city 5 and route 4.
        assertEquals(5, game.startCity);
        assertEquals(4, game.route);
    }

    @Test
    public void newGameOverSavedGameConfirmsChosenGameEvenAfterRecreation() {
        saveGame(777);
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        click(controller.get().findViewById(R.id.button_new_game));
        ((Spinner) inDialog(R.id.duration_spinner)).setSelection(1); // 30 days
        ((Spinner) inDialog(R.id.difficulty_spinner)).setSelection(3); // nightmare
        click(inDialog(R.id.button_begin));
        // With a save present, Begin opens a confirmation instead of starting a game.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // The confirm dialog, rebuilt after a rotation, still starts the chosen length and difficulty.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        HomeScreenActivity home = controller.get();
        // The confirm dialog is a fragment tagged with its title string.
        MessageDialog confirm = (MessageDialog) home.getFragmentManager()
                .findFragmentByTag(home.getString(R.string.new_game_ask_confirmation_title));
        click(confirm.getDialog().findViewById(R.id.button_right));
        GameState game = followToGame(home);
        // Start city 2 and route 4 come from the 30-day nightmare choice, which outlived the
        // recreation.
        assertEquals(2, game.startCity);
        assertEquals(4, game.route);
    }

    @Test
    public void continueResumesTheSavedGame() {
        saveGame(4321);
        app.startNewGame(1, 1); // a different game in memory: Continue must load the saved one
        HomeScreenActivity home = home();
        View continueButton = home.findViewById(R.id.button_continue);
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        click(continueButton);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isASavedGame", false));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // The gold view shows the saved 4321, and start city 2 comes from saveGame's
        // startNewGame(2, 2) rather than the (1, 1) game in memory.
        assertEquals("4321", ((TextView) game.findViewById(R.id.goldAmount)).getText().toString());
        assertEquals(2, app.getGameState().startCity);
    }

    @Test
    public void playgroundConfirmsAndStartsAPlaygroundGame() {
        HomeScreenActivity home = home();
        click(home.findViewById(R.id.button_playground));
        assertEquals(home.getString(R.string.new_game_playground_title),
                ((TextView) inDialog(R.id.title_text)).getText().toString());
        click(inDialog(R.id.button_right));
        GameState game = followToGame(home);
        // A playground game uses route 0, start city 1 and challenge number -1.
        assertEquals(0, game.route);
        assertEquals(1, game.startCity);
        assertEquals(-1, game.challengeNumber);
    }

    @Test
    public void dailyChallengeComesFromTheTimeServerAndStarts() {
        HomeScreenActivity home = home();
        background.runAll(); // the network time fetch, against the loopback NTP responder
        ShadowLooper.idleMainLooper();
        click(home.findViewById(R.id.button_challenge));
        Button today = (Button) inDialog(R.id.select_challenge_today_button);
        assertEquals(View.VISIBLE, today.getVisibility());
        assertTrue(today.getText().toString().startsWith("33 - ")); // 4 July is challenge 33
        click(today);
        assertEquals(home.getString(R.string.challenge_title_33),
                ((TextView) inDialog(R.id.title_text)).getText().toString());
        // Start is pressed in the challenge's detail dialog.
        click(inDialog(R.id.button_challenge));
        assertEquals(33, followToGame(home).challengeNumber);
    }

    @Test
    public void challengeDayFallsBackToHttpAndStaysUnsetWithoutNetwork() throws Exception {
        // NTP fails (no valid port), so the HTTP time URL gives the day: 25 December is 35.
        timeServer.close();
        timeServer = new LoopbackTimeServer(DECEMBER_25);
        timeServer.pointPreferences(app);
        // The host is set after pointPreferences, so it replaces the loopback NTP address.
        prefs.edit().putString("pref_key_ntp_host", "127.0.0.1:99999").commit();
        assertEquals(35, fetchedDay(home()));

        timeServer.close();
        // setUp() is called by hand to get a fresh server and executor and to reset the static day
        // for the second half.
        setUp();
        // With no active network the day stays -1, and the today button is expected to be hidden.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeScreenActivity home = home();
        assertEquals(-1, fetchedDay(home));
        click(home.findViewById(R.id.button_challenge));
        assertEquals(View.GONE, inDialog(R.id.select_challenge_today_button).getVisibility());
    }

    @Test
    public void challengeListStartsOnlyRealChallengesAndConfirmsOverASave() {
        saveGame(500);
        HomeScreenActivity home = home();
        click(home.findViewById(R.id.button_challenge));
        // Kept so that a later check can tell whether a new dialog replaced it.
        Dialog list = ShadowDialog.getLatestDialog();
        // The list fragment is tagged with the challenge button's string.
        SelectChallengeDialog select = (SelectChallengeDialog) home.getFragmentManager()
                .findFragmentByTag(home.getString(R.string.challenge_button));
        // A name whose number after the 16-character prefix is 0 is no challenge: nothing opens.
        View notAChallenge = new View(home);
        notAChallenge.setId(R.string.dragon_insult_b_0);
        // onClick is called directly with that view, with no real button involved.
        select.onClick(notAChallenge);
        ShadowLooper.idleMainLooper();
        // Reference equality: the latest dialog must still be the list.
        assertTrue(ShadowDialog.getLatestDialog() == list);

        // challenge_button12 opens challenge 12's detail dialog.
        click(list.findViewById(R.id.challenge_button12));
        assertEquals(home.getString(R.string.challenge_title_12),
                ((TextView) inDialog(R.id.title_text)).getText().toString());
        click(inDialog(R.id.button_challenge));
        assertNull(shadowOf(home).getNextStartedActivity()); // a saved game: confirm first
        // Confirming over the save starts the challenge.
        click(inDialog(R.id.button_right));
        assertEquals(12, followToGame(home).challengeNumber);
    }

    @Test
    public void howToPlayPagesForwardAndBackAndKeepsItsPage() {
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        click(controller.get().findViewById(R.id.button_how_to));
        assertEquals(title(1), ((TextView) inDialog(R.id.textTitle)).getText().toString());
        // Each buttonOK moves one page forward and buttonBack one page back, so two forwards from
        // page 1 reach page 3.
        click(inDialog(R.id.buttonOK));
        click(inDialog(R.id.buttonOK));
        assertEquals(title(3), ((TextView) inDialog(R.id.textTitle)).getText().toString());
        click(inDialog(R.id.buttonBack));
        assertEquals(title(2), ((TextView) inDialog(R.id.textTitle)).getText().toString());

        controller.recreate(); // the dialog comes back on the page it was on
        ShadowLooper.idleMainLooper();
        // After recreation the dialog is a new object, so it is fetched again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title(2), ((TextView) dialog.findViewById(R.id.textTitle)).getText().toString());
        click(dialog.findViewById(R.id.buttonBack));
        click(dialog.findViewById(R.id.buttonBack)); // back from page 1 closes
        assertFalse(dialog.isShowing());
    }

    private String title(int page) {
        // Looks up how_to_play_title_N by name at run time; an unknown page gives id 0, and
        // getString then throws Resources.NotFoundException.
        return app.getString(app.getResources().getIdentifier("how_to_play_title_" + page, "string", app.getPackageName()));
    }

    @Test
    public void homeMusicChallengeMusicAndClickSound() throws Exception {
        List<DataSource> tracks = new ArrayList<>();
        // Records every track handed to a MediaPlayer, so the last entry is the one most recently
        // set.
        ShadowMediaPlayer.setMediaInfoProvider(track -> {
            tracks.add(track);
            return new ShadowMediaPlayer.MediaInfo();
        });
        HomeScreenActivity home = home();
        // The home screen's own track is the last one set during its startup.
        DataSource homeMusic = tracks.get(tracks.size() - 1);
        Field soundPool = HomeScreenActivity.class.getDeclaredField("soundPool");
        soundPool.setAccessible(true);
        // soundPool is private, so it is read by reflection to reach its shadow.
        ShadowSoundPool sounds = shadowOf((SoundPool) soundPool.get(home));
        // Reports the click sound as loaded before any button is pressed.
        sounds.notifyResourceLoaded(R.raw.sound_default_coinflip, true);

        click(home.findViewById(R.id.button_challenge));
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_default_coinflip));
        // Opening the challenge list plays the click sound and switches to a different track.
        assertNotEquals(homeMusic, tracks.get(tracks.size() - 1));
        ShadowDialog.getLatestDialog().cancel(); // leaving the challenge list brings the home music back
        ShadowLooper.idleMainLooper();
        assertEquals(homeMusic, tracks.get(tracks.size() - 1));
    }

    @Test
    public void backTwiceLeaves() {
        HomeScreenActivity home = home();
        home.onBackPressed();
        // The first Back shows the toast and leaves nothing started.
        assertEquals(home.getString(R.string.back_to_quit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed(); // within 1.5 s of the first
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The second Back starts the launcher's home intent.
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void savesFromOlderVersionsAreDeleted() {
        LocalHighScores scores = new LocalHighScores();
        scores.clear();
        // Stored under difficulty 1, length 1, and read back below with a third argument of 0.
        scores.setHighScore(900, 1, 1);
        app.saveHighScores(scores);
        saveGame(100);
        // Version 50 is older than the current one: the save is expected to be deleted and the
        // version raised to 75, while the scores survive.
        prefs.edit().putInt("current_version", 50).commit();
        HomeScreenActivity home = home();
        assertFalse(app.hasSavedGame());
        assertEquals(View.GONE, home.findViewById(R.id.button_continue).getVisibility());
        assertEquals(75, prefs.getInt("current_version", 0));
        assertEquals(900, app.loadHighScores().getHighScore(1, 1, 0));

        prefs.edit().putInt("current_version", 21).commit(); // 21 and below also lose the scores
        // Called only for what its startup does to storage.
        home();
        assertEquals(0, app.loadHighScores().getHighScore(1, 1, 0));
    }
}
