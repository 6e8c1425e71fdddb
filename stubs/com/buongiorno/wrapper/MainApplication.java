// Stand-in for the Buongiorno wrapper's application holder: keeps the application context,
// which the Application base MultiDexApplication sets in its onCreate().
package com.buongiorno.wrapper;

import android.content.Context;

public final class MainApplication {

    /** The application context; null until the application's onCreate has run. */
    public static Context context;

    private MainApplication() {
    }
}
