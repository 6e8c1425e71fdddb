// Stand-in for the Buongiorno billing wrapper's purchase screen: the stand-in store takes no
// payment, so the screen finishes at once with RESULT_CANCELED.
package com.buongiorno.wrapper.billing;

import android.app.Activity;
import android.os.Bundle;

public class BillingActivity_ extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
