package com.renlano.dragontrader;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/** Shared steps of the shop, event and combat tests. */
class ShopsHelper {

    /** A new game of the given length and difficulty, on the game screen as the home screen starts it. */
    static GameActivity newGame(int length, int difficulty) {
        app().startNewGame(length, difficulty);
        return startGameScreen();
    }

    /** A challenge game, started as the home screen's challenge confirmation does. */
    static GameActivity newChallenge(int challenge) {
        app().startNewGameWithLevel(challenge);
        return startGameScreen();
    }

    private static GameActivity startGameScreen() {
        Intent intent = new Intent(app(), GameActivity.class)
                .putExtra("noADS", false).putExtra("isASavedGame", false).putExtra("playGamesOn", false);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static DragonTraderApp app() {
        return (DragonTraderApp) RuntimeEnvironment.getApplication();
    }

    static GameState state() {
        return app().getGameState();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Clicks a view past every 500 ms double-tap guard. */
    static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        view.performClick();
        idle();
    }

    /** The text of the newest message dialog. */
    static String message(GameActivity activity) {
        return ((TextView) shown(activity, MessageDialog.class).aa().findViewById(R.id.sdTextView)).getText().toString();
    }

    /** The newest shown fragment of the given class, or null. */
    static <T extends Fragment> T shown(GameActivity activity, Class<T> type) {
        activity.getFragmentManager().executePendingTransactions();
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--)
            if (type.isInstance(fragments.get(i)) && fragments.get(i).isAdded()) return type.cast(fragments.get(i));
        return null;
    }
}
