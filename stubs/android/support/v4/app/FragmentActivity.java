// Stand-in for the support library's FragmentActivity: an android.app.Activity whose support
// fragment manager hands on to the framework's getFragmentManager().
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentActivity() {
        super();
    }

    /** The fragment manager, backed by the framework's getFragmentManager(). */
    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on every call. The support library returns one manager.
        return new FragmentManager(getFragmentManager());
    }
}
