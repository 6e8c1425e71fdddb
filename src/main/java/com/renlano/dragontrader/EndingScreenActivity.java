/*
 * Shows the end of a trading run from the application's shared GameState: a pile of gold coins
 * scaled to the run's result, or the king's advice after a loss. It also records local high scores
 * and experience, plays end music and sounds, and sends achievements and leaderboard scores
 * through a Play Games client. onCreate builds the screen, the sound pool and the client, and only
 * on a first creation (no saved state) does it call recordResults and start the outro animation.
 * The callback e submits to Play Games once, guarded by firstCreate. The static music player is
 * released in onPause and onDestroy and rebuilt in onResume from currentMusic, which
 * onSaveInstanceState keeps across recreation.
 */
package com.renlano.dragontrader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.buongiorno.wrapper.StartActivity;
import com.google.android.gms.drive.Drive;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.renlano.dragontrader.MessageDialog.DialogAction;
import com.google.android.gms.common.api.f;
import com.google.android.gms.games.Games;

import java.util.Random;

/**
 * Implements View.OnClickListener for every button and for the outro layout, plus the two client
 * interfaces f.b_2 and f.c_2, whose methods e(Bundle), a(int) and a(result) are overridden near
 * the end.
 */
public class EndingScreenActivity extends FragmentActivity implements View.OnClickListener, f.b_2, f.c_2 {

	/**
	 * Starts true and is replaced by the "noADS" extra or the saved value; Bundle.getBoolean gives
	 * false when an extras bundle lacks the key. It is passed on unchanged to GameActivity and
	 * HighScoresActivity.
	 */
	private boolean noAds = true;
	/**
	 * Elapsed-realtime of the last click onClick accepted; taps less than 500 ms after it are
	 * ignored.
	 */
	private long lastClickTime = 0;
	/**
	 * True only when onCreate ran with no saved state, and e resets it to false. It gates
	 * recordResults, the outro animation and the one-time Play Games submission, so a rotation
	 * does not count a result twice.
	 */
	private boolean firstCreate;
	private com.google.android.gms.common.api.f googleApiClient;
	/**
	 * Blocks a second resolution attempt while one is in progress; cleared in onActivityResult for
	 * RC_SIGN_IN, or at once when BaseGameUtils reports that it could not start a resolution.
	 */
	private boolean isResolvingError = false;
	private boolean resolveOnFailure = false;
	/**
	 * Set only when the player taps leaderboards or achievements while h() on the client is false.
	 * The failure callback a(result) opens a resolution only if this flag or resolveOnFailure is
	 * set.
	 */
	private boolean signInRequested = false;
	/* Request code used to invoke sign in user interactions. */
	private static int RC_SIGN_IN = 9001;
	/**
	 * Static, so one player is shared by every instance of the activity; playMusic, onPause and
	 * onDestroy each stop, reset and release whatever player is current and set the field to null.
	 */
	private static MediaPlayer musicPlayer;
	boolean isInitiated = false;
	boolean hasConnected = false;
	/**
	 * Stays null when the "pref_key_enable_sounds" preference is off, and playSound then does
	 * nothing.
	 */
	private SoundPool soundPool = null;
	/**
	 * playSound treats the pool as ready only when this count equals soundIds.length (2); until
	 * then every play request is dropped.
	 */
	int loadedSoundCount = 0;	
	/**
	 * Both volumes are set in onCreate as stream volume over maximum stream volume, times the
	 * preference percent over 100. With stream volume 10 of 15 and a preference of 60: 10 / 15 *
	 * 60 / 100 = 0.4.
	 */
	private float soundVolume = (float)1.0;
	private float musicVolume = (float)1.0;
	/**
	 * Pool ids from soundPool.load: index 0 is the coin flip played on each accepted click, index
	 * 1 the achievement sound for a new record.
	 */
	private int[] soundIds = new int[2];
	/**
	 * Track index for playMusic: 0 is game over, 1 victory with dragon, 2 plain victory. Saved in
	 * onSaveInstanceState so onResume restarts the same track after recreation.
	 */
	private int currentMusic = 0;

