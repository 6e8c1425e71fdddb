// Stand-in for Google Play Games' leaderboards service: scores sent through a connected client are
// recorded in memory per leaderboard id, where a test can read them; the leaderboard screens are
// plain Intents carrying the leaderboard id.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Leaderboards {

    /** Action of the one-leaderboard screen Intent. */
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";

    /** Action of the all-leaderboards screen Intent. */
    public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";

    /** Extra holding the leaderboard id in a one-leaderboard screen Intent. */
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    private final Map<String, List<Long>> scores = new HashMap<String, List<Long>>();

    public Leaderboards() {
    }

    /** Submits a score to the leaderboard; ignored unless the client is connected. */
    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        // Disconnected calls are dropped here rather than thrown.
        if (client != null && client.h()) {
            List<Long> list = scores.get(leaderboardId);
            if (list == null) {
                list = new ArrayList<Long>();
                scores.put(leaderboardId, list);
            }
            // Every score is kept; the real service keeps only the player's best per time span.
            list.add(score);
        }
    }

    /** An Intent for the screen of one leaderboard. */
    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    /** An Intent for the screen listing all leaderboards. */
    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent(ACTION_SHOW_ALL_LEADERBOARDS);
    }

    /** The scores submitted to the leaderboard so far, in order. */
    public synchronized List<Long> getSubmittedScores(String leaderboardId) {
        List<Long> list = scores.get(leaderboardId);
        return list == null ? new ArrayList<Long>() : new ArrayList<Long>(list);
    }

    /** Forgets all submitted scores. */
    public synchronized void clear() {
        scores.clear();
    }
}
