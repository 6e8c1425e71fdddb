// Stand-in for the Google Mobile Ads entry point: accepts the call and does nothing, as there is
// no ad service here.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * initialize does nothing here, unlike the real SDK.
 */
public final class MobileAds {

    private MobileAds() {
    }

    /** Initialises the ads service for the given app id (here: nothing to do). */
    public static void initialize(Context context, String applicationId) {
    }
}
