// Stand-in for Google Analytics: accepts the calls and reports nothing, as there is no analytics
// service here.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /** The one analytics object of the process. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Turns on automatic activity reports (here: nothing is reported). */
    public void enableAutoActivityReports(Application application) {
    }

    /** A tracker configured from an XML resource (here: the resource is not read). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
