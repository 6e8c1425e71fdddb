/*
 * Hosts the settings screen: it places SettingsFragment in the content area, adds a toolbar above
 * the preference list and binds click and change listeners to the preferences. It also plays a
 * click sound and looping background music. Both volumes are the system music-stream fraction
 * scaled by a saved 0–100 percentage. The order is fixed: onCreate sets up the window, fragment,
 * extended flag, sound pool and music; onPostCreate, once the list view exists, adds the toolbar
 * and binds the preferences; onResume restarts the music and onPause releases it. The listener
 * classes in this package call back into playSound, deleteRecursive and the soundsLoaded counter.
 */
package com.renlano.dragontrader.settings;

import android.support.v4.app.FragmentActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlano.dragontrader.DragonTraderApp;
import com.renlano.dragontrader.R;

import java.io.File;

@SuppressWarnings("deprecated") // ListPreference/PreferenceFragment
public class SettingsActivity extends FragmentActivity
    implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Null while sounds are disabled or after release; playSound checks for this.
   */
  private SoundPool soundPool = null;
  /**
   * Bumped by the load listeners and reset to 0 when sounds are turned off. playSound plays only
   * once it equals soundIds.length.
   */
  int soundsLoaded = 0;
  /**
   * Static, so one player is shared by every instance. Each stop path stops, resets, releases and
   * nulls it before any new player is made.
   */
  private static MediaPlayer musicPlayer;
  /**
   * Stream fraction times the preference percentage. For example, stream 6 of 15 with preference
   * 50 gives 0.4 × 0.5 = 0.2.
   */
  private float soundVolume = 1.0f;
  /**
   * Worked out the same way as soundVolume, from pref_key_music_volume.
   */
  private float musicVolume = 1.0f;
  /**
   * A single slot: index 0 holds the coin-flip sound id that every playSound(0) call uses.
   */
  private int[] soundIds = new int[1];

  /**
   * Chooses the extended difficulty list; read from the launch intent's "extend" extra on a
   * fresh start and from the saved state on recreation.
   */
  boolean extended = false;

  /**
   * Looks up each preference by key and casts it, so every key here must exist in the fragment's
   * preference XML with the expected type. It must run again whenever the screen is rebuilt,
   * because new preference objects carry no listeners.
   */
  @SuppressWarnings("deprecated")
  private void bindPreferences() {
    // Uses the platform fragment manager, where onCreate placed the fragment in
    // android.R.id.content. Dialogs use the support manager.
    SettingsFragment settingsFragment = (SettingsFragment)getFragmentManager().findFragmentById(android.R.id.content);

    settingsFragment.findPreference("pref_key_review")
        .setOnPreferenceClickListener(new ReviewClickListener(this));

    settingsFragment.findPreference("pref_key_feedback")
        .setOnPreferenceClickListener(new FeedbackClickListener(this));

    settingsFragment.findPreference("pref_key_changelog")
        .setOnPreferenceClickListener(new ChangelogClickListener(this));

    settingsFragment.findPreference("pref_key_credits")
        .setOnPreferenceClickListener(new CreditsClickListener(this));

    settingsFragment.findPreference("pref_key_cache")
        .setOnPreferenceClickListener(new CacheClearClickListener(this));

    settingsFragment.findPreference("pref_key_privacy")
        .setOnPreferenceClickListener(new PrivacyClickListener(this));

    ListPreference difficultyPreference =
        (ListPreference)settingsFragment.findPreference("pref_key_difficulty");

    // The pro arrays replace the normal ones; each entries array must match its values array index
    // for index.
    if (extended) {
      difficultyPreference.setEntries(R.array.difficulty_entries_pro);
      difficultyPreference.setEntryValues(R.array.difficulty_entry_pro_values);
    } else {
      difficultyPreference.setEntries(R.array.difficulty_entries);
      difficultyPreference.setEntryValues(R.array.difficulty_entry_values);
    }

    // A volume slider starts enabled only when its matching checkbox is checked;
    // onPreferenceChange keeps them in step afterwards.
    settingsFragment.findPreference("pref_key_music_volume")
        .setEnabled(
            ((CheckBoxPreference)settingsFragment.findPreference("pref_key_enable_music"))
                .isChecked());

    settingsFragment.findPreference("pref_key_sounds_volume")
        .setEnabled(
            ((CheckBoxPreference)settingsFragment.findPreference("pref_key_enable_sounds"))
                .isChecked());

    // Every preference routed here plays the click sound. Only language, enable_music and
    // enable_sounds take further action.
    settingsFragment.findPreference("pref_key_language")
        .setOnPreferenceChangeListener(this);
    settingsFragment.findPreference("pref_key_duration")
        .setOnPreferenceChangeListener(this);
    settingsFragment.findPreference("pref_key_difficulty")
        .setOnPreferenceChangeListener(this);
    settingsFragment.findPreference("pref_key_enable_music")
        .setOnPreferenceChangeListener(this);
    settingsFragment.findPreference("pref_key_music_volume")
        .setOnPreferenceChangeListener(this);
    settingsFragment.findPreference("pref_key_enable_sounds")
        .setOnPreferenceChangeListener(this);
    settingsFragment.findPreference("pref_key_sounds_volume")
        .setOnPreferenceChangeListener(this);
    settingsFragment.findPreference("pref_key_show_mean")
        .setOnPreferenceChangeListener(this);
    settingsFragment.findPreference("pref_key_review")
        .setOnPreferenceChangeListener(this);
    settingsFragment.findPreference("pref_key_feedback")
        .setOnPreferenceChangeListener(this);
    settingsFragment.findPreference("pref_key_changelog")
        .setOnPreferenceChangeListener(this);
    settingsFragment.findPreference("pref_key_credits")
        .setOnPreferenceChangeListener(this);
    settingsFragment.findPreference("pref_key_cache")
        .setOnPreferenceChangeListener(this);
    settingsFragment.findPreference("pref_key_privacy")
        .setOnPreferenceChangeListener(this);
  }

  /**
   * Silent unless the pool exists, the index is below soundIds.length and every sound has loaded.
   * It plays at priority 10, without looping, at normal rate.
   */
  public void playSound(int sound) {
    if (soundPool != null && sound < soundIds.length && soundsLoaded == soundIds.length) {
      soundPool.play(soundIds[sound], soundVolume, soundVolume, 10, 0, 1.0f);
    }
  }

  /**
   * Frees any current player first, so at most one player is alive after this call.
   */
  public void startMusic() {
    if (musicPlayer != null) {
      musicPlayer.stop();
      musicPlayer.reset();
      musicPlayer.release();
      musicPlayer = null;
    }

    // MediaPlayer.create returns null on failure, in which case no music plays and nothing else
    // changes.
    musicPlayer = MediaPlayer.create(this, R.raw.highscores);

    if (musicPlayer != null) {
      SharedPreferences preferences =
          PreferenceManager.getDefaultSharedPreferences(this);

      AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
      float mVolume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      float mMaxVolume = (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      // Scales the stream level to 0–1; for example 10 of 15 gives about 0.667, and with
      // preference 60 the music volume becomes 0.4.
      mVolume = mVolume / mMaxVolume;

      musicVolume =
          mVolume * (float)preferences.getInt("pref_key_music_volume", 100) / 100.0f;

      musicPlayer.setLooping(true);
      musicPlayer.setVolume(musicVolume, musicVolume);
      musicPlayer.start();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

    boolean fullscreenPreference = preferences.getBoolean("pref_key_fullscreen", true);

    // The no-title feature is requested before the fragment transaction adds content, since
    // requestFeature must come before content.
    if (fullscreenPreference) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().requestFeature(Window.FEATURE_NO_TITLE);

      // Immersive flags need KitKat or later; onWindowFocusChanged applies them again.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
      }
    }

    // The commit runs later rather than at once, so the preference lookups wait until
    // onPostCreate. A recreation also replaces the restored fragment with a new one.
    getFragmentManager()
        .beginTransaction()
        .replace(android.R.id.content, new SettingsFragment())
        .commit();

    // A fresh launch reads the intent extra; a recreation reads the saved state.
    if (savedInstanceState == null) {
      // A launch without extras keeps extended false.
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        extended = extras.getBoolean("extend");
      }
    } else {
      extended = savedInstanceState.getBoolean("extend");
    }

    // set up the sound pool if sounds are enabled
    if (preferences.getBoolean("pref_key_enable_sounds", true)) {
      AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
      float streamVolumeCurrent = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      float streamVolumeMax = (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      soundVolume = streamVolumeCurrent / streamVolumeMax;

      soundVolume =
          soundVolume * (float)preferences.getInt("pref_key_sounds_volume", 100) / 100.0f;

      // Makes the volume keys adjust the music stream that both volumes are derived from.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      //noinspection deprecation
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        AudioAttributes attrib = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();
        // Lollipop and later use the builder with five streams; older versions use the deprecated
        // constructor with twenty.
        soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(attrib).build();
      } else {
        //noinspection deprecation
        soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
      }

      // This listener only counts the load, so opening the screen makes no sound. Re-enabling
      // sounds uses SoundLoadAndPlayListener instead.
      soundPool.setOnLoadCompleteListener(new SettingsSoundLoadListener(this));
      soundIds[0] =
          soundPool.load(this, R.raw.sound_default_coinflip, 1);
    }

    // onResume also calls startMusic; because startMusic frees the old player, the second call
    // replaces the music rather than layering it.
    if (preferences.getBoolean("pref_key_enable_music", true)) startMusic();

    ((DragonTraderApp)getApplication()).applyLanguagePreference(this);

    // Paired with the unregister in onDestroy.
    PreferenceManager.getDefaultSharedPreferences(this)
        .registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    PreferenceManager.getDefaultSharedPreferences(this)
        .unregisterOnSharedPreferenceChangeListener(this);

    if (soundPool != null) {
      soundPool.release();
      soundPool = null;
    }

    // The player is static, so releasing it here also ends music started by any other instance.
    if (musicPlayer != null) {
      musicPlayer.stop();
      musicPlayer.reset();
      musicPlayer.release();
      musicPlayer = null;
    }
  }

  @Override
  public void onPause() {
    // Released before super.onPause; onResume builds a new player that starts from the beginning.
    if (musicPlayer != null) {
      musicPlayer.stop();
      musicPlayer.reset();
      musicPlayer.release();
      musicPlayer = null;
    }

    super.onPause();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    try {
      LinearLayout root;

      // The list sits at a different depth in the preference layout: two parents up from Nougat
      // onward, three before that.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        root = (LinearLayout)findViewById(android.R.id.list).getParent().getParent();
      } else {
        root = (LinearLayout)findViewById(android.R.id.list)
            .getParent()
            .getParent()
            .getParent();
      }
      // Add the toolbar above the preference list
      if (root != null) {
        Toolbar bar = (Toolbar)getLayoutInflater()
            .inflate(R.layout.settings_toolbar, root, false);
        // Index 0 places the toolbar above the preference list.
        root.addView(bar, 0); // insert at top

        bar.setNavigationOnClickListener(new NavigationClickListener(this));

        TextView title = (TextView)bar.findViewById(R.id.toolbar_title);

        title.setTypeface(((DragonTraderApp)getApplication()).getTypeface());
      }
    } catch (ClassCastException x) {
      // If the cast fails, the screen simply has no toolbar.
      x.printStackTrace();
    }

    // Runs whether or not the toolbar was added.
    bindPreferences();
  }

  @Override
  @SuppressWarnings("deprecation")
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    // Every handled change plays the click sound, including ones that are simply accepted.
    playSound(0);

    if (preference.getKey().equals("pref_key_language")) {
      String languageCode = (String)newValue;

      SharedPreferences.Editor editor =
          PreferenceManager.getDefaultSharedPreferences(this).edit();
      editor.putString("pref_key_language", languageCode);
      // Saved before the screen rebuild so the new locale is already stored when the XML is
      // inflated again.
      editor.apply();

      ((DragonTraderApp)getApplication()).setLocale(this, languageCode);

      SettingsFragment settingsFragment = (SettingsFragment)getFragmentManager()
          .findFragmentById(android.R.id.content);

      // Rebuilds the screen from XML so titles use the new language; the new preference objects
      // need bindPreferences again.
      settingsFragment.getPreferenceScreen().removeAll();
      settingsFragment.addPreferencesFromResource(R.xml.preferences);

      bindPreferences();

      return true;
    } else if (preference.getKey().equals("pref_key_enable_music")) {
      // A checkbox delivers its new value as a Boolean.
      if ((Boolean)newValue) {
        startMusic();

        SettingsFragment settingsFragment = (SettingsFragment)getFragmentManager()
            .findFragmentById(android.R.id.content);

        if (settingsFragment != null && settingsFragment
            .findPreference("pref_key_music_volume") != null) {
          settingsFragment.findPreference("pref_key_music_volume")
              .setEnabled(true);
        }
      } else {
        // The same stop, reset, release and null order as in onPause.
        if (musicPlayer != null) {
          musicPlayer.stop();
          musicPlayer.reset();
          musicPlayer.release();
          musicPlayer = null;
        }

        SettingsFragment settingsFragment = (SettingsFragment)getFragmentManager()
            .findFragmentById(android.R.id.content);

        if (settingsFragment != null && settingsFragment
            .findPreference("pref_key_music_volume") != null) {
          settingsFragment.findPreference("pref_key_music_volume")
              .setEnabled(false);
        }
      }
    } else if (preference.getKey().equals("pref_key_enable_sounds")) {
      // Builds a new pool whose load listener plays the sound once ready, giving audible
      // confirmation of the switch.
      if ((Boolean)newValue) {
        SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(this);
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        float streamVolumeCurrent = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        soundVolume = streamVolumeCurrent / streamVolumeMax;

        soundVolume = soundVolume * (float)preferences.getInt("pref_key_sounds_volume", 100) / 100.0f;

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //noinspection deprecation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          AudioAttributes attrib = new AudioAttributes.Builder()
              .setUsage(AudioAttributes.USAGE_GAME)
              .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
              .build();
          soundPool =
              new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(attrib).build();
        } else {
          //noinspection deprecation
          soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        }
        // get notified when the sound has finished loading
        soundPool.setOnLoadCompleteListener(new SoundLoadAndPlayListener(this));
        soundIds[0] = soundPool.load(this, R.raw.sound_default_coinflip, 1);

        SettingsFragment settingsFragment = (SettingsFragment)getFragmentManager()
            .findFragmentById(android.R.id.content);

        if (settingsFragment != null && settingsFragment
            .findPreference("pref_key_sounds_volume") != null) {
          settingsFragment.findPreference("pref_key_sounds_volume")
              .setEnabled(true);
        }
      } else {
        if (soundPool != null) {
          // The counter is zeroed so playSound stays silent until a new pool finishes loading,
          // which brings it back to 1.
          soundsLoaded = 0;
          soundPool.release();
          soundPool = null;
        }

        SettingsFragment settingsFragment = (SettingsFragment)getFragmentManager()
            .findFragmentById(android.R.id.content);

        if (settingsFragment != null && settingsFragment
            .findPreference("pref_key_sounds_volume") != null) {
          settingsFragment.findPreference("pref_key_sounds_volume")
              .setEnabled(false);
        }
      }
    }

    // True lets the preference store the new value.
    return true;
  }

  @Override
  public void onResume() {
    // Starts a new player only when music is enabled; onPause left none running.
    if (PreferenceManager.getDefaultSharedPreferences(this)
        .getBoolean("pref_key_enable_music", true)) startMusic();

    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle savedState) {
    super.onSaveInstanceState(savedState);
    // onCreate reads this back on recreation, so the chosen difficulty list survives a rotation.
    savedState.putBoolean("extend", extended);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Recomputed from the stored percentage and the current stream level, then played as a preview
    // at the new volume.
    if (key.equals("pref_key_sounds_volume")) {
      SharedPreferences preferences =
          PreferenceManager.getDefaultSharedPreferences(this);
      AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
      float sVolume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      float mMaxVolume = (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      sVolume = sVolume / mMaxVolume;

      soundVolume =
          (sVolume * (float)preferences.getInt("pref_key_sounds_volume", 100) / 100.0f);
      playSound(0);
    } else if (key.equals("pref_key_music_volume")) {
      SharedPreferences preferences =
          PreferenceManager.getDefaultSharedPreferences(this);
      AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
      float mVolume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      float mMaxVolume = (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      mVolume = mVolume / mMaxVolume;

      musicVolume =
          mVolume * (float)preferences.getInt("pref_key_music_volume", 100) / 100.0f;

      // A stopped or missing player keeps its old volume; startMusic computes the value again on
      // its next run.
      if (musicPlayer != null && musicPlayer.isPlaying()) {
        musicPlayer.setVolume(musicVolume, musicVolume);
      }
    }
  }

  @Override
  public void onWindowFocusChanged(boolean focused) {
    super.onWindowFocusChanged(focused);

    // Immersive flags are applied again each time the window regains focus.
    if (focused) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
      boolean fullscreenPreference = preferences.getBoolean("pref_key_fullscreen", true);

      if (fullscreenPreference) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          View decorView = getWindow().getDecorView();
          decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
              View.SYSTEM_UI_FLAG_FULLSCREEN |
              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
      }
    }
  }

  /**
   * Deletes depth-first, because a directory must be empty before it can be deleted. It deletes
   * the argument itself last. For example, with dir/a and dir/sub/b it removes a, b, sub, then
   * dir. The first failure returns false at once and leaves the rest in place.
   */
  boolean deleteRecursive(File fileOrDirectory) {
    if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
      for (String child : fileOrDirectory.list()) {
        boolean retVal = deleteRecursive(new File(fileOrDirectory, child));
        if (!retVal) return false;
      }
    }

    return fileOrDirectory.delete();
  }
}
