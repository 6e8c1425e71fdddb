/*
 * Shows the player's level, the local high scores and the calendar challenge scores in three tabs.
 * Their content slides left or right when the tab changes, either by tapping a tab or by a
 * horizontal fling. onCreate reads the ads, extended-game and challenge-day values from the launch
 * intent or the saved bundle, then builds the tabs, spinners and fonts and prepares a one-sound
 * SoundPool. It then starts the looping music and fills every table through refreshScores.
 * refreshScores reads the duration and difficulty spinners each time it runs, so the ten score
 * rows, the challenge rows and the level checkboxes follow the current selection. The MediaPlayer
 * is static, and startMusic, onPause and onDestroy each stop, reset and release it before dropping
 * the reference.
 */
package com.renlano.dragontrader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import android.support.v4.app.FragmentActivity;

@SuppressWarnings({"ConstantConditions", "CanBeFinal", "ImplicitArrayToString", "GetterOnBeanUsedInAssertion", "MismatchedQueryAndUpdateOfCollection", "UnusedReturnValue", "unused", "BooleanVariableAlwaysNegated", "BooleanMethodIsAlwaysInverted"})
public class HighScoresActivity extends FragmentActivity implements View.OnClickListener {
	// Static, so one player is shared by all instances; every path that replaces or drops it first
	// stops, resets and releases it.
	private static MediaPlayer musicPlayer;
	// These three values come from the launch intent or the saved bundle in onCreate and are
	// written back under the same keys in onSaveInstanceState.
	private boolean noAds = true;
	private boolean extendedGame = true;
	// Only a value above zero shows the today's-challenge row; the default -1 and 0 both hide it.
	int challengeDay = -1;
	int spareCounter = 0;
	// elapsedRealtime of the last accepted click; onClick drops any click that comes within 500 ms
	// of it.
	private long lastClickTime = 0;
	private Typeface typeface = null;
	// Text of the last pro difficulty entry, which the drop-down compares row by row so it can
	// italicize that entry while the extended game is off.
	private String proDifficultyLabel = "";
	private SoundPool soundPool = null;
	// playSound plays nothing until this count equals soundIds.length.
	int soundsLoaded = 0;
	// Both volumes are the music stream's current share of its maximum, scaled by a 0 to 100
	// preference; for example stream 6 of 15 with a preference of 50 gives 0.4 × 0.5 = 0.2.
	private float soundVolume = 1.f;
	private float musicVolume = 1.f;
	// Holds the ids returned by SoundPool.load; index 0 is the coin-flip sound that both buttons
	// play.
	private int[] soundIds = new int[1];

	public HighScoresActivity() {
		super();
	}

	/**
	 * Custom ArrayAdapter with font settings
	 */
	private class TypefaceArrayAdapter extends ArrayAdapter<String> {
		private TypefaceArrayAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Rows keep the default styling when no custom typeface was loaded; otherwise every
			// drop-down row gets the font.
			TextView view = (TextView) super.getDropDownView(position, convertView, parent);

			if (typeface != null) {
				view.setTypeface(typeface);

				// Italicize the last difficulty entry unless the extended game is unlocked
				if (!extendedGame && view.getText().equals(proDifficultyLabel)) {
					view.setTypeface(typeface, Typeface.ITALIC);
				}
			}

			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The closed spinner shows only the font and never the italic marker.
			TextView view = (TextView) super.getView(position, convertView, parent);

			if (typeface != null) {
				view.setTypeface(typeface);
			}

