// Stand-in for the support library's multidex Application base (obfuscated name a.b.c.b_2):
// a plain android.app.Application that also publishes the application context for the wrapper.
package a.b.c;

import android.app.Application;

import com.buongiorno.wrapper.MainApplication;

public class b_2 extends Application {

    public b_2() {
        super();
    }

    /** Publishes the application context as MainApplication.context, then runs on as usual. */
    @Override
    public void onCreate() {
        super.onCreate();
        MainApplication.context = getApplicationContext();
    }
}