	/**
	 * Zero gold takes the loss branch with random advice; any other value takes the win branch,
	 * which scales a coin pile against the best result expected for the run's startCity and route.
	 * Both branches pick the music through playMusic, which also sets currentMusic.
	 */
	private void showGoldAndAdvice() {
		GameState gameState = ((DragonTraderApp)this.getApplication()).getGameState();
		// The loss branch shows gold_0, the king image and two random advice strings looked up by
		// name at run time with getIdentifier.
		if (gameState.gold == 0) {
			// Lose King Advices
			playMusic(0);
			Random randomGenerator = new Random();
			this.findViewById(R.id.gold_0).setVisibility(View.VISIBLE);
			this.findViewById(R.id.king_img).setVisibility(View.VISIBLE);
			this.findViewById(R.id.king_advice_title).setVisibility(View.VISIBLE);
			((TextView)this.findViewById(R.id.king_advice_title)).setTypeface(((DragonTraderApp)this.getApplication()).getTypeface(), Typeface.BOLD);
			this.findViewById(R.id.king_advice_serious_title).setVisibility(View.VISIBLE);
			TextView textView = (TextView)this.findViewById(R.id.king_advice);
			textView.setVisibility(View.VISIBLE);
			// nextInt(19) yields 0 to 18, so string resources king_advice_0 through king_advice_18
			// must all exist; getIdentifier returns 0 for a missing name and setText(0) would then
			// fail.
			int index = randomGenerator.nextInt(19);
			String idString = "king_advice_" + index;
			int id = getResources().getIdentifier(idString, "string", getPackageName());
			textView.setText(id);
			TextView textViewSerious = (TextView)this.findViewById(R.id.king_advice_serious);
			textViewSerious.setVisibility(View.VISIBLE);
			// Indices 0 to 9 here, so king_advice_serious_0 through king_advice_serious_9 must
			// exist.
			index = randomGenerator.nextInt(10);
			idString = "king_advice_serious_" + index;
			id = getResources().getIdentifier(idString, "string", getPackageName());
			textViewSerious.setText(id);
		}
		else {
			// Win King Awards
			if (gameState.dragonSlain) playMusic(1);
			else playMusic(2);
			// Stays 0 for a startCity or route not listed below. In that case gold / 0.0 is
			// Infinity, the int cast clamps it to Integer.MAX_VALUE and every pile is shown.
			// Routes 0 and 1 share a cap, as do 3 and 4; startCity 5 has one cap for every route.
			int maxGoldAchievable = 0;
			switch (gameState.startCity) {
			case 1: {
				switch (gameState.route) {
				case 0:
				case 1:
					maxGoldAchievable = 85000;
					break;
				case 2:
					maxGoldAchievable = 80000;
					break;
				case 3:
				case 4:
					maxGoldAchievable = 70000;
					break;
				}
				break;
			}
			case 2: {
				switch (gameState.route) {
				case 0:
				case 1:
					maxGoldAchievable = 220000;
					break;
				case 2:
					maxGoldAchievable = 200000;
					break;
				case 3:
				case 4:
					maxGoldAchievable = 160000;
					break;
				}
				break;
			}
			case 3: {
				switch (gameState.route) {
				case 0:
				case 1:
					maxGoldAchievable = 650000;
					break;
				case 2:
					maxGoldAchievable = 600000;
					break;
				case 3:
				case 4:
					maxGoldAchievable = 500000;
					break;
				}
				break;
			}
			case 4: {
				switch (gameState.route) {
				case 0:
				case 1:
					maxGoldAchievable = 10000000;
					break;
				case 2:
					maxGoldAchievable = 8000000;
					break;
				case 3:
				case 4:
					maxGoldAchievable = 6000000;
					break;
				}
				break;
			}
			case 5: {
				maxGoldAchievable = 500000;
				break;
			}
			}
			// Gold as a share of the cap, scaled to 0 to 512. For startCity 2, route 2 and 50000
			// gold: 50000 / 200000 * 512 = 128, so piles 1 to 128 show and 256 and 512 stay
			// hidden. Results above the cap give levels above 512 and show every pile.
			int goldLevel = (int)(((double)gameState.gold / (double)maxGoldAchievable) * 512);
			// The advice title appears only above a third of the cap, using integer division: with
			// a cap of 200000 the threshold is 66666, so 66667 gold shows it and 66666 does not.
			if (gameState.gold > maxGoldAchievable / 3) {
				switch (gameState.route) {
				case 0:
				case 1:
					this.findViewById(R.id.king_advice_title).setVisibility(View.VISIBLE);
					((TextView)this.findViewById(R.id.king_advice_title)).setTypeface(((DragonTraderApp)this.getApplication()).getTypeface());
					((TextView)this.findViewById(R.id.king_advice_title)).setText(R.string.king_advice_title_easy);
					break;
				case 2:
					this.findViewById(R.id.king_advice_title).setVisibility(View.VISIBLE);
					((TextView)this.findViewById(R.id.king_advice_title)).setTypeface(((DragonTraderApp)this.getApplication()).getTypeface());
					((TextView)this.findViewById(R.id.king_advice_title)).setText(R.string.king_advice_title_normal);
					break;
				case 3:
					this.findViewById(R.id.king_advice_title).setVisibility(View.VISIBLE);
					((TextView)this.findViewById(R.id.king_advice_title)).setTypeface(((DragonTraderApp)this.getApplication()).getTypeface());
					((TextView)this.findViewById(R.id.king_advice_title)).setText(R.string.king_advice_title_hard);
					break;
				// Route 4, route 0 and any other value hide the title even above the threshold.
				default:
					// Nightmare and others, no title
					this.findViewById(R.id.king_advice_title).setVisibility(View.GONE);
					break;
				}
			}
			else {
				this.findViewById(R.id.king_advice_title).setVisibility(View.GONE);				
			}
			// Hides the loss-only views, which share this layout and are visible by default only
			// as far as the loss branch sets them.
			this.findViewById(R.id.gold_0).setVisibility(View.GONE);
			this.findViewById(R.id.king_img).setVisibility(View.GONE);
			this.findViewById(R.id.scroll_layout_advice).setVisibility(View.GONE);
			// Each pile has a power-of-two threshold and is set visible or gone independently, so
			// the order of these checks does not matter.
			if (goldLevel >= 128) this.findViewById(R.id.gold_128).setVisibility(View.VISIBLE);
			else this.findViewById(R.id.gold_128).setVisibility(View.GONE);
			if (goldLevel >= 512) this.findViewById(R.id.gold_512).setVisibility(View.VISIBLE);
			else this.findViewById(R.id.gold_512).setVisibility(View.GONE);
			if (goldLevel >= 32) this.findViewById(R.id.gold_32).setVisibility(View.VISIBLE);
			else this.findViewById(R.id.gold_32).setVisibility(View.GONE);
			if (goldLevel >= 16) this.findViewById(R.id.gold_16).setVisibility(View.VISIBLE);
			else this.findViewById(R.id.gold_16).setVisibility(View.GONE);
			if (goldLevel >= 8) this.findViewById(R.id.gold_8).setVisibility(View.VISIBLE);
			else this.findViewById(R.id.gold_8).setVisibility(View.GONE);
			// gold_1 is shown on every win, even when goldLevel rounds down to 0 or 1.
			this.findViewById(R.id.gold_1).setVisibility(View.VISIBLE);
			if (goldLevel >= 4) this.findViewById(R.id.gold_4).setVisibility(View.VISIBLE);
			else this.findViewById(R.id.gold_4).setVisibility(View.GONE);
			if (goldLevel >= 64) this.findViewById(R.id.gold_64).setVisibility(View.VISIBLE);
			else this.findViewById(R.id.gold_64).setVisibility(View.GONE);
			if (goldLevel >= 2) this.findViewById(R.id.gold_2).setVisibility(View.VISIBLE);
			else this.findViewById(R.id.gold_2).setVisibility(View.GONE);
			if (goldLevel >= 256) this.findViewById(R.id.gold_256).setVisibility(View.VISIBLE);
			else this.findViewById(R.id.gold_256).setVisibility(View.GONE);
		}
	}

