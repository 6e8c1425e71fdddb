// Stand-in for the Buongiorno wrapper's activity starter: hands on to the activity's own
// startActivity and startActivityForResult.
package com.buongiorno.wrapper;

import android.app.Activity;
import android.content.Intent;

public final class StartActivity {

    private StartActivity() {
    }

    /** Starts the intent from the given activity. */
    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /** Starts the intent from the given activity, asking for a result with the request code. */
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
