/*
 * Application object that sets up the font, Firebase, ads and analytics at start. It holds the
 * single in-memory GameState that activities read through getGameState. It also stores three
 * Java-serialized objects in the app's private files directory: the game in progress, the local
 * high scores and the player level. Each load method reads its file with ObjectInputStream and
 * casts the object. On failure it returns null or false, or, for player level and high scores,
 * writes a fresh object back. Both startNewGame methods read the player level first, so
 * loadPlayerLevel may create and save a player file as a side effect.
 */
package com.renlano.dragontrader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import android.support.multidex.MultiDexApplication;
import com.google.firebase.FirebaseApp;
import com.renlano.dragontrader.util.LocaleHelper;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class DragonTraderApp extends MultiDexApplication {
    /**
     * Filled lazily by getGameState or loadGameState, and replaced by the two startNewGame
     * methods; it stays null while no save exists and no game has been started.
     */
    private GameState gameState = null;
    /**
     * All three file names are resolved under getFilesDir(), and each file is overwritten whole on
     * every save.
     */
    private final String gameFileName = "game.sav";
    private final String highScoresFileName = "highscores.sav";
    private final String playerFileName = "player.sav";
    private Typeface typeface;
    private FirebaseAnalytics analytics = null;

    public DragonTraderApp() {
        super();
    }

    /**
     * Does nothing until onCreate has set analytics; after that it logs a select_content event
     * with the id, name and content type as parameters.
     */
    public void logSelectContent(String id, String name, String type) {
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", id);
            bundle.putString("item_name", name);
            bundle.putString("content_type", type);
            analytics.logEvent("select_content", bundle);
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * Loads from disk only when no game is in memory and a save file exists; with no file, or a
     * failed load, the result is null, so callers must handle null.
     */
    public GameState getGameState() {
        if (gameState == null) {
            if (hasSavedGame())
                loadGameState();
        }
        return gameState;
    }

    /**
     * Three outcomes: no file gives a new cleared LocalHighScores that is saved and returned; a
     * readable file gives its scores, rebuilt and resaved when needed; a read or class failure
     * gives null and leaves the file untouched.
     */
    public LocalHighScores loadHighScores() {
        File f = new File(getFilesDir() + File.separator + highScoresFileName);
        if (f.exists()) {
            try {
                ObjectInputStream input;
                input = new ObjectInputStream(new FileInputStream(
                        new File(new File(getFilesDir(), "")
                                + File.separator + highScoresFileName)));
                LocalHighScores scores = null;
                Object stored = null;
                try (input) {
                    // stored is assigned before the cast, so the ClassCastException handler below
                    // still holds the object that was read and can retry it as the older class.
                    stored = input.readObject();
                    scores = (LocalHighScores) stored;
                    // A -1 at (4, 4, 1) is taken as the sign that the stored object needs
                    // rebuilding, so its scores are copied into a fresh LocalHighScores and that
                    // copy is written back to the file.
                    if (scores.getHighScore(4, 4, 1) == -1) {
                        LocalHighScores newScores = new LocalHighScores();
                        // Copies challenges 1..35, then the 4 x 3 x 10 regular scores; challenge
                        // numbers, days and difficulties are 1-based, score indices 0-based.
                        for (int genesis = 1; genesis <= 35; genesis += 1) {
                            newScores.setChallengeHighScore(scores.getChallengeHighScore(genesis), genesis);
                        }
                        for (int genesis = 1; genesis <= 4; genesis += 1) {
                            for (int element = 1; element <= 3; element += 1) {
                                for (int i = 0; i < 10; i += 1) {
                                    newScores.setHighScore(scores.getHighScore(genesis, element, i), genesis, element);
                                }
                            }
                        }
                        scores = newScores;
                        saveHighScores(newScores);
                    }
                } catch (ClassCastException e) {
                    try {
                        // A file in the former class holds a LocalHighScoresOld, copied the same way.
                        LocalHighScoresOld oldScores = (LocalHighScoresOld) stored;
                        LocalHighScores newScores = new LocalHighScores();
                        for (int genesis = 1; genesis <= 35; genesis += 1) {
                            newScores.setChallengeHighScore(oldScores.getChallengeHighScore(genesis), genesis);
                        }
                        for (int genesis = 1; genesis <= 4; genesis += 1) {
                            for (int element = 1; element <= 3; element += 1) {
                                for (int i = 0; i < 10; i += 1) {
                                    newScores.setHighScore(oldScores.getHighScore(genesis, element, i), genesis, element);
                                }
                            }
                        }
                        saveHighScores(newScores);
                        scores = newScores;
                    } catch (ClassCastException e2) {
                        e2.printStackTrace();
                        return null;
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
                // Reached after the direct read or after either rebuild path; try-with-resources
                // has already closed the stream.
                return scores;
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            LocalHighScores scores = new LocalHighScores();
            scores.clear();
            saveHighScores(scores);
            return scores;
        }
        // Reached only after an I/O error while opening or reading a file that exists.
        return null;
    }

    /**
     * Never returns null: a missing file, a bad stream, an unknown class or a failed cast all fall
     * through to a new level with 0 XP, which is saved over any existing player file before it is
     * returned.
     */
    public PlayerLevel loadPlayerLevel() {
        File f = new File(getFilesDir() + File.separator + playerFileName);
        if (f.exists()) {
            try {
                ObjectInputStream input;
                input = new ObjectInputStream(new FileInputStream(
                        new File(new File(getFilesDir(), "")
                                + File.separator + playerFileName)));
                PlayerLevel playerLevel;
                try (input) {
                    playerLevel = (PlayerLevel) input.readObject();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    // The stream is closed by now; the catch below starts a new level.
                    throw e;
                }
                return playerLevel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PlayerLevel playerLevel = new PlayerLevel();
        playerLevel.setXp(0);
        savePlayerLevel(playerLevel);
        return playerLevel;
    }

    /**
     * On success it replaces gameState with the object read and returns true; on the caught I/O or
     * class failures it returns false and leaves gameState as it was.
     */
    public boolean loadGameState() {
        ObjectInputStream input;
        try {
            input = new ObjectInputStream(new FileInputStream(
                    new File(new File(getFilesDir(), "")
                            + File.separator + gameFileName)));
            GameState state;
            try (input) {
                state = (GameState) input.readObject();
            }
            gameState = state;
            return true;
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Goes through getGameState, so with nothing in memory it first loads the existing save and
     * then writes that same state back.
     */
    public boolean saveGameState() {
        GameState state = getGameState();
        ObjectOutput out;
        try {
            out = new ObjectOutputStream(new FileOutputStream(
                    new File(getFilesDir(), "") + File.separator + gameFileName));
            try (out) {
                out.writeObject(state);
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks only that the file exists, not that it can be read, so loadGameState can still fail
     * after this returns true.
     */
    public boolean hasSavedGame() {
        File f = new File(getFilesDir() + File.separator + gameFileName);
        return f.exists();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Loaded once per process; getTypeface returns null to anything that asks before this line
        // runs.
        typeface = Typeface.createFromAsset(this.getAssets(), "fonts/Bretan.ttf");

        // Firebase is initialised before FirebaseAnalytics.getInstance below, and ads are
        // initialised with the app id held in string resources.
        FirebaseApp.initializeApp(this);
        MobileAds.initialize(this, this.getResources().getString(R.string.mobile_ads_id_app));

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);
        // From here on analytics is non-null, so logSelectContent starts sending events.
        analytics.setAnalyticsCollectionEnabled(true);

        // A second analytics tracker, set up from the global_tracker XML resource, with automatic
        // activity reports enabled.
        com.google.android.gms.analytics.GoogleAnalytics tracker =
                com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
        tracker.enableAutoActivityReports(this);
        com.google.android.gms.analytics.Tracker globalTracker = tracker.newTracker(R.xml.global_tracker);
        globalTracker.a(true);
        globalTracker.b(true);
        globalTracker.c(true);
    }

    /**
     * Applies the stored language only when it matches a language_entry_values entry, ignoring
     * case; an unknown preference leaves the locale untouched. The stored string is passed on, not
     * the matching entry, so its own case is kept.
     */
    public void applyLanguagePreference(Context base) {
        // get shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // get language
        String language = prefs.getString(
                "pref_key_language",
                this.getString(R.string.language_default_value));
        // get available language list
        String[] availableLanguages = this.getResources().getStringArray(R.array.language_entry_values);
        for (String language1 : availableLanguages) {
            if (language.equalsIgnoreCase(language1)) {
                // if language is available, change locale to this
                this.setLocale(base, language);
                break;
            }
        }
    }

    public void setLocale(Context context, String language) {
        // The default-value entry is replaced by the device's primary language, e.g. a phone set
        // to French gives "fr"; any other value is used as stored.
        if (language.equalsIgnoreCase(this.getString(R.string.language_default_value))) {
            // if preference value is default, get default language of phone
            if (android.os.Build.VERSION.SDK_INT > 24) {
                // getLocales() exists from API 24, but this branch runs only above 24, so API 24
                // itself reads the older locale field.
                language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                language = Resources.getSystem().getConfiguration().locale.getLanguage();
            }
        }
        // On API 24 and up both LocaleHelper updates run, in this order; below 24 only the legacy
        // one runs.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            LocaleHelper.updateResources(context, language);
        }
        LocaleHelper.updateResourcesLegacy(context, language);
    }

    /**
     * Loads or creates the player level first, so the new game is built with the level derived
     * from its XP and its enabled feat. The previous in-memory game is dropped, and nothing is
     * written until saveGameState is called.
     */
    public void startNewGame(int difficulty, int route) {
        PlayerLevel playerLevel = loadPlayerLevel();
        gameState = new GameState();
        gameState.initGame(difficulty, route,
                PlayerLevelUtilities.getLevel(playerLevel.getXp()),
                playerLevel.getEnabledFeat());
    }

    public void startNewGameWithLevel(int level) {
        // Same player-level lookup as startNewGame, but the game is set up from a challenge number
        // through applyChallenge.
        PlayerLevel playerLevel = loadPlayerLevel();
        // The new game replaces the current one only once applyChallenge has accepted the number.
        GameState state = new GameState();
        state.applyChallenge(level,
                PlayerLevelUtilities.getLevel(playerLevel.getXp()),
                playerLevel.getEnabledFeat());
        gameState = state;
    }

    /**
     * Returns false when there is no file to delete. The in-memory gameState is left as it is, so
     * getGameState keeps returning it after a successful delete.
     */
    public boolean deleteGameState() {
        File f = new File(getFilesDir() + File.separator + gameFileName);
        return f.exists() && f.delete();
    }

    /**
     * Overwrites highscores.sav with the whole object and returns false on an I/O error;
     * loadHighScores ignores that result and keeps using its in-memory scores.
     */
    public boolean saveHighScores(LocalHighScores scores) {
        ObjectOutput out;
        try {
            out = new ObjectOutputStream(new FileOutputStream(
                    new File(getFilesDir(), "") + File.separator + highScoresFileName));
            try (out) {
                out.writeObject(scores);
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same pattern for player.sav; loadPlayerLevel uses it to store the fresh level it creates and
     * ignores the result.
     */
    public boolean savePlayerLevel(PlayerLevel playerLevel) {
        ObjectOutput out;
        try {
            out = new ObjectOutputStream(new FileOutputStream(
                    new File(getFilesDir(), "") + File.separator + playerFileName));
            try (out) {
                out.writeObject(playerLevel);
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
