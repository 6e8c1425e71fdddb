// Stand-in for the support library's FragmentActivity (obfuscated name a.b.d.a.n):
// an android.app.Activity whose fragment manager hands on to the framework's getFragmentManager().
package a.b.d.a;

import android.app.Activity;

public class n extends Activity {

    public n() {
        super();
    }

    /** The fragment manager (obfuscated name of getSupportFragmentManager). */
    public SupportFragmentManager b() {
        return getSupportFragmentManager();
    }

    /** The fragment manager, backed by the framework's getFragmentManager(). */
    public SupportFragmentManager getSupportFragmentManager() {
        return new SupportFragmentManager(getFragmentManager());
    }
}
