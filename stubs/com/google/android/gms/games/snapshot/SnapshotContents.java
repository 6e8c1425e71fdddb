// Stand-in for Google Play Games' SnapshotContents: the bytes of an open saved game. After the
// snapshot is committed and closed, the contents can no longer be read or written.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class SnapshotContents {
    private byte[] data;
    private boolean closed;

    SnapshotContents(byte[] data) {
        this.data = data == null ? new byte[0] : data.clone();
    }

    /** Replaces the whole contents; false when the snapshot is closed. */
    public synchronized boolean writeBytes(byte[] content) {
        if (closed) {
            return false;
        }
        data = content == null ? new byte[0] : content.clone();
        return true;
    }

    /** A copy of the whole contents. */
    public synchronized byte[] readFully() throws IOException {
        if (closed) {
            throw new IOException("Snapshot contents are closed");
        }
        return data.clone();
    }

    synchronized boolean isClosed() {
        return closed;
    }

    /** Closes the contents and hands back their bytes. */
    synchronized byte[] close() {
        closed = true;
        return data.clone();
    }
}
