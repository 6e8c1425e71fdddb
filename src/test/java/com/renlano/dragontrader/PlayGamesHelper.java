package com.renlano.dragontrader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Shared steps of the Play Games and store tests. */
final class PlayGamesHelper {

    private PlayGamesHelper() {
    }

    /** Starts the home screen offline (no network time fetch leaves the machine) and lets its client connect. */
    static ActivityController<HomeScreenActivity> startHome() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_key_ntp_host", "127.0.0.1:1").putString("pref_key_time_url", "http://127.0.0.1:1/").commit();
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        idle();
        return controller;
    }

    /** Clicks a view of the activity past the screens' 500 ms double-click guard. */
    static void click(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(id).performClick();
        idle();
    }

    /** Waits until the AsyncTask work handed on so far has run, then runs what it posted to the UI thread. */
    static void idle() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }
}
