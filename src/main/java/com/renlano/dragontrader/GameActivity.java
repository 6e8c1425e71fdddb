package com.renlano.dragontrader;

import android.content.Context;
import android.content.Intent;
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.buongiorno.wrapper.StartActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;

import com.google.example.games.basegameutils.BaseGameUtils;
import java.util.Locale;
import java.util.Random;

/**
* Main game screen: shows the current city, the goods, the player's stats and the shop, loan, stats and travel buttons.
* Also connects to Google Play Games when the activity was started with it enabled.
* @see StartActivity
* @see MessageDialog
* @see ShopDialogFragment
* @see StatsDialogFragment
* @see EventDialogFragment
* @see CombatDialog
* @see PlayerLevelUtilities
* @see DragonTraderApp
*/
public class GameActivity extends FragmentActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	boolean noAds = true; // true when ADS are removed
	boolean playGamesOn = false; // true when activity is launched using Google Play sign in
	private long lastClickTime = 0; // used to avoid double-click on buttons effect
	private boolean signInInProgress = false; // (connected to Google Play Game Services) true if we're already resolving a ConnectionResult - prevents reentrance
	private boolean shouldResolve = false; // (connected to Google Play Game Services) flag that requests that we're resolving a connection result
	private GoogleApiClient apiClient; // (connected to Google Play Game Services) API client object for interacting with Google APIs.
	private boolean resolvingError = false; // (connected to Google Play Game Services) flag that determines whether we're in the process of resolving a ConnectionResult
	private static int requestCodeSignIn = 9001; // (connected to Google Play Game Services) request code to identify the onActivityResult
	private SoundPool soundPool = null; // sound pool for all the sound effects
	int soundsLoaded = 0;// number of loaded sounds (used to track when Sound pool is ready to use)
	private float soundVolume = 1.0f; // general volume for sound effects
	private float musicVolume = 1.0f; // general volume for music
	private int[] soundIds = new int[15]; // IDs of the loaded sound effects
	private static MediaPlayer music = null; // MediaPlayer for in-game music (only one music background at a time can be played)
	private int currentMusic = 0; // ID of currently played music

	/**
	* Ends the journey: sells all carried goods, then either starts the final dragon encounter
	* or settles the loan with the dragon.
	*/
	private void travelOrFightDragon() {
		GameState state = (((DragonTraderApp) getApplication()).getGameState());
		View container = findViewById(R.id.goods_container);

		// sell all carried goods at their current value
		for (int i = 0; i < state.goodsCounts.length; i++) {
			// Goods rows are found by tag: the tag is the goods index written as text ("0", "1",
			// ...). The layout must keep one row per index.
			GoodsLayout layout = (GoodsLayout) container.findViewWithTag(Integer.toString(i));
			// Every carried good is turned into gold at the price currently shown before any
			// ending is decided. The carried counts are not reset here.
			state.gold += state.goodsCounts[i] * layout.getValue();
		}

		// hasCalendar takes precedence over the loan and over the strength checks: it always leads
		// to the dragon's nest and an insult.
		if (state.hasCalendar) {
			// show the dragon's nest
			showLocation(4);
			// the dragon starts with an insult
			dragonInsult();
		} else if (state.targetFunds == 0) {
			// No loan left: offer the dragon fight if strong enough
			if (state.travelDays >= 4 && state.guildRepMax >= 5 && !state.hasTeleport) {
				if (state.hasFreeTravel) {
					// Ask to fight the dragon in Christmas mode
					MessageDialog mdlg = new MessageDialog();
					mdlg.configure(
							false,
							getString(R.string.enemy_dragon_greench),
							getString(R.string.ask_fight_dragon_christmas),
							R.string.combat_fight,
							MessageDialog.DialogAction.FIGHT_DRAGON,
							R.string.no,
							MessageDialog.DialogAction.ENDGAME,
							R.drawable.event_santa,
							0
					);
					mdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.ask_fight_dragon_christmas));
				}else {
					// Ask to fight the dragon in standard mode
					MessageDialog mdlg = new MessageDialog();
					mdlg.configure(
							false,
							getString(R.string.enemy_dragon),
							getString(R.string.ask_fight_dragon),
							R.string.combat_fight,
							MessageDialog.DialogAction.FIGHT_DRAGON,
							R.string.no,
							MessageDialog.DialogAction.ENDGAME,
							R.drawable.icon_dragon,
							0
					);
					mdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.ask_fight_dragon));
				}
			} else {
				showBountyHunter();
			}
		} else {
			if (state.travelDays >= 4 && state.guildRepMax >= 5 && !state.hasTeleport) {
				// Strong enough: fight the dragon or pay the loan
				MessageDialog mdlg = new MessageDialog();
				mdlg.configure(
						false,
						getString(R.string.enemy_dragon),
						getString(R.string.fight_or_pay_dragon, state.targetFunds >= state.gold ? 0 : (state.gold - state.targetFunds)),
						R.string.combat_fight,
						MessageDialog.DialogAction.FIGHT_DRAGON,
						R.string.loan_pay,
						MessageDialog.DialogAction.PAY_LOAN_AND_ENDGAME,
						R.drawable.icon_dragon,
						0
				);
				mdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.dragon_nest));
			} else {
				// Too weak to fight: the loan is paid to the dragon
				int newHealth = state.gold -  state.targetFunds;
				if (newHealth < 0) {
					newHealth = 0;
				}
				state.gold = newHealth;
				// show final dialog
				MessageDialog mdlg = new MessageDialog();
				mdlg.configure(
						false,
						getString(R.string.enemy_dragon),
						getString(R.string.pay_loan_to_dragon, state.gold),
						R.string.ok,
						MessageDialog.DialogAction.ENDGAME,
						0,
						MessageDialog.DialogAction.DISMISS,
						R.drawable.icon_dragon,
						0
				);
				mdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.dragon_killed_take_loan));
			}
		}
	}

	/**
	* Moves the game on by one day and rolls for an encounter or event on the way.
	* When nothing was encountered the end of day events run and the city screen is refreshed.
	* @param travelClicked true to only refresh the city screen without passing a day
	*/
	public void advanceDay(boolean travelClicked) {
		Random random = new Random();
		GameState state = (((DragonTraderApp) getApplication()).getGameState());

		// Offer the first quest on day 4
		if (isTravelAllowed(state)) {
			if (state.day == 4) {
				initQuest();
			}
		}

		boolean encounterShown = false;
		if (!travelClicked) {
			state.day++;// simulate passage of a day
			// In survival mode the dragon attacks on every day divisible by 10 except 10 and 20,
			// so the first attack is on day 30 and then 40, 50 and so on. The day is incremented
			// first, so the check sees the new day.
			if (state.startCity == 5 && (state.day % 10) == 0 && state.day != 10 && state.day != 20) {
				// In survival mode the dragon attacks every 10 days, except on days 10 and 20
				showLocation(random.nextInt(4));
				CombatDialog cdlg = new CombatDialog();
				// Searches the enemy list from the end for the survival dragon. If there is none,
				// dragonId ends at -1 and that value is passed on as it is.
				int dragonId = state.enemies.size() - 1;
				while (dragonId >= 0) {
					if (state.enemies.get(dragonId).type == GameState.EnemyType.DRAGON_SURVIVAL) {
						break;
					} else {
						dragonId--;
					}
				}
				cdlg.setEnemyIndex(dragonId);
				cdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.enemy_dragon));
				encounterShown = true;
			} else {
				// roll for a random entity
				int diceRoll = random.nextInt(100);
				// While the fragrance counter is positive, the random roll is replaced by
				// state.startGold. The same roll is then checked against the weights every day
				// until endOfDayEvents counts the fragrance down to 0.
				if (state.monsterFragrance > 0) {
					// magic item forcing the encounter
					diceRoll = state.startGold;
				}
				int targetRoll = 0;
				// each event has a weight giving its chance to appear
				for (int i = 0; i < state.events.length; i++) {
					// The order of state.events matters: moving an entry changes which rolls
					// select it, even if its weight stays the same.
					targetRoll += state.events[i].weight;// increase target to check according to weight
					if (diceRoll < targetRoll) {
						switch (state.events[i].type) {
							case COMBAT: {
								showLocation(random.nextInt(4));
								// random monster combat
								CombatDialog cdlg = new CombatDialog();
								cdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.combat));
								break;
							}
							case SLAVERS: {
								showLocation(random.nextInt(4));
								// combat with the slavers
								CombatDialog cdlg = new CombatDialog();
								// Same backward search as for the dragon. The slavers entry
								// nearest the end of the enemy list wins, and -1 is passed on if
								// there is none.
								int slaversId = state.enemies.size() - 1;
								while (slaversId >= 0) {
									if (state.enemies.get(slaversId).type == GameState.EnemyType.SLAVERS) {
										break;
									} else {
										slaversId--;
									}
								}
								cdlg.setEnemyIndex(slaversId);
								cdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.enemy_slavers));
								break;
							}
							default: {
								showLocation(random.nextInt(4));
								// event requiring interaction from the player
								EventDialogFragment edlg = new EventDialogFragment();
								edlg.setEventId(i);
								edlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.event));
								break;
							}
						}
						encounterShown = true;
						break;// end loop, entity was recognized
					}
				}

			}
			// special rules depending on the game mode
			if (state.startCity == 4) {
				if (state.day == 100) {
					// enable events 16 and 17 from day 100
					state.events[16].weight = 5;
					state.events[17].weight = 5;
				} else if (state.day == 200) {
					// enable event 15 from day 200
					state.events[15].weight = 5;
				}
			} else if (state.startCity == 5) {
				// survival mode rules
				if (state.eventLevel > 1) {
					// Lowers eventLevel by 2 per day, only while it is above 1. A value of 2
					// becomes 0 and a value of 3 becomes 1, so it never goes negative here.
					state.eventLevel = state.eventLevel - 2;
				}
				if (state.day == 30) {
					// enable event 16 from day 30
					state.events[16].weight = 5;
				} else if (state.day == 40) {
					// enable event 17 from day 40
					state.events[17].weight = 5;
					// Events 8 and 12 are raised only if they are already active. A weight of 0
					// keeps them switched off.
					if (state.events[8].weight != 0) {
						// raise the chance of event 8 only if it is enabled
						state.events[8].weight = 5;
					}
					if (state.events[12].weight != 0) {
						// raise the chance of event 12 only if it is enabled
						state.events[12].weight = 5;
					}
				} else if (state.day == 50) {
					// enable event 15 from day 50
					state.events[15].weight = 5;
				}
			}
			// end of day events only when nothing was encountered
			if (!encounterShown) {
				endOfDayEvents();
			}
		}

		// With travelClicked true, no day passes and no roll is made, so this block always runs.
		// It gives new prices and a new city screen without a day passing.
		if (!encounterShown) {
			playSound(6);// play travel sound effect

			randomizeGoods();// new stock is available

			// apply pending price changes
			applyPendingTrade();

			updateStats();// refresh game status

			updateLoanAmount();// refresh loan shown
			// refresh location specific graphics and interface
			updateTravelScreen();
		}
	}

	/**
	* Opens shop dialog with the list of items available at the particular shop.
	* @param shopId Shop identifier to be loaded by shop dialog after startup
	* @see ShopDialogFragment
	*/
	public void openShop(int shopId) {
		// Show shop dialog
		ShopDialogFragment sdlg = new ShopDialogFragment();
		sdlg.setShopId(shopId);
		sdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.shop1));
		playSound(0);// shop sound effect
	}

	/**
	* Plays specified background music.
	* Delete previous instance of running music.
	* Setup background music and start playing.
	* @param musicId Music identifier telling the Media Player which file should be loaded
	*/
	public void playMusic(int musicId) {
		// The ID is kept even when music is switched off in the settings, so onResume and
		// onSaveInstanceState bring back the right track once it is turned on.
		currentMusic = musicId;// save current music for restoring after onResume event
		// The player is static, so only one track plays at a time, even across activity instances.
		// The old one is released before a new one is created.
		if (music != null) {
			// stop previous music and delete it
			music.stop();
			music.reset();
			music.release();
			music = null;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean playMusic = prefs.getBoolean("pref_key_enable_music", true);
		if (playMusic) {
			// IDs other than 0-4, 20 and 21 leave music null, and the game stays silent.
			switch (musicId) {
				case 0: {
					music = MediaPlayer.create(this, R.raw.ashenburg);
					break;
				}
				case 1: {
					music = MediaPlayer.create(this, R.raw.bedalyss);
					break;
				}
				case 2: {
					music = MediaPlayer.create(this, R.raw.calledria);
					break;
				}
				case 3: {
					music = MediaPlayer.create(this, R.raw.dithenos);
					break;
				}
				case 4: {
					music = MediaPlayer.create(this, R.raw.essendria);
					break;
				}
				case 20: {
					music = MediaPlayer.create(this, R.raw.fight);
					break;
				}
				case 21: {
					music = MediaPlayer.create(this, R.raw.fight_dragon);
					break;
				}
			}
			if (music != null) {
				music.setLooping(true);
				music.setVolume(musicVolume, musicVolume);
				music.start();
			}
		}
	}

	/**
	* Plays the requested sound effect once all sounds are loaded.
	* @param goal index of the required sound effect
	*/
	public void playSound(int goal) {
		if (soundPool != null) {
			// Nothing is played until all 15 sounds are counted as loaded, and indexes past the
			// array are ignored. Calls made too early are lost, not queued.
			if (goal < soundIds.length && soundsLoaded == soundIds.length) {
				soundPool.play(soundIds[goal], soundVolume, soundVolume, 10, 0, 1f);
			}
		}
	}

	/**
	* Shows the travel screen: a travel background for values below 4, the dragon's nest otherwise.
	* @param location index of the travel background
	*/
	public void showLocation(int location) {
		ImageView image = (ImageView) findViewById(R.id.imageBG);// location image
		TextView cityNameText = (TextView) findViewById(R.id.cityTextView);// city name
		if (location < 4) {
			// travel screen for any regular location
			image.setImageResource(getResources().getIdentifier("travel_low" + location, "drawable", getPackageName()));
			cityNameText.setText(getString(R.string.travel));
		} else {
			// travel screen for the dragon nest
			image.setImageResource(R.drawable.dragon_nest_low);
			cityNameText.setText(getString(R.string.dragon_nest));
		}
	}

	/**
	* Shows the bounty hunter encounter if the bounty hunter is in the game, ends the game otherwise.
	*/
	public void showBountyHunter() {
		// get game state
		GameState state = (((DragonTraderApp) getApplication()).getGameState());
		if (state.hasBountyHunter) {
			MessageDialog mdlg = new MessageDialog();
			mdlg.configure(
					false,
					getString(R.string.challenge_enemy_30),
					getString(R.string.challenge_bounty_hunter_30),
					R.string.combat_fight,
					MessageDialog.DialogAction.BOUNTY_HUNTER,
					0,
					MessageDialog.DialogAction.DISMISS,
					R.drawable.str,
					0
			);
			mdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.draw_sword));
		} else {
			// no bounty hunter: end the game
			endGame();
		}
	}

	/**
	* Starts the dragon fight music and shows a random insult from the dragon.
	*/
	public void dragonInsult() {
		// change music to the dragon fight
		playMusic(21);
		Random random = new Random();
		// get game state
		GameState state = (((DragonTraderApp) getApplication()).getGameState());
		// Picks one of the ten insults, from dragon_insult_a_0 to dragon_insult_a_9. The index is
		// also passed to the dialog so the reply can match it.
		int insultIndex  = random.nextInt(10);// select insult #
		// show insult dialog
		MessageDialog mdlg = new MessageDialog();
		int insultId = getResources().getIdentifier("dragon_insult_a_" + insultIndex, "string", getPackageName());
		if (state.hasFreeTravel) {
			// special dragon for Christmas mode
			mdlg.configure(
					false,
					getString(R.string.enemy_dragon_greench),
					getString(R.string.tell_dragon, getString(insultId)),
					R.string.draw_sword,
					MessageDialog.DialogAction.DRAGON_INSULT_A,
					0,
					MessageDialog.DialogAction.DISMISS,
					R.drawable.icon_dragon_greench,
					0
			);
		}else {
			mdlg.configure(
					false,
					getString(R.string.enemy_dragon),
					getString(R.string.tell_dragon, getString(insultId)),
					R.string.draw_sword,
					MessageDialog.DialogAction.DRAGON_INSULT_A,
					0,
					MessageDialog.DialogAction.DISMISS,
					R.drawable.icon_dragon,
					R.drawable.encounter_dragon_01
			);
		}

		mdlg.setInsultIndex(insultIndex);
		mdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.draw_sword));
	}

	/**
	* Marks the game as finished and shows the ending screen.
	*/
	public void endGame() {
		// Set flag that there is no game in progress
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// The flag is cleared before the ending screen opens, so leaving from there does not offer
		// to continue this game.
		editor.putBoolean("ongoing_game", false);
		editor.apply();
		// Show ending screen
		Intent intent = new Intent(this, EndingScreenActivity.class);
		intent.putExtra("noADS", noAds);
		StartActivity.startActivity(this, intent);
	}

	/**
	* Hides the quest rows and shows all the goods rows.
	*/
	public void showGoods() {
		// get game state
		GameState state = (((DragonTraderApp) getApplication()).getGameState());
		// hide the three quest request rows
		findViewById(R.id.quest_request_row_01).setVisibility(View.GONE);
		findViewById(R.id.quest_request_row_02).setVisibility(View.GONE);
		findViewById(R.id.quest_request_row_03).setVisibility(View.GONE);
		// show the goods row by row
		View container = findViewById(R.id.goods_container);
		for (int i = 0; i < state.goods.length; i++) {
			View layout = container.findViewWithTag(Integer.toString(i));
			layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	* Restores the stored prices of the goods shown.
	*/
	public void refreshGoods() {
		GameState state = (((DragonTraderApp) getApplication()).getGameState());
		// go through all layouts (goods) and set the stored prices
		View container = findViewById(R.id.goods_container);
		for (int i =  0; i < state.goods.length; i++) {
			GoodsLayout layout = (GoodsLayout) container.findViewWithTag(Integer.toString(i));
			layout.setValue(state.goodsPrices[i]);
		}
		// refresh goods rows
		refreshGoodsViews();
	}

	/**
	* Closes both shops and shows the doppelgangers encounter.
	*/
	public void doppelgangerChallenge() {
		// both shops close
		updateShopButtons(false, false);
		// show encounter event interface
		MessageDialog mdlg = new MessageDialog();
		mdlg.configure(
				false,
				getString(R.string.challenge_title_3),
				getString(R.string.challenge_message_3),
				R.string.combat_fight,
				MessageDialog.DialogAction.DOPPELGANGERS,
				0,
				MessageDialog.DialogAction.DISMISS,
				R.drawable.doppelganger,
				0
		);
		mdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.challenge_title_3));
	}

	/**
	* With a chance of one in five starts a combat with the market guard.
	*/
	public void marketGuardEncounter() {
		Random random = new Random();
		// This happens with a chance of one in five.
		int occurrenceRand = random.nextInt(5);
		if (occurrenceRand == 0) {
			// get game state
			GameState state = (((DragonTraderApp) getApplication()).getGameState());
			// show encounter event interface
			CombatDialog cdlg = new CombatDialog();
			cdlg.setEncounter(false);
			// Backward search for the market guard. It yields -1 if there is none.
			int guardId = state.enemies.size() - 1;
			while (guardId >= 0) {
				if (state.enemies.get(guardId).type == GameState.EnemyType.MARKET_GUARD) {
					break;
				} else {
					guardId--;
				}
			}
			cdlg.setEnemyIndex(guardId);
			cdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.combat));
		}
	}

	/**
	* Sets up the first quest.
	*/
	public void initQuest() {
		// get game state
		GameState state = (((DragonTraderApp) getApplication()).getGameState());
		Random random = new Random();
		// nextInt(1) always returns 0, so this branch always runs.
		int cityRand = random.nextInt(1);
		if (cityRand == 0) {
			// setup quest
			state.progress = new GameState().new Progress();
			state.progress.step = 0;
			state.progress.titleResource = R.string.quest_00_title;
			state.progress.titleImage = R.drawable.quest_00_title;
			state.progress.requiredGoods = 5;
			state.progress.cityResource = R.string.quest_00_city;
			state.progress.cityImage = R.drawable.quest_00_city;
			state.progress.subtitleResource = R.string.quest_00_city;
			state.progress.descriptionResource = R.string.quest_00_description;
			state.progress.stageCount = 1;
			state.progress.bonusCity = -1;
			state.progress.bonusKind = 2;
			state.progress.amounts = new int[] { 1, 5 };
			state.progress.limits = new int[] { 10, 15 };
			state.progress.bonuses = new int[] { 0, 0 };
			state.progress.rewardKind = 1;
			state.progress.rewardIds = new int[] { 6 };
			state.progress.rewardFlags = new boolean[] { false };
			state.progress.pendingEnemies = new GameState.Enemy[1];
			// The quest keeps its own enemy list, separate from state.enemies.
			state.progress.pendingEnemies[0] = new GameState().new Enemy(
					GameState.EnemyType.MARKET_GUARD,
					R.drawable.enemy_guard,
					R.string.enemy_guard,
					1,
					1,
					0,
					20,
					20
			);
			state.progress.finalDay = 12;
			state.progress.finalTitleResource = R.string.quest_00_final;
			state.progress.finalCity = null;
			state.progress.active = true;
		}
	}

	/**
	* Handles the result of the Google Play Games sign in activity.
	*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == requestCodeSignIn) {
			// No longer need to resolve.
			resolvingError = false;
			signInInProgress = false;
			if (resultCode == RESULT_OK) {
				apiClient.c();
			} else {
				BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.gamehelper_sign_in_failed);
			}
		}
	}

	/**
	* Shows a saving message and returns the player to the Home Screen activity.
	*/
	@Override
	public void onBackPressed() {
		// original action then toast text display
		super.onBackPressed();
		Toast.makeText(this, getResources().getString(R.string.saving), Toast.LENGTH_SHORT).show();
		StartActivity.startActivity(this, new Intent(this, HomeScreenActivity.class));
	}

	/**
	* Handles clicks on the game screen buttons.
	* @param target View (object) which has been clicked
	*/
	@Override
	public void onClick(View target) {
		// ignore clicks coming too quickly after the last accepted one
		if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		// Get game objects
		GameState state = (((DragonTraderApp) getApplication()).getGameState());

		switch (target.getId()) {
			case R.id.travelButton: {
				// Travel button
				// On the last day the journey ends
				if (state.day >= state.maxDays) {
					travelOrFightDragon();
				} else {
					// Show travel dialog
					TravelDialogFragment ldlg = new TravelDialogFragment();
					ldlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.travel));
					playSound(10);// jingle
				}
				break;
			}
			case R.id.shopButton1: {
				// First shop button
				if (state.gnomeUnlocked && (new Random()).nextBoolean()) {
					// Doppelgangers encounter possibility
					doppelgangerChallenge();
				} else {
					// state.deaths is used as the current city index both here and for the city
					// music and image.
					openShop(state.cities[state.deaths].firstIndex);
				}
				break;
			}
			case R.id.shopButton2: {
				// Second shop button
				if (state.gnomeUnlocked && (new Random()).nextBoolean()) {
					// Doppelgangers encounter possibility
					doppelgangerChallenge();
				} else {
					openShop(state.cities[state.deaths].secondIndex);
				}
				break;
			}
			case R.id.loanButton: {
				// Loan button tap
				playSound(10);// jingle
				// Survival mode is checked first, because the loan shown there is not a real
				// amount.
				if (state.startCity == 5) {
					// The loan cannot be paid in survival mode
					MessageDialog mdlg = new MessageDialog();
					mdlg.configure(
							true,
							getString(R.string.loan_pay),
							getString(R.string.loan_pay_survival),
							R.string.ok,
							MessageDialog.DialogAction.DISMISS,
							0,
							MessageDialog.DialogAction.DISMISS,
							R.drawable.button_loan,
							0
					);
					mdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.loan_pay_survival));
				} else if (state.gold >= state.funds) {
					// Pay loan dialog (with full payment)
					MessageDialog mdlg = new MessageDialog();
					mdlg.configure(
							false,
							getString(R.string.loan_pay),
							getString(R.string.loan_pay_question),
							R.string.yes,
							MessageDialog.DialogAction.PAY_LOAN,
							R.string.no,
							MessageDialog.DialogAction.DISMISS,
							R.drawable.button_loan,
							0
					);
					mdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.loan_pay_question));
				} else {
					// Not enough gold confirmation dialog
					MessageDialog mdlg = new MessageDialog();
					mdlg.configure(
							true,
							getString(R.string.loan_pay),
							getString(R.string.loan_pay_no_gold),
							R.string.ok,
							MessageDialog.DialogAction.DISMISS,
							0,
							MessageDialog.DialogAction.DISMISS,
							R.drawable.button_loan,
							0
					);
					mdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.loan_pay));
				}
				break;
			}
			case R.id.statsButton: {
				// Stats button tap
				playSound(10);// jingle
				StatsDialogFragment sdlg = new StatsDialogFragment();
				sdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.statistics));
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	* Applies the settings, loads the sounds, prepares the Google Play Games client and fills the game screen.
	* @param savedInstanceState Bundle synchronized instanced of the activity from the time when it was last closed
	*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// apply settings (configuration)
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean fullscreenEnabled = prefs.getBoolean("pref_key_fullscreen", true);
		if (fullscreenEnabled) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// requestFeature must be called before setContentView, otherwise the window refuses
			// it.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			// force immersive mode with hidden controls
			if (Build.VERSION.SDK_INT >= 19) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
			}
		}
		// force user's language
		((DragonTraderApp) getApplication()).applyLanguagePreference(this);

		setContentView(R.layout.activity_game);

		// Apply typeface to all the text objects used
		Typeface font = ((DragonTraderApp) getApplication()).getTypeface();
		((TextView) findViewById(R.id.goldAmount)).setTypeface(font);// numbers
		((TextView) findViewById(R.id.goodsWagonAmount)).setTypeface(font);// numbers
		((TextView) findViewById(R.id.dayAmount)).setTypeface(font);// numbers
		((TextView) findViewById(R.id.loanAmount)).setTypeface(font);// numbers
		((TextView) findViewById(R.id.currHpTextView)).setTypeface(font);// numbers
		((TextView) findViewById(R.id.currStrTextView)).setTypeface(font);// numbers
		((TextView) findViewById(R.id.cityTextView)).setTypeface(font);// names
		((Button) findViewById(R.id.shopButton1)).setTypeface(font);// names
		((Button) findViewById(R.id.shopButton2)).setTypeface(font);// names
		((Button) findViewById(R.id.loanButton)).setTypeface(font);// names
		((Button) findViewById(R.id.statsButton)).setTypeface(font);// names
		((Button) findViewById(R.id.travelButton)).setTypeface(font);// names
		((TextView) findViewById(R.id.buy_col)).setTypeface(font);// names
		((TextView) findViewById(R.id.cost_mean_col)).setTypeface(font);// names
		((TextView) findViewById(R.id.name_col)).setTypeface(font);// names
		((TextView) findViewById(R.id.qty_col)).setTypeface(font);// names
		((TextView) findViewById(R.id.sell_col)).setTypeface(font);// names

		// set the cost column header to cost or cost+mean depending on user's settings
		if (prefs.getBoolean("pref_key_show_mean", true)) {
			((TextView) findViewById(R.id.cost_mean_col)).setText(getResources().getString(R.string.cost_mean_title));
		} else {
			((TextView) findViewById(R.id.cost_mean_col)).setText(getResources().getString(R.string.cost_title));
		}

		// Create sound pool to be able to play sound effects
		if (prefs.getBoolean("pref_key_enable_sounds", true)) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Effect volume is the device music volume ratio times the setting percentage. For
			// example, a volume of 10 of 15 and a setting of 60 give 0.667 × 0.6 = 0.4.
			soundVolume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (float) prefs.getInt("pref_key_sounds_volume", 100) / (float) 100;
			// volume keys control the music stream
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			if (Build.VERSION.SDK_INT >= 21) {// LOLLIPOP
				AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
				soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(audioAttributes).build();
			} else {
				soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
			}
			// Loading is asynchronous. The listener has to bring soundsLoaded up to 15 before
			// playSound does anything.
			soundPool.setOnLoadCompleteListener(new SoundLoadListener3(this));
			// The array order is the sound index used by playSound: 0 shop, 6 travel, 10 coin
			// flip, and so on.
			soundIds[0] = soundPool.load(this, R.raw.sound_shop, 1);
			soundIds[1] = soundPool.load(this, R.raw.sound_buy, 1);
			soundIds[2] = soundPool.load(this, R.raw.sound_sell, 1);
			soundIds[3] = soundPool.load(this, R.raw.sound_event, 1);
			soundIds[4] = soundPool.load(this, R.raw.sound_negate, 1);
			soundIds[5] = soundPool.load(this, R.raw.sound_magic, 1);
			soundIds[6] = soundPool.load(this, R.raw.sound_travel, 1);
			soundIds[7] = soundPool.load(this, R.raw.sound_damage_suffer, 1);
			soundIds[8] = soundPool.load(this, R.raw.sound_game_over, 1);
			soundIds[9] = soundPool.load(this, R.raw.sound_damage_dealt, 1);
			soundIds[10] = soundPool.load(this, R.raw.sound_default_coinflip, 1);
			soundIds[11] = soundPool.load(this, R.raw.sound_buy_shop, 1);
			soundIds[12] = soundPool.load(this, R.raw.sound_pay_loan, 1);
			soundIds[13] = soundPool.load(this, R.raw.sound_monster, 1);
			soundIds[14] = soundPool.load(this, R.raw.sound_event_good, 1);
		}
		// Music volume depending on game preferences
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		musicVolume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (float) prefs.getInt("pref_key_music_volume", 100) / (float) 100;
		boolean restoring = true;
		// A fresh start reads the launch extras, and a recreated activity reads its saved bundle.
		// Without extras, restoring stays true and the saved game is shown.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				noAds = extras.getBoolean("noADS");
				restoring = extras.getBoolean("isASavedGame");
				playGamesOn = extras.getBoolean("playGamesOn");
				currentMusic = extras.getInt("currentMusic", 0);
			}
		} else {
			noAds = (boolean) savedInstanceState.getBoolean("noADS");
			playGamesOn = savedInstanceState.getBoolean("playGamesOn");
			currentMusic = savedInstanceState.getInt("currentMusic", 0);
		}

		// Create the Google Api Client with access to the Play Games services
		if (playGamesOn) {
			GoogleApiClient.Builder apiBuilder = new GoogleApiClient.Builder(this);
			apiBuilder.addConnectionCallbacks(this);
			apiBuilder.addOnConnectionFailedListener(this);
			apiBuilder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
			apiBuilder.addApi(Drive.API);
			apiBuilder.addScope(Drive.SCOPE_APPFOLDER);
			apiClient = apiBuilder.build();
		}

		// Fill the goods layouts with names and mean prices (referenced in code by tags not ID's)
		GameState state = (((DragonTraderApp) getApplication()).getGameState());
		View container = findViewById(R.id.goods_container);
		for (int i = 0; i < state.goods.length; i++) {
			GoodsLayout layout = (GoodsLayout) container.findViewWithTag(Integer.toString(i));
			String goodsName = getResources().getQuantityString(state.goods[i].nameRes, 0);// get good name
			// The mean price shown is the base plus half the spread, using integer division. For
			// example, base 10 and spread 5 show 12.
			layout.setGoodsInfo(goodsName, i, state.goods[i].minValue+(state.goods[i].range/2));// mean price
		}
		// Update default goods layout amounts and stats
		updateStats();
		updateGoodsAmounts();
		// Restoring keeps the stored prices and shop states, while a new game rolls new prices and
		// opens the shops at random.
		if (restoring) {// restoring game from previous save
			// log analytics event
			((DragonTraderApp) getApplication()).logSelectContent("game","continue","continued");
			refreshGoods();
			updateShopButtons(state.isPaused, state.isFinished);
			// start the city music
			playMusic(state.deaths);
		} else {
			randomizeGoods();
			updateTravelScreen();
		}
		updateLoanAmount();
	}

	/**
	* Releases the sound pool and the music.
	*/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (music != null) {
			music.stop();
			music.reset();
			music.release();
			music = null;
		}
	}

	/**
	* Saves the game state and releases the music.
	*/
	@Override
	public void onPause() {
		// Save current game state
		((DragonTraderApp) getApplication()).saveGameState();
		// Stop and release music in case of game is paused
		if (music != null) {
			music.stop();
			music.reset();
			music.release();
			music = null;
		}
		super.onPause();
	}

	/**
	* Restarts the music and applies the language again.
	*/
	@Override
	public void onResume() {
		// The music was released in onPause, so it is rebuilt here from currentMusic.
		playMusic(currentMusic);// restart music if was playing before
		((DragonTraderApp) getApplication()).applyLanguagePreference(this);
		super.onResume();
	}

	/**
	* Stores the data needed to restore the activity when onCreate is called.
	*/
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("noADS", noAds);
		savedInstanceState.putBoolean("playGamesOn", playGamesOn);
		savedInstanceState.putInt("currentMusic", currentMusic);
	}

	/**
	* Connects to the Play Games Services if they are on.
	* Calls when activity is visible to the user.
	*/
	@Override
	protected void onStart() {
		super.onStart();
		if (playGamesOn) {
			// Connect the client.
			if (apiClient != null) {
				apiClient.c();
			}
		}
	}

	/**
	* Disconnects from the Play Games service.
	* Calls when activity is no longer visible to user.
	*/
	@Override
	protected void onStop() {
		super.onStop();
		if (apiClient != null) {
			apiClient.d();
		}
	}

	/**
	* Force fullscreen when app gain focus in the android system.
	*/
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			boolean fullscreenEnabled = prefs.getBoolean("pref_key_fullscreen", true);
			if (fullscreenEnabled) {
				// force immersive mode with hidden controls
				if (Build.VERSION.SDK_INT >= 19) {
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE);
				}
			}
		}
	}

	/**
	* On the first call only marks the quest as shown; afterwards shows the quest rows instead of the goods.
	*/
	public void toggleQuestRows() {
		GameState state = (((DragonTraderApp) getApplication()).getGameState());
		// The first call only sets the flags and leaves the goods visible. Every later call hides
		// the goods and shows the three quest rows.
		if (!state.progress.shown) {
			state.progress.shown = true;
			state.progress.revealPending = true;
		} else {
			// show quest rows
			findViewById(R.id.quest_request_row_01).setVisibility(View.VISIBLE);
			findViewById(R.id.quest_request_row_02).setVisibility(View.VISIBLE);
			findViewById(R.id.quest_request_row_03).setVisibility(View.VISIBLE);
			// hide goods
			View container = findViewById(R.id.goods_container);
			for (int i = 0; i < state.goods.length; i++) {
				View layout = container.findViewWithTag(Integer.toString(i));
				layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	* Refreshes the buttons of all goods rows.
	*/
	public void refreshGoodsViews() {
		// get all game objects for operation
		GameState state = (((DragonTraderApp) getApplication()).getGameState());

		// go through goods layouts updating them
		View container = findViewById(R.id.goods_container);
		for (int i =  0; i < state.goods.length; i++) {
			GoodsLayout layout = (GoodsLayout) container.findViewWithTag(Integer.toString(i));
			layout.updateButtons();
		}
	}

	// refresh game interface with the current loan debt
	public void updateLoanAmount() {
		// Get game objects
		GameState state = (((DragonTraderApp) getApplication()).getGameState());
		TextView funds = (TextView) findViewById(R.id.loanAmount);// loan amount
		// A loan of 0 means it was repaid. The button is then disabled for good, since nothing
		// here enables it again.
		if (state.targetFunds == 0) {
			funds.setText(String.format(Locale.getDefault(), "%1$d", 0));
			funds.setTextColor(ContextCompat.getColor(this, R.color.colorGreen));
			Button loanButton = (Button) findViewById(R.id.loanButton);
			loanButton.setEnabled(false);
			loanButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_loan_disabled, 0, 0);
		} else {
			// Survival mode shows infinity and leaves state.funds unchanged.
			if (state.startCity == 5) {
				// infinite loan in survival mode
				funds.setText(R.string.infinity);
			} else {
				// the loan grows daily from the base amount to the target amount on the last day
				double ratio = (double) ((double) state.targetFunds / (double) state.baseFunds);
				double exponent =  (double) ((double) 1 / (double) state.maxDays);
				double dailyRate =  ((double) Math.pow(ratio, exponent));
				double growth =  ((double) Math.pow(dailyRate, state.day));
				// state.funds is written here and read by the loan button's payment check, so this
				// must run after the day changes and before the player can pay.
				state.funds = (int) Math.min(Math.ceil((double) (state.baseFunds * growth)), state.targetFunds);
				funds.setText(String.format(Locale.getDefault(), "%1$d", state.funds));
			}
		}
	}

	/**
	* Executes the events that happen at the end of each day.
	*/
	public void endOfDayEvents() {
		// get state
		GameState state = (((DragonTraderApp) getApplication()).getGameState());

		state.xpGained += PlayerLevelUtilities.getDailyXP(state.route);

		// daily interest on gold, capped depending on the game mode
		if (state.challengeFlags[6]) {
			switch (state.startCity) {
				case 1: {
					// Interest is 5% of the gold, truncated, and capped per mode. For example,
					// 30000 gold in mode 1 gives min(1500, 1000) = 1000. 10 gold gives 0. Modes
					// outside 1-5 get no interest.
					state.gold += Math.min((int) ((float) state.gold * 0.05f), 1000);
					break;
				}
				case 2: {
					state.gold += Math.min((int) ((float) state.gold * 0.05f), 1500);
					break;
				}
				case 3: {
					state.gold += Math.min((int) ((float) state.gold * 0.05f), 3000);
					break;
				}
				case 4: {
					state.gold += Math.min((int) ((float) state.gold * 0.05f), 10000);
					break;
				}
				case 5: {
					state.gold += Math.min((int) ((float) state.gold * 0.05f), 3000);
					break;
				}
			}
		}

		// daily income from the tavern keeper, doubled in survival mode
		if (state.pendingRewards.contains(GameState.ItemType.TAVERN_KEEPER) == true) {
			// The income grows with the day. On day 12 it is 120 gold, or 240 in survival mode.
			if (state.startCity == 5) {
				state.gold += state.day * 20;
			} else {
				state.gold += state.day * 10;
			}
		}

		if (state.challengeFlags[4]) {
			// regain one hit point when the countdown ends
			if (state.weatherLevel > 0) {
				state.weatherLevel--;
				if (state.weatherLevel == 0 && state.heroRepMax < state.guildRepMax) {
					state.heroRepMax++;
					MessageDialog mdlg = new MessageDialog();
					mdlg.configure(
							true,
							getString(R.string.level_title_4),
							getString(R.string.level_message_4),
							R.string.ok,
							MessageDialog.DialogAction.DISMISS,
							0,
							MessageDialog.DialogAction.DISMISS,
							R.drawable.event9,
							0
					);
					mdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.loan_pay_question));
				}
			}
		}

		// When the countdown reaches 0, the invisibility flag is removed. It is never removed
		// while the counter is still positive.
		if (state.banditLevel > 0) {
			state.banditLevel--;
			if (state.banditLevel == 0) {
				if (state.pendingRewards.contains(GameState.ItemType.INVISIBILITY)) {
					state.pendingRewards.remove(GameState.ItemType.INVISIBILITY);
				}
			}
		}

		if (state.monsterFragrance > 0) {
			state.monsterFragrance--;
			if (state.monsterFragrance == 0) {
				if (state.pendingRewards.contains(GameState.ItemType.MONSTER_FRAGRANCE)) {
					state.pendingRewards.remove(GameState.ItemType.MONSTER_FRAGRANCE);
				}
			}
		}

		if (state.hasInvisibility) {
			// lose 10% of the gold each day
			state.gold *= 0.9f;
		}

		// Runs on even days only.
		if (state.hasCaravanBonus && (state.day % 2) == 0) {
			// lose a hit point every second day, die at the last one
			MessageDialog mdlg = new MessageDialog();
			// A hit point is lost while more than one is left. At 1 or less the hero dies: gold
			// and hit points go to 0 and the saved game is marked as finished.
			if (state.heroRepMax > 1) {
				state.heroRepMax--;
				// The four-day countdown is started only the first time, while wasWounded is still
				// false. After this, wasWounded stays true for later losses.
				if (state.wasWounded == false && state.challengeFlags[4]) {
					state.weatherLevel = 4;
				}
				state.wasWounded = true;
				mdlg.configure(
						false,
						getString(R.string.challenge_title_23),
						getString(R.string.challenge_message_23_lose),
						R.string.ok,
						MessageDialog.DialogAction.DISMISS,
						0,
						MessageDialog.DialogAction.DISMISS,
						R.drawable.hp,
						0
				);
			} else {
				// Set flag that there is no game in progress
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("ongoing_game", false);
				editor.apply();

				state.gold = 0;
				state.heroRepMax = 0;
				mdlg.configure(
						false,
						getString(R.string.challenge_title_23),
						getString(R.string.challenge_message_23_die),
						R.string.ok,
						MessageDialog.DialogAction.ENDGAME,
						0,
						MessageDialog.DialogAction.DISMISS,
						R.drawable.hp,
						0
				);
			}
			mdlg.show(getSupportFragmentManager().beginTransaction(), getResources().getString(R.string.challenge_title_21));
		}

		if (state.hasSlaveDeal) {
			// every shop gets four random items
			Random rand = new Random();
			for (int i =  0; i < state.shops.length; i++) {
				state.shops[i].goodsIds.clear();
				// Every shop gets four new item indexes from 0 to items.length - 6, so the last
				// five items never appear. The same index can be drawn twice. This needs more than
				// five items in total, since nextInt rejects a bound of 0 or less.
				int max = state.items.length - 5;
				for (int j = 0; j < 4; j++) {
					state.shops[i].goodsIds.add(rand.nextInt(max));
				}
			}
		}
	}

	// Refresh displayed amounts of carried goods
	public void updateGoodsAmounts() {
		// get state for goods quantity
		GameState state = (((DragonTraderApp) getApplication()).getGameState());
		// refresh good counts
		View container = findViewById(R.id.goods_container);
		for (int i = 0; i < state.goods.length; i++) {
			GoodsLayout layout = (GoodsLayout) container.findViewWithTag(Integer.toString(i));
			layout.setQuantity(state.goodsCounts[i]);
		}
	}

	/**
	* Opens the shops at random and shows the current city with its image, music and travel button.
	*/
	public void updateTravelScreen() {
		Random rand = new Random();
		boolean shop1Visible = rand.nextBoolean();
		boolean shop2Visible = rand.nextBoolean();
		updateShopButtons(shop1Visible, shop2Visible);
		// city image, or the quest city image for city 5
		GameState state = (((DragonTraderApp) getApplication()).getGameState());
		ImageView image = (ImageView) findViewById(R.id.imageBG);// location image
		// City index 5 has no city_low image and uses the quest city image, so state.progress must
		// be set whenever deaths is 5.
		image.setImageResource(
			(state.deaths != 5) ?
			(getResources().getIdentifier("city_low" + state.deaths, "drawable", getPackageName())) :
			(state.progress.cityImage));
		// play the city music
		playMusic(state.deaths);
		// refresh goods rows
		refreshGoodsViews();
		// set button travel image depending on end goal
		Button travelButton = (Button) findViewById(R.id.travelButton);
		// Once the last day is reached, the travel button becomes a finish button. onClick then
		// calls travelOrFightDragon instead of opening the travel dialog.
		if (state.day >= state.maxDays) {
			travelButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_finish, 0, 0);
			travelButton.setText(R.string.finish);
		} else {
			travelButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_travel, 0, 0);
			travelButton.setText(R.string.travel);
		}
	}

	// Update gold, days, wagon load, city name, hit points and strength shown
	public void updateStats() {
		// get game objects
		GameState state = (((DragonTraderApp) getApplication()).getGameState());
		// Animate the gold amount when it changed
		TextView moneyText = (TextView) findViewById(R.id.goldAmount);
		// The gold text is replaced and animated only when the number differs from what is already
		// shown, so unchanged gold does not flash.
		if (Integer.parseInt(moneyText.getText().toString()) != state.gold) {
			moneyText.setText(String.format(Locale.getDefault(), "%1$d", state.gold));
			Animation animation = AnimationUtils.loadAnimation(GameActivity.this, R.anim.gold_animation);
			moneyText.startAnimation(animation);
		}
		// survival mode has no day limit
		if (state.startCity == 5) {
			((TextView) findViewById(R.id.dayAmount)).setText(String.format(Locale.getDefault(), "%1$d", state.day));// days
		} else {
			((TextView) findViewById(R.id.dayAmount)).setText(getString(R.string.a_div_b, state.day, state.maxDays));// days
		}
		((TextView) findViewById(R.id.goodsWagonAmount)).setText(getString(R.string.a_div_b, state.getTotal(), state.dangerLevel));
		((TextView) findViewById(R.id.cityTextView)).setText(getString(state.cities[state.deaths].nameRes));
		((TextView) findViewById(R.id.currHpTextView)).setText(getString(R.string.a_div_b, state.heroRepMax, state.guildRepMax));// hitpoints
		((TextView) findViewById(R.id.currStrTextView)).setText(String.format(Locale.getDefault(), "%1$d", state.travelDays));// strength

		// hitpoints color scheme
		if (state.heroRepMax == state.guildRepMax) {
			((TextView) findViewById(R.id.currHpTextView)).setTextColor(ContextCompat.getColor(this, R.color.colorGreen));
		} else if (state.heroRepMax <= 1) {
			((TextView) findViewById(R.id.currHpTextView)).setTextColor(ContextCompat.getColor(this, R.color.colorRed));
		} else {
			((TextView) findViewById(R.id.currHpTextView)).setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
		}

		// stats button warns when only one hit point is left
		if (state.heroRepMax == 1) {
			((Button) findViewById(R.id.statsButton)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_stats_1hp, 0, 0);
		} else {
			((Button) findViewById(R.id.statsButton)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_stats, 0, 0);
		}
		refreshGoodsViews();
	}

	// Roll new prices for all goods and update the GUI
	public void randomizeGoods() {
		Random rand = new Random();
		// get game objects for goods roll
		GameState state = (((DragonTraderApp) getApplication()).getGameState());
		// generate values for goods layouts (referenced in code by tags not ID's)
		View container = findViewById(R.id.goods_container);
		for (int i =  0; i < state.goods.length; i++) {
			GoodsLayout layout = (GoodsLayout) container.findViewWithTag(Integer.toString(i));
			// With dragonUnlocked, each good is missing with a chance of one in three, even if it
			// is locked otherwise. Locked goods still get a rolled price here. A value of 0 marks
			// a good as unavailable.
			if (state.dragonUnlocked) {
				// each good is unavailable with a chance of one in three
				int diceRoll = rand.nextInt(3);
				if (diceRoll == 0) {
					layout.setValue(0);
				} else {
					layout.setValue(state.goods[i].roll());
				}
			} else {
				if (state.goods[i].available == false) {
					// goods not unlocked get the price 0
					layout.setValue(0);
				} else {
					layout.setValue(state.goods[i].roll());
				}
			}
		}
		refreshGoodsViews();
	}

	// Apply a pending price drop or price rise to one good
	public void applyPendingTrade() {
		// get game objects for shop calculation
		GameState state = (((DragonTraderApp) getApplication()).getGameState());
		View container = findViewById(R.id.goods_container);

		// A pending rise (minRoundsLeft) and a pending drop (sellPriceLimit) each hold a goods
		// index, and -1 means none. Applying either one clears both, so when both are set only the
		// rise is applied.
		if (state.minRoundsLeft >= 0) {
			GoodsLayout layout = (GoodsLayout) container.findViewWithTag(Integer.toString(state.minRoundsLeft));
			// mean price multiplied by the factor
			int originalityFactor = (2 * state.goods[state.minRoundsLeft].minValue) + state.goods[state.minRoundsLeft].range;
			layout.setValue((int) ((originalityFactor / 2) * state.buyPriceFactor));
			layout.updateButtons();

			// clear both pending changes
			state.minRoundsLeft = -1;
			state.sellPriceLimit = -1;
		}

		if (state.sellPriceLimit >= 0) {
			GoodsLayout layout = (GoodsLayout) container.findViewWithTag(Integer.toString(state.sellPriceLimit));
			// mean price divided by the factor
			int originalityFactor = (2 * state.goods[state.sellPriceLimit].minValue) + state.goods[state.sellPriceLimit].range;
			// Same mean of 12 in that example, divided by sellPriceFactor and truncated.
			layout.setValue((int) ((originalityFactor / 2) / state.sellPriceFactor));
			layout.updateButtons();

			// clear both pending changes
			state.minRoundsLeft = -1;
			state.sellPriceLimit = -1;
		}
	}

	/**
	* Enables or disables the two shop buttons; a shop that is not available stays disabled.
	* @param shop1Flag Flag notifying whether first shop is available for this turn
	* @param shop2Flag Flag notifying whether second shop is available for this turn
	*/
	public void updateShopButtons(boolean shop1Flag, boolean shop2Flag) {
		// get game objects for shop calculation
		GameState state = (((DragonTraderApp) getApplication()).getGameState());
		// update shop state and image
		int firstShop = state.cities[state.deaths].firstIndex;
		// A shop marked as unavailable overrides the random roll, so it never opens.
		if (!state.shops[firstShop].enabled) {
			shop1Flag = false;
		}
		Button shopButton1 = (Button) findViewById(R.id.shopButton1);
		shopButton1.setEnabled(shop1Flag);
		// The open state of the two shops is kept in isPaused and isFinished. onCreate passes them
		// back in when restoring, so the same shops stay open after a restart.
		state.isPaused = shop1Flag;
		if (state.isPaused) {
			shopButton1.setCompoundDrawablesWithIntrinsicBounds(0, state.shops[firstShop].iconRes, 0, 0);
		} else {
			shopButton1.setCompoundDrawablesWithIntrinsicBounds(0, state.shops[firstShop].disabledIconRes, 0, 0);
		}
		int secondShop = state.cities[state.deaths].secondIndex;
		if (!state.shops[secondShop].enabled) {
			shop2Flag = false;
		}
		Button shopButton2 = (Button) findViewById(R.id.shopButton2);
		shopButton2.setEnabled(shop2Flag);
		state.isFinished = shop2Flag;
		if (state.isFinished) {
			shopButton2.setCompoundDrawablesWithIntrinsicBounds(0, state.shops[secondShop].iconRes, 0, 0);
		} else {
			shopButton2.setCompoundDrawablesWithIntrinsicBounds(0, state.shops[secondShop].disabledIconRes, 0, 0);
		}
	}


	/**
	* Unlocks an achievement in the player's Google Play Games profile.
	* @param achievementId ID of the achievement to be unlocked
	*/
	public void unlockAchievement(String achievementId) {
		// only when connected
		GameState state = (((DragonTraderApp) getApplication()).getGameState());
		// Achievements are unlocked only with a connected client and a chosen route. Otherwise the
		// call does nothing.
		if (apiClient != null && apiClient.h() && state.route > 0) {
			Games.Achievements.unlock(apiClient, achievementId);
		}
	}

	/**
	* Handles connection problems with Google Play Games.
	* @param connectionResult Object that stores the failure reason
	*/
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// If the sign in process is active onConnectionFailed will be ignored
		if (signInInProgress) {
			return;
		}
		// A failure is handled only while resolvingError or shouldResolve is set. Both are cleared
		// at once, so the same request is not handled twice.
		if (resolvingError || shouldResolve) {
			shouldResolve = false;
			resolvingError = false;
			signInInProgress = true;
			boolean connected = BaseGameUtils.resolveConnectionFailure(this, apiClient, connectionResult, requestCodeSignIn, getString(R.string.unknown_error));
			// If the call returns false, the flag is cleared again so a later failure can still be
			// handled.
			if (!connected) {
				signInInProgress = false;
			}
		}
	}

	/**
	* Reconnects to the Google Play Services after the connection was suspended.
	* @param i cause of the suspension
	*/
	@Override
	public void onConnectionSuspended(int i) {
		apiClient.c();
	}

	/**
	* Whether the quest may be offered: no current city set, not in survival mode and a route chosen.
	* @param state Reference to the game state object which holds all the necessary data
	* @return True if the quest may be offered
	*/
	public boolean isTravelAllowed(GameState state) {
		if (state.challengeNumber >= 0 || state.startCity == 5 || state.route == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	* Called when the connection with the Google Play Games service succeeded.
	* @param bundle connection hint data
	*/
	@Override
	public void onConnected(Bundle bundle) {
	}
}
