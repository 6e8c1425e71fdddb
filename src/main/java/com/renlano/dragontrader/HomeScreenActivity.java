/*
 * Drives the game's home screen: it builds the menu, plays intro music and click sounds, connects
 * a games client, and opens dialogs or activities from one onClick switch. A background task
 * fetches network time once per process to pick the daily challenge id, which is kept in a static
 * field. Play Games results come back through onActivityResult, which sets the snapshot name
 * before uploadSnapshot or loadSavedGame runs. A store panel hands billing work to listener
 * objects that run BillingHelper calls on worker threads and post list refreshes back to the UI
 * thread through setSkuListAttributes. Lifecycle methods release the static music player on pause
 * and rebuild sound on resume.
 */
package com.renlano.dragontrader;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.billing.BillingHelper;
import com.buongiorno.wrapper.billing.SkuDetail;
import com.buongiorno.wrapper.billing.SubscriberDetails;
import com.google.android.gms.drive.Drive;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.renlano.dragontrader.settings.SettingsActivity;
import com.renlano.dragontrader.tutorial.TutorialActivity;
import com.renlano.dragontrader.util.SntpClient;
import com.google.android.gms.common.api.f;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * The builder in onCreate registers this activity as both f.b_2 and f.c_2, so the e and a
 * overrides below receive that client's callbacks.
 */
