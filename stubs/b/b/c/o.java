// Stand-in for the Firebase initialiser (obfuscated name b.b.c.o): accepts the call and does
// nothing, as there is no Firebase service here.
package b.b.c;

import android.content.Context;

public final class o {

    private o() {
    }

    /** Initialises Firebase for the application (here: nothing to do). */
    public static void b(Context context) {
    }
}
