/*
 * Builds and runs the dialog for one random travel event, chosen by eventId from gameState.events.
 * onCreateDialog() reads the shared GameState from the application, applies the event's effect to
 * it (goods counts, prices shown on the goods rows, day, gold, heroRepMax, dangerLevel), and
 * writes the text, title, image and buttons. Events that offer a choice give the yes or pay button
 * a separate listener that receives this fragment and the computed amounts. Every other button
 * calls back here, and refreshGame() then updates the activity's screens and closes the dialog.
 * setEventId() must be called before the dialog is shown, and the id is saved in the instance
 * state.
 */
package com.renlano.dragontrader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

/**
 * Acts as the click listener for both dialog buttons and layout buttons, so any plain OK, No or
 * Ignore press ends in refreshGame().
 */
public class EventDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * Index into gameState.events that selects the event type and the "event" + eventId image. It
     * stays 0 unless setEventId() or a restored instance state sets it.
     */
    private int eventId = 0;
    long lastUpdate=0;


    /**
     * This updates every part of the game screen and then calls dismiss() on the fragment, so every
     * button path closes the dialog the same way.
     */
    final void refreshGame() {
        // An event closes the travel day, as CombatDialog's close does for an encounter
        ((GameActivity) getActivity()).endOfDayEvents();
        ((GameActivity) getActivity()).applyPendingTrade();
        ((GameActivity) getActivity()).updateTravelScreen();
        ((GameActivity) getActivity()).updateLoanAmount();
        ((GameActivity) getActivity()).updateStats();
        ((GameActivity) getActivity()).refreshGoods();
        ((GameActivity) getActivity()).refreshGoodsViews();
        ((GameActivity) getActivity()).updateGoodsAmounts();
        dismiss();
    }

    /**
     * Picks a random goods index for the price events. It keeps drawing until the index differs
     * from both gameState.minRoundsLeft and gameState.sellPriceLimit and the goods entry is
     * available. Each draw is uniform over goods.length, so the result is uniform among the
     * indices that pass.
     */
    private int pickRandomGoodsIndex() {
        Random rand = new Random();
        GameState gameState = ((DragonTraderApp)getActivity().getApplication()).getGameState();
        int randomGoodId = rand.nextInt(gameState.goods.length);

        // Rejection sampling: any index equal to either field, or any goods entry not marked
        // available, is drawn again rather than shifted to a neighbour.
        while ((randomGoodId == gameState.minRoundsLeft) || (randomGoodId == gameState.sellPriceLimit) || (!gameState.goods[randomGoodId].available))
        {
            randomGoodId = rand.nextInt(gameState.goods.length);
        }
        return randomGoodId;
    }

    /**
     * Returns true when gold is at least amount, for example gold 500 and amount 500 gives true.
     * It never deducts gold, so a caller that gets true must subtract the amount itself.
     */
    boolean checkEnoughGold(int amount) {
        GameState gameState = ((DragonTraderApp)getActivity().getApplication()).getGameState();
        // With less gold than the amount, this plays a sound and shows a warning dialog instead
        // of charging.
        if (gameState.gold < amount) {
            ((GameActivity) getActivity()).playSound(4);
            MessageDialog dialog = new MessageDialog();
            dialog.configure(true, getString(R.string.warning), getString(R.string.not_enough_money),
                    R.string.ok, MessageDialog.DialogAction.DISMISS,
                    0, MessageDialog.DialogAction.DISMISS,
                    R.drawable.no_gold, 0
            );

            // Shows the warning through the activity's platform fragment manager, using the
            // message text as the fragment tag. The method then returns false at once without
            // waiting for the warning to close.
            dialog.show(getActivity().getFragmentManager().beginTransaction(),
                    getResources().getString(R.string.not_enough_money)
            );
            return false;
        }
        else
            return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the event after recreation, so onCreateDialog() rebuilds the same dialog. The key must match
        // the one written in onSaveInstanceState().
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getInt("eventId");
        }
    }

    /**
     * Must run before the dialog is created, because onCreateDialog() reads eventId straight away
     * to choose the event. After recreation, onCreate() restores the value from the saved bundle.
     */
    public void setEventId(int id) {
        eventId = id;
    }

    /**
     * Applies the language preference first, so that every getString() below resolves in the
     * chosen locale. It then inflates event_dialog and switches on the event type. Each case
     * applies its game-state change, sets the text and buttons, and most call randomizeGoods().
     * The changes happen here when the dialog is built, not when a button is pressed, except for
     * the choices handed to the separate listeners.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ((DragonTraderApp) getActivity().getApplication()).applyLanguagePreference(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.event_dialog, null);
        // Passes false to setCancelable(). The click handlers call dismiss() themselves through refreshGame.
        setCancelable(false);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // The default image is looked up by name as "event" plus the id. Some cases below replace
        // it, for example the santa or alchemy images.
        imageView.setImageResource(getResources().getIdentifier("event" + eventId, "drawable", getActivity().getPackageName()));

        // One Random instance is shared by every case for its rolls.
        Random rand = new Random();
        int goodsIndex, goodsPrice;
        int healAmt, maxHeal;
        GameState gameState = ((DragonTraderApp)getActivity().getApplication()).getGameState();

        TextView edTextView = (TextView) view.findViewById(R.id.edTextView);
        edTextView.setTypeface(((DragonTraderApp)getActivity().getApplication()).getTypeface());
        ((TextView) view.findViewById(R.id.title_text)).setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());

        // Both buttons come from the layout. Each case calls setupButton() only for the buttons it
        // uses; the others keep their inflated state.
        Button buttonRight = (Button) view.findViewById(R.id.button_right);
        Button buttonLeft  = (Button) view.findViewById(R.id.button_left);

        // eventId must be a valid index into gameState.events, and it survives recreation through
        // onSaveInstanceState() and onCreate().
        switch(gameState.events[eventId].type) {
            // Rolls how many goods are found as nextInt((int)(day / maxDays * 2) + 1) + 1, so the
            // amount grows over the run. For example, day 10 of 20 gives (int)1.0 = 1, so the roll
            // is 1 or 2. Day 20 of 20 gives a roll of 1 to 3. In this file dangerLevel minus
            // getTotal() is used as the free cargo room.
            case GOODS_FOUND:
                // Computation
                int numAddedGoods = rand.nextInt(((int) (gameState.day / (float) gameState.maxDays * 2.0F)) + 1) + 1;
                // Redraws until it hits an available goods type; any index is acceptable as long
                // as it is available.
                goodsIndex = rand.nextInt(gameState.goods.length);
                while (!gameState.goods[goodsIndex].available) {
                    goodsIndex = rand.nextInt(gameState.goods.length);
                }
                // Works out the new count before the messages, so the write below uses the capped
                // value. The shown number is capped separately in the branches.
                int newNum = gameState.goodsCounts[goodsIndex] + numAddedGoods;
                // Caps the gain at the free room. For example, dangerLevel 50, total 48 and a roll
                // of 3 gives room 2, so newNum is count + 2. When room is 0, newNum equals the
                // current count and nothing is added.
                if (numAddedGoods > gameState.dangerLevel - gameState.getTotal()) {
                    newNum = gameState.goodsCounts[goodsIndex] + gameState.dangerLevel - gameState.getTotal();
                }

                // Display message
                if (gameState.dangerLevel - gameState.getTotal() > numAddedGoods) {
                    // Found enough
                    ((GameActivity) getActivity()).playSound(14);

                    // hasFreeTravel swaps in the santa text, title and image, but the amount of
                    // goods gained is the same.
                    if (gameState.hasFreeTravel) {
                        edTextView.setText(decorateGoodsImage(
                                getResources().getString(R.string.event_goods_found_santa, numAddedGoods,
                                        getResources().getQuantityString(gameState.goods[goodsIndex].nameRes, numAddedGoods)),
                                goodsIndex
                        ));
                        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_goods_found_santa_title);
                        imageView.setImageResource(R.drawable.event_santa);

                    } else {
                        edTextView.setText(decorateGoodsImage(
                                getResources().getString(R.string.event_goods_found, numAddedGoods,
                                        getResources().getQuantityString(gameState.goods[goodsIndex].nameRes, numAddedGoods)),
                                goodsIndex
                        ));
                        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_goods_found_title);
                    }
                } else if (gameState.dangerLevel - gameState.getTotal() > 0) {
                    // Found some but not enough
                    ((GameActivity) getActivity()).playSound(14);
                    // Rewrites numAddedGoods only for the message, so the text shows the room
                    // actually filled (2 in the example above) and not the roll.
                    numAddedGoods = gameState.dangerLevel - gameState.getTotal();

                    if (gameState.hasFreeTravel) {
                        edTextView.setText(decorateGoodsImage(
                                getResources().getString(R.string.event_goods_found_santa, numAddedGoods,
                                        getResources().getQuantityString(gameState.goods[goodsIndex].nameRes, numAddedGoods)),
                                goodsIndex
                        ));
                        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_goods_found_santa_title);
                        imageView.setImageResource(R.drawable.event_santa);

                    } else {
                        edTextView.setText(decorateGoodsImage(
                                getResources().getString(R.string.event_goods_found, numAddedGoods,
                                        getResources().getQuantityString(gameState.goods[goodsIndex].nameRes, numAddedGoods)),
                                goodsIndex
                        ));
                        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_goods_found_title);
                    }
                } else {
                    // No more space hence found nothing
                    ((GameActivity) getActivity()).playSound(3);
                    // Cargo is full, so this branch plays the bad sound. The message still quotes
                    // the rolled amount and goods name.
                    edTextView.setText(decorateGoodsImage(
                            getResources().getString(R.string.event_goods_found_but_full, numAddedGoods,
                                    getResources().getQuantityString(gameState.goods[goodsIndex].nameRes, numAddedGoods)),
                            goodsIndex
                    ));
                    ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_goods_found_title);
                }

                // Modify values
                gameState.goodsCounts[goodsIndex] = newNum;

                ((GameActivity) getActivity()).randomizeGoods();
                ((GameActivity) getActivity()).updateGoodsAmounts();

                // OK
                setupButton(buttonRight, R.string.ok, View.VISIBLE, true, this);
                break;

            // Rolls a loss size, then shrinks it until some goods type holds at least that many.
            // With hasWeaponBonus the loss is always the maximum, (day / 5) + 1. Otherwise it is
            // random, from 1 up to that maximum.
            case GOODS_LOST:
                // Computation
                ((GameActivity) getActivity()).playSound(3);
                int goodsReduction;
                // This value is overwritten by the for loop below before it is read.
                goodsIndex = gameState.goodsCounts.length;
                if (gameState.hasWeaponBonus)
                    goodsReduction = (gameState.day / 5) + 1;
                else
                    goodsReduction = rand.nextInt((gameState.day / 5) + 1) + 1;
                boolean success = false;

                // Each pass scans for the first type with count at least goodsReduction, and stops
                // on success. For example, day 12 gives a maximum of 3. With counts {0, 2, 1}, 3
                // fails, then 2 matches index 1, so 2 of type 1 are lost.
                while ((!success) && goodsReduction > 0) {
                    for (goodsIndex = 0; goodsIndex < gameState.goodsCounts.length; goodsIndex++) {
                        if (gameState.goodsCounts[goodsIndex] < goodsReduction)
                            continue;
                        else success = true;
                        break;
                    }
                    // The scan ran off the end without a match, so the loss is tried again one
                    // smaller. Reaching 0 ends the loop with nothing lost.
                    if (goodsIndex >= gameState.goodsCounts.length)
                        goodsReduction--;
                }

                // A reduction of 0 means no type held even one unit, so the event reports no loss
                // and leaves counts unchanged.
                if (goodsReduction == 0) {
                    edTextView.setText(getResources().getString(R.string.event_goods_lost_but_not));
                    ((GameActivity) getActivity()).randomizeGoods();
                } else {
                    edTextView.setText(decorateGoodsImage(
                            getResources().getString(R.string.event_goods_lost, goodsReduction,
                                    getResources().getQuantityString(gameState.goods[goodsIndex].nameRes, goodsReduction)),
                            goodsIndex
                    ));
                    // Safe to subtract here, because the loop only exits with goodsReduction > 0
                    // after finding a count of at least goodsReduction at goodsIndex.
                    gameState.goodsCounts[goodsIndex] -= goodsReduction;
                    ((GameActivity) getActivity()).randomizeGoods();
                    ((GameActivity) getActivity()).updateGoodsAmounts();
                }

                // OK
                setupButton(buttonRight, R.string.ok, View.VISIBLE, true, this);
                ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_goods_lost_title);
                break;

            // Offers to buy back goods the player carries. Only the yes listener performs the
            // trade, so building this dialog changes no counts or gold.
            case WANDERING_SALESMAN:
                // Computation
                int goodsCost2, goodsIndex2, returnQty;
                // The wanted quantity grows every five days: days 0–4 give 1, and days 5–9 give 2.
                returnQty = (gameState.day / 5) + 1;
                // With no goods at all, only an OK button is shown and no offer is made.
                if (gameState.getTotal() == 0) {
                    // You don't have any goods to buy!
                    ((GameActivity) getActivity()).playSound(3);

                    ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_wandering_salesman_title);
                    edTextView.setText(getResources().getString(R.string.event_wandering_salesman_not_enough_goods));

                    // OK
                    setupButton(buttonRight, R.string.ok, View.VISIBLE, true, this);
                    ((GameActivity) getActivity()).randomizeGoods();
                } else {
                    // Play happy sound
                    ((GameActivity) getActivity()).playSound(14);

                    // Finds the first type holding at least returnQty. If none does, the next loop
                    // falls back to the first type holding at least 1 and asks for a single unit.
                    for (goodsIndex2 = 0; goodsIndex2 < gameState.goodsCounts.length && gameState.goodsCounts[goodsIndex2] < returnQty; goodsIndex2++);
                    if (goodsIndex2 >= gameState.goodsCounts.length) {
                        for (goodsIndex2 = 0; goodsIndex2 < gameState.goodsCounts.length && gameState.goodsCounts[goodsIndex2] < 1; goodsIndex2++);
                        returnQty = 1;
                    }
                    // The unit price is three rolls' worth of that goods value, and the total
                    // shown is returnQty * goodsCost2. For example, 2 units at a roll of 40 gives
                    // a unit price of 120 and a total of 240.
                    goodsCost2 = 3 * gameState.goods[goodsIndex2].roll();

                    if (gameState.hasFreeTravel) {
                        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_wandering_salesman_santa_title);
                        edTextView.setText(decorateGoodsImage(
                                getResources().getString(R.string.event_wandering_salesman_santa, returnQty,
                                        getResources().getQuantityString(gameState.goods[goodsIndex2].nameRes, returnQty),
                                        returnQty * goodsCost2),
                                goodsIndex2
                        ));
                        imageView.setImageResource(R.drawable.event_santa);
                    } else {
                        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_wandering_salesman_title);
                        edTextView.setText(decorateGoodsImage(
                                getResources().getString(R.string.event_wandering_salesman, returnQty,
                                        getResources().getQuantityString(gameState.goods[goodsIndex2].nameRes, returnQty),
                                        returnQty * goodsCost2),
                                goodsIndex2
                        ));
                    }
                    setupButton(buttonLeft,  R.string.no,  View.VISIBLE, true, this);
                    // The yes listener gets the quantity, unit price and goods index used in the
                    // message, so the trade it applies matches what was shown.
                    setupButton(buttonRight, R.string.yes, View.VISIBLE, true, new ResourceSpendListener(this, returnQty, goodsCost2, goodsIndex2));
                }
                break;

            // Forces a high price on one goods row in the activity. The row is found in
            // goods_container by its tag, the goods index as a string.
            case HIGH_PRICE:
                // Play happy sound
                ((GameActivity) getActivity()).playSound(14);

                // Computation
                goodsIndex = pickRandomGoodsIndex();
                edTextView.setText(decorateGoodsImage(
                        getResources().getString(
                                R.string.event_high_price,
                                getResources().getQuantityString(gameState.goods[goodsIndex].nameRes, 0)),
                                goodsIndex
                ));
                // The row is looked up in the activity's own view tree, not in this dialog's view,
                // because the price shows on the trading screen.
                GoodsLayout layout = ((GoodsLayout) getActivity().findViewById(R.id.goods_container)
                        .findViewWithTag(Integer.toString(goodsIndex)));

                // Modify values
                ((GameActivity) getActivity()).randomizeGoods();
                // Price is minValue + 3*range/4 + nextInt(range/2) + 1, which lands in the top
                // quarter and above. For example, minValue 100 and range 40 give 100 + 30 + 0..19
                // + 1, so 131..150. The range must be at least 2, or nextInt gets a bound of 0 and
                // throws. It is set after randomizeGoods(), so this value is applied last.
                goodsPrice = gameState.goods[goodsIndex].minValue
                        + 3 * gameState.goods[goodsIndex].range / 4
                        + rand.nextInt(gameState.goods[goodsIndex].range / 2) + 1;
                layout.setValue(goodsPrice);
                layout.updateButtons();

                // OK
                setupButton(buttonRight, R.string.ok, View.VISIBLE, true, this);
                ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_high_price_title);
                break;

            // Like HIGH_PRICE, but it forces a price at or below the low end of the range.
            case LOW_PRICE:
                // Play happy sound
                ((GameActivity) getActivity()).playSound(14);

                // Computation
                goodsIndex = pickRandomGoodsIndex();
                edTextView.setText(decorateGoodsImage(
                        getResources().getString(R.string.event_low_price,
                                getResources().getQuantityString(gameState.goods[goodsIndex].nameRes, 0)),
                                goodsIndex
                ));
                layout = ((GoodsLayout) getActivity().findViewById(R.id.goods_container)
                        .findViewWithTag(Integer.toString(goodsIndex)));

                // Modify values
                ((GameActivity) getActivity()).randomizeGoods();
                // Price is minValue - range/4 + nextInt(range/2). For example, minValue 100 and
                // range 40 give 90 + 0..19, so 90..109. The same range of at least 2 is needed.
                goodsPrice = gameState.goods[goodsIndex].minValue
                        - gameState.goods[goodsIndex].range / 4
                        + rand.nextInt(gameState.goods[goodsIndex].range / 2);
                layout.setValue(goodsPrice);
                layout.updateButtons();

                // OK
                setupButton(buttonRight, R.string.ok, View.VISIBLE, true, this);
                ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_low_price_title);
                break;

            // Picks one goods type with pickRandomGoodsIndex() and marks it as not for sale today
            // by setting its row's value to 0.
            case GOODS_NOT_AVAILABLE:
                // Play bad sound
                ((GameActivity) getActivity()).playSound(3);

                // Computation
                goodsIndex = pickRandomGoodsIndex();
                edTextView.setText(decorateGoodsImage(
                        getResources().getString(R.string.event_goods_not_available,
                                getResources().getQuantityString(gameState.goods[goodsIndex].nameRes, 0)),
                                goodsIndex
                ));
                layout = ((GoodsLayout) getActivity().findViewById(R.id.goods_container)
                        .findViewWithTag(Integer.toString(goodsIndex)));

                // Modify values
                ((GameActivity) getActivity()).randomizeGoods();
                // A value of 0 is set after randomizeGoods(), so this row stays at 0.
                // updateButtons() then refreshes that row's buttons to match.
                layout.setValue(0);
                layout.updateButtons();

                // OK
                setupButton(buttonRight, R.string.ok, View.VISIBLE, true, this);
                ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_goods_not_available_title);
                break;

            // Bad weather costs one extra day, unless that would pass maxDays.
            case BAD_WEATHER:
                // Play bad sound
                ((GameActivity) getActivity()).playSound(3);

                // Computation
                ++gameState.day;
                // The day is raised first and then checked, so reaching exactly maxDays is
                // allowed. Going past it is rolled back with the ignore message.
                if (gameState.day > gameState.maxDays) {
                    // You are already out of time
                    edTextView.setText(getResources().getString(R.string.event_bad_weather_ignore));
                    // Restores the day so it never exceeds maxDays.
                    --gameState.day;
                } else {
                    edTextView.setText(getResources().getString(R.string.event_bad_weather));
                }

                // OK
                setupButton(buttonRight, R.string.ok, View.VISIBLE, true, this);
                ((GameActivity) getActivity()).randomizeGoods();
                ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_bad_weather_title);
                break;

            // Gives back one day by decrementing gameState.day; no lower bound is checked here.
            case SAFE_ROAD:
                // Play happy sound
                ((GameActivity) getActivity()).playSound(14);

                // Computation
                edTextView.setText(getResources().getString(R.string.event_safe_road));

                // Modify values
                --gameState.day;

                // OK
                setupButton(buttonRight, R.string.ok, View.VISIBLE, true, this);
                ((GameActivity) getActivity()).randomizeGoods();
                ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_safe_road_title);
                break;

            case WANDERING_SWORDSMAN:
                // Gold must be strictly above 1000 for the yes/no choice. At exactly 1000 the poor
                // message and a single OK button are shown.
                if (gameState.gold > 1000) {
                    // Play happy sound
                    ((GameActivity) getActivity()).playSound(14);

                    // Computation
                    edTextView.setText(getResources().getString(R.string.event_wandering_swordsman));

                    // Fight or not dialog
                    setupButton(buttonLeft, R.string.no, View.VISIBLE, true, this);
                    // The yes listener receives this fragment, so it can run its own outcome and
                    // then close the dialog.
                    setupButton(buttonRight, R.string.yes, View.VISIBLE, true, new SwordsmanListener(this));
                } else {
                    // Play sad sound
                    ((GameActivity) getActivity()).playSound(3);

                    // Computation
                    edTextView.setText(getResources().getString(R.string.event_wandering_swordsman_poor));

                    // OK
                    setupButton(buttonRight, R.string.ok, View.VISIBLE, true, this);
                }
                ((GameActivity) getActivity()).randomizeGoods();
                ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_wandering_swordsman_title);
                break;

            // Raises heroRepMax by one, capped at guildRepMax.
            case HEALING_POOL:
                // Play happy sound
                ((GameActivity) getActivity()).playSound(14);

                // Computation
                if (gameState.heroRepMax < gameState.guildRepMax) {
                    edTextView.setText(getResources().getString(R.string.event_healing_pool_gain));
                    // The strict less-than check keeps heroRepMax from ever passing guildRepMax
                    // through this event.
                    ++gameState.heroRepMax;
                }
                else edTextView.setText(getResources().getString(R.string.event_healing_pool_no_gain));

                // OK
                setupButton(buttonRight, R.string.ok, View.VISIBLE, true, this);
                ((GameActivity) getActivity()).randomizeGoods();
                ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_healing_pool_title);
                break;

            // Costs one heroRepMax while it is above 1. At 1 the cost is paid in gold instead, so
            // heroRepMax never drops below 1 here.
            case FALL_FROM_HORSE:
                // Play bad sound
                ((GameActivity) getActivity()).playSound(3);

                // Computation
                if (gameState.heroRepMax > 1) {
                    // hasKingQuest only changes the title, text and image, not the penalty.
                    --gameState.heroRepMax;
                    if (gameState.hasKingQuest) {
                        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_fall_from_horse_explode_title);
                        edTextView.setText(getResources().getString(R.string.event_fall_from_horse_explode));
                        imageView.setImageResource(R.drawable.event_mutagenous_alchemy);
                    } else {
                        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_fall_from_horse_title);
                        edTextView.setText(getResources().getString(R.string.event_fall_from_horse));
                    }

                    // OK
                    setupButton(buttonRight, R.string.ok, View.VISIBLE, true, this);
                    // Checked before wasWounded is set, so weatherLevel is set only on the first
                    // wound of the game, and only with challenge flag 4.
                    if (!gameState.wasWounded && gameState.challengeFlags[4])
                        gameState.weatherLevel = 4;
                    // Set after the check above, so later wounds in the same game skip the
                    // weatherLevel change.
                    gameState.wasWounded = true;
                } else {
                    // The gold loss is half the gold, capped at day * 200. For example, gold 5000
                    // on day 3 gives min(2500, 600), so 600 is lost.
                    healAmt = gameState.gold / 2;
                    maxHeal = gameState.day * 200;
                    // The assignment inside the expression stores the capped amount back into
                    // healAmt. The message then shows the gold actually taken.
                    gameState.gold -= (healAmt = Math.min(healAmt, maxHeal));
                    if (gameState.hasKingQuest) {
                        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_fall_from_horse_explode_title);
                        edTextView.setText(getResources().getString(R.string.event_fall_from_horse_explode_gold, healAmt));
                        imageView.setImageResource(R.drawable.event_mutagenous_alchemy);
                    } else {
                        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_fall_from_horse_title);
                        edTextView.setText(getResources().getString(R.string.event_fall_from_horse_gold, healAmt));
                    }

                    // OK
                    setupButton(buttonRight, R.string.ok, View.VISIBLE, true, this);
                }
                ((GameActivity) getActivity()).randomizeGoods();
                break;

            // Raises dangerLevel by 10, which this file uses as the cargo limit, as long as the
            // result stays within enemyBudget.
            case LOST_MULE:
                // Play happy sound
                ((GameActivity) getActivity()).playSound(14);

                // Computation
                if (gameState.dangerLevel <= gameState.enemyBudget - 10) {
                    edTextView.setText(getResources().getString(R.string.event_lost_mule));
                    // The guard above ensures that the new value is at most enemyBudget.
                    gameState.dangerLevel += 10;

                    // The achievement fires only when the limit reaches enemyBudget exactly. For
                    // example, enemyBudget 100 and dangerLevel 90 become 100 and unlock it.
                    if (gameState.dangerLevel >= gameState.enemyBudget) {
                        ((GameActivity) getActivity()).unlockAchievement(getString(R.string.achievement_big_wagon));
                    }
                } else {
                    edTextView.setText(getResources().getString(R.string.event_lost_mule_full));
                }

                // OK
                setupButton(buttonRight, R.string.ok, View.VISIBLE, true, this);
                ((GameActivity) getActivity()).randomizeGoods();
                ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_lost_mule_title);
                break;

            // Swaps numTrades units of one carried goods type for the same number of a different,
            // randomly chosen available type.
            case MAD_ALCHEMIST:
                // Play happy sound
                ((GameActivity) getActivity()).playSound(14);

                // Computation
                int numTrades;
                // The trade size grows every five days: days 0–4 give 1, and days 5–9 give 2.
                numTrades = (gameState.day / 5) + 1;
                // Nothing is swapped when no goods are carried or when the total already equals
                // the limit.
                if (gameState.getTotal() == 0 || gameState.dangerLevel == gameState.getTotal()) {
                    edTextView.setText(getResources().getString(R.string.event_mad_alchemist_ignore));
                } else {
                    int goodsIndex1;
                    // Caps the trade size at the free room. For example, 3 wanted with room 2
                    // gives 2.
                    if (numTrades > gameState.dangerLevel - gameState.getTotal())
                        numTrades = gameState.dangerLevel - gameState.getTotal();

                    // Find the goods to swap
                    for (goodsIndex1 = 0;
                         goodsIndex1 < gameState.goodsCounts.length &&
                                 gameState.goodsCounts[goodsIndex1] < numTrades;
                         goodsIndex1++);
                    // If no type holds numTrades, the code falls back to the first type holding at
                    // least 1 and trades a single unit, like the salesman lookup.
                    if (goodsIndex1 >= gameState.goodsCounts.length) {
                        for (goodsIndex1 = 0;
                             goodsIndex1 < gameState.goodsCounts.length &&
                                     gameState.goodsCounts[goodsIndex1] < 1;
                             goodsIndex1++);
                        numTrades = 1;
                    }

                    // The target is redrawn until it differs from the source and is available, so
                    // a unit is never swapped for the same type.
                    goodsIndex2 = rand.nextInt(gameState.goods.length);
                    while (goodsIndex2 == goodsIndex1 || !gameState.goods[goodsIndex2].available) {
                        goodsIndex2 = rand.nextInt(gameState.goods.length);
                    }

                    // Keep both indices within the goods array
                    final int goods1 = Math.max(0, Math.min(gameState.goodsCounts.length - 1, goodsIndex1));
                    final int goods2 = Math.max(0, Math.min(gameState.goodsCounts.length - 1, goodsIndex2));

                    edTextView.setText(decorateTwoGoods(
                            getResources().getString(R.string.event_mad_alchemist, numTrades,
                                    getResources().getQuantityString(gameState.goods[goods1].nameRes,
                                            numTrades),
                                    getResources().getQuantityString(gameState.goods[goods2].nameRes,
                                            numTrades)),
                            goods1, goods2
                    ));

                    // Modify values
                    gameState.goodsCounts[goods1] -= numTrades;
                    // The total carried stays the same, because the source loses exactly what the
                    // target gains.
                    gameState.goodsCounts[goods2] += numTrades;
                    ((GameActivity) getActivity()).updateGoodsAmounts();
                }

                // OK
                setupButton(buttonRight, R.string.ok, View.VISIBLE, true, this);
                ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_mad_alchemist_title);
                ((GameActivity) getActivity()).randomizeGoods();
                break;

            // The offered amount depends on route and on whether startCity is 5. Routes 0 and 1
            // share the lowest tier, route 2 is the middle tier, and any other route gets the top
            // tier.
            case CARAVANEER:
                // Play happy sound
                ((GameActivity) getActivity()).playSound(14);

                // Computation
                int value;
                // Example: route 2 from startCity 5 gives 15000, and route 2 from any other city
                // gives 40000.
                switch(gameState.route) {
                    case 0:
                    case 1:
                        // Starting from city 5 gives a smaller amount at every route tier.
                        if (gameState.startCity == 5)
                            value = 10000;
                        else
                            value = 30000;
                        break;

                    case 2:
                        if (gameState.startCity == 5)
                            value = 15000;
                        else
                            value = 40000;
                        break;

                    default:
                        if (gameState.startCity == 5)
                            value = 20000;
                        else
                            value = 50000;
                        break;
                }

                edTextView.setText(getResources().getString(R.string.event_caravaneer_desc, value));

                // OK
                setupButton(buttonRight, R.string.ok, View.VISIBLE, true, new CaravaneerListener(this, value));

                // Ignore button
                setupButton(buttonLeft, R.string.ignore, View.VISIBLE, true, this);
                ((GameActivity) getActivity()).randomizeGoods();
                ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_caravaneer_title);
                break;

            // Uses the same route and startCity tiers as CARAVANEER, with lower amounts from city
            // 5. The pay listener receives the amount shown.
            case TAVERN_KEEPER:
                // Play happy sound
                ((GameActivity) getActivity()).playSound(14);

                // Computation
                switch(gameState.route) {
                    case 0:
                    case 1:
                        if (gameState.startCity == 5)
                            value = 6000;
                        else
                            value = 30000;
                        break;

                    case 2:
                        if (gameState.startCity == 5)
                            value = 8000;
                        else
                            value = 40000;
                        break;

                    default:
                        if (gameState.startCity == 5)
                            value = 10000;
                        else
                            value = 50000;
                        break;
                }

                // The value from the switch is the amount quoted and passed to
                // TavernKeeperListener.
                edTextView.setText(getResources().getString(R.string.event_tavern_keeper_desc, value));

                // Pay button
                setupButton(buttonRight, R.string.event_tavern_keeper_pay, View.VISIBLE, true, new TavernKeeperListener(this, value));

                // Ignore button
                setupButton(buttonLeft, R.string.ignore, View.VISIBLE, true, this);
                ((GameActivity) getActivity()).randomizeGoods();
                ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_tavern_keeper_title);
                break;

            // Only the fight button is set up, so the player has no ignore or no option here.
            case EVIL_TWIN:
                // Play happy sound
                ((GameActivity) getActivity()).playSound(14);

                // Computation
                edTextView.setText(getResources().getString(R.string.event_evil_twin_desc));

                // Fight button
                setupButton(buttonRight, R.string.combat_fight, View.VISIBLE, true, new EvilTwinClickListener(this));

                ((GameActivity) getActivity()).randomizeGoods();
                ((TextView) view.findViewById(R.id.title_text)).setText(R.string.event_evil_twin_title);
                break;

            // Unknown types set no text or buttons and leave the inflated layout as it is.
            default:
                // do nothing
                break;

        }

        // Add the view and return
        builder.setView(view);
        // The dialog is built after the switch, so the view already holds the event's text and
        // buttons.
        Dialog dialog = builder.create();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Carry the activity's system UI flags over to the dialog window
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    getActivity().getWindow().getDecorView().getSystemUiVisibility());
        }
        // FLAG_NOT_FOCUSABLE keeps the dialog window from taking input focus when it appears.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // GameDialogShowListener receives both this fragment and the dialog, and runs its work
        // once the dialog is shown.
        dialog.setOnShowListener(new GameDialogShowListener(this, dialog));
        return dialog;
    }

    /**
     * Handles clicks that come through the dialog interface and closes the event the same way as a
     * layout button.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        refreshGame();
    }

    /**
     * Writes the event index so onCreate() can read it back under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate() can restore the same event.
        outState.putInt("eventId", eventId);
    }

    /**
     * Every layout button that is given this fragment as its listener ends the event here.
     */
    @Override
    public void onClick(View v) {
        refreshGame();
    }

    /**
     * Inserts "goods" plus the index right after the first "[img src=" marker. For example, "x
     * [img src=] y" with index 3 becomes "x [img src=goods3] y". The 9 is the length of the
     * marker.
     */
    private String decorateGoodsImage(String desc, int goodsIndex) {
        int start = desc.indexOf("[img src=") + 9;

        // Only the first marker is filled; any later markers are left unchanged.
        desc = desc.substring(0, start) + "goods" + goodsIndex + desc.substring(start);
        return desc;
    }

    /**
     * Fills two image markers in order, the first with index1 and the second with index2.
     */
    private String decorateTwoGoods(String desc, int index1, int index2) {
        int start = desc.indexOf("[img src=") + 9;
        desc = desc.substring(0, start) + "goods" + index1 + desc.substring(start);

        // The search restarts just after the first filled marker, so it finds the second marker
        // and not the first one again.
        start = desc.indexOf("[img src=", start) + 9;
        desc = desc.substring(0, start) + "goods" + index2 + desc.substring(start);

        return desc;
    }

    /**
     * Sets the typeface, listener, caption, visibility and enabled state together, so every button
     * used by an event is fully set up in one call.
     */
    private void setupButton(Button sourceButton, int caption, int visibility, boolean enabled, View.OnClickListener listener) {
        sourceButton.setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());

        sourceButton.setOnClickListener(listener);
        sourceButton.setText(getString(caption));
        sourceButton.setVisibility(visibility);
        sourceButton.setEnabled(enabled);
    }
}