public class HomeScreenActivity extends FragmentActivity
        implements View.OnClickListener,
        f.b_2, f.c_2 {

    /**
     * Built in onCreate and null before that; every Play Games button and onStart checks it for
     * null before use.
     */
    f apiClient;
    /**
     * Static, so it survives activity recreation: only the first onCreate in a process plays the
     * intro, and later ones hide the intro layout.
     */
    private static boolean introPending = true;
    /**
     * Stays -1 until FetchNetworkTimeTask succeeds, then holds 1 to 31 for the day of the month or
     * 32 to 35 for four fixed days. onResume starts a fetch only while it is negative, so one
     * success serves the whole process.
     */
    private static int challengeDay = -1;
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, and
     * achievementsRequestCode2 is the one the achievements button uses.
     */
    private static int signInRequestCode = 9001;
    public static int achievementsRequestCode = 9002;
    public static int achievementsRequestCode2 = 9003;
    public static int savedGamesRequestCode = 9009;
    public static int loadGameRequestCode = 9010;
    /**
     * Static, so all instances share one player; every path that replaces or drops it stops,
     * resets and releases the old one first.
     */
    private static MediaPlayer backgroundMusic;
    /**
     * Media stream volume as a 0 to 1 fraction, set by playMusic and onResume; it also scales
     * every sound effect.
     */
    private float musicVolume;
    /**
     * Together with lastBackPressTime, counts presses for the press-twice-to-leave check; onResume
     * resets both.
     */
    private int backPressCount;
    private long lastBackPressTime;
    /**
     * Set only when onResume starts a fetch; onPause uses it to tell the running task to stop.
     */
    private FetchNetworkTimeTask timeTask = null;
    /**
     * Elapsed-realtime stamp of the last accepted tap, used for the 500 ms debounce in onClick.
     */
    private long lastClickTime = 0;
    /**
     * Forwarded as extras to the screens this activity opens; onCreate sets both to true.
     */
    boolean noAds = true;
    boolean extended = true;
    // The store panel's picked product and the billing sign-in's subscriber record.
    SkuDetail skuDetail = null;
    SubscriberDetails subscriberDetails = new SubscriberDetails();

    boolean connectPending = false;
    /**
     * True while a connection-failure resolution is under way. The failure callback returns early
     * until the sign-in result arrives in onActivityResult and clears it.
     */
    private boolean resolvingError = false;
    private boolean autoSignIn = false;
    /**
     * Set when a Play Games button is tapped without a connected client, so the next failure
     * callback may start a resolution.
     */
    private boolean signInRequested = false;
    /**
     * onStart skips its client call when either of these is set.
     */
    boolean suppressConnect = false;
    boolean suppressConnectOnce = false;

    /**
     * Name of the snapshot to write or read; onActivityResult replaces it with the picked or newly
     * generated name before uploading or loading.
     */
    String savedGameName = "snapshot";

    /**
     * Created lazily in onResume while sounds are enabled, and released when sounds are disabled
     * or the activity is destroyed.
     */
    private SoundPool soundPool = null;
    /**
     * playSound waits until this equals soundIds.length, which is 1, so no effect plays before its
     * sample has loaded.
     */
    int soundsLoaded = 0;
    private int [] soundIds = new int[1];
    /**
     * User sound volume as a 0 to 1 fraction of the 0 to 100 preference.
     */
    private float soundVolume = 1f;

    /**
     * Gets the current date from the network rather than the device clock. It alternates an SNTP
     * query with an HTTP time service until one succeeds or the cancelled flag is set, and returns
     * a Date at time 0 when nothing succeeds; onPostExecute treats that as no result.
     */
    public class FetchNetworkTimeTask extends AsyncTask<Void, Void, Date> {
        /**
         * volatile, so the flag that onPause sets on the main thread is seen by the loop on the
         * worker thread.
         */
        volatile boolean cancelled = false;

        @Override
        protected Date doInBackground(Void... params) {
            Date refDate = new Date();
            // Time 0 is the no-result marker that onPostExecute's year test rejects.
            refDate.setTime(0);
            try {
                ConnectivityManager cm = (ConnectivityManager) HomeScreenActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // With no connected network the loop never runs and the marker comes back at once.
                // challengeDay then stays at -1, so a later resume tries again.
                if(networkInfo != null && networkInfo.isConnected()) {
                    boolean fetched = false;
                    boolean turn = false;
                    // Each pass tries one source and flips turn, so attempts alternate SNTP, HTTP,
                    // SNTP and so on, with a 300 ms pause between passes and no limit on retries.
                    while(!fetched && !cancelled) {
                        if(!turn) {
                            try {
                                SntpClient request = new SntpClient();
                                // Host and server come from preferences with a default pool host;
                                // 3000 ms bounds each SNTP attempt.
                                if (request.requestTime(PreferenceManager.getDefaultSharedPreferences(HomeScreenActivity.this).getString("pref_key_ntp_host", "0.pool.ntp.org"), 3000)) {
                                    // Adds the time elapsed since the NTP reply to the NTP time.
                                    // With getNtpTime 1,000,000 ms, reference 5,000 and
                                    // elapsedRealtime now 5,200, the date is 1,000,200 ms.
                                    refDate.setTime(request.getNtpTime() + SystemClock.elapsedRealtime() - request.getNtpTimeReference());
                                    fetched = true;
                                }
                            } catch(Exception e) {
                                // Each failed attempt is caught here, so the loop moves on to the
                                // other source.
                                e.printStackTrace();
                            }
                            turn = true;
                        } else {
                            try {
                                URL url = new URL(PreferenceManager.getDefaultSharedPreferences(HomeScreenActivity.this).getString("pref_key_time_url", "http://www.timeapi.org/utc/now"));
                                URLConnection urlConnection = url.openConnection();
                                // Bounds the connect and each read to 4 seconds, so a stalled
                                // server cannot hold one pass indefinitely.
                                urlConnection.setConnectTimeout(4000);
                                urlConnection.setReadTimeout(4000);
                                urlConnection.connect();
                                InputStream response = urlConnection.getInputStream();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(response));
                                StringBuilder sb = new StringBuilder();
                                // Reads the whole body into one string; the response stream is
                                // closed when the block ends.
                                try (response) {
                                    for (String line; (line = reader.readLine()) != null;) {
                                        sb = sb.append(line);
                                    }
                                }

                                // Expects an ISO-style timestamp ending in a numeric zone offset
                                // such as +0000. Any other body makes parse throw, and the pass
                                // counts as failed.
                                SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                                isoFormat.setTimeZone(TimeZone.getDefault());
                                refDate = isoFormat.parse(sb.toString());
                                fetched = true;
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                            turn = false;
                        }
                        // An InterruptedException from sleep goes to the outer catch, which ends
                        // the loop with whatever refDate holds.
                        Thread.sleep(300);
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            return refDate;
        }

        @Override
        protected void onPostExecute(Date refDate) {
            // Runs on the main thread, so challengeDay is written from there.
            Calendar refCalendar = Calendar.getInstance();
            refCalendar.setTime(refDate);
            // The epoch marker falls in 1970 or in late 1969 depending on the time zone, so only a
            // real fetched date passes this year test.
            if(refCalendar.get(Calendar.YEAR) > 1970) {
                int day = refCalendar.get(Calendar.DAY_OF_MONTH);
                final int month = refCalendar.get(Calendar.MONTH);
                // Calendar months count from 0, so month 3 day 1 is the first day of the fourth
                // month. Each of these four day/month pairs gets its own id from 32 to 35, above
                // the 1 to 31 range of ordinary days; the challenge button's 1 to 35 check relies
                // on this.
                if(day == 1 && month == 3)
                    day = 32;
                else if(day == 4 && month == 6)
                    day = 33;
                else if(day == 31 && month == 9)
                    day = 34;
                else if(day == 25 && month == 11)
                    day = 35;
                challengeDay = day;
            }
        }
    }

    /**
     * Plays the intro. The intro layout's background shifts from black to the intro colour over
     * one second while the layout runs its fade animation, and the illustration and dragon run the
     * bottom_intro and top_intro animations.
     */
    private void startIntroAnimation() {
        View view = findViewById(R.id.intro_layout);
        ObjectAnimator colorAnim = ObjectAnimator.ofInt(view, "backgroundColor", /*Color BLACK*/ ContextCompat.getColor(this.getApplicationContext(), R.color.colorBlack), ContextCompat.getColor(this.getApplicationContext(), R.color.colorIntroBG));
        colorAnim.setDuration(1000);
        // ArgbEvaluator interpolates each colour channel; plain integer interpolation of the
        // packed colour would pass through unrelated colours.
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.start();

        Animation animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_intro);
        view.startAnimation(animFadeOut);
        animFadeOut.setAnimationListener(new ViewFadeOutListener(this, view));
        animFadeOut = AnimationUtils.loadAnimation(this, R.anim.bottom_intro);
        view = findViewById(R.id.intro_illustration);
        view.startAnimation(animFadeOut);
        animFadeOut = AnimationUtils.loadAnimation(this, R.anim.top_intro);
        view = findViewById(R.id.intro_dragon);
        view.startAnimation(animFadeOut);
    }

    /**
     * Serializes the local high scores and player level as one GameSaveData object using Java
     * serialization. It hands the bytes, plus the player's XP, to SnapshotSaveTask. Callers set
     * savedGameName first, and an IOException skips the save after printing a stack trace.
     */
    private void uploadSnapshot() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] serializedData = null;
        try {
            GameSaveData saveData = new GameSaveData();
            saveData.localHighScores = ((DragonTraderApp) this.getApplication()).loadHighScores();
            saveData.playerLevel = ((DragonTraderApp) this.getApplication()).loadPlayerLevel();
            int xp = saveData.playerLevel.getXp();

            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(saveData);
            out.flush();
            serializedData = bos.toByteArray();
            new SnapshotSaveTask(this, xp, serializedData).execute();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }
    }

    /**
     * Replaces the static player with a looping track for level 0 or 1; any other level just stops
     * the current track. When music is disabled in preferences nothing is touched, so a track
     * already playing keeps going.
     */
    public void playMusic(int level) {
        boolean keepPlaying = false;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean playingMusic = sharedPref.getBoolean("pref_key_enable_music", true);
        if(playingMusic) {
            if(backgroundMusic != null) {
                backgroundMusic.stop();
                backgroundMusic.reset();
                backgroundMusic.release();
                backgroundMusic = null;
            }

            switch(level) {
                case 0:
                    backgroundMusic = MediaPlayer.create(this, R.raw.intro);
                    keepPlaying = true;
                    break;
                case 1:
                    backgroundMusic = MediaPlayer.create(this, R.raw.challenge_stupid);
                    keepPlaying = true;
                    break;
            }

            // MediaPlayer.create returns null when the resource cannot be prepared, so a failed
            // create leaves no music rather than crashing.
            if(keepPlaying && backgroundMusic != null) {
                AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                // Volume is the stream fraction times the user's percentage. For example, stream 6
                // of 15 gives 0.4 and a preference of 50 gives 0.5, so both channels play at 0.2.
                this.musicVolume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float userVolume = (float) sharedPref.getInt("pref_key_music_volume", 100) / 100f;
                backgroundMusic.setLooping(true);
                backgroundMusic.setVolume(this.musicVolume*userVolume, this.musicVolume*userVolume);
                backgroundMusic.start();
            }
        }
    }

    /**
     * Plays a preloaded effect by its index in soundIds, scaled by both the stream fraction and
     * the user's sound volume. The call is silently skipped without a pool, with an index past the
     * end, or before every sample has loaded.
     */
    public void playSound(int id) {
        if(soundPool != null && id < soundIds.length && soundsLoaded == soundIds.length) {
            // Priority 10, no loop and normal playback rate.
            soundPool.play(soundIds[id], this.musicVolume*this.soundVolume, this.musicVolume*this.soundVolume, 10, 0, 1f);
        }
    }

    /**
     * Starts SnapshotLoadTask; onActivityResult sets savedGameName just before calling this.
     */
    void loadSavedGame() {
        new SnapshotLoadTask(this).execute();
    }

    /**
     * Opens the snapshot picker without an add option, with delete allowed and at most 5 entries;
     * the pick returns through onActivityResult under loadGameRequestCode.
     */
    void showSnapshotPicker() {
        Intent intent = Games.Snapshots.getSelectSnapshotIntent(this.apiClient, this.getString(R.string.loadgame_title), false, true, 5);
        startActivityForResult(intent, loadGameRequestCode);
    }

    /**
     * Fades the intro out; IntroFadeOutListener receives the end of the animation.
     */
    public void fadeOutIntro() {
        Animation animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_to_transparent);
        animFadeOut.setAnimationListener(new IntroFadeOutListener(this));
        View intro = findViewById(R.id.intro_layout);
        intro.startAnimation(animFadeOut);
    }

    /**
     * Checks the sign-in result first, then a reconnect request from any Play Games screen, and
     * only then a snapshot pick. Because the reconnect test comes before the pick branches, a
     * reconnect result from the save or load picker reaches apiClient.d() instead of the snapshot
     * handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == signInRequestCode) {
            // Clears both sign-in flags so later failure callbacks can start a new resolution.
            signInRequested = false;
            resolvingError = false;

            if (resultCode == RESULT_OK) {
                // Calls c() on the client again once sign-in has succeeded.
                apiClient.c();
            } else {
                BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.gamehelper_sign_in_failed);
            }
        } else if((requestCode == achievementsRequestCode || requestCode == achievementsRequestCode2 || requestCode == savedGamesRequestCode || requestCode == loadGameRequestCode) && resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            // reconnect
            apiClient.d();
        } else if(requestCode == savedGamesRequestCode) {
            // A cancelled picker returns no intent, so nothing is saved.
            if(intent != null) {
                if (intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA)) {
                    // Save over the selected snapshot.
                    SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);
                    // Reusing the picked snapshot's unique name makes the upload write over that
                    // snapshot.
                    savedGameName = snapshotMetadata.getUniqueName();

                    uploadSnapshot();
                } else if (intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_NEW)) {
                    // Create a new snapshot named with a unique string
                    String unique = new BigInteger(281, new Random()).toString(13);
                    // The random BigInteger, written in base 13 after the snapshot- prefix, makes
                    // a clash with an earlier save's name unlikely.
                    savedGameName = "snapshot-" + unique;

                    uploadSnapshot();
                }
            }
        } else if(requestCode == loadGameRequestCode) {
            if(intent != null) {
                if (intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA)) {
                    // Load a snapshot.
                    SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);
                    savedGameName = snapshotMetadata.getUniqueName();

                    // Load the game data from the Snapshot
                    loadSavedGame();
                }
            }
        }
    }

    /**
     * Needs two back presses within 1.5 seconds. The first press, or a late one, shows a toast; a
     * second press inside the window opens the home screen without finishing this activity. For
     * example, presses at 0 and 1,200 ms leave, while presses at 0 and 2,000 ms just show the
     * toast twice.
     */
    @Override
    public void onBackPressed() {
        if(this.backPressCount < 1 || Math.abs(System.currentTimeMillis() - this.lastBackPressTime) >= 1500) {
            Toast.makeText(this, getResources().getString(R.string.back_to_quit), Toast.LENGTH_SHORT).show();
            this.backPressCount++;
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            StartActivity.startActivity(this, intent);
        }
        // Every press restarts the window, so a late second press becomes the new first press.
        this.lastBackPressTime = System.currentTimeMillis();
    }

    /**
     * One handler serves every menu button, and the view id picks the action.
     */
    @Override
    public void onClick(View view) {
        //Prevent double clicks
        if (SystemClock.elapsedRealtime() - lastClickTime < 500){
            return;
        }
        // Taps within 500 ms of the last accepted one are dropped; elapsedRealtime does not jump
        // when the wall clock changes.
        lastClickTime = SystemClock.elapsedRealtime();

        // Every accepted tap plays the click effect, including taps on ids that match no case.
        playSound(0);

        switch (view.getId()) {
            case R.id.button_new_game:
                NewGameDialog newGameDialog = new NewGameDialog();
                // The second flag tells the dialog whether a saved game can be continued, read
                // from the Continue button's visibility as set in onResume. The third flag is
                // false here and true for survival.
                newGameDialog.setOptions(this.extended, findViewById(R.id.button_continue).getVisibility() == View.VISIBLE, false);
                newGameDialog.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.new_game_button));
                break;
            case R.id.button_continue:
                ((DragonTraderApp) this.getApplication()).loadGameState();
                // The stored game state is loaded just before startGame(true) launches the game.
                startGame(true);
                break;
            case R.id.button_challenge:
                // Without extended, a challenge starts only for ids 1 to 35, so -1 (no network
                // date yet) shows a toast instead.
                if(extended) {
                    this.playMusic(1);
                    SelectChallengeDialog challengeDialog = new SelectChallengeDialog();
                    challengeDialog.setChallengeId(HomeScreenActivity.challengeDay);
                    challengeDialog.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.challenge_button));
                } else {
                    if(HomeScreenActivity.challengeDay <= 0 || HomeScreenActivity.challengeDay > 35) {
                        Toast.makeText(this, getString(R.string.unable_start_challenge), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    this.playMusic(1);
                    ChallengeDialog challengeDialog = new ChallengeDialog();
                    challengeDialog.setChallenge(HomeScreenActivity.challengeDay, extended);
                    challengeDialog.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.challenge_button));
                }
                break;
            case R.id.button_survival:
                newGameDialog = new NewGameDialog();
                newGameDialog.setOptions(this.extended, findViewById(R.id.button_continue).getVisibility() == View.VISIBLE, true);
                newGameDialog.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.new_game_button));
                break;
            case R.id.button_options:
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("extend", this.extended);
                StartActivity.startActivity(this, intent);
                break;
            case R.id.button_local_high_scores:
                intent = new Intent(this, HighScoresActivity.class);
                intent.putExtra("noADS", this.noAds);
                intent.putExtra("extend", extended);
                intent.putExtra("day", HomeScreenActivity.challengeDay);
                StartActivity.startActivity(this, intent);
                break;
            case R.id.button_how_to:
                new HowToPlayDialog().show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.how_to_play_button));
                break;
            case R.id.button_leaderboards:
                // The Play Games buttons share one pattern: do nothing without a client, open the
                // screen when connected, and otherwise set signInRequested and call c(), so the
                // next failure callback may start a sign-in resolution.
                if(apiClient == null) {
                    break;
                }
                if(apiClient.h()) {
                    LeaderboardsDialog leaderboardDialog = new LeaderboardsDialog();
                    leaderboardDialog.setClient(apiClient, HomeScreenActivity.challengeDay);
                    leaderboardDialog.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.leaderboards_button));
                } else {
                    this.signInRequested = true;
                    apiClient.c();
                }
                break;
            case R.id.button_achievements:
                if(apiClient == null) {
                    break;
                }
                if(apiClient.h()) {
                    // Uses achievementsRequestCode2, which onActivityResult checks for a reconnect
                    // result.
                    startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), achievementsRequestCode2);
                } else {
                    this.signInRequested = true;
                    apiClient.c();
                }
                break;
            case R.id.button_savegames:
                if(apiClient == null) {
                    break;
                }
                if(apiClient.h()) {
                    // Picker with the add option and delete enabled, up to 5 snapshots; the choice
                    // returns under savedGamesRequestCode.
                    startActivityForResult(Games.Snapshots.getSelectSnapshotIntent(apiClient,
                            getString(R.string.savegame_title), true, true, 5),
                            HomeScreenActivity.savedGamesRequestCode);
                } else {
                    this.signInRequested = true;
                    apiClient.c();
                }
                break;
            case R.id.button_loadgames:
                if(apiClient == null) {
                    break;
                }
                if(apiClient.h()) {
                    DragonTraderApp app = (DragonTraderApp) this.getApplication();
                    app.applyLanguagePreference(this);
                    MessageDialog messageDialog = new MessageDialog();
                    messageDialog.configure(true,
                            this.getString(R.string.loadgame_title),
                            this.getString(R.string.loadgame_message),
                            R.string.yes, MessageDialog.DialogAction.CLOUD_LOAD_CONFIRM,
                            R.string.no, MessageDialog.DialogAction.DISMISS_HOMESCREEN,
                            R.drawable.games_cloud_load,
                            0);
                    messageDialog.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.loadgame_title));
                } else {
                    this.signInRequested = true;
                    apiClient.c();
                }
                break;
            case R.id.button_tutorial:
                intent = new Intent(this, com.renlano.dragontrader.tutorial.TutorialActivity.class);
                intent.putExtra("noADS", this.noAds);
                // The tutorial is told whether the client is connected at launch time.
                if(apiClient != null && apiClient.h())
                    intent.putExtra("playGamesOn", true);
                else
                    intent.putExtra("playGamesOn", false);
                StartActivity.startActivity(this, intent);
                break;
            case R.id.button_playground:
                DragonTraderApp app = (DragonTraderApp) this.getApplication();
                app.applyLanguagePreference(this);
                MessageDialog messageDialog = new MessageDialog();
                messageDialog.configure(true,
                        this.getString(R.string.new_game_playground_title),
                        this.getString(R.string.new_game_playground_message),
                        R.string.begin, MessageDialog.DialogAction.START_PLAYGROUND,
                        0, MessageDialog.DialogAction.DISMISS_HOMESCREEN,
                        R.drawable.button_playground,
                        0);
                messageDialog.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.loan_pay_question));
                break;
            // Tapping the intro skips straight to its fade-out.
            case R.id.intro_layout:
                fadeOutIntro();
                break;
            default:
                break;
        }
    }

    /**
     * Sets fullscreen from preferences, inflates the layout, runs or hides the intro, and resets
     * stored data from older versions. It then styles the buttons, builds the games client, starts
     * music and wires the store panel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            if(sharedPref.getBoolean("pref_key_fullscreen", true)) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // requestFeature must run before setContentView below, or the window throws.
                this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                int newUiOptions;
                // These UI flags need KitKat; older devices keep only the fullscreen window flag.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                    // Navigation bar hiding:  Backwards compatible to ICS.
                    newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    // Status bar hiding: Backwards compatible to Jellybean
                    newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                    // Immersive mode: Backward compatible to KitKat.
                    newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                    getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
                }
            }

            DragonTraderApp app = (DragonTraderApp) this.getApplication();
            app.applyLanguagePreference(this);
            setContentView(R.layout.home_screen);
            // The flag is cleared before the animation starts, so a recreation mid-intro does not
            // replay it.
            if (HomeScreenActivity.introPending) {
                HomeScreenActivity.introPending = false;
                startIntroAnimation();
            } else {
                View view = findViewById(R.id.intro_layout);
                view.setVisibility(View.GONE);
            }

            // A missing key reads as -1, so a fresh install goes through the same reset as an
            // upgrade.
            int oldVNumber = sharedPref.getInt("current_version", -1);
            // Any stored version below 75 loses its saved game and ongoing flag; 21 or lower,
            // including a fresh install, also gets empty high scores. Upgrading from 40, for
            // example, drops only the game state.
            if (oldVNumber < 75) {
                ((DragonTraderApp) this.getApplication()).deleteGameState();
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("current_version", 75);
                editor.putBoolean("ongoing_game", false);
                editor.apply();

                if (oldVNumber <= 21) {
                    LocalHighScores localHighScores = new LocalHighScores();
                    localHighScores.clear();
                    ((DragonTraderApp) this.getApplication()).saveHighScores(localHighScores);
                }
            }

            // New Game is set in bold; the other menu buttons get the plain face.
            Typeface typeface = ((DragonTraderApp) this.getApplication()).getTypeface();

            Button button = (Button) findViewById(R.id.button_new_game);
            button.setTypeface(typeface, Typeface.BOLD);
            button = (Button) findViewById(R.id.button_survival);
            button.setTypeface(typeface);
            button = (Button) findViewById(R.id.button_playground);
            button.setTypeface(typeface);
            button = (Button) findViewById(R.id.button_tutorial);
            button.setTypeface(typeface);
            button = (Button) findViewById(R.id.button_continue);
            button.setTypeface(typeface);
            button = (Button) findViewById(R.id.button_challenge);
            button.setTypeface(typeface);
            button = (Button) findViewById(R.id.button_options);
            button.setTypeface(typeface);
            button = (Button) findViewById(R.id.button_local_high_scores);
            button.setTypeface(typeface);
            button = (Button) findViewById(R.id.button_how_to);
            button.setTypeface(typeface);

            String googlePlayKey = "YOUR_LICENSE_KEY_PART_1";
            googlePlayKey += "YOUR_LICENSE_KEY_PART_2";
            googlePlayKey += "YOUR_LICENSE_KEY_PART_3";
            googlePlayKey += "YOUR_LICENSE_KEY_PART_4";
            googlePlayKey += "YOUR_LICENSE_KEY_PART_5";

            this.noAds = true;
            this.extended = true;
            // Registers this activity for both callback types and adds the Games and Drive APIs
            // with their scopes before the final a() call builds the client that onStart uses.
            f.a_2 builder = new f.a_2(this);
            builder.a((f.b_2) this);
            builder.a((f.c_2) this);
            builder.a(Games.API);
            builder.a(Games.SCOPE_GAMES);
            builder.a(Drive.API);
            builder.a(Drive.SCOPE_APPFOLDER);
            apiClient = builder.a();
            // onResume calls playMusic(0) again right after this, and that call replaces this
            // player.
            this.playMusic(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The store panel: one list of products or purchases, and one button per billing action.
        ListView skuList = (ListView) findViewById(R.id.billing_list);
        // Picking a row sets skuDetail, which the buy and consume buttons need.
        skuList.setOnItemClickListener(new SkuSelectionListener(this));
        findViewById(R.id.billing_skus).setOnClickListener(new SkuDetailsClickListener(this, skuList));
        findViewById(R.id.billing_buy).setOnClickListener(new BillingClickListener(this));
        findViewById(R.id.billing_consume).setOnClickListener(new ConsumePurchaseClickListener(this, skuList));
        findViewById(R.id.billing_purchases).setOnClickListener(new PurchasesClickListener(this, skuList));
        findViewById(R.id.billing_manage_subs).setOnClickListener(new ManageSubsClickListener(this));
        findViewById(R.id.billing_auth).setOnClickListener(new AuthClickListener(this));
    }

    /** Lists the products on offer; called off the main thread. */
    void retriveSkuDetails(String appId, ListView listView) {
        // Runs BillingHelper.getSkuDetails on the caller's worker thread, then posts the list to
        // the UI thread, because only the main thread may change the ListView.
        runOnUiThread(new SkuListRefreshRunnable(this, listView, BillingHelper.getSkuDetails(appId)));
    }

    /** Lists the products owned; called off the main thread. */
    void retrievePurchases(String appId, ListView listView) {
        // Same pattern as retriveSkuDetails, but with the owned products.
        runOnUiThread(new SecondSkuListRefreshRunnable(this, listView, BillingHelper.getPurchases(appId)));
    }

    /** Consumes an owned product, then lists the products owned; called off the main thread. */
    void consumePurchase(String appId, final String title, String productId, ListView listView) {
        // The consume finishes on the worker thread before anything is posted, so the toast
        // reports its real outcome.
        final boolean consumed = BillingHelper.consumePurchase(appId, productId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The product title fills the message's placeholder whether or not the consume
                // worked.
                Toast.makeText(HomeScreenActivity.this, getString(consumed ? R.string.billing_consumed : R.string.billing_not_owned, title), Toast.LENGTH_SHORT).show();
            }
        });
        // Both posts run on the main thread in the order posted, so the toast comes before the
        // refresh; the owned list is fetched again after the consume.
        runOnUiThread(new ThirdSkuListRefreshRunnable(this, listView, BillingHelper.getPurchases(appId)));
    }

    /** Shows the products in the list, one pickable at a time; a new list clears the pick. */
    void setSkuListAttributes(ListView listView, ArrayList list) {
        // Clearing the pick stops the buy and consume buttons from acting on a product from an
        // older list.
        skuDetail = null;
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // ArrayAdapter shows each item's toString in a single-choice row.
        listView.setAdapter(new ArrayAdapter<SkuDetail>(this, android.R.layout.simple_list_item_single_choice, list));
    }

    /** Opens the store's subscription management page. */
    void manageSubs() {
        // The view intent opens the store's subscription page filtered to this app's package.
        StartActivity.startActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=" + getPackageName())));
    }

    /**
     * Releases the sound pool and the shared music player; onPause has usually released the player
     * already, so that check often finds null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if(backgroundMusic != null) {
            backgroundMusic.stop();
            backgroundMusic.reset();
            backgroundMusic.release();
            backgroundMusic = null;
        }
    }

    /**
     * Tells the time fetch to stop after its current pass, and releases the music so it does not
     * keep playing; onResume starts it again.
     */
    @Override
    public void onPause() {
        if(timeTask != null)
            timeTask.cancelled = true;
        if(backgroundMusic != null) {
            backgroundMusic.stop();
            backgroundMusic.reset();
            backgroundMusic.release();
            backgroundMusic = null;
        }
        super.onPause();
    }

    /**
     * Restarts intro music, sets up or tears down the sound pool per preference, reapplies the
     * language to every menu label, and resets the back-press state. It shows Continue only when a
     * saved game exists and the ongoing flag is set, and starts a time fetch while challengeDay is
     * still negative.
     */
    @Override
    public void onResume() {
        this.playMusic(0);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean playingSounds = sharedPref.getBoolean("pref_key_enable_sounds", true);
        if(playingSounds) {
            if(soundPool == null) {
                // Volume keys then drive the music stream, the same stream used for the volume
                // fraction.
                setVolumeControlStream(AudioManager.STREAM_MUSIC);

                // SoundPool.Builder exists only from Lollipop; older devices use the legacy
                // constructor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build();
                    soundPool = new SoundPool.Builder()
                            .setMaxStreams(5)
                            .setAudioAttributes(audioAttributes)
                            .build();
                } else {
                    soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
                }
                soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
                // Loading is asynchronous: SoundLoadListener receives completion, and playSound
                // stays silent until soundsLoaded reaches 1.
                soundIds[0] = soundPool.load(this, R.raw.sound_default_coinflip, 1);
                AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                this.musicVolume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
            // Read on every resume, so a volume changed in Settings applies on return.
            this.soundVolume = (float) sharedPref.getInt("pref_key_sounds_volume", 100) / 100f;
        } else {
            if(soundPool != null) {
                soundPool.release();
                soundPool = null;
                // Resetting the count makes a later pool wait for its own load before playing.
                soundsLoaded = 0;
            }
        }

        // Labels are set again after the language is applied, so a language changed in Settings
        // shows on return.
        DragonTraderApp app = (DragonTraderApp) this.getApplication();
        app.applyLanguagePreference(this);
        Button button = (Button) findViewById(R.id.button_new_game);
        button.setText(getString(R.string.new_game_button));
        button = (Button) findViewById(R.id.button_continue);
        button.setText(getString(R.string.continue_button));
        button = (Button) findViewById(R.id.button_challenge);
        button.setText(getString(R.string.challenge_button));
        button = (Button) findViewById(R.id.button_survival);
        button.setText(getString(R.string.survival));
        button = (Button) findViewById(R.id.button_playground);
        button.setText(getString(R.string.new_game_playground_title));
        button = (Button) findViewById(R.id.button_tutorial);
        button.setText(getString(R.string.new_game_tutorial_title));
        button = (Button) findViewById(R.id.button_options);
        button.setText(getString(R.string.options_button));
        button = (Button) findViewById(R.id.button_local_high_scores);
        button.setText(getString(R.string.player_data));
        button = (Button) findViewById(R.id.button_how_to);
        button.setText(getString(R.string.how_to_play_button));

        this.backPressCount = 0;
        this.lastBackPressTime = 0;

        button = (Button) findViewById(R.id.button_continue);
        // startGame sets the ongoing flag, and Continue appears only when that flag and a saved
        // game are both present.
        if(((DragonTraderApp) this.getApplication()).hasSavedGame() &&
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ongoing_game", false)) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        // The fetch runs on the default AsyncTask executor, which it shares with the store panel's
        // jobs.
        if(challengeDay < 0) {
            timeTask = new FetchNetworkTimeTask();
            timeTask.execute();
        }

        super.onResume();
    }

    /**
     * Calls c() on the client at each start unless a suppress flag is set; onStop calls d() to
     * match.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(!this.suppressConnectOnce && !this.suppressConnect && apiClient != null) {
            apiClient.c();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(apiClient != null) {
            apiClient.d();
        }
    }

    /**
     * Reapplies the immersive flags whenever focus returns, since the system bars can come back
     * while the window is away, for example behind a dialog.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_fullscreen", true)) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                // Navigation bar hiding:  Backwards compatible to ICS.
                int newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                // Status bar hiding: Backwards compatible to Jellybean
                newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                // Immersive mode: Backward compatible to KitKat.
                newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
            }
        }
    }

    @Override
    public void e(Bundle bundle) {
    }

    /**
     * Starts a resolution only when the user asked through a Play Games button or autoSignIn is
     * set, and only one at a time. A false return from resolveConnectionFailure means no
     * resolution started, so the flag is cleared again.
     */
    @Override
    public void a(com.google.android.gms.common.b_2 result) {
        if(this.resolvingError) {
            return;
        }
        if (this.signInRequested || this.autoSignIn) {
            this.autoSignIn = false;
            this.signInRequested = false;
            this.resolvingError = true;

            if(!BaseGameUtils.resolveConnectionFailure(this, apiClient, result, signInRequestCode, getString(R.string.unknown_error))) {
                this.resolvingError = false;
            }
        }
    }

    @Override
    public void a(int i) {
        this.apiClient.c();
    }

    /**
     * Turns an open-snapshot result into a Snapshot. Status 0 and 4002 return the snapshot as it
     * is, a conflict keeps whichever side has the later modification time, and any other status
     * gives null. await() blocks, so this must run off the main thread. Called with attempt 0,
     * three conflicts in a row make it give up: the third resolveConflict result is dropped, a
     * toast shows and null is returned.
     */
    Snapshot resolveSnapshot(Snapshots.OpenSnapshotResult result, int attempt) {
        attempt++;
        int statusCode = result.getStatus().getStatusCode();
        switch(statusCode) {
            case 0:
                return result.getSnapshot();
            case 4002:
                return result.getSnapshot();
            case 4004:
                Snapshot snapshot = result.getSnapshot();
                Snapshot conflictSnapshot = result.getConflictingSnapshot();
                Snapshot resolvedSnapshot;
                // Resolve between conflicts by selecting the newest of the conflicting snapshots.
                if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                    resolvedSnapshot = conflictSnapshot;
                } else {
                    // On equal timestamps the local snapshot wins.
                    resolvedSnapshot = snapshot;
                }
                Snapshots.OpenSnapshotResult resolveResult =
                        Games.Snapshots.resolveConflict(apiClient, result.getConflictId(), resolvedSnapshot).await();
                if(attempt < 3)
                    return resolveSnapshot(resolveResult, attempt);
                else {
                    System.out.println("Could not resolve snapshot conflicts");
                    // Toasts have to be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), "Could not resolve snapshot conflicts", Toast.LENGTH_LONG).show();
                        }
                    });
                    return null;
                }
            default:
                return null;
        }
    }

    /**
     * Marks a game as ongoing before launching GameActivity, so Continue shows on return if a
     * saved game exists. The extras carry the ad flag, whether this is a resumed game and whether
     * the client is connected.
     */
    public void startGame(boolean savedGame) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("ongoing_game", true);
        editor.apply();

        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("noADS", this.noAds);
        intent.putExtra("isASavedGame", savedGame);
        if(apiClient != null && apiClient.h())
            intent.putExtra("playGamesOn", true);
        else
            intent.putExtra("playGamesOn", false);
        StartActivity.startActivity(this, intent);
    }

    /**
     * Sets the given activity's requested screen orientation from the tapped view's id.
     */
    private static class OrientationClickListener implements View.OnClickListener {
        private Activity activity;

        public OrientationClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            int orientation;
            switch (v.getId()) {
                // Maps each orientation view id to its orientation; any other id falls back to
                // landscape.
                case R.id.orientation_locked:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
                    break;
                case R.id.orientation_reverse_landscape:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case R.id.orientation_sensor_landscape:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    break;
                case R.id.orientation_portrait:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case R.id.orientation_reverse_portrait:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case R.id.orientation_sensor_portrait:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    break;
                case R.id.orientation_full_sensor:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }

            activity.setRequestedOrientation(orientation);
        }
    }
}
