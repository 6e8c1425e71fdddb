// Stand-in for Google Play Games' status codes: those the code and the stand-in game server use.
package com.google.android.gms.games;

public final class GamesStatusCodes {

    /** The call succeeded. */
    public static final int STATUS_OK = 0;

    /** The client is not connected. */
    public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;

    /** No snapshot (or open conflict) of that name exists. */
    public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;

    /** The snapshot's contents could not be read. */
    public static final int STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE = 4002;

    /** The snapshot is in conflict; the result holds both versions and a conflict id. */
    public static final int STATUS_SNAPSHOT_CONFLICT = 4004;

    private GamesStatusCodes() {
    }
}
