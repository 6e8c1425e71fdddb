/*
 * Runs a scripted trading tutorial on the game screen layout. onCreate builds a fresh GameState
 * with fixed prices, disables every button, inserts the tutorial text and enables only the buy
 * button of good 2. Each step method advances tutorialStep, changes the shared state, refreshes
 * the views from that state and flashes the next instruction; which step can come next depends on
 * the controls the current step leaves enabled. The update methods only copy state into views,
 * while playSound and playMusic wrap a SoundPool and a static MediaPlayer.
 */
package com.renlano.dragontrader.tutorial;

import android.support.v4.app.FragmentActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.buongiorno.wrapper.StartActivity;
import com.renlano.dragontrader.DragonTraderApp;
import com.renlano.dragontrader.GameState;
import com.renlano.dragontrader.GoodsLayout;
import com.renlano.dragontrader.HomeScreenActivity;
import com.renlano.dragontrader.R;
import com.renlano.dragontrader.ShopDialogFragment;
import com.renlano.dragontrader.TravelDialogFragment;

import java.util.Locale;

public class TutorialActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Read from the launching intent or from saved state, and written back in onSaveInstanceState.
	 */
	boolean noAds = true;
	/**
	 * Time of the last accepted onClick on the elapsedRealtime clock, used to drop clicks that
	 * come less than 500 ms apart.
	 */
	private long lastClickTime = 0;
	private SoundPool soundPool = null;
	/**
	 * Package-visible so SoundLoadListener can increment it; playSound works only once this
	 * reaches soundIds.length (15).
	 */
	int loadedSounds = 0;
	private float sfxVolume = 1.0f;
	private float musicVolume = 1.0f;
	/**
	 * SoundPool sample ids indexed by sound number, filled in onCreate in a fixed order that
	 * callers of playSound rely on.
	 */
	private int[] soundIds = new int[15];
	/**
	 * Static, so every instance of this activity shares one player; each place that replaces or
	 * drops it stops, resets and releases it first.
	 */
	private static MediaPlayer musicPlayer;
	/**
	 * Last requested track id, kept so onResume can restart it and saved across recreation.
	 */
	private int currentMusic = 0;
	/**
	 * The tutorial's own game state, created in onCreate and read or changed through this activity
	 * by the listeners and dialogs.
	 */
	GameState state = null;

	/**
	 * Current tutorial step from 1 to 7, handed to the travel dialog on each travel click.
	 */
	private int tutorialStep = 1;
	private TextView tutorialText = null;

	/**
	 * Adds to the player's gold, which goldAmount shows.
	 */
	void addGold(int amount) {
		// Nothing is redrawn here; the shown gold only changes once updateStatsDisplay runs.
		state.gold += amount;
	}

	/**
	 * Applies a purchase of value units of good 2 at 9 each, so 5 units cost 45 gold. It then
	 * locks the buy button and unlocks travel for step 2. A value of 0 still advances the step.
	 */
	public void tutorialBuy(int value) {
		tutorialStep = 2;
		state.gold -= (9 * value);
		state.goodsCounts[2] += value;
		// State is changed first because both update methods read from it.
		updateGoodsDisplay();
		updateStatsDisplay();
		playSound(1);
		((GoodsLayout) findViewById(R.id.goods_container)
				.findViewWithTag("2")).findViewById(R.id.buy)
				.setEnabled(false);
		// Enabling travel lets the player move on to the next step.
		findViewById(R.id.travelButton).setEnabled(true);
		tutorialText.setText(getString(R.string.tutorial_step_2));
		// The animation is loaded again on each call, so the flash restarts on the new text.
		android.view.animation.Animation animation = AnimationUtils
				.loadAnimation(this, R.anim.tutorial_flash);
		tutorialText.startAnimation(animation);
	}

	/**
	 * Mirrors tutorialBuy at 17 each, so selling 5 units earns 85 gold. It also offers shop 1 for
	 * step 4 and locks the sell button.
	 */
	public void tutorialSell(int value) {
		tutorialStep = 4;
		state.gold += (17 * value);
		state.goodsCounts[2] -= value;
		updateGoodsDisplay();
		updateStatsDisplay();
		// Only shop slot 1 is requested; updateShopButtons still checks that shop's own enabled
		// flag.
		updateShopButtons(true, false);
		playSound(1);
		((GoodsLayout) findViewById(R.id.goods_container)
				.findViewWithTag("2")).findViewById(R.id.sell)
				.setEnabled(false);
		tutorialText.setText(getString(R.string.tutorial_step_4));
		android.view.animation.Animation animation = AnimationUtils
				.loadAnimation(this, R.anim.tutorial_flash);
		tutorialText.startAnimation(animation);
	}

	/**
	 * Shows the shop dialog in tutorial mode and passes it this activity's state object. The
	 * dialog's tag is the shop1 string.
	 */
	public void openShop(int type) {
		ShopDialogFragment dialog = new ShopDialogFragment();
		dialog.setShopId(type);
		dialog.setTutorialState(true, state);
		dialog.show(getSupportFragmentManager().beginTransaction(), getResources()
				.getString(R.string.shop1));
		playSound(0);
	}

	/**
	 * Always releases the current player first, so a track stops even when music is switched off
	 * in preferences. Any id without a case (for example 5 to 19) leaves no player running.
	 */
	public void playMusic(int id) {
		// Recorded before the preference check, so onResume retries this same track later.
		currentMusic = id;
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.reset();
			musicPlayer.release();
			musicPlayer = null;
		}
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"pref_key_enable_music", true) == false) {
			return;
		}
		switch (id) {
		case 0:
			musicPlayer = MediaPlayer.create(this, R.raw.ashenburg);
			break;
		case 1:
			musicPlayer = MediaPlayer.create(this, R.raw.bedalyss);
			break;
		case 2:
			musicPlayer = MediaPlayer.create(this, R.raw.calledria);
			break;
		case 3:
			musicPlayer = MediaPlayer.create(this, R.raw.dithenos);
			break;
		case 4:
			musicPlayer = MediaPlayer.create(this, R.raw.essendria);
			break;
		case 20:
			musicPlayer = MediaPlayer.create(this, R.raw.fight);
			break;
		case 21:
			musicPlayer = MediaPlayer.create(this, R.raw.fight_dragon);
			break;
		}
		// MediaPlayer.create returns null when it fails, and this check also covers ids that had
		// no case.
		if (musicPlayer != null) {
			musicPlayer.setLooping(true);
			musicPlayer.setVolume(musicVolume, musicVolume);
			musicPlayer.start();
		}
	}

	/**
	 * Arrival at the first destination. The day advances and deaths becomes 4, the index that
	 * picks the city name, background, music and shops. New fixed prices are then shown and
	 * selling good 2 is unlocked.
	 */
	public void setupStepThree() {
		tutorialStep = 3;
		state.day++;
		// Must be set before the update calls below, since all of them read it.
		state.deaths = 4;
		updateGoodsDisplay();
		updateStatsDisplay();
		updateCityBackground();
		updateShopButtons(false, false);
		playSound(1);
		View goodsContainer = findViewById(R.id.goods_container);
		// The loop indexes this array by good, so it needs at least state.goods.length entries.
		// Good 2 is now 17, the fixed price the sell listeners use.
		state.goodsPrices = new int[] { 4, 10, 17, 20, 38, 52, 53, 70, 121 };
		for (int i = 0; i < state.goods.length; ++i) {
			GoodsLayout layout = goodsContainer.findViewWithTag(Integer
					.toString(i));
			// The shown mean is minValue plus half the range, using integer division; for example,
			// min 8 and range 5 give 10.
			layout.setGoodsInfo(getResources().getQuantityString(
					state.goods[i].nameRes, 0), i, state.goods[i].minValue
					+ (state.goods[i].range / 2));
			layout.setValue(state.goodsPrices[i]);
			// Only good 2's sell button is unlocked and wired to the tutorial sell listeners.
			if (i == 2) {
				Button s = layout.findViewById(R.id.sell);
				s.setEnabled(true);
				s.setOnClickListener(new SellClickListener(this));
				s.setOnLongClickListener(new SellLongClickListener(this));
			}
		}
		// Travel stays locked through the sale; setupStepFive enables it again.
		findViewById(R.id.travelButton).setEnabled(false);
		tutorialText.setText(getString(R.string.tutorial_step_3));
		android.view.animation.Animation animation = AnimationUtils
				.loadAnimation(this, R.anim.tutorial_flash);
		tutorialText.startAnimation(animation);
	}

	/**
	 * Unlocks travel and shows the step 5 text, leaving the game state unchanged.
	 */
	public void setupStepFive() {
		tutorialStep = 5;
		findViewById(R.id.travelButton).setEnabled(true);
		tutorialText.setText(getString(R.string.tutorial_step_5));
		android.view.animation.Animation animation = AnimationUtils
				.loadAnimation(this, R.anim.tutorial_flash);
		tutorialText.startAnimation(animation);
	}

	/**
	 * Locks travel, shows the travel_low2 scene through showLocation(2) and opens the tutorial
	 * combat dialog.
	 */
	public void startCombat() {
		tutorialStep = 6;
		findViewById(R.id.travelButton).setEnabled(false);
		showLocation(2);
		CombatDialogFragment fragment = new CombatDialogFragment();
		fragment.show(getSupportFragmentManager().beginTransaction(),
				"tutorial_combat");
	}

	/**
	 * Step 7: arrival in city 2. The travel button gets the tutorial's end action.
	 */
	public void setupStepSeven() {
		tutorialStep = 7;
		state.day++;
		// Switches the city index to 2 before the display updates read it.
		state.deaths = 2;
		updateGoodsDisplay();
		updateStatsDisplay();
		updateCityBackground();
		updateShopButtons(false, false);
		playSound(1);
		playMusic(2);
		View goodsContainer = findViewById(R.id.goods_container);
		state.goodsPrices = new int[] { 3, 13, 15, 25, 32, 56, 75, 80, 93 };
		for (int i = 0; i < state.goods.length; ++i) {
			GoodsLayout layout = goodsContainer.findViewWithTag(Integer
					.toString(i));
			layout.setGoodsInfo(getResources().getQuantityString(
					state.goods[i].nameRes, 0), i, state.goods[i].minValue
					+ (state.goods[i].range / 2));
			layout.setValue(state.goodsPrices[i]);
		}
		findViewById(R.id.travelButton).setEnabled(true);
		// Replaces the travel button's click handler with a TutorialEndClickListener for the rest
		// of the tutorial.
		findViewById(R.id.travelButton).setOnClickListener(
				new TutorialEndClickListener(this));
		tutorialText.setText(getString(R.string.tutorial_step_7));
		android.view.animation.Animation animation = AnimationUtils
				.loadAnimation(this, R.anim.tutorial_flash);
		tutorialText.startAnimation(animation);
	}

	/**
	 * With targetFunds 0 it shows a green 0 and locks the loan button. Otherwise funds grow
	 * geometrically from baseFunds toward targetFunds over maxDays. For example, base 100, target
	 * 400 and maxDays 2 give eta = 2, so on day 1 funds = ceil(100 × 2) = 200.
	 */
	public void updateLoanDisplay() {
		TextView loanTextView = (TextView) findViewById(R.id.loanAmount);
		if (state.targetFunds == 0) {
			loanTextView.setText(String.format(Locale.getDefault(), "%1$d", 0));
			loanTextView.setTextColor(ContextCompat.getColor(this, R.color.colorGreen));
			Button loan = (Button) findViewById(R.id.loanButton);
			loan.setEnabled(false);
			loan.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.button_loan_disabled, 0, 0);
		} else {
			double eta = Math.pow((double) state.targetFunds
					/ (double) state.baseFunds,
					1.0d / ((double) state.maxDays));
			double logstuff = Math.pow(eta, (double) state.day);
			// Capped at targetFunds so days past maxDays, or rounding upward, never show more than
			// the target.
			state.funds = (int) Math
					.min(Math.ceil((double) state.baseFunds * logstuff),
							state.targetFunds);
			loanTextView.setText(String.format(Locale.getDefault(), "%1$d",
					state.funds));
		}
	}

	/**
	 * Rows are found by tags "0", "1" and so on, so the layout needs one GoodsLayout per good.
	 */
	public void updateGoodsDisplay() {
		View goodsContainer = findViewById(R.id.goods_container);
		for (int i = 0; i < state.goods.length; ++i) {
			GoodsLayout layout = goodsContainer.findViewWithTag(Integer
					.toString(i));
			layout.setQuantity(state.goodsCounts[i]);
		}
	}

	public void updateCityBackground() {
		ImageView bgimg = (ImageView) findViewById(R.id.imageBG);
		Resources res = getResources();
		// The drawable is looked up by name at run time, so deaths 4 loads city_low4;
		// getIdentifier returns 0 when no drawable has that name.
		int id = res.getIdentifier("city_low" + state.deaths, "drawable",
				getPackageName());
		bgimg.setImageResource(id);
		// Each city change also switches to the track numbered like the city.
		playMusic(state.deaths);
	}

	public void updateStatsDisplay() {
		TextView goldTextView = (TextView) findViewById(R.id.goldAmount);
		// Parses the shown gold so the gold animation runs only when the value actually changes;
		// this relies on the text being a plain integer, as written below.
		if (Integer.parseInt(goldTextView.getText().toString()) != state.gold) {
			goldTextView.setText(String.format(Locale.getDefault(), "%1$d",
					state.gold));
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.gold_animation);
			goldTextView.startAnimation(anim);
		}
		TextView dayAmount = (TextView) findViewById(R.id.dayAmount);
		dayAmount.setText(getString(R.string.a_div_b, state.day, state.maxDays));
		TextView wagonAmount = (TextView) findViewById(R.id.goodsWagonAmount);
		wagonAmount
				.setText(getString(R.string.a_div_b, state.getTotal(), state.dangerLevel));
		TextView cityTextView = (TextView) findViewById(R.id.cityTextView);
		// The city name comes from cities[deaths], the same index used for the background and the
		// shops.
		cityTextView.setText(getString(state.cities[state.deaths].nameRes));

		TextView heroRepMax = (TextView) findViewById(R.id.currHpTextView);
		heroRepMax.setText(getString(R.string.a_div_b, state.heroRepMax, state.guildRepMax));
		TextView travelDaysTextView = (TextView) findViewById(R.id.currStrTextView);
		travelDaysTextView.setText(String.format(Locale.getDefault(), "%1$d",
				state.travelDays));
		
		// Green when heroRepMax equals guildRepMax, red at 1 or below, white otherwise. Equality
		// is tested first, so with both at 1 the text is green.
		if (state.heroRepMax == state.guildRepMax) {
			((TextView) findViewById(R.id.currHpTextView))
			.setTextColor(ContextCompat.getColor(this, R.color.colorGreen));
		} else if (state.heroRepMax <= 1){
			((TextView) findViewById(R.id.currHpTextView))
			.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
		} else {
			((TextView) findViewById(R.id.currHpTextView))
			.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
		}

		// Only exactly 1 switches the stats button to the 1hp icon.
		if (state.heroRepMax == 1) {
			((Button) findViewById(R.id.statsButton))
					.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.button_stats_1hp, 0, 0);
		} else {
			((Button) findViewById(R.id.statsButton))
					.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.button_stats, 0, 0);
		}

	}

	/**
	 * Disables all buttons on the given UI element.
	 */
	private void disableButtons(ViewGroup ui) {
		// Recurses into nested groups so buttons inside the goods rows are reached too.
		for (int i = 0; i < ui.getChildCount(); ++i) {
			View c = ui.getChildAt(i);
			if (c instanceof Button) {
				c.setEnabled(false);
			}
			if (c instanceof ViewGroup) {
				disableButtons((ViewGroup) c);
			}
		}
	}

	public void showLocation(int id) {
		ImageView bgimg = findViewById(R.id.imageBG);
		TextView cityTextView = findViewById(R.id.cityTextView);
		// Ids below 4 show drawable travel_low<id> with the travel caption; 4 and above show the
		// dragon nest.
		if (id < 4) {
			Resources res = getResources();
			int imgid = res.getIdentifier("travel_low" + id, "drawable",
					getPackageName());
			bgimg.setImageResource(imgid);
			cityTextView.setText(getString(R.string.travel));
		} else {
			bgimg.setImageResource(R.drawable.dragon_nest_low);
			cityTextView.setText(getString(R.string.dragon_nest));
		}

	}

	public void updateShopButtons(boolean shop1, boolean shop2) {
		// Shop index for the first slot of the current city, found through cities[deaths].
		int i = state.cities[state.deaths].firstIndex;
		// A slot is enabled only when the caller asks for it and that shop's own flag allows it.
		shop1 = shop1 && state.shops[i].enabled;
		Button shop1Button = findViewById(R.id.shopButton1);
		shop1Button.setEnabled(shop1);
		// The result is also stored in state.isPaused for slot 1, as state.isFinished is for slot
		// 2 below, and it picks the normal or disabled icon.
		state.isPaused = shop1;
		if (state.isPaused) {
			shop1Button.setCompoundDrawablesWithIntrinsicBounds(0,
					state.shops[i].iconRes, 0, 0);
		} else {
			shop1Button.setCompoundDrawablesWithIntrinsicBounds(0,
					state.shops[i].disabledIconRes, 0, 0);

		}
		i = state.cities[state.deaths].secondIndex;
		shop2 = shop2 && state.shops[i].enabled;
		Button shop2Button = findViewById(R.id.shopButton2);
		shop2Button.setEnabled(shop2);
		state.isFinished = shop2;
		if (state.isFinished) {
			shop2Button.setCompoundDrawablesWithIntrinsicBounds(0,
					state.shops[i].iconRes, 0, 0);
		} else {
			shop2Button.setCompoundDrawablesWithIntrinsicBounds(0,
					state.shops[i].disabledIconRes, 0, 0);

		}
	}

	/**
	 * Plays only after all 15 samples have reported loading, and ignores ids of 15 or more. With
	 * sounds off soundPool stays null, so nothing plays.
	 */
	public void playSound(int id) {
		if (soundPool != null && id < soundIds.length
				&& loadedSounds == soundIds.length) {
			// Plays at priority 10, with no loop and at normal rate.
			soundPool.play(soundIds[id], sfxVolume, sfxVolume, 10, 0, 1.0f);
		}
	}

	/**
	 * Button action handler.
	 */
	@Override
	public void onClick(View view) {
		

		// Clicks less than 500 ms after the last accepted one are dropped, so a double tap cannot
		// open the travel dialog twice.
		if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		int id = view.getId();
		if (id == R.id.travelButton) {
			// Travel
			TravelDialogFragment fragment = new TravelDialogFragment();
			fragment.setTutorialState(true, tutorialStep);
			fragment.show(getSupportFragmentManager().beginTransaction(),
					"tutorial_travel");
			playSound(10);

		} else if (id == R.id.shopButton1) {
			// Shop 1
			openShop(state.cities[state.deaths].firstIndex);
		}
	}

	/**
	 * OnCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Before setContentView()
		if (prefs.getBoolean("pref_key_fullscreen", true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// requestFeature must run before setContentView, or Android throws.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			// Immersive flags exist only from API 19, so older devices get just the fullscreen
			// window flag.
			if (Build.VERSION.SDK_INT >= 19) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE);
			}
		}

		DragonTraderApp app = (DragonTraderApp) getApplication();
		app.applyLanguagePreference(this);

		setContentView(R.layout.activity_game);

		Typeface custom_font = ((DragonTraderApp) getApplication())
				.getTypeface();
		((TextView) findViewById(R.id.goldAmount)).setTypeface(custom_font);
		((TextView) findViewById(R.id.goodsWagonAmount))
				.setTypeface(custom_font);
		((TextView) findViewById(R.id.dayAmount)).setTypeface(custom_font);
		((TextView) findViewById(R.id.loanAmount)).setTypeface(custom_font);
		((TextView) findViewById(R.id.currHpTextView)).setTypeface(custom_font);
		((TextView) findViewById(R.id.currStrTextView)).setTypeface(custom_font);
		((TextView) findViewById(R.id.cityTextView)).setTypeface(custom_font);
		((Button) findViewById(R.id.shopButton1)).setTypeface(custom_font);
		((Button) findViewById(R.id.shopButton2)).setTypeface(custom_font);
		((Button) findViewById(R.id.loanButton)).setTypeface(custom_font);
		((Button) findViewById(R.id.statsButton)).setTypeface(custom_font);
		((Button) findViewById(R.id.travelButton)).setTypeface(custom_font);
		((TextView) findViewById(R.id.buy_col)).setTypeface(custom_font);
		((TextView) findViewById(R.id.cost_mean_col)).setTypeface(custom_font);
		((TextView) findViewById(R.id.name_col)).setTypeface(custom_font);
		((TextView) findViewById(R.id.qty_col)).setTypeface(custom_font);
		((TextView) findViewById(R.id.sell_col)).setTypeface(custom_font);

		boolean showMean = prefs.getBoolean("pref_key_show_mean", true);
		if (showMean) {
			((TextView) findViewById(R.id.cost_mean_col)).setText(getResources()
					.getString(R.string.cost_mean_title));
		} else {
			((TextView) findViewById(R.id.cost_mean_col)).setText(getResources()
					.getString(R.string.cost_title));
		}

		if (prefs.getBoolean("pref_key_enable_sounds", true)) {
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			float curVolume = (float) audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = (float) audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float userVolume = (float) prefs.getInt(
					"pref_key_sounds_volume", 100);
			// Sound volume is the fraction of system music volume times the user's percentage; 10
			// of 15 at 60 gives 0.4.
			sfxVolume = curVolume / maxVolume * userVolume / 100.0f;
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// SoundPool.Builder exists only from API 21; older versions use the old constructor.
			if (Build.VERSION.SDK_INT >= 21) {
				AudioAttributes attrs = new AudioAttributes.Builder().setUsage(
						AudioAttributes.USAGE_GAME).setContentType(
						AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
				soundPool = new SoundPool.Builder().setMaxStreams(5)
						.setAudioAttributes(attrs).build();
			} else {
				soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
			}
			// Set before the loads start, so every completion is counted in loadedSounds.
			soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
			// The slot order here defines the ids callers pass to playSound; for example, 1 is
			// sound_buy and 10 is the sound played on travel.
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

		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		float curVolume = (float) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = (float) audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float userVolume = (float) prefs.getInt("pref_key_music_volume",
				100);
		// Music volume is worked out the same way, whether or not sound effects are enabled.
		musicVolume = curVolume / maxVolume * userVolume / 100.0f;

		// Restore saved state
		if (savedInstanceState == null) {
			// On a fresh start the values come from the launching intent's extras; after
			// recreation they come from the saved bundle.
			Bundle b = getIntent().getExtras();
			noAds = b.getBoolean("noADS");
			currentMusic = b.getInt("currentMusic", 0);
		} else {
			noAds = savedInstanceState.getBoolean("noADS");
			currentMusic = savedInstanceState.getInt("currentMusic", 0);
		}

		// The tutorial always starts from a new GameState; only noAds and the music id survive
		// recreation.
		state = new GameState();
		state.initGame(1, 1, 1, new boolean[20]);
		View goodsContainer = findViewById(R.id.goods_container);

		// Starting prices; good 2 costs 9, the fixed price the buy listeners use.
		state.goodsPrices = new int[] { 5, 12, 9, 24, 40, 35, 60, 79, 101 };
		for (int i = 0; i < state.goods.length; ++i) {
			GoodsLayout layout = (GoodsLayout) goodsContainer
					.findViewWithTag(Integer.toString(i));
			// Gives each row this tutorial's state object.
			layout.setExternalState(true, state);
			layout.setGoodsInfo(getResources().getQuantityString(
					state.goods[i].nameRes, 0), i, state.goods[i].minValue
					+ (state.goods[i].range / 2));
			layout.setValue(state.goodsPrices[i]);

		}

		// The displays refresh only after the state and prices are in place.
		updateStatsDisplay();
		updateGoodsDisplay();
		updateCityBackground();
		updateLoanDisplay();
		updateShopButtons(false, false);

		// Disable all buttons
		LinearLayout ui = (LinearLayout) findViewById(R.id.mainLayout);
		// Runs before the tutorial view is added, so the inserted view's own controls are left
		// untouched.
		disableButtons(ui);

		// Add tutorial to UI
		View tutorial = View.inflate(this, R.layout.tutorial_insert, null);
		// Inserted as the third child of mainLayout.
		ui.addView(tutorial, 2);
		tutorialText = tutorial.findViewById(R.id.tutorial_text);

		tutorialStep = 1;
		
		// Step 1 starts with only good 2's buy button re-enabled.
		Button b = ((GoodsLayout) goodsContainer.findViewWithTag("2")).findViewById(R.id.buy);
		b.setEnabled(true);
		b.setOnClickListener(new BuyClickListener(this));
		b.setOnLongClickListener(new BuyLongClickListener(this));
	}

	/**
	 * OnDestroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the sound pool and the shared music player so neither outlives the activity.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.reset();
			musicPlayer.release();
			musicPlayer = null;
		}
	}

	/**
	 * OnPause
	 */
	@Override
	public void onPause() {
		// Music is released on pause, and onResume creates it again from currentMusic.
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.reset();
			musicPlayer.release();
			musicPlayer = null;
		}
		super.onPause();
	}

	/**
	 * OnResume
	 */
	@Override
	public void onResume() {
		playMusic(currentMusic);
		super.onResume();
	}

	/**
	 * Save instance state
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Tutorial progress is not saved, so a recreated activity starts again at step 1.
		savedInstanceState.putBoolean("noADS", noAds);
		savedInstanceState.putInt("currentMusic", currentMusic);
	}

	/**
	 * OnStart
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * OnStop
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * On back pressed: return to main menu.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The home screen is started after the default back handling.
		StartActivity.startActivity(this, new Intent(this,
				HomeScreenActivity.class));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Immersive mode is applied again whenever the window regains focus, since the system can
		// clear these flags.
		if (hasFocus
				&& PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean("pref_key_fullscreen", true)
				&& Build.VERSION.SDK_INT >= 19) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}
}
