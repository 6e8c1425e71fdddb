// Stand-in for the Firebase initialiser: accepts the call and does nothing, as there is no Firebase
// service here.
package com.google.firebase;

import android.content.Context;

/**
 * Unlike Firebase, initializeApp here returns nothing.
 */
public final class FirebaseApp {

    private FirebaseApp() {
    }

    /** Initialises Firebase for the application (here: nothing to do). */
    public static void initializeApp(Context context) {
    }
}
