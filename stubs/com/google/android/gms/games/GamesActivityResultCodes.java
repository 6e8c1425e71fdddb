// Stand-in for Google Play Games' activity result codes: the one the code tests for.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {

    /** The user signed out on a Play Games screen; the client must reconnect. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
