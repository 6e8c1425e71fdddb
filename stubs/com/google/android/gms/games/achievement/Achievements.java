// Stand-in for Google Play Games' achievements service: unlocks and increments sent through a
// connected client are recorded in memory, where a test can read them; the achievements screen is
// a plain Intent.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Achievements {

    /** Action of the achievements screen Intent. */
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final Set<String> unlocked = new LinkedHashSet<String>();
    private final Map<String, Integer> steps = new HashMap<String, Integer>();

    public Achievements() {
    }

    /** Unlocks the achievement; ignored unless the client is connected. */
    public synchronized void unlock(GoogleApiClient client, String id) {
        // The real service throws when disconnected; here the call is dropped.
        if (client != null && client.h()) {
            unlocked.add(id);
        }
    }

    /** Adds steps to the incremental achievement; ignored unless the client is connected. */
    public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
        if (client != null && client.h()) {
            Integer current = steps.get(id);
            // Unlike the real service, steps are not capped and never unlock.
            steps.put(id, (current == null ? 0 : current) + numSteps);
        }
    }

    /** An Intent for the achievements screen. */
    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }

    /** Whether the achievement has been unlocked. */
    public synchronized boolean isUnlocked(String id) {
        return unlocked.contains(id);
    }

    /** The ids unlocked so far, in order. */
    public synchronized Set<String> getUnlocked() {
        return new LinkedHashSet<String>(unlocked);
    }

    /** The steps added so far to the incremental achievement. */
    public synchronized int getSteps(String id) {
        Integer current = steps.get(id);
        return current == null ? 0 : current;
    }

    /** Forgets all unlocks and steps. */
    public synchronized void clear() {
        unlocked.clear();
        steps.clear();
    }
}
