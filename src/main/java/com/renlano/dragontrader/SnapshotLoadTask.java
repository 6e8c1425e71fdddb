/*
 * On a background thread, opens the named saved game through the Play Games Snapshots API and
 * deserializes a GameSaveData object from its bytes. It then stores the object's high scores and
 * player level through the application. Failures show a toast on the UI thread, and the returned
 * status code reaches onPostExecute, which shows a success toast only for STATUS_OK.
 */
package com.renlano.dragontrader;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;

class SnapshotLoadTask extends AsyncTask<Void, Void, Integer> {
	final HomeScreenActivity activity;

	SnapshotLoadTask(HomeScreenActivity homeScreenActivity) {
		activity = homeScreenActivity;
	}

	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	@Override
	protected Integer doInBackground(Void... params) {
		// Open the saved game using its name.
		Snapshots.OpenSnapshotResult result =
				Games.Snapshots.open(activity.apiClient, activity.savedGameName, true).await();
		// Check the result of the open operation
		Snapshot snapshot = activity.resolveSnapshot(result, 0);
		// A null snapshot goes to the else branch, which shows the failure toast and then returns
		// the open status.
		if (snapshot != null) {
			ObjectInput input = null;
			try {
				byte[] data = snapshot.getSnapshotContents().readFully();
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				input = new ObjectInputStream(bais);
				GameSaveData gameSaveData;
				try {
					// Both saves run only after the read and cast succeed; a read or class failure
					// returns STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE, which is not OK.
					gameSaveData = (GameSaveData) input.readObject();
					// High scores
					((DragonTraderApp) activity.getApplication()).saveHighScores(gameSaveData.localHighScores);
					// Player level
					((DragonTraderApp) activity.getApplication()).savePlayerLevel(gameSaveData.playerLevel);
				} catch (ClassNotFoundException e) {
					showCloudFailure();
					e.printStackTrace();
					return GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE;
				}
			} catch (IOException e) {
				showCloudFailure();
				e.printStackTrace();
				return GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE;
			} finally {
				// The stream is closed on every exit, including the early returns.
				if (input != null) {
					try {
						input.close();
					} catch (IOException ignored) {
					}
				}
			}
		} else {
			// Display error message when opening the snapshot has failed
			showCloudFailure();
			System.out.println("2131624235: " + result.getStatus().getStatusCode());
		}
		// Reached after a successful read or a failed resolve; this status decides whether success
		// is shown.
		return result.getStatus().getStatusCode();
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
	protected void onPostExecute(Integer result) {
		// Display a confirmation message when the snapshot has been loaded
		if (result == GamesStatusCodes.STATUS_OK)
			Toast.makeText(activity, R.string.loadgame_message_success, Toast.LENGTH_SHORT).show();
	}
}