			return view;
		}
	}

	/**
	 * Custom tab implementation in order to allow the tab content to slide in and out
	 */
	public class TabSlideListener implements TabHost.OnTabChangeListener {
		/**
		 * The view shown before the current change; it gets the slide-out animation.
		 */
		private View previousView;
		private View currentView;
		private TabHost tabHost;
		/**
		 * Index of the tab shown before the current change; it starts at 0, and onTabChanged
		 * compares the new index against it to pick a direction.
		 */
		private int lastTabIndex;
		GestureDetector gestureDetector;

		/**
		 * Captures the view shown at start so the first change has something to slide out, creates
		 * the fling detector and installs a touch listener on the tab host.
		 */
		TabSlideListener(Context context, TabHost tabHost) {
			this.tabHost = tabHost;
			this.previousView = tabHost.getCurrentView();
			gestureDetector = new GestureDetector(context, new FlingTabSwitcher());
			tabHost.setOnTouchListener(new HighScoresTouchListener(this, HighScoresActivity.this));
		}

		@Override
		public void onTabChanged(String tabId) {
			currentView = tabHost.getCurrentView();

			// Compare actual position of the tab vs last tab to determine
			// which direction to slide in from (Right or Left)
			if (tabHost.getCurrentTab() > lastTabIndex) {
				previousView.setAnimation(slideOutToLeft());
				currentView.setAnimation(slideInFromRight());
			} else {
				previousView.setAnimation(slideOutToRight());
				currentView.setAnimation(slideInFromLeft());
			}

			// Storing the new view and index is what lets the next change pick its direction; for
			// example, moving from tab 2 to tab 0 finds 0 > 2 false and slides in from the left.
			previousView = currentView;
			lastTabIndex = tabHost.getCurrentTab();
		}

		// Animation methods
		private Animation slideInFromLeft() {
			// With RELATIVE_TO_PARENT, -1 starts one full parent width to the left and 0 ends at
			// the normal place; the Y offsets stay 0 in all four slides.
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			return applyTiming(animation);
		}

		private Animation slideInFromRight() {
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			return applyTiming(animation);
		}

		private Animation slideOutToLeft() {
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			return applyTiming(animation);
		}

		private Animation slideOutToRight() {
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, +1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			return applyTiming(animation);
		}

		/**
		 * All four slides last 240 ms and speed up towards their end.
		 */
		private Animation applyTiming(Animation animation) {
			animation.setDuration(240);
			animation.setInterpolator(new AccelerateInterpolator());
			return animation;
		}

		class FlingTabSwitcher extends GestureDetector.SimpleOnGestureListener {
			/**
			 * Child count of the tab content frame, read once at construction; target indices
			 * outside 0 to tabCount - 1 are rejected.
			 */
			private int tabCount;

			FlingTabSwitcher() {
				FrameLayout tabContentView = tabHost.getTabContentView();
				this.tabCount = tabContentView.getChildCount();
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// check for abnormal slides (>500 in Y axis)
				if (Math.abs((e1.getY()) - (e2.getY())) > 500) {
					return false;
				}
				// next tab; a fling to neither side keeps the current tab
				int moveToTab = -1;
				// A right-to-left drag of over 100 px at over 100 px/s moves to the next tab; for
				// example e1.x 400 and e2.x 250 give 150.
				if ((e1.getX()) - (e2.getX()) > 100 && Math.abs(velocityX) > 100) {
					moveToTab = lastTabIndex + 1;
				}
				// previous tab
				else if ((e2.getX()) - (e1.getX()) > 100 && Math.abs(velocityX) > 100) {
					moveToTab = lastTabIndex - 1;
				}
				// protect from overflow
				if (moveToTab >= 0 && moveToTab <= tabCount - 1) {
					tabHost.setCurrentTab(moveToTab);
					return super.onFling(e1, e2, velocityX, velocityY);
				} else {
					return false;
				}
			}
		}
	}

	// Start background music
	public void startMusic() {
		// When music is disabled nothing here is stopped or started, so an existing player is left
		// as it is.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Start sound
		if (sharedPref.getBoolean("pref_key_enable_music", true)) {
			// Stop running media player
			if (musicPlayer != null) {
				musicPlayer.stop();
				musicPlayer.reset();
				musicPlayer.release();
				musicPlayer = null;
			}
			// Start playing background music
			musicPlayer = MediaPlayer.create(this, R.raw.highscores);
			// MediaPlayer.create returns null when the resource cannot be prepared, and the screen
			// then stays silent.
			if (musicPlayer != null) {
				musicPlayer.setLooping(true);
				musicPlayer.setVolume(musicVolume, musicVolume);
				musicPlayer.start();
			}
		}
	}

	// Refresh high scores
	public void refreshScores() {
		// Load local high scores
		LocalHighScores localHighScores;
		// A null result skips the score and challenge rows, but the player level below is still
		// bound.
		localHighScores = ((DragonTraderApp) getApplication()).loadHighScores();
		// Bind high scores to views
		if (localHighScores != null) {
			// Get selected duration (+1)
			Spinner spinner = (Spinner) findViewById(R.id.duration_spinner);
			// Spinner positions are 0-based while getHighScore takes 1-based values; the appended
			// survival entry is the last position, so it maps to the count of duration resource
			// entries plus one.
			int duration = spinner.getSelectedItemPosition() + 1;
			// Get selected difficulty (+1)
			spinner = (Spinner) findViewById(R.id.difficulty_spinner);
			// The ten rows below pass rank index 0 to 9 to getHighScore and show it as place 1 to
			// 10.
			int difficulty = spinner.getSelectedItemPosition() + 1;
			// High score #1
			bindScoreRow(R.id.highscore1,
					1,
					localHighScores.getHighScore(difficulty, duration, 0));
			// High score #2
			bindScoreRow(R.id.highscore2,
					2,
					localHighScores.getHighScore(difficulty, duration, 1));
			// High score #3
			bindScoreRow(R.id.highscore3,
					3,
					localHighScores.getHighScore(difficulty, duration, 2));
			// High score #4
			bindScoreRow(R.id.highscore4,
					4,
					localHighScores.getHighScore(difficulty, duration, 3));
			// High score #5
			bindScoreRow(R.id.highscore5,
					5,
					localHighScores.getHighScore(difficulty, duration, 4));
			// High score #6
			bindScoreRow(R.id.highscore6,
					6,
					localHighScores.getHighScore(difficulty, duration, 5));
			// High score #7
			bindScoreRow(R.id.highscore7,
					7,
					localHighScores.getHighScore(difficulty, duration, 6));
			// High score #8
			bindScoreRow(R.id.highscore8,
					8,
					localHighScores.getHighScore(difficulty, duration, 7));
			// High score #9
			bindScoreRow(R.id.highscore9,
					9,
					localHighScores.getHighScore(difficulty, duration, 8));
			// High score #10
			bindScoreRow(R.id.highscore10,
					10,
					localHighScores.getHighScore(difficulty, duration, 9));
			// Calendar challenges
			Typeface typeface = ((DragonTraderApp) getApplication()).getTypeface();
			// Today's challenge
			View inc = findViewById(R.id.include_today_challenge);
			// The today row uses the same binding as the list rows below; otherwise its title and
			// its included row are both hidden.
			if (challengeDay > 0) {
				bindChallengeRow(localHighScores, inc, challengeDay, typeface);
			} else {
				findViewById(R.id.title_today_challenge).setVisibility(View.GONE);
				inc.setVisibility(View.GONE);
			}
			// Subsequent challenges
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_challenges_rows);
			// Clearing first stops rows from piling up when this runs again; days 1 to 35 each get
			// a freshly inflated row.
			linearLayout.removeAllViews();
			for (int i = 1; i <= 35; i++) {
				View highscoreRow = View.inflate(this, R.layout.highscores_challenge_entry, null);
				bindChallengeRow(localHighScores, highscoreRow, i, typeface);
				linearLayout.addView(highscoreRow);
			}
		}
		// Bind player level to views
		PlayerLevel playerLevel;
		playerLevel = ((DragonTraderApp) getApplication()).loadPlayerLevel();
		if (playerLevel != null) {
			View xpBar = findViewById(R.id.xp_bar_bg);
			ViewTreeObserver vto = xpBar.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new XpBarLayoutListener(this));
			// Levels come from the XP total; rows are found by the string tags "1" to "11".
			int level = PlayerLevelUtilities.getLevel(playerLevel.getXp());
			// Enable/disable and check/uncheck level unlock checkboxes
			View layoutContainer = findViewById(R.id.PlayerLevelLayout_container);
			boolean[] enabledFeat = playerLevel.getEnabledFeat();
			for (int i = 1; i <= 11; i++) {
				PlayerLevelLayout playerLevelLayout = (PlayerLevelLayout) layoutContainer.findViewWithTag(Integer.toString(i));
				CheckBox checkBox = (CheckBox) playerLevelLayout.findViewById(R.id.enabled_checkbox);
				// enabledFeat is indexed directly by row number 1 to 11, so it needs at least 12
				// entries; rows above the player's level are disabled, for example rows 5 to 11 at
				// level 4.
				checkBox.setChecked(enabledFeat[i]);
				playerLevelLayout.enable(i <= level);
			}
		}
	}

	// Reset level display
	public void resetLevelDisplay() {
		((TextView) findViewById(R.id.player_level)).setText("0");
		((TextView) findViewById(R.id.player_xp)).setText("0");
		// Resets the level and XP to 0, sets the bar text to 0/1000, and sets the XP bar width to
		// 0 only when the bar is present.
		View xpBar = findViewById(R.id.xp_bar);
		if (xpBar != null) {
			ViewGroup.LayoutParams xpLayoutParams = xpBar.getLayoutParams();
			xpLayoutParams.width = 0;
		}
		((TextView) findViewById(R.id.player_xp_bar_text)).setText(String.format(Locale.getDefault(),
				"%1$d/%2$d",
				0,
				1000));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Avoid double-clicking
		if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
			return;
		}
		// The window is measured from the last accepted click; with clicks at 0, 300 and 600 ms,
		// the one at 300 is dropped and the one at 600 is accepted.
		lastClickTime = SystemClock.elapsedRealtime();
		// Get view id
		int id = view.getId();
		// Clear high scores
		if (id == R.id.button_clear) {
			// Clear only opens a confirmation; the dialog's CLEAR_HIGHSCORES and
			// DISMISS_HIGHSCORES actions decide what happens next.
			playSound(0);
			// Show confirm dialog
			MessageDialog dialog = new MessageDialog();
			dialog.configure(true,
					getString(R.string.clear),
					getString(R.string.highscores_ask_clear),
					R.string.clear,
					MessageDialog.DialogAction.CLEAR_HIGHSCORES,
					R.string.no,
					MessageDialog.DialogAction.DISMISS_HIGHSCORES,
					0,
					0);
			dialog.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.highscores_ask_clear));
		} else if (id == R.id.button_back) {
			playSound(0);
			onBackPressed();
		}
	}

	// First activity callback
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set game screen
		super.onCreate(savedInstanceState);
		// Get preferences
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Set fullscreen mode
		if (sharedPref.getBoolean("pref_key_fullscreen", true)) {
			// Window flags and requestFeature must come before setContentView, so fullscreen is
			// set up first.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			// Hiding the navigation bar in immersive mode needs API 19; older versions get only
			// FLAG_FULLSCREEN.
			if (Build.VERSION.SDK_INT >= 19) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE);
			}
		}
		// Apply custom language settings
		((DragonTraderApp) getApplication()).applyLanguagePreference(this);
		// Set content view
		setContentView(R.layout.highscores_layout);
		// Recover saved instance state
		if (savedInstanceState == null) {
			// A fresh launch reads the noADS, extend and day extras, and a recreated activity
			// reads the same keys from its saved bundle.
			Bundle extras = getIntent().getExtras();
			noAds = extras.getBoolean("noADS");
			extendedGame = extras.getBoolean("extend");
			challengeDay = extras.getInt("day");
		} else {
			noAds = savedInstanceState.getBoolean("noADS");
			extendedGame = savedInstanceState.getBoolean("extend");
			challengeDay = savedInstanceState.getInt("day");
		}
		typeface = ((DragonTraderApp) getApplication()).getTypeface();
		// Configure tabs
		TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
		// setup is needed for a TabHost taken from a layout; the tabs are added as player, high
		// scores and challenges, at indices 0 to 2.
		tabHost.setup();
		addTab(tabHost, "tab0", R.string.player, R.id.player_tab);
		addTab(tabHost, "tab1", R.string.highscores, R.id.normal_game);
		addTab(tabHost, "tab2", R.string.challenges, R.id.challenge_game);
		// The slide listener is built after the tabs are added, because its fling handler counts
		// the content frame's children once, at construction.
		tabHost.setOnTabChangedListener(new TabSlideListener(this, tabHost));
		TabWidget tabWidget = tabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			if (tv != null) {
				tv.setTextSize(13);
			}
		}
		// Listen for "Clear" button
		findViewById(R.id.button_clear).setOnClickListener(this);
		// Set custom font
		((Button) findViewById(R.id.button_clear)).setTypeface(typeface);
		((Button) findViewById(R.id.button_back)).setTypeface(typeface);
		((TextView) findViewById(R.id.player_level)).setTypeface(typeface);
		((TextView) findViewById(R.id.player_xp)).setTypeface(typeface);
		((TextView) findViewById(R.id.player_xp_bar_text)).setTypeface(typeface);
		((TextView) findViewById(R.id.levels_heading_level)).setTypeface(typeface, Typeface.BOLD);
		((TextView) findViewById(R.id.levels_heading_feat)).setTypeface(typeface, Typeface.BOLD);
		((TextView) findViewById(R.id.levels_heading_xp)).setTypeface(typeface, Typeface.BOLD);
		((TextView) findViewById(R.id.levels_heading_active)).setTypeface(typeface, Typeface.BOLD);
		// Listen for the level 11 unlock checkbox
		View layoutContainer = findViewById(R.id.PlayerLevelLayout_container);
		// Only the level 11 checkbox gets a click listener; its row is found by its string tag.
		PlayerLevelLayout playerLevelLayout = (PlayerLevelLayout) layoutContainer.findViewWithTag(Integer.toString(11));
		CheckBox checkBox = (CheckBox) playerLevelLayout.findViewById(R.id.enabled_checkbox);
		checkBox.setOnClickListener(new HighScoresCheckListener(this));
		// Listen for player header layout
		View xpBar = findViewById(R.id.player_top);
		ViewTreeObserver vto = xpBar.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new PlayerTopLayoutListener(this));
		// Get saved settings
		String durationString = sharedPref.getString("pref_key_duration", getString(R.string.duration_default_value));
		String difficultyString = sharedPref.getString("pref_key_difficulty", getString(R.string.difficulty_default_value));
		// Preferences store these 1-based numbers as strings, and setSelection subtracts 1, so a
		// stored difficulty of 2 selects position 1.
		int difficulty = Integer.parseInt(difficultyString);
		int duration = Integer.parseInt(durationString);
		// Get difficulty entries (PRO version)
		String[] difficultyEntries = getResources().getStringArray(R.array.difficulty_entries_pro);
		proDifficultyLabel = difficultyEntries[difficultyEntries.length - 1];
		// Setup duration spinner
		Spinner spinner = (Spinner) findViewById(R.id.duration_spinner);
		String[] strings = getResources().getStringArray(R.array.duration_entries);
		// The duration choices are the resource entries plus a survival entry appended at the last
		// position.
		String[] ar = Arrays.copyOf(strings, strings.length + 1);
		ar[strings.length] = getString(R.string.survival);
		spinner.setAdapter(new TypefaceArrayAdapter(this,
				R.layout.custom_spinner_item,
				Arrays.asList(ar)));
		spinner.setSelection(duration - 1, false);
		spinner.setOnItemSelectedListener(new HighScoresSortListener(this));
		// setup difficulty spinner
		spinner = (Spinner) findViewById(R.id.difficulty_spinner);
		spinner.setAdapter(new TypefaceArrayAdapter(this,
				R.layout.custom_spinner_item,
				Arrays.asList(getResources().getStringArray(R.array.difficulty_entries_pro))));
		spinner.setSelection(difficulty - 1, false);
		spinner.setOnItemSelectedListener(new HighScoresFilterListener(this));
		// Initialize sound effects
		if (sharedPref.getBoolean("pref_key_enable_sounds", true)) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The cast to float comes before the division so the stream ratio isn't cut to 0 by
			// integer division; a preference of 100 leaves the ratio unchanged.
			soundVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
					* sharedPref.getInt("pref_key_sounds_volume", 100) / 100;
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// Build SoundPool object
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				AudioAttributes attributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build();
				// From Lollipop the builder with game-usage attributes is used, capped at 5
				// streams; older versions use the constructor with 20 streams on the music stream.
				soundPool = (new SoundPool.Builder())
						.setMaxStreams(5)
						.setAudioAttributes(attributes)
						.build();
			} else {
				soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
			}
			// When sounds are disabled soundPool stays null and playSound does nothing.
			soundPool.setOnLoadCompleteListener(new SoundLoadCounterListener(this));
			// Load sounds
			soundIds[0] = soundPool.load(this, R.raw.sound_default_coinflip, 1);
		}
		// Set starting volume
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Computed whatever the music preference is, and set before startMusic, which applies it
		// to the new player.
		musicVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
				* sharedPref.getInt("pref_key_music_volume", 100) / 100;
		// Start background music
		startMusic();
		// Refresh high scores table
		refreshScores();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release sound resources
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		// Release music resources
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.reset();
			musicPlayer.release();
			musicPlayer = null;
		}
	}

	@Override
	public void onPause() {
		// Stop playing highscores music
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.reset();
			musicPlayer.release();
			musicPlayer = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// Start background music
		startMusic();
		// Apply custom language settings
		((DragonTraderApp) getApplication()).applyLanguagePreference(this);
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save activity state
		outState.putBoolean("noADS", noAds);
		outState.putBoolean("extend", extendedGame);
		outState.putInt("day", challengeDay);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Hide action bar if app returns from background
		if (hasFocus) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			// Reapplies the immersive flags whenever the window gets focus back, using the same
			// preference and API 19 check as onCreate.
			if (sharedPref.getBoolean("pref_key_fullscreen", true) && Build.VERSION.SDK_INT >= 19) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE);
			}
		}
	}

	// High scores, PLAYER, CHALLENGES
	private void addTab(TabHost tabHost, String tabId, int labelId, int contentId) {
		// If adding one tab fails, the error is printed and that tab is skipped, so the rest are
		// still added.
		try {
			TabHost.TabSpec spec = tabHost.newTabSpec(tabId);
			spec.setIndicator(getString(labelId));
			spec.setContent(contentId);
			tabHost.addTab(spec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playSound(int index) {
		if (soundPool != null) {
			// Ignores an index past the array and plays nothing until the loaded count matches; it
			// plays with priority 10, no loop and a rate of 1.0.
			if (index < soundIds.length && this.soundsLoaded == soundIds.length) {
				// Play selected sound with same left and right channel volume
				soundPool.play(soundIds[index],
						soundVolume,
						soundVolume,
						10,
						0,
						1.0f);
			}
		}
	}

	private void bindChallengeRow(LocalHighScores localHighScores, View highscoreRow, int day, Typeface typeface) {
		// Set day title
		TextView tw = highscoreRow.findViewById(R.id.titleTextView);
		tw.setTypeface(typeface);
		// The title string is looked up by name; for example, day 7 reads challenge_title_7 and
		// shows "7 - " followed by that title.
		int challengeTitleResId = getResources().getIdentifier("challenge_title_" + day, "string", getPackageName());
		tw.setText(String.format(Locale.getDefault(), "%1$d - %2$s", day, getString(challengeTitleResId)));
		// Get high score
		tw = highscoreRow.findViewById(R.id.scoreTextView);
		tw.setTypeface(typeface);
		int highScore = localHighScores.getChallengeHighScore(day);
		tw.setText(String.format(Locale.getDefault(), "%1$d", highScore));
	}

	// Score bind function
	private void bindScoreRow(int resId, int number, int score) {
		View highscoreRow = findViewById(resId);
		Typeface typeface = ((DragonTraderApp) getApplication()).getTypeface();
		// Get and display position number
		TextView tw = highscoreRow.findViewById(R.id.numberTextView);
		tw.setTypeface(typeface);
		tw.setText(String.format(Locale.getDefault(), "%1$d", number));
		// Get and set score number
		tw = highscoreRow.findViewById(R.id.scoreTextView);
		tw.setTypeface(typeface);
		tw.setText(String.format(Locale.getDefault(), "%1$d", score));
		// Set score quality medal depending on position
		if (number == 1) {
			ImageView imageView = highscoreRow.findViewById(R.id.imageView);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.gold);
		} else if (number == 2) {
			ImageView imageView = highscoreRow.findViewById(R.id.imageView);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.coin_silver);
		} else if (number == 3) {
			ImageView imageView = highscoreRow.findViewById(R.id.imageView);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.coin_bronze);
		}
	}
}