	/**
	 * Discards the application's game state before HomeScreenActivity is launched, so anything
	 * after this point can no longer read this run's GameState.
	 */
	private void returnToHome() {
		((DragonTraderApp)this.getApplication()).deleteGameState();
		StartActivity.startActivity(this, new Intent(EndingScreenActivity.this, HomeScreenActivity.class));
	}

	/**
	 * Starts three animations at once: a fade on outro_layout with an AnimationFadeListener, a
	 * slide from the bottom on outro_knighted and one from the top on outro_theend. onCreate calls
	 * this only on a first creation after the dragon was slain.
	 */
	private void startOutroAnimation() {
		View outroLayout = this.findViewById(R.id.outro_layout);
		Animation outroAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_outro);
		outroLayout.startAnimation(outroAnimation);
		outroAnimation.setAnimationListener(new AnimationFadeListener(this, outroLayout));
		outroAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_outro);
		outroLayout = this.findViewById(R.id.outro_knighted);
		outroLayout.startAnimation(outroAnimation);
		outroAnimation = AnimationUtils.loadAnimation(this, R.anim.top_outro);
		outroLayout = this.findViewById(R.id.outro_theend);
		outroLayout.startAnimation(outroAnimation);
	}

	/**
	 * Runs once per first creation. It updates and saves local high scores, adds bonus experience
	 * to gameState.xpGained, writes the experience message, and raises or saves the player's
	 * level. Dialogs for a new record and for a level-up may both be shown, each through its own
	 * fragment transaction.
	 */
	private void recordResults() {
		GameState gameState = ((DragonTraderApp)this.getApplication()).getGameState();
		LocalHighScores highScores = ((DragonTraderApp)this.getApplication()).loadHighScores();
		if (highScores != null) {
			// A positive challengeNumber marks a challenge run, which keeps one record per
			// challenge; other runs are ranked by route and startCity.
			if (gameState.challengeNumber > 0) {
				if (gameState.gold > 0) {
					// Added before the shared victory block below, so a won challenge outside
					// startCity 5 also gets victory XP and, if the dragon was slain, dragon XP.
					gameState.xpGained = gameState.xpGained + PlayerLevelUtilities.getChallengeXP();
				}
				// A true return means the gold beat the stored record for this challenge. That
				// plays sound 1 and opens a dialog titled with the string
				// challenge_title_<number>, which must exist for every challenge number.
				if (highScores.setChallengeHighScore(gameState.gold, gameState.challengeNumber)) {
					playSound(1);
					int resID = getResources().getIdentifier("challenge_title_" + gameState.challengeNumber, "string", getPackageName());
					String challengeTitle = getString(resID);
					MessageDialog gameDialog = new MessageDialog();
					gameDialog.configure(true, getString(R.string.new_high_score_title), getString(R.string.new_high_score_challenge, challengeTitle), R.string.ok,
							DialogAction.DISMISS_ENDINGSCREEN, 0, DialogAction.DISMISS_ENDINGSCREEN, R.drawable.gold, 0);
					gameDialog.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.new_high_score_challenge));
				}
			}
			else {
				// The returned rank is used only from 1 to 3, each with its own icon (gold,
				// silver, bronze); other ranks show nothing. The high scores are saved after
				// either branch whenever they loaded, even with no new record.
				int scoreRank = highScores.setHighScore(gameState.gold, gameState.route, gameState.startCity);
				// Needs route of at least 1, since difficultyTitles is read at route - 1.
				// startCity 1 to 4 index duration_entries from 0, and startCity 5 uses the
				// survival string instead.
				if (scoreRank >= 1 && scoreRank <= 3) {
					playSound(1);
					MessageDialog gameDialog = new MessageDialog();
					String[] difficultyTitles = getResources().getStringArray(R.array.difficulty_entries_pro);
					String duration;
					if (gameState.startCity == 5) {
						duration = getString(R.string.survival);
					} else {
						duration = getResources().getStringArray(R.array.duration_entries)[gameState.startCity - 1];
					}
					if (scoreRank == 1) {
						gameDialog.configure(true, getString(R.string.new_high_score_title), getString(R.string.new_high_score_base,
								duration,
								difficultyTitles[gameState.route - 1]), R.string.ok,
								DialogAction.DISMISS_ENDINGSCREEN, 0, DialogAction.DISMISS_ENDINGSCREEN, R.drawable.gold, 0);
					}
					else if (scoreRank == 2) {
						gameDialog.configure(true, getString(R.string.new_high_score_title), getString(R.string.new_high_score_base,
								duration,
								difficultyTitles[gameState.route - 1]), R.string.ok,
								DialogAction.DISMISS_ENDINGSCREEN, 0, DialogAction.DISMISS_ENDINGSCREEN, R.drawable.coin_silver, 0);
					}
					else if (scoreRank == 3) {
						gameDialog.configure(true, getString(R.string.new_high_score_title), getString(R.string.new_high_score_base,
								duration,
								difficultyTitles[gameState.route - 1]), R.string.ok,
								DialogAction.DISMISS_ENDINGSCREEN, 0, DialogAction.DISMISS_ENDINGSCREEN, R.drawable.coin_bronze, 0);
					}
					gameDialog.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.new_high_score_base));
				}
			}
			((DragonTraderApp)this.getApplication()).saveHighScores(highScores);
		}
		// Any positive gold counts as a victory for experience and messages, challenge runs
		// included.
		if (gameState.gold > 0) {
			// Victory
			if (gameState.startCity != 5) { // No victory XP in Survival mode
				// Victory and dragon XP depend only on route; survival runs (startCity 5) get
				// neither and keep only what was already in xpGained.
				gameState.xpGained = gameState.xpGained + PlayerLevelUtilities.getVictoryXP(gameState.route);
				if (gameState.dragonSlain) {
					gameState.xpGained = gameState.xpGained + PlayerLevelUtilities.getDragonXP(gameState.route);
				}
			}
			((TextView)this.findViewById(R.id.xpText)).setText(getResources().getString(R.string.gained_xp_message_win, gameState.xpGained));
		}
		else {
			// Defeat
			((TextView)this.findViewById(R.id.xpText)).setText(getResources().getString(R.string.gained_xp_message_lose, gameState.xpGained));
		}
		// Skipped entirely when no player level loads, so the experience is then shown but not
		// stored.
		PlayerLevel playerLevel  = ((DragonTraderApp)this.getApplication()).loadPlayerLevel();
		if (playerLevel != null) {
			// Compares the level at the old experience with the level after adding xpGained,
			// before addXp is called. The dialog uses the level_title_<n> and level_desc_<n>
			// strings of the final level.
			if (PlayerLevelUtilities.isLevelChanged(playerLevel.getXp(), playerLevel.getXp() + gameState.xpGained)) {
				MessageDialog gameDialog = new MessageDialog();
				int finalLevel = PlayerLevelUtilities.getLevel(playerLevel.getXp() + gameState.xpGained);
				int resID = getResources().getIdentifier("level_title_" + finalLevel, "string", getPackageName());
				String levelTitle = getString(resID);
				resID = getResources().getIdentifier("level_desc_" + finalLevel, "string", getPackageName());
				String levelDesc = getString(resID);			
				gameDialog.configure(true, getString(R.string.levelup_title), 
						getString(R.string.levelup_message, finalLevel, levelTitle, levelDesc), R.string.ok,
						DialogAction.DISMISS_ENDINGSCREEN, 0, DialogAction.DISMISS_ENDINGSCREEN, R.drawable.level, 0);
				gameDialog.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.levelup_title));
			}
			// The experience is added and saved whether or not the level changed.
			playerLevel.addXp(gameState.xpGained);
			((DragonTraderApp)this.getApplication()).savePlayerLevel(playerLevel);
		}
	}

	/**
	 * Stores the track index before the preference check, so a later onResume or save keeps the
	 * right track even while music is turned off.
	 */
	public void playMusic(final int musicFile) {
		this.currentMusic = musicFile;
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	    if (sharedPreferences.getBoolean("pref_key_enable_music", true)) {
			// The previous shared player is fully released before a new one is created, so two
			// tracks never overlap.
			if (EndingScreenActivity.musicPlayer != null) {
				EndingScreenActivity.musicPlayer.stop();
				EndingScreenActivity.musicPlayer.reset();
				EndingScreenActivity.musicPlayer.release();
				EndingScreenActivity.musicPlayer = null;
			}
			// An index other than 0, 1 or 2 leaves the player null and nothing plays;
			// MediaPlayer.create also returns null when it cannot prepare the resource.
			switch (musicFile) {
			case 0:
				EndingScreenActivity.musicPlayer = MediaPlayer.create(this, R.raw.game_over);
				break;
			case 1:
				EndingScreenActivity.musicPlayer = MediaPlayer.create(this, R.raw.victory_dragon);
				break;
			case 2:
				EndingScreenActivity.musicPlayer = MediaPlayer.create(this, R.raw.victory);
				break;
			}
			// The track loops at the musicVolume computed in onCreate.
			if (EndingScreenActivity.musicPlayer != null) {
				EndingScreenActivity.musicPlayer.setLooping(true);
				EndingScreenActivity.musicPlayer.setVolume(musicVolume, musicVolume);
				EndingScreenActivity.musicPlayer.start();
			}
	    }
	}

	/**
	 * Plays a sound only if the pool exists, the index is within soundIds and both sounds have
	 * finished loading; any other call is silently ignored.
	 */
	public void playSound(int soundNumber) {
		if (this.soundPool != null) {
			if (soundNumber < soundIds.length) {
				if (loadedSoundCount == soundIds.length) {
					// Same volume on both channels, priority 10, no repeat (loop 0) and normal
					// rate 1.0.
					soundPool.play(soundIds[soundNumber], soundVolume, soundVolume, 10, 0, (float)1.0);
				}
			}
		}
	}

	// Called once connected to the games service
	@Override
	public void e(Bundle connectionHint) {
		// Achievements and scores are sent only once, on the first connection after a first
		// creation, so a reconnect after rotation or a return to this screen does not submit them
		// again.
		if (!this.firstCreate) return;
		this.firstCreate = false;
		GameState gameState = ((DragonTraderApp)this.getApplication()).getGameState();

		// Achievements
		if (gameState.gold > 0) {
			// Reached only on a win. Each win adds 1 to both counting achievements, and the gold
			// thresholds are cumulative: 300000 gold unlocks rich, very rich and really rich but
			// not ludicrously rich.
			Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_survived));
			Games.Achievements.increment(this.googleApiClient, this.getString(R.string.achievement_valuable_merchant), 1);
			Games.Achievements.increment(this.googleApiClient, this.getString(R.string.achievement_master_of_trades), 1);
			if (gameState.gold >= 25000) Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_rich));
			if (gameState.gold >= 100000) Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_very_rich));
			if (gameState.gold >= 250000) Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_really_rich));
			if (gameState.gold >= 500000) Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_ludicrously_rich));
			if (gameState.route == 3) Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_die_hard));
			if (gameState.route == 4) Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_nightmare_traveler));
			if (!gameState.wasWounded) Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_untouched));
		}
		// Leaderboards
		if (gameState.challengeNumber > 0) {
			// Challenges 1 to 35 each have their own achievement and leaderboard. The score is
			// submitted even when gold is 0, but the completion achievement only when gold is
			// positive; any other number submits nothing.
			switch (gameState.challengeNumber) {
			case 1: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_1_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_1), gameState.gold);
				break;
			}
			case 2: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_2_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_2), gameState.gold);
				break;
			}
			case 3: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_3_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_3), gameState.gold);
				break;
			}
			case 4: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_4_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_4), gameState.gold);
				break;
			}
			case 5: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_5_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_5), gameState.gold);
				break;
			}
			case 6: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_6_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_6), gameState.gold);
				break;
			}
			case 7: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_7_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_7), gameState.gold);
				break;
			}
			case 8: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_8_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_8), gameState.gold);
				break;
			}
			case 9: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_9_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_9), gameState.gold);
				break;
			}
			case 10: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_10_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_10), gameState.gold);
				break;
			}
			case 11: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_11_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_11), gameState.gold);
				break;
			}
			case 12: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_12_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_12), gameState.gold);
				break;
			}
			case 13: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_13_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_13), gameState.gold);
				break;
			}
			case 14: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_14_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_14), gameState.gold);
				break;
			}
			case 15: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_15_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_15), gameState.gold);
				break;
			}
			case 16: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_16_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_16), gameState.gold);
				break;
			}
			case 17: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_17_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_17), gameState.gold);
				break;
			}
			case 18: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_18_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_18), gameState.gold);
				break;
			}
			case 19: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_19_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_19), gameState.gold);
				break;
			}
			case 20: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_20_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_20), gameState.gold);
				break;
			}
			case 21: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_21_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_21), gameState.gold);
				break;
			}
			case 22: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_22_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_22), gameState.gold);
				break;
			}
			case 23: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_23_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_23), gameState.gold);
				break;
			}
			case 24: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_24_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_24), gameState.gold);
				break;
			}
			case 25: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_25_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_25), gameState.gold);
				break;
			}
			case 26: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_26_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_26), gameState.gold);
				break;
			}
			case 27: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_27_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_27), gameState.gold);
				break;
			}
			case 28: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_28_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_28), gameState.gold);
				break;
			}
			case 29: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_29_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_29), gameState.gold);
				break;
			}
			case 30: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_30_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_30), gameState.gold);
				break;
			}
			case 31: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_31_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_31), gameState.gold);
				break;
			}
			case 32: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_32_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_32), gameState.gold);
				break;
			}
			case 33: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_33_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_33), gameState.gold);
				break;
			}
			case 34: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_34_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_34), gameState.gold);
				break;
			}
			case 35: {
				if (gameState.gold > 0) {
					Games.Achievements.unlock(this.googleApiClient, this.getString(R.string.achievement_challenge_35_completed));
				}
				Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_challenge_35), gameState.gold);
				break;
			}

			}
		}
		else {
			// For normal runs startCity picks the leaderboard group (20, 30, 50 or 365 days, or
			// survival for 5) and route 1 to 4 picks the difficulty. Route 0, or any value outside
			// these, submits no score.
			switch (gameState.startCity) {
			case 1: {
				switch (gameState.route) {
				case 1:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_easy_20_days), gameState.gold);
					break;
				case 2:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_normal_20_days), gameState.gold);
					break;
				case 3:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_hard_20_days), gameState.gold);
					break;
				case 4:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_nightmare_20_days), gameState.gold);
					break;
				}
				break;
			}
			case 2: {
				switch (gameState.route) {
				case 1:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_easy_30_days), gameState.gold);
					break;
				case 2:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_normal_30_days), gameState.gold);
					break;
				case 3:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_hard_30_days), gameState.gold);
					break;
				case 4:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_nightmare_30_days), gameState.gold);
					break;
				}
				break;
			}
			case 3: {
				switch (gameState.route) {
				case 1:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_easy_50_days), gameState.gold);
					break;
				case 2:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_normal_50_days), gameState.gold);
					break;
				case 3:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_hard_50_days), gameState.gold);
					break;
				case 4:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_nightmare_50_days), gameState.gold);
					break;
				}
				break;
			}
			case 4: {
				switch (gameState.route) {
				case 1:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_easy_365_days), gameState.gold);
					break;
				case 2:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_normal_365_days), gameState.gold);
					break;
				case 3:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_hard_365_days), gameState.gold);
					break;
				case 4:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_nightmare_365_days), gameState.gold);
					break;
				}
				break;
			}
			case 5: {
				switch (gameState.route) {
				case 1:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_easy_survival), gameState.gold);
					break;
				case 2:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_normal_survival), gameState.gold);
					break;
				case 3:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_hard_survival), gameState.gold);
					break;
				case 4:
					Games.Leaderboards.submitScore(this.googleApiClient, this.getString(R.string.leaderboard_nightmare_survival), gameState.gold);
					break;
				}

				break;
			}

			}
		}
	}

	/**
	 * Starts a fresh run with the same setup: the same challenge, or the same startCity and route.
	 * The "ongoing_game" flag is written before GameActivity is launched, with noADS passed on and
	 * isASavedGame false.
	 */
	public void startNewGame() {
		try {
			GameState gameState = ((DragonTraderApp)this.getApplication()).getGameState();
			// Reads this run's settings from the application's GameState, so it must run before
			// anything deletes that state.
			if (gameState.challengeNumber > 0) {
				((DragonTraderApp)this.getApplication()).startNewGameWithLevel(gameState.challengeNumber);
			}
			else {
				((DragonTraderApp)this.getApplication()).startNewGame(gameState.startCity, gameState.route);
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor preferencesEditor = prefs.edit();
			preferencesEditor.putBoolean("ongoing_game", true);
			// apply() updates the in-memory preferences at once and writes them to disk in the
			// background, so the launch does not wait for the write.
			preferencesEditor.apply();
			Intent intent = new Intent(this, GameActivity.class);
			intent.putExtra("noADS", noAds);
			intent.putExtra("isASavedGame", false);
			StartActivity.startActivity(EndingScreenActivity.this, intent);
		}
		catch (Exception e) {
			// Any exception while setting up or launching shows its message as a short toast and
			// leaves the player on this screen.
			Toast.makeText(EndingScreenActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fades outro_layout to transparent when it is tapped; OutroAnimationListener receives the
	 * animation's events.
	 */
	public void fadeOutLayout() {
		Animation outroAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_to_transparent);
		outroAnimation.setAnimationListener(new OutroAnimationListener(this));
		View view = this.findViewById(R.id.outro_layout);
		view.startAnimation(outroAnimation);
	}

	/**
	 * Handles the sign-in resolution started from a(result), and the achievements screen opened
	 * from onClick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Both flags are cleared whatever the result, so a later tap can start another sign-in.
		if (requestCode == RC_SIGN_IN) {
			signInRequested = false;
			isResolvingError = false;
			// On RESULT_OK, c() is called on the client again; any other result shows the sign-in
			// failure message through BaseGameUtils.
			if (resultCode == RESULT_OK) {
				googleApiClient.c();
			} else {
				BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.gamehelper_sign_in_failed);
			}
		}
		else if (requestCode == HomeScreenActivity.achievementsRequestCode || requestCode == HomeScreenActivity.achievementsRequestCode2) {
			// For either achievements request code, a result code of 10001 leads to d() on the
			// client; other results do nothing.
			if (resultCode == 10001) {
				googleApiClient.d();
			}
		}
	}

	/**
	 * Does not call the superclass, so back always goes through returnToHome, which deletes the
	 * game state and opens the home screen.
	 */
	@Override
	public void onBackPressed() {
		this.returnToHome();
	}

	@Override
	public void onClick(View view) {
		// Debounce: after a tap accepted at 10000 ms, a tap at 10300 ms (300 ms later) is ignored
		// and one at 10600 ms (600 ms later) is accepted. Only accepted taps move lastClickTime.
		if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		// The click sound plays for every accepted tap, including a tap on the outro layout.
		playSound(0);
		GameState gameState = ((DragonTraderApp)this.getApplication()).getGameState();
		switch (view.getId()) {
		case R.id.button_replay: {
			this.startNewGame();
			break;
		}
		case R.id.button_share: {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message, gameState.gold, getString(R.string.app_name)));
			StartActivity.startActivity(this, Intent.createChooser(sendIntent, getString(R.string.share_chooser)));
			break;
		}
		case R.id.outro_layout: {
			this.fadeOutLayout();
			break;
		}
		case R.id.button_leaderboards: {
			if (this.googleApiClient != null) {
				// When h() on the client is false, signInRequested is set before c() is called, so
				// a resulting failure callback may open a resolution instead of failing silently.
				if (this.googleApiClient.h()) {
					LeaderboardsDialog leaderboardsDialog = new LeaderboardsDialog();
					leaderboardsDialog.setClient(this.googleApiClient, gameState.challengeNumber);
					leaderboardsDialog.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.leaderboards_button));
				}
				else {
					this.signInRequested = true;
					this.googleApiClient.c();
				}
			}
			break;
		}
		case R.id.button_achievements: {
			if (this.googleApiClient != null) {
				if (this.googleApiClient.h()) {
					Intent myIntent = Games.Achievements.getAchievementsIntent(this.googleApiClient);
					startActivityForResult(myIntent, HomeScreenActivity.achievementsRequestCode2);
				}
				else {
					this.signInRequested = true;
					this.googleApiClient.c();
				}
			}
			break;
		}
		case R.id.button_local_high_scores: {
			Intent intent = new Intent(this, HighScoresActivity.class);
			intent.putExtra("noADS", this.noAds);
			// The challenge number is passed under the key "day"; for non-challenge runs it is 0.
			intent.putExtra("day", gameState.challengeNumber);
			StartActivity.startActivity(this, intent);
			break;
		}
		case R.id.button_back_to_home: {
			this.onBackPressed(); // There is no back from this activity
			break;
		}
		case R.id.button_review: {
			// Tries the store app first; if no activity handles that intent, the catch opens the
			// store page in a browser instead.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
					Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try {
				StartActivity.startActivity(this, intent);
			} catch (ActivityNotFoundException e) {
				StartActivity.startActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
			}			
			break;
		}
		case R.id.button_write: {
			Uri uriText = Uri.parse("mailto:feedback@studio.example?subject=" + Uri.encode("Dragon Trader - Feedback"));
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(uriText);
			StartActivity.startActivity(this, Intent.createChooser(intent, "Send Email"));
			break;
		}
		}
	}

	/**
	 * Builds the screen from the shared GameState. Window flags are set first, then the layout,
	 * fonts and audio, and after that the client. Results are recorded only when there is no saved
	 * state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	    if (sharedPreferences.getBoolean("pref_key_fullscreen", true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        // requestFeature must come before setContentView, which is why the fullscreen setup
	        // comes first.
	        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	        // The immersive system UI flags need API 19 or later; older versions rely on
	        // FLAG_FULLSCREEN alone.
	        if (Build.VERSION.SDK_INT >= 19) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	        }
	    }
		((DragonTraderApp)this.getApplication()).applyLanguagePreference(this);
		this.setContentView(R.layout.ending_screen);
		Typeface font = ((DragonTraderApp)this.getApplication()).getTypeface();
		GameState gameState = ((DragonTraderApp)this.getApplication()).getGameState();
		TextView text = (TextView)this.findViewById(R.id.resultText);
		// Survival runs (startCity 5) report the day reached as well as the gold; other runs
		// report only gold.
		if (gameState.startCity == 5) {
			text.setText(getResources().getString(R.string.ending_result_survival, gameState.day, gameState.gold));
		}
		else {
			text.setText(getResources().getString(R.string.ending_result, gameState.gold));
		}
		text.setTypeface(font, Typeface.BOLD);
		text = (TextView)this.findViewById(R.id.xpText);
		text.setTypeface(font, Typeface.BOLD);
		Button button = (Button)this.findViewById(R.id.button_replay);
		button.setTypeface(font);
		button = (Button)this.findViewById(R.id.button_share);
		button.setTypeface(font);
		button = (Button)this.findViewById(R.id.button_review);
		button.setTypeface(font);
		button = (Button)this.findViewById(R.id.button_write);
		button.setTypeface(font);
		button = (Button)this.findViewById(R.id.button_local_high_scores);
		button.setTypeface(font);
		button = (Button)this.findViewById(R.id.button_back_to_home);
		button.setTypeface(font);
		text = (TextView)this.findViewById(R.id.doYouLikeText);
		text.setTypeface(font);
		text = (TextView)this.findViewById(R.id.dontYouLikeText);
		text.setTypeface(font);
		text = (TextView)this.findViewById(R.id.king_advice);
		text.setTypeface(font);
		TextView textViewSerious = (TextView)this.findViewById(R.id.king_advice_serious);
		textViewSerious.setTypeface(font);
		textViewSerious = (TextView)this.findViewById(R.id.king_advice_serious_title);
		textViewSerious.setTypeface(font);
		text = (TextView)this.findViewById(R.id.outro_appoint);
		text.setTypeface(font, Typeface.BOLD);
		// On screens with density 2.0 or more, the advice scroll view's height is set to wrap its
		// content; the null check tolerates a layout without that view.
		float density = this.getResources().getDisplayMetrics().density;
		if (density >= 2.0) {
			ScrollView scrollLayout;
			scrollLayout = (ScrollView)this.findViewById(R.id.scroll_layout_advice);
			if (scrollLayout != null) {
				scrollLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}
	    /* Set up sound pool */
	    if (sharedPreferences.getBoolean("pref_key_enable_sounds", true)) {
			// Sound volume combines the current music-stream volume with the
			// "pref_key_sounds_volume" percentage, and the volume keys are set to control that
			// stream.
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int generalVolume = (int)sharedPreferences.getInt("pref_key_sounds_volume", 100);
			soundVolume = actualVolume / maxVolume * (float)generalVolume / 100;
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// API 21 and later build the pool with game and sonification attributes and 5 streams;
			// older versions use the legacy constructor with 20 streams.
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				AudioAttributes audioAttrib = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
				SoundPool.Builder builder= new SoundPool.Builder();
				builder.setAudioAttributes(audioAttrib).setMaxStreams(5);
				this.soundPool = builder.build();
			}
			else this.soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
			// The load listener is set before either load starts, so it can see both completions
			// that playSound waits for through loadedSoundCount.
			soundPool.setOnLoadCompleteListener(new SoundLoadListener2(this));
			soundIds [0] = soundPool.load(EndingScreenActivity.this, R.raw.sound_default_coinflip, 1);
			soundIds [1] = soundPool.load(EndingScreenActivity.this, R.raw.sound_achievement, 1);
	    }
		// Music volume is computed even when music is turned off, so it is ready if playMusic ever
		// plays.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int generalVolume = sharedPreferences.getInt("pref_key_music_volume", 100);
		musicVolume = actualVolume / maxVolume * (float)generalVolume / 100;
		// Runs before currentMusic is restored, so on recreation the saved track index below
		// replaces the one chosen here, and onResume then plays the restored track.
		this.showGoldAndAdvice();
		// No saved state means a first creation: the extras may override noAds and the track, and
		// firstCreate turns on the one-time work.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				this.noAds = extras.getBoolean("noADS");
				this.currentMusic = extras.getInt("currentMusic", this.currentMusic);
			}
			this.firstCreate = true;
		}
		else {
			// On recreation firstCreate is false, so neither recordResults, the outro nor the Play
			// Games submission runs again.
			this.noAds = savedInstanceState.getBoolean("noADS");
			this.currentMusic = savedInstanceState.getInt("currentMusic", 0);
			this.firstCreate = false;
		}
		// The client is built from f.a_2 with this activity passed as both f.b_2 and f.c_2, plus
		// Games.API, Games.SCOPE_GAMES, Drive.API and Drive.SCOPE_APPFOLDER.
		f.a_2 builder = new f.a_2(EndingScreenActivity.this);
		builder.a((f.b_2) EndingScreenActivity.this);
		builder.a((f.c_2) EndingScreenActivity.this);
		builder.a(Games.API); builder.a(Games.SCOPE_GAMES);
		builder.a(Drive.API);
		builder.a(Drive.SCOPE_APPFOLDER);
		this.googleApiClient = builder.a();
		// Runs after showGoldAndAdvice and after the client exists, because its dialogs and the
		// experience text need the finished layout.
		if (this.firstCreate) this.recordResults();
		if (this.firstCreate && gameState.dragonSlain) {
			this.startOutroAnimation();
		}
		else {
			// Hidden whenever the outro is not played, so it never covers the results after a
			// rotation or after a run in which the dragon survived.
			this.findViewById(R.id.outro_layout).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the pool and the shared player, setting both to null so later calls see that
		// they are gone.
		if (this.soundPool != null) {
			this.soundPool.release();
			this.soundPool = null;
		}
		if (EndingScreenActivity.musicPlayer != null) {
			EndingScreenActivity.musicPlayer.stop();
			EndingScreenActivity.musicPlayer.reset();
			EndingScreenActivity.musicPlayer.release();
			EndingScreenActivity.musicPlayer = null;
		}
	}

	/**
	 * Releases the shared player instead of pausing it, so the track starts again from the
	 * beginning in onResume.
	 */
	@Override
	public void onPause() {
		if (EndingScreenActivity.musicPlayer != null) {
			EndingScreenActivity.musicPlayer.stop();
			EndingScreenActivity.musicPlayer.reset();
			EndingScreenActivity.musicPlayer.release();
			EndingScreenActivity.musicPlayer = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// Recreates the player for currentMusic each time the activity resumes; when music is
		// disabled in the preferences nothing plays.
		playMusic(this.currentMusic);
		((DragonTraderApp)this.getApplication()).applyLanguagePreference(this);
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only these two values are saved; firstCreate is derived from whether onCreate receives a
		// bundle at all.
		savedInstanceState.putBoolean("noADS", this.noAds);
		savedInstanceState.putInt("currentMusic", this.currentMusic);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// c() is called on the client only when both hasConnected and isInitiated are false and
		// the client exists.
		if (!this.hasConnected && !this.isInitiated) {
			if (this.googleApiClient != null) {
				this.googleApiClient.c();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Every stop calls d() on the client, and onStart calls c() again the next time the
		// activity starts.
		if (this.googleApiClient != null) {
			this.googleApiClient.d();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The immersive flags are set again each time the window regains focus, as long as the
		// fullscreen preference is on and the API level is 19 or higher.
		if (hasFocus) {
		    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		    if (sharedPreferences.getBoolean("pref_key_fullscreen", true)) {
		        if (Build.VERSION.SDK_INT >= 19) {
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		        }
		    }
		}
	}

	// Called when connecting to the games service failed
	@Override
	public void a(com.google.android.gms.common.b_2 result) {
		if (this.isResolvingError) {
			// Already attempting to resolve an error.
			return;
		} else if ((this.signInRequested || this.resolveOnFailure)) {
			// Both request flags are cleared before resolving, so one tap triggers at most one
			// resolution attempt.
			this.resolveOnFailure = false; this.signInRequested = false;
			this.isResolvingError = true;
			// A false return means no resolution was started, so isResolvingError is cleared at
			// once; otherwise onActivityResult clears it for RC_SIGN_IN.
			if (!BaseGameUtils.resolveConnectionFailure(this, this.googleApiClient, result, RC_SIGN_IN, getString(R.string.unknown_error))) {
				this.isResolvingError = false;
			}
		}
	}

	// Called when the connection to the games service was suspended
	@Override
	public void a(int cause) {
		// Calls c() on the client again directly, with no check of the resolution flags.
		this.googleApiClient.c();
	}

}
