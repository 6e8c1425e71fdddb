/*
 * Dialog fragment that lets the player choose how many units of one goods type to buy or sell,
 * with a seek bar and an editable number field kept in step. configure must set the item, price,
 * title and maximum before the dialog is shown, and those values, plus the tutorial flag, are
 * saved and restored across recreation. OK applies the trade to the shared GameState and refreshes
 * the GameActivity, or, in tutorial mode, hands off to TutorialActivity. The window starts
 * non-focusable, and BuySellShowListener clears that flag once the dialog appears.
 */
package com.renlano.dragontrader;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlano.dragontrader.tutorial.TutorialActivity;

import java.util.Locale;

public class BuySellDialog extends AppCompatDialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Both stay null until onCreateDialog inflates the layout, so onClick and onProgressChanged
     * check for null.
     */
    private TextView quantityText = null;
    private SeekBar seekBar = null;

    /**
     * Time of the last accepted click, used for the 500 ms debounce in onClick.
     */
    private long lastClickTime = 0L;

    /**
     * When true, the quantity controls are disabled and OK forwards to the tutorial instead of
     * changing GameState.
     */
    private boolean tutorialMode = false;

    /**
     * goodsCost is the per-unit price, index selects both the goodsCounts slot and the
     * goods<index> drawable, and maxVal is the largest quantity offered.
     */
    private int goodsCost;
    private int index;
    private String title;
    private int maxVal;
    private boolean isBuy;

    /**
     * Must run before show on a fresh instance; otherwise the fields keep their defaults of 0,
     * null and false.
     */
    public void configure(int index, int goodsCost, String title, int maxVal, boolean isBuy) {
        this.title = title;
        this.maxVal = maxVal;
        this.goodsCost = goodsCost;
        this.index = index;
        this.isBuy = isBuy;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateDialog.
        outState.putString("title", this.title);
        outState.putInt("maxVal", this.maxVal);
        outState.putInt("goodsCost", this.goodsCost);
        outState.putInt("index", this.index);
        outState.putBoolean("isABuyDialog", this.isBuy);
        outState.putBoolean("tutorialMode", this.tutorialMode);

    }

    public void setTutorialMode(boolean tutorialMode) {
        this.tutorialMode = tutorialMode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // On recreation the fragment is new and configure is not called again, so the saved bundle
        // is the only source of these values.
        if (savedInstanceState != null) {
            this.title = savedInstanceState.getString("title");
            this.maxVal = savedInstanceState.getInt("maxVal");
            this.goodsCost = savedInstanceState.getInt("goodsCost");
            this.index = savedInstanceState.getInt("index");
            this.isBuy = savedInstanceState.getBoolean("isABuyDialog");
            this.tutorialMode = savedInstanceState.getBoolean("tutorialMode");
        }

        ((DragonTraderApp)getActivity().getApplication()).applyLanguagePreference(getActivity());
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = View.inflate(getActivity(), R.layout.buy_sell_dialog_layout, null);

        Button okButton = view.findViewById(R.id.buttonOK);
        okButton.setOnClickListener(this);
        okButton.setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());

        Button cancelButton = view.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(this);
        cancelButton.setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());

        seekBar = view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        // Progress 0 to maxVal - 1 stands for quantities 1 to maxVal. setProgress(maxVal) is above
        // the maximum and is clamped to it, so with maxVal 20 the bar sits at 19 and the text
        // reads 20.
        seekBar.setMax(maxVal - 1);
        seekBar.setProgress(maxVal);

        quantityText = view.findViewById(R.id.editTextBuySell);
        // The text starts at the full quantity, to match the clamped bar position.
        quantityText.setText(String.format(Locale.getDefault(), "%1$d", maxVal));
        quantityText.setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());

        TextView titleText = view.findViewById(R.id.title_text);
        titleText.setText(title);
        titleText.setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());

        // With both controls disabled, the tutorial quantity stays at maxVal.
        if (tutorialMode) {
            seekBar.setEnabled(false);
            quantityText.setEnabled(false);
        }



        ImageView iv = view.findViewById(R.id.imageView);
        // The image is looked up by name, so goods type 3 uses the drawable named goods3.
        iv.setImageResource(getResources().getIdentifier("goods" + index, "drawable", getActivity().getPackageName()));

        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);
        Dialog dialog = builder.create();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Copies the activity's system UI visibility flags onto the dialog window, so both
            // windows ask for the same system bar state.
            dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        }
        // The dialog is created non-focusable, and BuySellShowListener removes this flag in
        // onShow.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setOnShowListener(new BuySellShowListener(this, dialog));

        return dialog;
    }

    @Override
    public void onClick(View v) {

        long currentTime = SystemClock.elapsedRealtime();
        // Ignores clicks that come less than 500 ms after the last accepted one.
        if (currentTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        int id = v.getId();
        if (id == R.id.buttonOK) {
            // If no dialog view was ever built, OK just dismisses without trading.
            if (seekBar != null) {
                // The raw seek bar progress is only a fallback. If the text parses, it wins and is
                // clamped to the range 0 to maxVal. If it does not parse, the quantity the seek bar
                // shows (progress + 1) is used.
                int number = seekBar.getProgress() + 1;
                try {
                    number = Integer.parseInt(this.quantityText.getText().toString());
                    number = Math.min(Math.max(number, 0), maxVal);
                } catch (NumberFormatException nfe) {
                    System.out.println("Could not parse " + nfe);
                }

                // The tutorial path passes a fixed 11, whatever quantity was chosen.
                if (tutorialMode) {
                    if (this.isBuy) {
                        ((TutorialActivity) getActivity()).tutorialBuy(11);
                    } else {
                        ((TutorialActivity) getActivity()).tutorialSell(11);
                    }
                }
                else {
                    GameState gameState = ((DragonTraderApp) getActivity().getApplication()).getGameState();
                    if (this.isBuy) {
                        // Buying 10 at 25 each subtracts 250 from the player's gold.
                        gameState.gold -= (this.goodsCost * number);
                        // The stock of this goods type grows by the amount bought.
                        gameState.goodsCounts[this.index] += number;
                        ((GameActivity) getActivity()).updateGoodsAmounts();
                        ((GameActivity) getActivity()).updateStats();
                        ((GameActivity) getActivity()).playSound(1);
                    } else {
                        // Selling is the reverse: 10 units at 25 each adds 250 gold and removes 10
                        // from the stock.
                        gameState.gold += (this.goodsCost * number);
                        gameState.goodsCounts[this.index] -= number;
                        // A single sale of 500 or more units unlocks the achievement.
                        if (number >= 500)
                            ((GameActivity) getActivity()).unlockAchievement(getString(R.string.achievement_premium_reseller));
                        ((GameActivity) getActivity()).updateGoodsAmounts();
                        ((GameActivity) getActivity()).updateStats();
                        ((GameActivity) getActivity()).playSound(2);
                    }
                    // Runs after either a buy or a sell, once the stats have been updated.
                    if (gameState.hasMarketGuard) {
                        ((GameActivity) getActivity()).marketGuardEncounter();
                    }
                }

            }
            // The dialog closes after OK whether or not a trade happened.
            this.dismiss();
        } else if (id == R.id.buttonCancel) {
            this.dismiss();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The bar can never show a quantity below 1, but the typed text can be 0 after clamping in
        // onClick.
        if (this.quantityText != null) this.quantityText.setText(String.format(Locale.getDefault(), "%1$d", progress + 1));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
