package com.renlano.dragontrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Shared steps of the settings and tutorial tests: the home screen, its buttons and dialogs. */
final class SettingsHelper {

    private SettingsHelper() {
    }

    /** Lets the main looper run past the screens' 500 ms double-tap guards. */
    static void idle() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /**
     * Starts the home screen offline, with its network time pointed at a closed port on loopback,
     * so no time fetch is left retrying on the shared AsyncTask executor.
     */
    static ActivityController<HomeScreenActivity> startHome() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_ntp_host", "127.0.0.1:9")
                .putString("pref_key_time_url", "http://127.0.0.1:9/").commit();
        ActivityController<HomeScreenActivity> home =
                Robolectric.buildActivity(HomeScreenActivity.class).setup();
        idle();
        return home;
    }

    /** Clicks the button and starts the activity from the intent it fires. */
    static <T extends Activity> ActivityController<T> follow(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
        idle();
        return next;
    }

    /** A view of the shown dialog fragment with the given tag. */
    static <V extends View> V dialogView(Activity activity, String tag, int id) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getDialog().findViewById(id);
    }

    /** Whether a dialog fragment with the given tag is shown. */
    static boolean showing(Activity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }
}
