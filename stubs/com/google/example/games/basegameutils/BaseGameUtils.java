// Stand-in for the Play Games sample's sign-in helpers (BaseGameUtils): shows sign-in errors in a
// simple dialog and starts a failed connection's resolution from the activity.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class BaseGameUtils {

    private BaseGameUtils() {
    }

    /**
     * Shows the error message for a sign-in activity that came back without success. Nothing is
     * shown for a finishing activity.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int resultCode,
            int errorStringRes) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Result and request codes are ignored here, unlike the Play Games sample, which picks its
        // message by result code.
        showMessage(activity, activity.getString(errorStringRes));
    }

    /**
     * Resolves a connection failure: when the result has a resolution it is started for a result
     * under the request code and true is returned; otherwise the fallback message is shown and false
     * is returned.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        if (result != null && result.hasResolution()) {
            result.startResolutionForResult(activity, requestCode);
            return true;
        }
        if (activity != null && !activity.isFinishing()) {
            showMessage(activity, fallbackErrorMessage);
        }
        return false;
    }

    private static void showMessage(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .create()
                .show();
    }
}
