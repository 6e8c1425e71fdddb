// Stand-in for the support library's ContextCompat (obfuscated name a.b.d.b.b_2):
// hands on to Context.getColor.
package a.b.d.b;

import android.content.Context;

public final class b_2 {

    private b_2() {
    }

    /** The colour of a colour resource (obfuscated name of getColor). */
    public static int a(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
