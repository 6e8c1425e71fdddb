// Stand-in for Google Play services' ConnectionResult under its obfuscated name
// (com.google.android.gms.common.b_2): a subtype, so one result serves both names.
package com.google.android.gms.common;

import android.content.Intent;

public class b_2 extends ConnectionResult {

    public b_2(int errorCode, Intent resolution) {
        super(errorCode, resolution);
    }
}
