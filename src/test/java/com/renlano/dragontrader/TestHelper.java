package com.renlano.dragontrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Shared steps of the tests: the screens started as the app starts them, clicks past their guards, dialogs. */
final class TestHelper {

    private TestHelper() {
    }

    static DragonTraderApp app() {
        return (DragonTraderApp) RuntimeEnvironment.getApplication();
    }

    static GameState state() {
        return app().getGameState();
    }

    /** Waits until the AsyncTask work handed on so far has run, then runs what is due on the main thread. */
    static void idle() {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this latch counts down only after
        // every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            // The wait returns after 10 s even when the latch has not counted down.
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // After the background work, this runs what it posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the view past the screens' 500 ms double-click guard, then lets what the click started run. */
    static void click(View view) {
        // 600 ms on the clock gets past the 500 ms guard since the last click.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        idle();
    }

    /**
     * Starts the home screen offline, with its network time pointed at a closed port on loopback,
     * so no time fetch is left retrying on the shared AsyncTask executor, and lets its client connect.
     */
    static ActivityController<HomeScreenActivity> startHome() {
        // A null active network makes the app see itself as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("pref_key_ntp_host", "127.0.0.1:9").putString("pref_key_time_url", "http://127.0.0.1:9/").commit();
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        idle();
        return home;
    }

    /** Clicks the button and starts the activity from the intent it fires. */
    static <T extends Activity> ActivityController<T> follow(Activity from, int button, Class<T> type) {
        click(from.findViewById(button));
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the class actually started, before a wrong activity is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
        idle();
        return next;
    }

    /** The game screen with the extras HomeScreenActivity.startGame puts, on the game the app holds. */
    static ActivityController<GameActivity> startGameScreen(boolean savedGame) {
        // Must be set before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("ongoing_game", true).apply();
        Intent intent = new Intent(app(), GameActivity.class)
                .putExtra("noADS", true).putExtra("isASavedGame", savedGame).putExtra("playGamesOn", false);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        idle();
        return game;
    }

    /** A new game as NewGameDialog and HomeScreenActivity.startGame make it, with no random event on the road. */
    static ActivityController<GameActivity> newGame(int length, int difficulty) {
        app().startNewGame(length, difficulty);
        // Zeroed after startNewGame, which fills the events. Zeroing them before would have no
        // effect.
        for (GameState.EventEntry event : state().events) event.weight = 0;
        return startGameScreen(false);
    }

    /** A challenge game, started as the home screen's challenge confirmation does. */
    static ActivityController<GameActivity> newChallenge(int challenge) {
        app().startNewGameWithLevel(challenge);
        return startGameScreen(false);
    }

    /** The dialog fragment shown under the tag, or null when there is none or it is closing. */
    @SuppressWarnings("unchecked")
    static <T extends AppCompatDialogFragment> T dialog(Activity activity, String tag) {
        // Idles first so that a dialog dismissed just before reads as removing.
        ShadowLooper.idleMainLooper();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment == null || fragment.isRemoving() ? null : (T) fragment;
    }

    /** A view of the dialog shown under the tag. */
    static <V extends View> V dialogView(Activity activity, String tag, int id) {
        AppCompatDialogFragment dialog = dialog(activity, tag);
        assertNotNull(tag, dialog);
        return dialog.getDialog().findViewById(id);
    }

    /** Whether a dialog is shown under the tag. */
    static boolean showing(Activity activity, String tag) {
        AppCompatDialogFragment dialog = dialog(activity, tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    /** The newest shown fragment of the given class, or null. */
    static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        // Commits queued fragment transactions, so a dialog shown just now is found.
        activity.getFragmentManager().executePendingTransactions();
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        // The list is walked from the end, so the newest match is returned.
        for (int i = fragments.size() - 1; i >= 0; i--)
            if (type.isInstance(fragments.get(i)) && fragments.get(i).isAdded()) return type.cast(fragments.get(i));
        return null;
    }

    /** The text of the newest message dialog. */
    static String message(Activity activity) {
        // Throws a NullPointerException when no MessageDialog is shown.
        return ((TextView) shown(activity, MessageDialog.class).getDialog().findViewById(R.id.sdTextView)).getText().toString();
    }

    /** The drawable a text view shows in place of its one [img src=...] marker, which is gone from the text. */
    static String inlineImage(TextView view) {
        assertFalse(view.getText().toString(), view.getText().toString().contains("[img"));
        Spanned text = (Spanned) view.getText();
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        // Exactly one image is expected in the text.
        assertEquals(1, images.length);
        return images[0].getSource();
    }
}
