/*
 * Drives the home and ending screens under Robolectric against the Games and GoogleApiClient
 * classes, whose static state setUp resets before each test. Tests click buttons, hand the
 * activity a result through the shadow's receiveResult, and call idle so posted work runs. They
 * then check toasts, the local high score and XP, submitted scores and achievements.
 * loadAfterConfirm walks the confirm dialog and snapshot picker, setLocal and assertLocal write
 * and read one high-score slot and the XP, and saveData builds serialized snapshot contents.
 */
package com.renlano.dragontrader;

import static com.renlano.dragontrader.TestHelper.click;
import static com.renlano.dragontrader.TestHelper.idle;
import static com.renlano.dragontrader.TestHelper.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.f;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshots;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

/** Play Games through the home and ending screens: cloud save and load, leaderboards, achievements, sign-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    /**
     * The Games stores and the connect-failure flag are static, so each test starts from empty
     * stores with no connect failure armed.
     */
    @Before
    public void setUp() {
        Games.Achievements.clear();
        Games.Leaderboards.clear();
        Games.Snapshots.clear();
        GoogleApiClient.failNextConnect = false;
    }

    @Test
    public void saveToNewSnapshotThenLoadItBackAfterConfirm() throws Exception {
        HomeScreenActivity home = startHome().get();
        DragonTraderApp app = (DragonTraderApp) home.getApplication();
        setLocal(app, 4321, 900);

        // The save button opens the snapshot picker for a result; answering with
        // EXTRA_SNAPSHOT_NEW makes the activity create a new snapshot rather than overwrite one.
        click(home.findViewById(R.id.button_savegames));
        IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Snapshots.ACTION_SELECT_SNAPSHOT, picker.intent.getAction());
        assertEquals(HomeScreenActivity.savedGamesRequestCode, picker.requestCode);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_NEW, true));
        idle();
        String name = home.savedGameName;
        assertTrue(name.startsWith("snapshot-"));
        // The description comes from the XP saved by setLocal: 900 gives "900 XP".
        assertEquals("900 XP", Games.Snapshots.getSavedMetadata(name).getDescription());
        assertEquals(home.getString(R.string.savegame_message_success), ShadowToast.getTextOfLatestToast());

        // Local data are overwritten with 10 and 0, so finding 4321 and 900 after the load proves
        // they came from the snapshot.
        setLocal(app, 10, 0);
        loadAfterConfirm(home, name);
        assertLocal(app, 4321, 900);
        assertEquals(home.getString(R.string.loadgame_message_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadResolvesConflictByNewerCopyAndReportsUnreadableSnapshot() throws Exception {
        HomeScreenActivity home = startHome().get();
        DragonTraderApp app = (DragonTraderApp) home.getApplication();
        Games.Snapshots.putSavedData("cloud", saveData(1000, 300));

        // The other copy is older: the stored one is kept.
        Games.Snapshots.conflictOnNextOpen(saveData(3000, 500), 1L);
        loadAfterConfirm(home, "cloud");
        assertLocal(app, 1000, 300);

        // The other copy is newer: it wins.
        Games.Snapshots.conflictOnNextOpen(saveData(2000, 400), System.currentTimeMillis() + 60000);
        loadAfterConfirm(home, "cloud");
        assertLocal(app, 2000, 400);

        // An empty snapshot cannot be read: the failure is told on the UI thread, and last, local data stay.
        loadAfterConfirm(home, "empty");
        assertEquals(home.getString(R.string.cloud_failure), ShadowToast.getTextOfLatestToast());
        assertLocal(app, 2000, 400);
    }

    @Test
    public void aSnapshotThatCannotBeOpenedIsReportedAsAFailure() {
        HomeScreenActivity home = startHome().get();
        // The connection is lost as the load starts, so the open fails.
        home.apiClient.d();
        // Calls the load directly, skipping the confirm dialog and the picker.
        home.loadSavedGame();
        idle();
        assertEquals(home.getString(R.string.cloud_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaderboardsDialogOpensTheChosenLeaderboard() {
        HomeScreenActivity home = startHome().get();
        // Duration "3" and difficulty "4" select the board that the current-base row opens, the
        // nightmare 50-day one checked below; commit makes them visible before the dialog reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(home).edit()
                .putString("pref_key_duration", "3").putString("pref_key_difficulty", "4").commit();
        String tag = home.getString(R.string.leaderboards_button);

        click(home.findViewById(R.id.button_leaderboards));
        LeaderboardsDialog dialog = (LeaderboardsDialog) home.getFragmentManager().findFragmentByTag(tag);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.leaderboards_current_challenge).getVisibility());
        dialog.getDialog().findViewById(R.id.leaderboards_current_base).performClick();
        idle();
        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals(Leaderboards.ACTION_SHOW_LEADERBOARD, shown.getAction());
        assertEquals(home.getString(R.string.leaderboard_nightmare_50_days), shown.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
        // Choosing a board dismisses the dialog, so its fragment is gone.
        assertNull(home.getFragmentManager().findFragmentByTag(tag));

        click(home.findViewById(R.id.button_leaderboards));
        dialog = (LeaderboardsDialog) home.getFragmentManager().findFragmentByTag(tag);
        // Second opening of the dialog: the all-leaderboards row.
        dialog.getDialog().findViewById(R.id.leaderboards_all).performClick();
        idle();
        assertEquals(Leaderboards.ACTION_SHOW_ALL_LEADERBOARDS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void connectionFailureIsResolvedOnlyAfterThePlayerAsks() {
        // Armed before the activity starts, so its first connect fails.
        GoogleApiClient.failNextConnect = true;
        HomeScreenActivity home = startHome().get();
        assertFalse(home.apiClient.h());
        // No sign-in activity is started on its own; the failure waits for the player.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Armed again, so the tap meets a failing connection and, since the player asked, starts
        // the sign-in resolution.
        GoogleApiClient.failNextConnect = true;
        click(home.findViewById(R.id.button_achievements));
        IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(f.ACTION_SIGN_IN, signIn.intent.getAction());
        // RESULT_OK from sign-in lets the activity connect again; idle runs that connect.
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(home.apiClient.h());

        click(home.findViewById(R.id.button_achievements));
        IntentForResult achievements = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());
        // After sign-in, achievements open for a result under achievementsRequestCode2.
        assertEquals(HomeScreenActivity.achievementsRequestCode2, achievements.requestCode);
    }

    @Test
    public void endingScreenRecordsScoreAndAchievementsOnce() {
        DragonTraderApp app = (DragonTraderApp) RuntimeEnvironment.getApplication();
        // Duration 3 and difficulty 4, the same pair that maps to the nightmare 50-day board in
        // the leaderboard test.
        app.startNewGame(3, 4);
        // 30000 gold becomes the submitted score and, per the checks below, unlocks rich but not
        // very rich.
        app.getGameState().gold = 30000;
        Intent intent = new Intent(app, EndingScreenActivity.class).putExtra("noADS", true);
        ActivityController<EndingScreenActivity> controller = Robolectric.buildActivity(EndingScreenActivity.class, intent).setup();
        // idle lets the ending screen connect and send its score and achievements.
        idle();

        String survived = app.getString(R.string.achievement_survived);
        String merchant = app.getString(R.string.achievement_valuable_merchant);
        String board = app.getString(R.string.leaderboard_nightmare_50_days);
        // Exactly one submission, equal to the gold total.
        assertEquals(Arrays.asList(30000L), Games.Leaderboards.getSubmittedScores(board));
        assertTrue(Games.Achievements.getUnlocked().containsAll(Arrays.asList(survived,
                app.getString(R.string.achievement_rich), app.getString(R.string.achievement_nightmare_traveler),
                app.getString(R.string.achievement_untouched))));
        assertFalse(Games.Achievements.isUnlocked(app.getString(R.string.achievement_very_rich)));
        assertFalse(Games.Achievements.isUnlocked(app.getString(R.string.achievement_die_hard)));
        // The incremental merchant achievement has one step after a single game.
        assertEquals(1, Games.Achievements.getSteps(merchant));

        // Coming back to the screen, or rebuilding it, reconnects without sending anything again.
        controller.pause().stop();
        controller.restart().resume();
        idle();
        click(controller.get().findViewById(R.id.button_achievements));
        assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        controller.recreate();
        idle();
        // After restart and recreate the counts are unchanged, with one step each and one
        // submitted score, so results were sent only the first time.
        assertEquals(1, Games.Achievements.getSteps(merchant));
        assertEquals(1, Games.Achievements.getSteps(app.getString(R.string.achievement_master_of_trades)));
        assertEquals(1, Games.Leaderboards.getSubmittedScores(board).size());
    }

    /**
     * Clicks load, confirms in the dialog tagged with the load title, answers the picker under
     * loadGameRequestCode with the named snapshot's metadata, and idles so the load finishes. For
     * a name with no saved metadata it sends a bare SnapshotMetadata with a null description and
     * time 0, so a name absent from the store can still be requested.
     */
    private static void loadAfterConfirm(HomeScreenActivity home, String name) {
        click(home.findViewById(R.id.button_loadgames));
        MessageDialog confirm = (MessageDialog) home.getFragmentManager().findFragmentByTag(home.getString(R.string.loadgame_title));
        confirm.getDialog().findViewById(R.id.button_right).performClick();
        idle();
        IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(HomeScreenActivity.loadGameRequestCode, picker.requestCode);
        SnapshotMetadata metadata = Games.Snapshots.getSavedMetadata(name);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_METADATA,
                metadata != null ? metadata : new SnapshotMetadata(name, null, 0L)));
        idle();
    }

    /**
     * Replaces the local high scores with a single score in slot (2, 3) and sets the XP, saving
     * both through the app so the home screen's save path reads them.
     */
    private static void setLocal(DragonTraderApp app, int score, int xp) {
        LocalHighScores scores = new LocalHighScores();
        scores.clear();
        scores.setHighScore(score, 2, 3);
        app.saveHighScores(scores);
        PlayerLevel level = new PlayerLevel();
        level.setXp(xp);
        app.savePlayerLevel(level);
    }

    private static void assertLocal(DragonTraderApp app, int score, int xp) {
        // Reads slot (2, 3), written by setLocal and saveData; the third argument is passed as 0.
        assertEquals(score, app.loadHighScores().getHighScore(2, 3, 0));
        assertEquals(xp, app.loadPlayerLevel().getXp());
    }

    /**
     * Builds Java-serialized GameSaveData holding the given score in slot (2, 3) and the XP. It
     * serves as a snapshot's stored bytes in the fake store and as the other copy in a conflict.
     */
    private static byte[] saveData(int score, int xp) throws Exception {
        GameSaveData data = new GameSaveData();
        data.localHighScores = new LocalHighScores();
        data.localHighScores.clear();
        data.localHighScores.setHighScore(score, 2, 3);
        data.playerLevel = new PlayerLevel();
        data.playerLevel.setXp(xp);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(data);
        }
        return bytes.toByteArray();
    }
}
