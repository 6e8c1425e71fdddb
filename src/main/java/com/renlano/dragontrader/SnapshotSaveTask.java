/*
 * Saves a byte array to the player's cloud saved game off the UI thread. It opens the snapshot
 * named by the activity, creating it if absent, writes the bytes, sets the description to the XP
 * count and commits. A toast appears at start and on success; failures are shown through
 * showCloudFailure from the background thread.
 */
package com.renlano.dragontrader;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.Locale;

class SnapshotSaveTask extends AsyncTask<Void, Void, Boolean> {
    final HomeScreenActivity activity;
    final int xp;
    final byte[] snapshotData;

    SnapshotSaveTask(HomeScreenActivity activity, int xp, byte[] snapshotData) {
        this.activity = activity;
        this.xp = xp;
        this.snapshotData = snapshotData;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Open the saved game using its name.
        Snapshots.OpenSnapshotResult snapshotResult =
                Games.Snapshots.open(activity.apiClient, activity.savedGameName, true).await();

        // Check the result of the open operation
        if (!snapshotResult.getStatus().isSuccess()) {
            // An open failure ends the task with false; the failure toast comes from here, and
            // onPostExecute adds nothing.
            showCloudFailure();
            return false;
        }

        // Change data but leave existing metadata
        String play_time = String.format(Locale.getDefault(),
                "%1$d XP", xp);

        // E.g. xp 1200 gives the description "1200 XP", with digits in the device locale.
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription(play_time)
                .build();

        Snapshot snapshot = snapshotResult.getSnapshot();
        // The contents are replaced before commitAndClose, which commits the change and closes the
        // snapshot; both await calls block, which is why this runs in doInBackground.
        snapshot.getSnapshotContents().writeBytes(snapshotData);
        Snapshots.CommitSnapshotResult commitResult =
                Games.Snapshots.commitAndClose(activity.apiClient, snapshot, metadataChange).await();

        if (commitResult.getStatus().isSuccess()) {
            //success
            return true;
        } else {
            showCloudFailure();
            return false;
        }
    }

    // Toasts have to be shown from the UI thread
    private void showCloudFailure() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.cloud_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPreExecute() {
        Toast.makeText(activity, R.string.savegame_message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            Toast.makeText(activity, R.string.savegame_message_success, Toast.LENGTH_SHORT).show();
        }
    }
}
