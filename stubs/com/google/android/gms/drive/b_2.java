// Stand-in for Google Drive's entry point (obfuscated name com.google.android.gms.drive.b_2):
// the Drive API (i) and the app-folder scope (f) a client asks for; both are accepted as tokens.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class b_2 {

    /** The Drive API (obfuscated name of Drive.API). */
    public static final Api i = new Api("Drive.API");

    /** The Drive app-folder scope (obfuscated name of Drive.SCOPE_APPFOLDER). */
    public static final Scope f = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private b_2() {
    }
}
