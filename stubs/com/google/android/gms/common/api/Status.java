// Stand-in for Google Play services' Status: the status code of a finished call
// (0 = GamesStatusCodes.STATUS_OK).
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /** The status code. */
    public int getStatusCode() {
        return statusCode;
    }

    /** Whether the call succeeded. */
    public boolean isSuccess() {
        // The real Status treats any code of 0 or below as success.
        return statusCode == 0;
    }
}
