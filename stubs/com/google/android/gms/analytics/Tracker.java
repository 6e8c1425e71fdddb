// Stand-in for a Google Analytics Tracker: accepts the switches and reports nothing.
package com.google.android.gms.analytics;

public final class Tracker {

    Tracker() {
    }

    /** Obfuscated tracking switch; accepted and ignored. */
    public void a(boolean enabled) {
    }

    /** Obfuscated tracking switch; accepted and ignored. */
    public void b(boolean enabled) {
    }

    /** Obfuscated tracking switch; accepted and ignored. */
    public void c(boolean enabled) {
    }
}
