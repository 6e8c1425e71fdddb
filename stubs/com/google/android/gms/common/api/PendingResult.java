// Stand-in for Google Play services' PendingResult: the stand-in services answer at once, so the
// result is already there when await() is called.
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** The result of the call. */
    public R await() {
        return result;
    }
}
