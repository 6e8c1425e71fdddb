// Stand-in for the support library's FragmentManager (its obfuscated name never appears in the
// sources; it is only reached through a.b.d.a.n.b()): hands on to android.app.FragmentManager.
package a.b.d.a;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

public final class SupportFragmentManager {
    private final FragmentManager manager;

    SupportFragmentManager(FragmentManager manager) {
        this.manager = manager;
    }

    /** Starts a transaction (obfuscated name of beginTransaction). */
    public FragmentTransaction a() {
        return beginTransaction();
    }

    /** Starts a transaction on the framework fragment manager. */
    public FragmentTransaction beginTransaction() {
        return manager.beginTransaction();
    }
}
