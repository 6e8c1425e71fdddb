// Stand-in for the support library's FragmentManager: hands on to android.app.FragmentManager.
package android.support.v4.app;

import android.app.FragmentTransaction;

public final class FragmentManager {
    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** Starts a transaction on the framework fragment manager. */
    public FragmentTransaction beginTransaction() {
        return manager.beginTransaction();
    }
}
