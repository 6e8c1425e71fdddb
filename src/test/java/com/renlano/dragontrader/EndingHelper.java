package com.renlano.dragontrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Shared steps of the ending-screen and player-data tests. */
final class EndingHelper {
    private EndingHelper() {
    }

    static DragonTraderApp app() {
        return (DragonTraderApp) RuntimeEnvironment.getApplication();
    }

    /** Clicks past the screens' 500 ms double-click guard. */
    static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static MessageDialog dialog(Activity activity, String tag) {
        ShadowLooper.idleMainLooper();
        return (MessageDialog) activity.getFragmentManager().findFragmentByTag(tag);
    }

    static void clickDialog(MessageDialog dialog, int buttonId) {
        click(dialog.aa().findViewById(buttonId));
    }

    /**
     * Starts the game screen on the game the app holds, as the home screen does, puts it on its
     * last day with the given gold (a weak hero with the loan still due), ends it through the
     * travel button and the dragon's dialog, and returns the intent GameActivity starts.
     */
    static Intent endGame(int gold, boolean dragonSlain) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("noADS", true).putExtra("isASavedGame", false).putExtra("playGamesOn", false);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, start).setup().get();
        GameState state = app().getGameState();
        state.day = state.maxDays;
        state.gold = gold;
        state.dragonSlain = dragonSlain;
        click(game.findViewById(R.id.travelButton));
        clickDialog(dialog(game, game.getString(R.string.dragon_killed_take_loan)), R.id.button_right);
        Intent ending = shadowOf(game).getNextStartedActivity();
        assertNotNull(ending);
        assertEquals(EndingScreenActivity.class.getName(), ending.getComponent().getClassName());
        return ending;
    }

    static EndingScreenActivity ending(Intent intent) {
        EndingScreenActivity activity = Robolectric.buildActivity(EndingScreenActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
