// Stand-in for the support library's AppCompatDialogFragment: the framework's
// android.app.DialogFragment, whose dialogs really show, dismiss, save and restore their state.
package android.support.v7.app;

import android.app.DialogFragment;

public class AppCompatDialogFragment extends DialogFragment {

    public AppCompatDialogFragment() {
        super();
    }
}
