/*
 * Compound view for one trade good: it inflates layout_goods, shows the good's icon, name,
 * quantity and price, and turns gestures on its buy and sell areas into trades on the
 * application's GameState. setGoodsInfo, setQuantity and setValue fill the view, and setValue also
 * colours the price against the good's range and records it in GameState.goodsPrices. The buy and
 * sell gesture listeners share one tap debounce. A single tap opens a BuySellDialog, a double tap
 * trades one unit, and a long press buys as many as allowed or sells the whole quantity. Each
 * trade then asks the hosting GameActivity to refresh and may start a market-guard encounter.
 */
package com.renlano.dragontrader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class GoodsLayout extends LinearLayout {
    /**
     * Read from pref_key_show_mean in initialize; when true, setValue puts the reference value in
     * brackets after the price.
     */
    private boolean showMean = true;
    /**
     * Shared by both gesture listeners, so a tap within 500 ms of the last accepted tap, on either
     * buy or sell, is ignored.
     */
    private long lastTapTime = 0;
    /**
     * When true, setValue judges prices against the GameState passed to setExternalState instead
     * of the application's.
     */
    private boolean externalState = false;

    GestureDetector buyGestureDetector;
    GestureDetector sellGestureDetector;

    private GameState gameState = null;
    private int quantity;
    private int value;
    private String name;
    private int index;
    /**
     * Shown in brackets next to the price when showMean is on; set only by setGoodsInfo and not
     * carried in SavedState.
     */
    private int referenceValue;
    /**
     * Set when screen density is below 2; with showMean off it drops the gold name from the price
     * text.
     */
    private boolean compactValues = false;

    public GoodsLayout(Context context) {
        super(context);
        initialize();
    }

    public int getQuantity() {
        return quantity;
    }

    public int getValue() {
        return value;
    }

    /**
     * Mirrors onSaveInstanceState: the super state is restored first, then the four fields are
     * copied back; the text views are not redrawn here.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.quantity = ss.quantity;
        this.value = ss.value;
        this.index = ss.index;
        this.name = ss.name;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.quantity = quantity;
        ss.value = value;
        ss.index = index;
        ss.name = name;

        return ss;
    }

    /**
     * Called from every constructor. The layout is inflated before any findViewById. In the layout
     * editor the method stops right after inflation, since the rest casts the context to an
     * Activity and reads preferences and the tag.
     */
    private void initialize() {
        setSaveEnabled(true);
        LayoutInflater li = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        GoodsLayout.inflate(getContext(), R.layout.layout_goods, this);

        if (isInEditMode()) return;

        findViewById(R.id.buy).setOnTouchListener(new GoodsTouchListener(this));

        View.OnTouchListener touchListener = new GoodsLayoutTouchListener(this);
        findViewById(R.id.sell).setOnTouchListener(touchListener);

        ((TextView) this.findViewById(R.id.qty)).setTypeface(
                ((DragonTraderApp) ((Activity) this.getContext()).getApplication()).getTypeface());
        ((TextView) this.findViewById(R.id.name)).setTypeface(
                ((DragonTraderApp) ((Activity) this.getContext()).getApplication()).getTypeface());
        ((TextView) this.findViewById(R.id.value)).setTypeface(
                ((DragonTraderApp) ((Activity) this.getContext()).getApplication()).getTypeface());

        ImageView icon = (ImageView) findViewById(R.id.imageView);
        // The view's tag names the icon: a tag of "Gem" resolves the drawable goodsgem.
        String tag = (String) getTag();
        icon.setImageResource(getResources().getIdentifier("goods"
                + tag.toLowerCase(), "drawable", getContext().getPackageName()));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        showMean = prefs.getBoolean("pref_key_show_mean", true);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (metrics.density < 2) {
            compactValues = true;
        }

        buyGestureDetector = new GestureDetector(getContext(), new BuyGestureListener());
        sellGestureDetector = new GestureDetector(getContext(), new SellGestureListener());
    }

    /**
     * With the touch listeners removed, the buy and sell areas take no gestures; the supplied
     * gameState is then used only by setValue.
     */
    public void setExternalState(boolean externalState, GameState gameState) {
        this.externalState = externalState;
        this.gameState = gameState;
        findViewById(R.id.buy).setOnTouchListener(null);
        findViewById(R.id.sell).setOnTouchListener(null);
    }

    /**
     * Only the name is drawn now; referenceValue shows up on the next setValue call, so call this
     * before setValue.
     */
    public void setGoodsInfo(String name, int index, int referenceValue) {
        this.index = index;
        this.name = name;
        this.referenceValue = referenceValue;
        TextView qtyText = (TextView) findViewById(R.id.name);
        qtyText.setText(this.name);
    }

    public GoodsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Stores the count used by the sell dialog, the sell long press and updateButtons, and shows
     * it in the device locale's digits.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
        TextView qtyText = (TextView) findViewById(R.id.qty);
        qtyText.setText(String.format(Locale.getDefault(), "%1$d", this.quantity));
    }

    public GoodsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Always reads the application's GameState, even in external-state mode. Buy needs a positive
     * price, at least that much gold and a total below dangerLevel; sell needs a positive price
     * and stock. E.g. value 30 with 20 gold disables buy, while sell stays enabled if quantity is
     * 5.
     */
    public void updateButtons() {
        GameState gameState = ((DragonTraderApp) ((Activity) getContext()).getApplication()).getGameState();

        findViewById(R.id.buy).setEnabled(value > 0 &&
                value <= gameState.gold &&
                gameState.getTotal() < gameState.dangerLevel);
        findViewById(R.id.sell).setEnabled(value > 0 && quantity > 0);
    }

    /**
     * A price of 0 or less shows "-". Otherwise the text depends on showMean and compactValues,
     * e.g. 120 with reference 130 shows "120 (130)" when showMean is on.
     */
    public void setValue(int value) {
        this.value = value;
        TextView valueText = (TextView) findViewById(R.id.value);
        if (value > 0) {
            if (showMean) {
                valueText.setText(String.format(Locale.getDefault(),
                        "%1$d (%2$d)", value, referenceValue));
            } else {
                if (compactValues) {
                    valueText.setText(String.format(Locale.getDefault(),
                            "%1$d", value));
                } else {
                    valueText.setText(String.format(Locale.getDefault(),
                            "%1$d %2$s", value,
                            getResources().getString(R.string.gold_name)));
                }
            }
        } else {
            valueText.setText("-");
        }

        GameState gameState;
        if (externalState) {
            gameState = this.gameState;
        } else {
            gameState = ((DragonTraderApp) ((Activity) getContext()).getApplication()).getGameState();
        }
        // Colour is judged against the good's range. With minValue 100 and range 50, the truncated
        // thresholds are 140 and 110: prices of 140 or more are red, 110 or less green, 111 to 139
        // black. Every branch stores the value in goodsPrices, 0 included.
        if (value != 0 && value >= (int) (gameState.goods[index].minValue + 0.8f * gameState.goods[index].range)) {
            valueText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            gameState.goodsPrices[index] = value;
        }
        else if (value != 0 && value <= (int) (gameState.goods[index].minValue + 0.2f * gameState.goods[index].range)) {
            valueText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGreen));
            gameState.goodsPrices[index] = value;
        }
        else {
            valueText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
            gameState.goodsPrices[index] = value;
        }
    }

    /**
     * Only quantity, value, index and name are carried through a parcel.
     */
    static class SavedState extends BaseSavedState {
        private int quantity;
        private int value;
        private int index;
        private String name;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written in the same order the Parcel constructor reads them; changing one side alone
            // misreads every later field.
            dest.writeInt(quantity);
            dest.writeInt(value);
            dest.writeInt(index);
            dest.writeString(name);
        }

        /**
         * The creator must call the Parcel constructor, which reads fields in the same order
         * writeToParcel writes them.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            quantity = in.readInt();
            value = in.readInt();
            index = in.readInt();
            name = in.readString();
        }
    }

    /**
     * Single and double taps pass through the shared 500 ms debounce; long press neither checks
     * nor updates lastTapTime.
     */
    public class BuyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // onSingleTapConfirmed fires only once the detector has ruled out a double tap, so a
            // double tap never also opens the dialog.
            if ((SystemClock.elapsedRealtime() - lastTapTime) < 500L) {
                return false;
            }
            lastTapTime = SystemClock.elapsedRealtime();

            GameState gameState = ((DragonTraderApp) ((Activity) getContext()).getApplication()).getGameState();

            BuySellDialog dialog = new BuySellDialog();
            // The dialog's maximum is what gold affords, capped by the room below dangerLevel:
            // gold 1000, value 30, dangerLevel 100 and total 80 give min(33, 20) = 20.
            dialog.configure(index,
                    value,
                    getResources().getString(R.string.buy) + " " + name,
                    Math.min(gameState.gold / value,
                            gameState.dangerLevel - gameState.getTotal()),
                    true);
            dialog.show(((GameActivity) GoodsLayout.this.getContext()).getSupportFragmentManager().beginTransaction(),
                    getResources().getString(R.string.buy));

            return true;
        }

        /**
         * Returning true makes the detector report the down event as handled, so the caller can
         * keep receiving the rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if ((SystemClock.elapsedRealtime() - lastTapTime) < 500L) {
                return false;
            }
            lastTapTime = SystemClock.elapsedRealtime();

            GameState gameState = ((DragonTraderApp) ((GameActivity) getContext()).getApplication()).getGameState();
            // Buys one unit: gold drops by value and the count rises by one. The activity then
            // refreshes and plays sound 1, and the market-guard check runs after the trade is
            // applied.
            gameState.gold -= value;
            gameState.goodsCounts[index] = gameState.goodsCounts[index] + 1;
            ((GameActivity) GoodsLayout.this.getContext()).updateGoodsAmounts();
            ((GameActivity) GoodsLayout.this.getContext()).updateStats();

            ((GameActivity) GoodsLayout.this.getContext()).playSound(1); // buy

            // market guard
            if (gameState.hasMarketGuard) {
                ((GameActivity) GoodsLayout.this.getContext()).marketGuardEncounter();
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            GameState gameState = ((DragonTraderApp) ((GameActivity) getContext()).getApplication()).getGameState();

            // Buys the whole allowed amount at once; with the numbers above, 20 units cost 600
            // gold. If the amount is 0, only the refresh, the sound and the guard check happen.
            int total = Math.min(gameState.gold / value,
                    gameState.dangerLevel - gameState.getTotal());
            gameState.gold -= value * total;
            gameState.goodsCounts[index] = gameState.goodsCounts[index] + total;
            ((GameActivity) GoodsLayout.this.getContext()).updateGoodsAmounts();
            ((GameActivity) GoodsLayout.this.getContext()).updateStats();

            ((GameActivity) GoodsLayout.this.getContext()).playSound(1); // buy

            // market guard
            if (gameState.hasMarketGuard) {
                ((GameActivity) GoodsLayout.this.getContext()).marketGuardEncounter();
            }
        }
    }

    /**
     * Mirrors the buy gestures, using this view's quantity as the limit.
     */
    public class SellGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if ((SystemClock.elapsedRealtime() - lastTapTime) < 500L) {
                return false;
            }
            lastTapTime = SystemClock.elapsedRealtime();

            BuySellDialog dialog = new BuySellDialog();
            // The dialog offers up to the shown quantity, and false marks it as a sale where the
            // buy dialog passes true.
            dialog.configure(index,
                    value,
                    getResources().getString(R.string.sell) + " " + name,
                    quantity, false);
            dialog.show(((GameActivity) GoodsLayout.this.getContext()).getSupportFragmentManager().beginTransaction(),
                    getResources().getString(R.string.sell));

            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if ((SystemClock.elapsedRealtime() - lastTapTime) < 500L) {
                return false;
            }
            lastTapTime = SystemClock.elapsedRealtime();

            GameState gameState = ((DragonTraderApp) ((GameActivity) getContext()).getApplication()).getGameState();
            // Sells one unit: gold rises by value, the count drops by one, and sound 2 plays.
            gameState.gold += value;
            gameState.goodsCounts[index] = gameState.goodsCounts[index] - 1;
            ((GameActivity) GoodsLayout.this.getContext()).updateGoodsAmounts();
            ((GameActivity) GoodsLayout.this.getContext()).updateStats();

            ((GameActivity) GoodsLayout.this.getContext()).playSound(2); // sell

            // market guard
            if (gameState.hasMarketGuard) {
                ((GameActivity) GoodsLayout.this.getContext()).marketGuardEncounter();
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            GameState gameState = ((DragonTraderApp) ((GameActivity) getContext()).getApplication()).getGameState();
            // Sells the whole shown quantity at the current price, e.g. 500 units at 12 give 6000
            // gold. Selling 500 or more at once also unlocks the premium reseller achievement
            // before the refresh.
            gameState.gold += quantity * value;
            gameState.goodsCounts[index] = gameState.goodsCounts[index] - quantity;
            if (quantity >= 500) {
                ((GameActivity) GoodsLayout.this.getContext()).unlockAchievement(getResources().getString(R.string.achievement_premium_reseller));
            }
            ((GameActivity) GoodsLayout.this.getContext()).updateGoodsAmounts();
            ((GameActivity) GoodsLayout.this.getContext()).updateStats();

            ((GameActivity) GoodsLayout.this.getContext()).playSound(2); // sell

            // market guard
            if (gameState.hasMarketGuard) {
                ((GameActivity) GoodsLayout.this.getContext()).marketGuardEncounter();
            }
        }
    }
}
