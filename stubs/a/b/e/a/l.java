// Stand-in for the support library's AlertDialog (obfuscated name a.b.e.a.l) and its Builder
// (a.b.e.a.l.a_2): an android.app.AlertDialog holding the builder's custom view.
package a.b.e.a;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class l extends AlertDialog {

    protected l(Context context) {
        super(context);
    }

    /** Builder for the dialog (obfuscated name of AlertDialog.Builder). */
    public static class a_2 {
        private final Context context;
        private View view;

        public a_2(Context context) {
            this.context = context;
        }

        /** Sets the dialog's content view (obfuscated name of setView). */
        public a_2 b(View view) {
            this.view = view;
            return this;
        }

        /** Creates the dialog (obfuscated name of create). */
        public l a() {
            l dialog = new l(context);
            if (view != null) {
                dialog.setView(view);
            }
            return dialog;
        }
    }
}
