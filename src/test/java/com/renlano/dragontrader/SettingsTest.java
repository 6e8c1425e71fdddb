/*
 * Tests the settings screen reached from the home screen's options button under Robolectric: row
 * fonts and link intents, the language choice, the difficulty list across recreation, music and
 * sound settings as a new home screen reads them, and cache clearing. setUp lets every track load,
 * records each ShadowMediaPlayer created into players, sets the music stream to its maximum and
 * starts a home screen. openSettings must run before the row helpers, which read the settings
 * field. Helpers find a preference's row by key in the list adapter, click it and idle, so dialogs
 * and started activities are in place before the checks.
 */
package com.renlano.dragontrader;

import static com.renlano.dragontrader.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlano.dragontrader.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Filled in creation order by the listener set in setUp, so the last entry is the player made
     * most recently.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private HomeScreenActivity home;
    /**
     * Set by openSettings and reassigned after recreate; list, row, tap and preference all read
     * it.
     */
    private SettingsActivity settings;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Every track can be created, so the music players the screens make can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        home = startHome().get();
    }

    @After
    public void tearDown() {
        // The media info provider and create listener are static, so they are cleared after each
        // test.
        ShadowMediaPlayer.resetStaticState();
    }

    private ActivityController<SettingsActivity> openSettings() {
        ActivityController<SettingsActivity> controller = follow(home, R.id.button_options, SettingsActivity.class);
        settings = controller.get();
        return controller;
    }

    private ListView list() {
        return settings.findViewById(android.R.id.list);
    }

    /**
     * Linear search over the adapter's items by key; a missing key fails with an AssertionError
     * naming it rather than returning -1.
     */
    private int position(String key) {
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) return i;
        throw new AssertionError(key);
    }

    /** Binds the preference's row as the list shows it. */
    private View row(String key) {
        // With a null convertView the adapter builds a new row on each call, bound to the
        // preference at that position.
        return list().getAdapter().getView(position(key), null, list());
    }

    /** Taps the preference's row in the settings list. */
    private void tap(String key) {
        int i = position(key);
        // Passes the freshly bound row, its position and item id, as a tap on the list would; idle
        // then runs whatever the click posted.
        list().performItemClick(row(key), i, list().getAdapter().getItemId(i));
        idle();
    }

    private Intent tapAndFollow(String key) {
        tap(key);
        // Null when the tap started no activity.
        return shadowOf(settings).getNextStartedActivity();
    }

    private Preference preference(String key) {
        // Preferences live in the PreferenceFragment placed in the content container.
        return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
    }

    /** Moves the row's slider one step down with the keys, as a player without touch would. */
    private void slideDown(String key) {
        SeekBar bar = row(key).findViewById(R.id.preference_seekbar);
        // Each DPAD_LEFT press lowers the seekbar by one key step; the volume test shows two
        // presses taking 100 to 98.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        idle();
    }

    private static ShadowSoundPool loadedPool(Object activity) {
        // Reads the activity's private soundPool field; it stays null when sounds are off, which
        // the volume test checks after switching them off.
        SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");
        if (pool == null) return null;
        ShadowSoundPool shadow = shadowOf(pool);
        // Reports the coin-flip sample as loaded, which runs the pool's load-complete listener so
        // the screen can play it.
        shadow.notifyResourceLoaded(R.raw.sound_default_coinflip, true);
        return shadow;
    }

    private static float lastVolume(ShadowSoundPool pool) {
        List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(R.raw.sound_default_coinflip);
        // Volume of the newest playback; with no playback recorded, get(-1) throws.
        return played.get(played.size() - 1).leftVolume;
    }

    @Test
    public void everyRowShowsInTheFontAndEachLinkStartsItsIntentOrDialog() {
        openSettings();
        Typeface font = ((DragonTraderApp) settings.getApplication()).getTypeface();
        assertNotNull(font);
        ListAdapter adapter = list().getAdapter();
        // Fifteen preference rows, each bound fresh below so both text views can be compared with
        // the app's typeface instance.
        assertEquals(15, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list());
            assertSame(font, ((TextView) row.findViewById(android.R.id.title)).getTypeface());
            assertSame(font, ((TextView) row.findViewById(android.R.id.summary)).getTypeface());
        }
        assertSame(font, ((TextView) settings.findViewById(R.id.toolbar_title)).getTypeface());

        Intent review = tapAndFollow("pref_key_review");
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=com.renlano.dragontrader", review.getDataString());
        Intent feedback = tapAndFollow("pref_key_feedback");
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        Intent privacy = tapAndFollow("pref_key_privacy");
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://www.studio.example/privacy-policy/", privacy.getDataString());

        // The changelog and credits rows show dialogs tagged with their titles instead of starting
        // activities.
        tap("pref_key_changelog");
        String tag = settings.getString(R.string.changelog);
        assertEquals(settings.getString(R.string.changelog_desc), ((TextView) dialogView(settings, tag, R.id.sdTextView)).getText().toString());
        // The right button closes the dialog.
        dialogView(settings, tag, R.id.button_right).performClick();
        idle();
        assertFalse(showing(settings, tag));
        tap("pref_key_credits");
        assertEquals(settings.getString(R.string.credits_desc),
                ((TextView) dialogView(settings, settings.getString(R.string.credits), R.id.sdTextView)).getText().toString());

        // With no store app on the device, the review opens the store's web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=com.renlano.dragontrader";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        assertEquals(web, tapAndFollow("pref_key_review").getDataString());

        // The toolbar's navigation goes back.
        ViewGroup toolbar = (ViewGroup) settings.findViewById(R.id.toolbar_title).getParent();
        // Clicks each ImageButton among the toolbar's children, where the navigation button is
        // found.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    @Config(qualifiers = "fr")
    public void languageChoiceIsStoredAndAppliedAsTheAppsLocale() {
        openSettings();
        assertEquals("fr", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        tap("pref_key_language");
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 picks English; item 0, used at the end, is the default that follows the device.
        choice.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("en", prefs.getString("pref_key_language", null));
        assertEquals("en", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The rebuilt screen is bound again: its rows still act.
        tap("pref_key_credits");
        assertTrue(showing(settings, settings.getString(R.string.credits)));

        // A home screen started afterwards also gets English, so the choice reaches screens beyond
        // settings.
        HomeScreenActivity back = startHome().get();
        assertEquals("en", back.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // The default choice follows the phone's language again.
        tap("pref_key_language");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("fr", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void extendedDifficultyListSurvivesRecreation() {
        ActivityController<SettingsActivity> controller = openSettings();
        // Four entries, the extended list, both before and after recreate.
        assertEquals(4, ((ListPreference) preference("pref_key_difficulty")).getEntries().length);
        // recreate gives a new activity, so settings is reassigned before preference reads it
        // again.
        settings = controller.recreate().get();
        idle();
        assertEquals(4, ((ListPreference) preference("pref_key_difficulty")).getEntries().length);
    }

    @Test
    public void musicAndSoundSwitchesAndVolumesAreReadByTheHomeScreen() {
        openSettings();
        ShadowSoundPool pool = loadedPool(settings);
        // The newest player, the one the settings screen just created.
        ShadowMediaPlayer music = players.get(players.size() - 1);

        // Each step of a slider is stored as an int and plays the sample at the new volume.
        slideDown("pref_key_sounds_volume");
        slideDown("pref_key_sounds_volume");
        // Two steps from 100 store 98 as an int, and the sample plays at 98 / 100 = 0.98.
        assertEquals(98, prefs.getInt("pref_key_sounds_volume", 100));
        assertEquals(0.98f, lastVolume(pool), 0.001f);
        slideDown("pref_key_music_volume");
        assertEquals(99, prefs.getInt("pref_key_music_volume", 100));
        // One step gives 99, applied to the running music player as 0.99.
        assertEquals(0.99f, music.getLeftVolume(), 0.001f);

        HomeScreenActivity next = startHome().get();
        // The new home screen's player starts at the stored 99, and its How-to button plays the
        // sample at 0.98.
        assertEquals(0.99f, players.get(players.size() - 1).getLeftVolume(), 0.001f);
        ShadowSoundPool homePool = loadedPool(next);
        click(next.findViewById(R.id.button_how_to));
        assertEquals(0.98f, lastVolume(homePool), 0.001f);

        // The switches turn music and sounds off, with their sliders.
        tap("pref_key_enable_music");
        tap("pref_key_enable_sounds");
        assertFalse(prefs.getBoolean("pref_key_enable_music", true));
        assertFalse(prefs.getBoolean("pref_key_enable_sounds", true));
        assertFalse(preference("pref_key_music_volume").isEnabled());
        assertFalse(preference("pref_key_sounds_volume").isEnabled());
        // The slider in a freshly bound row is disabled too, not only the preference.
        assertFalse(row("pref_key_sounds_volume").findViewById(R.id.preference_seekbar).isEnabled());
        // Counted so it can be shown that the next home screen creates no player with music off;
        // its pool stays null with sounds off.
        int made = players.size();
        next = startHome().get();
        assertEquals(made, players.size());
        assertNull(loadedPool(next));

        // Sounds switched back on load a new pool that plays the sample once loaded.
        tap("pref_key_enable_sounds");
        assertTrue(preference("pref_key_sounds_volume").isEnabled());
        // loadedPool reads the field again and gets the new pool; marking the sample loaded plays
        // it at the stored 0.98.
        assertEquals(0.98f, lastVolume(loadedPool(settings)), 0.001f);
    }

    @Test
    public void clearingTheCacheDeletesTheCacheAndSavedDataAndSaysSo() throws Exception {
        openSettings();
        // A file in the cache directory and a non-empty directory under the files directory, both
        // expected to be gone after the tap.
        File cached = new File(settings.getCacheDir(), "page");
        assertTrue(cached.createNewFile());
        File data = new File(settings.getFilesDir(), "al");
        assertTrue(data.mkdirs());
        assertTrue(new File(data, "store").createNewFile());

        tap("pref_key_cache");
        assertFalse(cached.exists());
        assertFalse(data.exists());
        String tag = settings.getString(R.string.cache);
        String message = ((TextView) dialogView(settings, tag, R.id.sdTextView)).getText().toString();
        // The message starts with the cache text, contains the data text and ends with the notice;
        // it is passed to assertTrue so a failure shows it.
        assertTrue(message, message.startsWith(settings.getString(R.string.cache_empty)));
        assertTrue(message, message.contains(settings.getString(R.string.cache_data_empty)));
        assertTrue(message, message.endsWith(settings.getString(R.string.cache_notify)));
        dialogView(settings, tag, R.id.button_right).performClick();
        idle();
        assertFalse(showing(settings, tag));
    }
}
