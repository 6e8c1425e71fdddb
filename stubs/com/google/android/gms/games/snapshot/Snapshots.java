// Stand-in for Google Play Games' saved-games (snapshots) service: snapshots are kept in memory by
// unique name; open hands out a copy, commitAndClose stores it back. A test can seed or read the
// store, and can make the next open report a conflict so the caller's conflict resolution runs.
// Every call needs a connected client; otherwise it answers STATUS_CLIENT_RECONNECT_REQUIRED.
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

public final class Snapshots {

    /** Extra of the picker's result: the SnapshotMetadata of the chosen snapshot. */
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";

    /** Extra of the picker's result: present when the user asked for a new snapshot. */
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

    /** Action of the snapshot picker Intent. */
    public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SELECT_SNAPSHOT";

    /** Picker Intent extras: the title, whether adding and deleting are allowed, and the most shown. */
    public static final String EXTRA_TITLE = "com.google.android.gms.games.TITLE";
    public static final String EXTRA_ALLOW_CREATE = "com.google.android.gms.games.ALLOW_CREATE";
    public static final String EXTRA_ALLOW_DELETE = "com.google.android.gms.games.ALLOW_DELETE";
    public static final String EXTRA_MAX_SNAPSHOTS = "com.google.android.gms.games.MAX_SNAPSHOTS";

    private final Map<String, SnapshotMetadata> savedMetadata = new HashMap<String, SnapshotMetadata>();
    private final Map<String, byte[]> savedData = new HashMap<String, byte[]>();
    private final Map<String, String> openConflicts = new HashMap<String, String>();
    private byte[] nextConflictData;
    private long nextConflictTimestamp;
    private int conflictCount;

    public Snapshots() {
    }

    /** Result of open and resolveConflict. */
    public static final class OpenSnapshotResult implements Result {
        private final Status status;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;
        private final String conflictId;

        OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot, String conflictId) {
            this.status = new Status(statusCode);
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
            this.conflictId = conflictId;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        /** The opened snapshot; in a conflict, the version on this device. Null on failure. */
        public Snapshot getSnapshot() {
            return snapshot;
        }

        /** In a conflict, the other version; otherwise null. */
        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }

        /** In a conflict, the id to hand to resolveConflict; otherwise null. */
        public String getConflictId() {
            return conflictId;
        }
    }

    /** Result of commitAndClose. */
    public static final class CommitSnapshotResult implements Result {
        private final Status status;

        CommitSnapshotResult(int statusCode) {
            this.status = new Status(statusCode);
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    /** An Intent for the snapshot picker screen. */
    public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton,
            boolean allowDelete, int maxSnapshots) {
        return new Intent(ACTION_SELECT_SNAPSHOT)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_ALLOW_CREATE, allowAddButton)
                .putExtra(EXTRA_ALLOW_DELETE, allowDelete)
                .putExtra(EXTRA_MAX_SNAPSHOTS, maxSnapshots);
    }

    /**
     * Opens the snapshot of that name: a copy of the stored one, or a new empty one (timestamp 0) if
     * none is stored and createIfMissing is set. If a test asked for a conflict, reports
     * STATUS_SNAPSHOT_CONFLICT with the test's version as the conflicting snapshot.
     */
    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String uniqueName,
            boolean createIfMissing) {
        // The real service throws IllegalStateException for a disconnected client instead of
        // returning this status.
        if (client == null || !client.h()) {
            return failedOpen(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
        }
        Snapshot snapshot = openStored(uniqueName);
        if (snapshot == null) {
            if (!createIfMissing) {
                return failedOpen(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND);
            }
            snapshot = new Snapshot(new SnapshotMetadata(uniqueName, null, 0L), new byte[0]);
        }
        if (nextConflictData != null) {
            String conflictId = "conflict-" + (++conflictCount);
            Snapshot conflicting = new Snapshot(
                    new SnapshotMetadata(uniqueName, null, nextConflictTimestamp), nextConflictData);
            nextConflictData = null;
            openConflicts.put(conflictId, uniqueName);
            return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(
                    GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, snapshot, conflicting, conflictId));
        }
        return new PendingResult<OpenSnapshotResult>(
                new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, snapshot, null, null));
    }

    /**
     * Settles an open conflict with the chosen version: stores its contents under the snapshot's
     * name and opens the result again.
     */
    public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId,
            Snapshot snapshot) {
        if (client == null || !client.h()) {
            return failedOpen(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
        }
        String uniqueName = openConflicts.remove(conflictId);
        if (uniqueName == null || snapshot == null) {
            return failedOpen(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND);
        }
        store(uniqueName, snapshot.getMetadata().getDescription(), snapshot.getSnapshotContents().close());
        return new PendingResult<OpenSnapshotResult>(
                new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, openStored(uniqueName), null, null));
    }

    /** Stores the snapshot's contents under its name with the change's description, and closes it. */
    public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot,
            SnapshotMetadataChange change) {
        if (client == null || !client.h()) {
            return new PendingResult<CommitSnapshotResult>(
                    new CommitSnapshotResult(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED));
        }
        if (snapshot == null || snapshot.getSnapshotContents().isClosed()) {
            return new PendingResult<CommitSnapshotResult>(
                    new CommitSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND));
        }
        String description = change != null && change.getDescription() != null
                ? change.getDescription() : snapshot.getMetadata().getDescription();
        store(snapshot.getMetadata().getUniqueName(), description, snapshot.getSnapshotContents().close());
        return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult(GamesStatusCodes.STATUS_OK));
    }

    /** Test hook: the next open reports a conflict whose other version holds these bytes and time. */
    public synchronized void conflictOnNextOpen(byte[] conflictingData, long lastModifiedTimestamp) {
        nextConflictData = conflictingData == null ? new byte[0] : conflictingData.clone();
        nextConflictTimestamp = lastModifiedTimestamp;
    }

    /** Test hook: stores a snapshot as if it had been committed now. */
    public synchronized void putSavedData(String uniqueName, byte[] data) {
        store(uniqueName, null, data == null ? new byte[0] : data.clone());
    }

    /** The stored bytes of the snapshot, or null if none is stored. */
    public synchronized byte[] getSavedData(String uniqueName) {
        byte[] data = savedData.get(uniqueName);
        return data == null ? null : data.clone();
    }

    /** The stored metadata of the snapshot, or null if none is stored. */
    public synchronized SnapshotMetadata getSavedMetadata(String uniqueName) {
        return savedMetadata.get(uniqueName);
    }

    /** Forgets every stored snapshot and any pending or open conflict. */
    public synchronized void clear() {
        savedMetadata.clear();
        savedData.clear();
        openConflicts.clear();
        nextConflictData = null;
    }

    private Snapshot openStored(String uniqueName) {
        byte[] data = savedData.get(uniqueName);
        return data == null ? null : new Snapshot(savedMetadata.get(uniqueName), data);
    }

    private void store(String uniqueName, String description, byte[] data) {
        savedMetadata.put(uniqueName, new SnapshotMetadata(uniqueName, description, System.currentTimeMillis()));
        savedData.put(uniqueName, data);
    }

    private static PendingResult<OpenSnapshotResult> failedOpen(int statusCode) {
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(statusCode, null, null, null));
    }
}
