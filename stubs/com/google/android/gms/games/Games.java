// Stand-in for Google Play Games' entry point: the API and scope tokens a client asks for, and the
// in-memory game server's achievements, leaderboards and saved games (snapshots).
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {

    public static final Api API = new Api("Games.API");

    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Achievements Achievements = new Achievements();

    public static final Leaderboards Leaderboards = new Leaderboards();

    public static final Snapshots Snapshots = new Snapshots();

    private Games() {
    }
}
