/*
 * Draws one row of the high-scores level list: a level number, a feature name and an XP figure
 * taken from layout attributes, plus a checkbox that turns that level's feature on or off. The
 * constructors read the attributes before init inflates and wires the row, so the labels get their
 * text. Label clicks open a dialog with that level's title, description and quote. Checkbox clicks
 * load the stored PlayerLevel, apply the cap on how many features may be on at once, and either
 * save the change or undo the tick with a warning. The row's tag holds its level number, which
 * picks both the array slot and the string resources.
 */
package com.renlano.dragontrader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PlayerLevelLayout extends LinearLayout implements View.OnClickListener {
	/**
	 * Label texts read from the layout attributes; they stay null when the single-argument
	 * constructor builds the view, since it skips loadAttrs.
	 */
	private String level;
	private String name;
	private String xp;
	/**
	 * Parsed from the view tag in init; a checkbox click writes to this index of PlayerLevel's
	 * enabled-feature array.
	 */
	private int levelNumber;
	
	// Prevent double-clicking
	private long mLastClickTime = 0;

	/**
	 * loadAttrs must run before init, because init copies level, name and xp into the labels.
	 */
	public PlayerLevelLayout(Context context, AttributeSet attr, int style) {
		super(context, attr, style);
		loadAttrs(context, attr);
		init();
	}
	
	public PlayerLevelLayout (Context context, AttributeSet attr) {
		super(context, attr);
		loadAttrs(context, attr);
		init();
	}
	
	public PlayerLevelLayout (Context context) {
		super(context);
		init();
	}
	
	/**
	 * Inflates the row into this layout. Outside the layout editor it then fills and styles the
	 * three labels and makes this view the click listener for them and for the checkbox.
	 */
	private void init() {
		setSaveEnabled(true);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		
		li = (LayoutInflater)getContext().getSystemService(infService);
		li.inflate(R.layout.player_level_entry, this, true);
		
		// In the layout editor the steps below are skipped, since they need a HighScoresActivity
		// context and a numeric tag.
		if (this.isInEditMode()) return;
		
		TextView levelTV;
		TextView nameTV;
		TextView xpTV;
		
		levelTV = (TextView)findViewById(R.id.level_number_label);
		nameTV = (TextView)findViewById(R.id.feat_name_label);
		xpTV = (TextView)findViewById(R.id.xp_needed_label);

		levelTV.setText(level);
		levelTV.setOnClickListener(this);
		nameTV.setText(name);
		nameTV.setOnClickListener(this);
		xpTV.setText(xp);
		xpTV.setOnClickListener(this);
		
		// The context must be a HighScoresActivity whose application is a DragonTraderApp, or this
		// cast throws ClassCastException.
		Typeface myTypeFace = ((DragonTraderApp) ((HighScoresActivity) this.getContext()).getApplication()).getTypeface();
		levelTV.setTypeface(myTypeFace);
		nameTV.setTypeface(myTypeFace);
		xpTV.setTypeface(myTypeFace);
		
		View checkBox;
		
		checkBox = findViewById(R.id.enabled_checkbox);
		checkBox.setOnClickListener(this);
		
		// The tag must be a whole number such as "3"; a missing tag throws NullPointerException
		// and a non-numeric one throws NumberFormatException.
		levelNumber = Integer.parseInt(this.getTag().toString());
	}
	
	private void loadAttrs(Context context, AttributeSet attr) {
		// Indices 0, 1 and 2 below follow the attribute order in R.styleable.PlayerLevelLayout;
		// the recycle in finally releases the TypedArray even if reading fails.
		TypedArray ta = context.getTheme().obtainStyledAttributes(attr, R.styleable.PlayerLevelLayout, 0, 0);
		
		try {
			level = ta.getString(0);
			name = ta.getString(1);
			xp = ta.getString(2);
		}
		finally {
			ta.recycle();
		}
	}
	
	/**
	 * When enabled is false, the checkbox is disabled and the three labels turn grey; when it is
	 * true, the text is black and the checkbox is active. The labels stay clickable either way.
	 */
	public void enable(boolean enabled) {
		findViewById(R.id.enabled_checkbox).setEnabled(enabled);
		
		if (enabled) {
			((TextView)findViewById(R.id.level_number_label)).setTextColor(ContextCompat.getColor(this.getContext(), R.color.colorBlack));
			((TextView)findViewById(R.id.feat_name_label)).setTextColor(ContextCompat.getColor(this.getContext(), R.color.colorBlack));
			((TextView)findViewById(R.id.xp_needed_label)).setTextColor(ContextCompat.getColor(this.getContext(), R.color.colorBlack));
		}
		else {
			((TextView)findViewById(R.id.level_number_label)).setTextColor(ContextCompat.getColor(this.getContext(), R.color.colorGray));
			((TextView)findViewById(R.id.feat_name_label)).setTextColor(ContextCompat.getColor(this.getContext(), R.color.colorGray));
			((TextView)findViewById(R.id.xp_needed_label)).setTextColor(ContextCompat.getColor(this.getContext(), R.color.colorGray));
		}
	}

	@Override
	public void onClick(View view) {
		// N.B.: PlayerLevelLayout inherits from LinearLayout, which inherits from View
		
		// Prevent double-clicking within half a second; an ignored click on the checkbox is undone,
		// so the box keeps showing the stored state
		if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
			// An ignored click has still flipped the checkbox, so toggling it again leaves it
			// matching the saved state.
			if (view.getId() == R.id.enabled_checkbox) {
				((CheckBox) view).toggle();
			}
		    return;
		}
		// One timestamp serves the whole row, so a label click also blocks a checkbox click that
		// follows within half a second.
		mLastClickTime = SystemClock.elapsedRealtime();
		
		if (view.getId() == R.id.enabled_checkbox) {
			// Nothing happens when no PlayerLevel is stored, and the checkbox then keeps the new
			// tick without it being saved.
			PlayerLevel playerLevel = ((DragonTraderApp) ((HighScoresActivity) this.getContext()).getApplication()).loadPlayerLevel();
			
			if (playerLevel != null) {
				CheckBox checkBox = (CheckBox)view;

				// Count the number of checked level features
				int numSimultaneousFeats = 0;
				// The array is read before this click is recorded, so the count reflects the
				// stored state without this box. Slot 0 is not counted, and the array needs at
				// least NUM_LEVELS + 1 entries.
				boolean[] enabledFeat = playerLevel.getEnabledFeat();
				for (int i = 1; i <= PlayerLevelUtilities.NUM_LEVELS; i++) {
					if (enabledFeat[i]) {
						numSimultaneousFeats++;
					}
				}
				
				// If the feature allowing more simultaneous level features is enabled, apply the larger limit;
				// when exceeded, revert checking the feature and inform the player 
				if (enabledFeat[PlayerLevelUtilities.LEVEL_FOR_MORE_SIMULTANEOUS_FEATS]) {
					// The count includes the level-11 feature itself but not the box being checked, so
					// with 6 already on (the level-11 feature and five others), checking a seventh
					// gives 6 >= 6 and is rejected.
					if (checkBox.isChecked() && numSimultaneousFeats >= PlayerLevelUtilities.NUM_SIMULTANEOUS_FEATS_MORE) {
						// Undoes the tick the click just made, so the row does not show a feature
						// that was not saved.
						checkBox.setChecked(false);
						
						MessageDialog mSDialog = new MessageDialog();
						
						mSDialog.configure(true, 
								   getResources().getString(R.string.warning), 
								   getResources().getString(R.string.check_feat_not_allowed_message, PlayerLevelUtilities.NUM_SIMULTANEOUS_FEATS_MORE),
								   R.string.ok,
								   MessageDialog.DialogAction.DISMISS_HIGHSCORES, 
								   0,
								   MessageDialog.DialogAction.DISMISS_HIGHSCORES,
								   R.drawable.level,
								   0);
						
						// The second argument, the message text, is passed as the dialog's tag.
						mSDialog.show(((HighScoresActivity) this.getContext()).getSupportFragmentManager().beginTransaction(), 
								getResources().getString(R.string.check_feat_not_allowed_message, PlayerLevelUtilities.NUM_SIMULTANEOUS_FEATS_MORE));
					} else {
						
						// Unchecking always ends up here, because the limit test applies only to a
						// tick; the array is changed in place and then written back through
						// savePlayerLevel.
						enabledFeat[levelNumber] = checkBox.isChecked();
						((DragonTraderApp) ((HighScoresActivity) this.getContext()).getApplication()).savePlayerLevel(playerLevel);
					}
					
				// Otherwise, put a value limit on simultaneous level features
				} else {
					// Worked example with the default limit of 4: with four features already on, 4
					// >= 4, so a fifth tick is rejected; with three on, the tick passes and is
					// saved.
					if (checkBox.isChecked() && numSimultaneousFeats >= PlayerLevelUtilities.NUM_SIMULTANEOUS_FEATS) {
						checkBox.setChecked(false);
						
						MessageDialog mSDialog = new MessageDialog();
						
						mSDialog.configure(true, 
								   getResources().getString(R.string.warning), 
								   getResources().getString(R.string.check_feat_not_allowed_message, PlayerLevelUtilities.NUM_SIMULTANEOUS_FEATS),
								   R.string.ok,
								   MessageDialog.DialogAction.DISMISS_HIGHSCORES, 
								   0,
								   MessageDialog.DialogAction.DISMISS_HIGHSCORES,
								   R.drawable.level,
								   0);
						
						mSDialog.show(((HighScoresActivity) this.getContext()).getSupportFragmentManager().beginTransaction(), 
								getResources().getString(R.string.check_feat_not_allowed_message, PlayerLevelUtilities.NUM_SIMULTANEOUS_FEATS));
					} else {
						
						enabledFeat[levelNumber] = checkBox.isChecked();
						((DragonTraderApp) ((HighScoresActivity) this.getContext()).getApplication()).savePlayerLevel(playerLevel);
					}
				}
			}
		} else {
			// Resource names are built from the tag, so tag "3" looks up level_title_3,
			// level_desc_3 and level_quote_3. getIdentifier returns 0 for a missing name and
			// getString then throws, so each level needs all three strings.
			int titleStringID = getResources().getIdentifier("level_title_" + this.getTag().toString(), "string", getContext().getPackageName());
			int descStringID = getResources().getIdentifier("level_desc_" + this.getTag().toString(), "string", getContext().getPackageName());
			int quoteStringID = getResources().getIdentifier("level_quote_" + this.getTag().toString(), "string", getContext().getPackageName());
			MessageDialog mSDialog = new MessageDialog();
			
			mSDialog.configure(true, 
					   getResources().getString(titleStringID), 
					   getResources().getString(descStringID),
					   R.string.ok,
					   MessageDialog.DialogAction.DISMISS_HIGHSCORES, 
					   0,
					   MessageDialog.DialogAction.DISMISS_HIGHSCORES,
					   R.drawable.level,
					   0);
			// The level's quote is set apart from the description, as italic text in the same
			// dialog.
			mSDialog.setItalicMessage(getResources().getString(quoteStringID));
			mSDialog.show(((HighScoresActivity) this.getContext()).getSupportFragmentManager().beginTransaction(), 
					getResources().getString(R.string.check_feat_not_allowed_message));
		}
	}

	/**
	 * Carries the three label strings through view state saving; the Parcel constructor must read
	 * them in the same order that writeToParcel writes them.
	 */
	private static class SavedState extends BaseSavedState {
		private String level;
		private String name;
		private String xp;
		
		SavedState(Parcelable parcel) {
			super(parcel);
		}
		
		private SavedState(Parcel parcel) {
			super(parcel);
			level = parcel.readString();
			name = parcel.readString();
			xp = parcel.readString();
		}
		
		@Override
		public void writeToParcel(Parcel parcel, int parcelFlags) {
			super.writeToParcel(parcel, parcelFlags);
			parcel.writeString(level);
			parcel.writeString(name);
			parcel.writeString(xp);
		}
		
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
		{
			public SavedState createFromParcel(Parcel in)
			{
				return new SavedState(in);
			}
			
			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast expects the state this view produced in onSaveInstanceState. The restored
		// strings update only the fields; init, not this method, copies them into the labels.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		
		level = savedState.level;
		name = savedState.name;
		xp = savedState.xp;
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.level = level;
		savedState.name = name;
		savedState.xp = xp;
		return savedState;
	}
}
