package com.renlano.dragontrader;

import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Starts the game screen as the home screen does and drives its views (game screen tests). */
class GameScreenHelper {
    final DragonTraderApp app = (DragonTraderApp) RuntimeEnvironment.getApplication();
    ActivityController<GameActivity> controller;
    GameActivity activity;

    /** New game as NewGameDialog + HomeScreenActivity.startGame(false) make it; no random event. */
    GameScreenHelper newGame(int duration, int difficulty) {
        app.startNewGame(duration, difficulty);
        for (GameState.EventEntry e : state().events) e.weight = 0;
        return launch(false);
    }

    /** GameActivity with the extras HomeScreenActivity.startGame puts. */
    GameScreenHelper launch(boolean savedGame) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ongoing_game", true).apply();
        Intent intent = new Intent(app, GameActivity.class)
                .putExtra("noADS", true).putExtra("isASavedGame", savedGame).putExtra("playGamesOn", false);
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return this;
    }

    GameState state() { return app.getGameState(); }

    /** Lets time pass beyond the screens' 500 ms double-click guards. */
    static void tick() { ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); }

    static void idle() { ShadowLooper.idleMainLooper(); }

    static void click(View v) { tick(); v.performClick(); idle(); }

    void click(int id) { click(activity.findViewById(id)); }

    /** The dialog fragment shown under the tag, or null. */
    a.b.e.a.C dialog(int tagRes) {
        Fragment f = activity.getFragmentManager().findFragmentByTag(activity.getString(tagRes));
        return f == null || f.isRemoving() ? null : (a.b.e.a.C) f;
    }

    View inDialog(int tagRes, int id) { return dialog(tagRes).aa().findViewById(id); }

    GoodsLayout row(int i) {
        return (GoodsLayout) activity.findViewById(R.id.goods_container).findViewWithTag(Integer.toString(i));
    }

    String text(int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }

    static String text(View v) { return ((TextView) v).getText().toString(); }

    /** The price the row shows (first number of its value text). */
    static int shownPrice(GoodsLayout row) {
        return Integer.parseInt(text(row.findViewById(R.id.value)).split(" ")[0]);
    }

    static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 1, 1, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void tap(View v) {
        tick();
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
        tick();
    }

    static void doubleTap(View v) {
        tick();
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
        tick();
    }

    static void longPress(View v) {
        tick();
        touch(v, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        touch(v, MotionEvent.ACTION_UP);
        tick();
    }

    /** Travel button → the travel dialog's view. */
    View inDialogAfterTravelButton(int id) {
        click(R.id.travelButton);
        return inDialog(R.string.travel, id);
    }

    /** Travel button → travel dialog → the city's button. */
    void travelTo(int cityButtonId) {
        click(R.id.travelButton);
        click(inDialog(R.string.travel, cityButtonId));
    }
}
