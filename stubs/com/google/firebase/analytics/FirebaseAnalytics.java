// Stand-in for Firebase Analytics: accepts the calls and sends nothing, as there is no analytics
// service here.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /** The one analytics object of the process. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        // The context is never read here, unlike Firebase, which uses it.
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Turns collection on or off (here: nothing is collected either way). */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }

    /** Logs an event (here: the event is dropped). */
    public void logEvent(String name, Bundle params) {
    }
}
