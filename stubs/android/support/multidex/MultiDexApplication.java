// Stand-in for the support library's MultiDexApplication: a plain android.app.Application that
// also publishes the application context for the wrapper.
package android.support.multidex;

import android.app.Application;

import com.buongiorno.wrapper.MainApplication;

public class MultiDexApplication extends Application {

    public MultiDexApplication() {
        super();
    }

    /** Publishes the application context as MainApplication.context, then runs on as usual. */
    @Override
    public void onCreate() {
        super.onCreate();
        // The support library's class sets no such field.
        MainApplication.context = getApplicationContext();
    }
}
