/*
 * Shows one good in a quest row and lets the player give units of it away by gesturing on the
 * row's give view. init inflates the layout, attaches a QuestRowTouchListener to the give view and
 * builds a GestureDetector around GestureHandler. The handler's callbacks take units from the
 * shared GameState goodsCounts at this row's index, then ask the GameActivity to refresh goods and
 * stats and play a sound. A tap or a double tap gives one unit, and a long press gives the whole
 * quantity. quantity, value, index and label are kept through view state saving.
 */
package com.renlano.dragontrader;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuestRequestRow extends LinearLayout {
	/**
	 * Built at the end of init and left null in the layout editor; GestureHandler's callbacks fire
	 * only for events passed to this detector.
	 */
	GestureDetector gestureDetector;
	private int quantity;
	private int value;
	/**
	 * Index into GameState.goodsCounts, used by every gesture callback.
	 */
	private int index;
	private String label;
	
	/**
	 * Shared by single and double taps for a half-second debounce; long presses neither check nor
	 * update it.
	 */
	private long lastClickTime = 0;

	private boolean showMean = true;
	private boolean selected = false;
	private GameState state = null;
	private boolean smallScreen = false;
	
	public QuestRequestRow(Context context) {
		super(context);
		this.init();
	}

	public int getQuantity() { return quantity; }
	public int getValue() { return value; }

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast expects the state produced by onSaveInstanceState below.
		QuestRequestRowSavedState savedState = (QuestRequestRowSavedState)state;
		super.onRestoreInstanceState(savedState.getSuperState());
		quantity = savedState.quantity;
		value = savedState.value;
		index = savedState.index;
		label = savedState.label;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		QuestRequestRowSavedState savedState = new QuestRequestRowSavedState(superState);
		savedState.quantity = quantity;
		savedState.value = value;
		savedState.index = index;
		savedState.label = label;
		return savedState;
	}
	
	private void init() {
		setSaveEnabled(true);
	
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		
		li = (LayoutInflater)getContext().getSystemService(infService);
		li.inflate(R.layout.quest_request_row, this, true);
		
		// The layout editor skips the rest, which needs an Activity whose application is a
		// DragonTraderApp.
		if (this.isInEditMode()) return;
		
		View giveView;
		giveView = findViewById(R.id.give);
		QuestRowTouchListener questTouchListener = new QuestRowTouchListener(this);
		giveView.setOnTouchListener(questTouchListener);
		
		TextView textView;
		textView = (TextView) findViewById(R.id.qty);
		textView.setTypeface(((DragonTraderApp) ((Activity) this.getContext()).getApplication()).getTypeface());

		textView = (TextView) findViewById(R.id.name);
		textView.setTypeface(((DragonTraderApp) ((Activity) this.getContext()).getApplication()).getTypeface());

		textView = (TextView) findViewById(R.id.remaining);
		textView.setTypeface(((DragonTraderApp) ((Activity) this.getContext()).getApplication()).getTypeface());
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		// Reads the pref_key_show_mean preference, which defaults to true when it is unset.
		showMean = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_key_show_mean", true);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Screens below density 2.0, such as a 1.5 hdpi device, are flagged as small.
		if (metrics.density < 2.0) smallScreen=true;
		
		gestureDetector = new GestureDetector(getContext(), new GestureHandler());
	}
	
	public QuestRequestRow(Context context, AttributeSet attr) {
		super(context, attr);
		this.init();
	}

	public QuestRequestRow(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		this.init();
	}
	
	public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent event) { 
			// Claims every down event, so the gesture is not dropped at its start.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			// A tap within 500 ms of the last accepted tap or double tap is ignored and reported
			// as unhandled.
			if (SystemClock.elapsedRealtime() - lastClickTime < 500){
			    return false;
			}
			lastClickTime = SystemClock.elapsedRealtime();
			
			// The context must be a GameActivity, and this local variable shadows the row's state
			// field.
			GameState state = ((DragonTraderApp) ((GameActivity) getContext()).getApplication()).getGameState();
			
			// Nothing is given when none of the good is held; index selects the good and must lie
			// within goodsCounts.
			if (state.goodsCounts[index] <= 0) {
				return false;
			}
			// The count is decremented in place in the shared game state before the activity
			// refreshes its display.
			state.goodsCounts[index]--;	
			((GameActivity) getContext()).updateGoodsAmounts();
			((GameActivity) getContext()).updateStats();
			((GameActivity) getContext()).playSound(2);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			GameState state = ((DragonTraderApp) ((GameActivity) getContext()).getApplication()).getGameState();

			// A long press gives the whole requested quantity at once, or nothing when fewer are
			// held, and is not debounced; only this path can trigger the market guard.
			if (state.goodsCounts[index] < quantity) {
				return;
			}
			// Worked example: with quantity 3 and 5 held, 2 are left; with only 2 held, nothing
			// changes.
			state.goodsCounts[index] -= quantity;
			((GameActivity) getContext()).updateGoodsAmounts();
			((GameActivity) getContext()).updateStats();
			((GameActivity) getContext()).playSound(2);
			// The guard encounter comes after the display updates and the sound, so it sees the
			// reduced counts.
			if (state.hasMarketGuard) {
				((GameActivity) getContext()).marketGuardEncounter();
			}
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			// A double tap gives one unit under the same 500 ms debounce; the tap that starts a
			// double tap does not also produce a confirmed single tap.
			if (SystemClock.elapsedRealtime() - lastClickTime < 500){
			    return false;
			}
			lastClickTime = SystemClock.elapsedRealtime();
			
			GameState state = ((DragonTraderApp) ((GameActivity) getContext()).getApplication()).getGameState();

			if (state.goodsCounts[index] <= 0) {
				return false;
			}
			state.goodsCounts[index]--;	
			((GameActivity) getContext()).updateGoodsAmounts();
			((GameActivity) getContext()).updateStats();
			((GameActivity) getContext()).playSound(2);
			return true;
		}
	}
	
	/**
	 * The Parcel constructor must read in the order writeToParcel writes: three ints, then the
	 * label string.
	 */
	static class QuestRequestRowSavedState extends BaseSavedState {
		private int quantity;
		private int value;
		private int index;
		private String label;
		
		QuestRequestRowSavedState(Parcelable parcel) {
			super(parcel);
		}
		
		private QuestRequestRowSavedState(Parcel parcel) {
			super(parcel);
			quantity = parcel.readInt();
			value = parcel.readInt();
			index = parcel.readInt();
			label = parcel.readString();
		}
		
		@Override
		public void writeToParcel(Parcel parcel, int parcelFlags) {
			super.writeToParcel(parcel, parcelFlags);
			parcel.writeInt(quantity);
			parcel.writeInt(value);
			parcel.writeInt(index);
			parcel.writeString(label);
		}
		
		public static final Parcelable.Creator<QuestRequestRowSavedState> CREATOR = new Parcelable.Creator<QuestRequestRowSavedState>() {
			public QuestRequestRowSavedState createFromParcel(Parcel in) {
				return new QuestRequestRowSavedState(in);
			}
			public QuestRequestRowSavedState[] newArray(int size) {
				return new QuestRequestRowSavedState[size];
			}
		};
	}
}
