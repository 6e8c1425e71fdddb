// Stand-in for Google Play services' ConnectionResult: why a connection failed, with an optional
// resolution Intent that is started for a result from the caller's activity.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {

    /** The user must sign in; the stand-in client fails with this code. */
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;
    private final Intent resolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** Whether there is an Intent the user can go through to fix the failure. */
    public boolean hasResolution() {
        return resolution != null;
    }

    /** Starts the resolution from the activity, which gets the outcome under the request code. */
    public void startResolutionForResult(Activity activity, int requestCode) {
        // Unlike the real class, nothing here throws SendIntentException.
        if (resolution != null) {
            activity.startActivityForResult(resolution, requestCode);
        }
    }
}
