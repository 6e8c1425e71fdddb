package com.renlano.dragontrader;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlano.dragontrader.tutorial.TutorialActivity;

import java.util.Locale;
import java.util.Random;

//Dialog showing a shop and the items it sells
public class ShopDialogFragment extends AppCompatDialogFragment {
    /**
     * Kept in the saved instance state so the same shop is shown again when the dialog is
     * recreated.
     */
    private int shopId;
    long timestamp = 0;
    boolean inTutorial = false;
    GameState tutorialState = null;

    //Fill the shop view with the shop's data and items
    void populateShopView(View view, boolean showWarning) {
        //Get the shop's game state data - store object for easy access
        GameState state;
        // Tutorial dialogs read the state handed in through setTutorialState, not the app-wide
        // game state, so tutorial purchases leave the real game untouched.
        if (inTutorial)
            state = tutorialState;
        else
            state = ((DragonTraderApp) getActivity().getApplication()).getGameState();
        // shopId must be a valid index into state.shops, or this throws before anything is drawn.
        GameState.Shop shop = state.shops[shopId];
        //Initialise shop data
        ((TextView) view.findViewById(R.id.textTitle)).setText(getString(shop.nameRes));
        ((TextView) view.findViewById(R.id.shopDescriptionText)).setText(getString(shop.descRes));
        ((TextView) view.findViewById(R.id.shopGold)).setText(String.format(Locale.getDefault(), "%1$d", state.gold));
        ((ImageView) view.findViewById(R.id.imageView)).setImageResource(getResources().getIdentifier("shop" + shopId, "drawable", getActivity().getPackageName()));
        // The item rows are rebuilt from scratch on every call, so this can be run again after a
        // purchase to show the new stock.
        LinearLayout itemLayout = view.findViewById(R.id.shopItemsLayout);
        //Remove any old data as the layout object is reused
        itemLayout.removeAllViews();
        //Add the calendar at the top if there is one and this is the merchants' guild
        int itemsAdded = 0;
        // The calendar is only listed in the merchants' guild and always comes before the shop's
        // own items, because it is added first.
        if (state.calendarItem != null && shop.type == GameState.ShopType.MERCHANTS_GUILD)
            itemsAdded = addShopItem(state, itemLayout, itemsAdded, state.calendarItem);
        //Populate the list of items based on the data saved
        for (Integer itemIndex : shop.goodsIds)
            itemsAdded = addShopItem(state, itemLayout, itemsAdded, state.items[itemIndex]);
        //Refresh the stats display
        if (inTutorial)
            ((TutorialActivity) getActivity()).updateStatsDisplay();
        else
            ((GameActivity) getActivity()).updateStats();
        //If there are no items in the shop, close it
        if (itemsAdded == 0) {
            // The warning is optional so callers that refresh after a purchase can close an
            // emptied shop quietly, while a shop opened with nothing in it tells the player why.
            if (showWarning) {
                MessageDialog dialog = new MessageDialog();
                dialog.configure(true, getString(R.string.warning), getString(R.string.no_items), R.string.ok, MessageDialog.DialogAction.DISMISS, 0, MessageDialog.DialogAction.DISMISS,
                        R.drawable.no_wagon, 0);
                dialog.show(getActivity().getFragmentManager().beginTransaction(), getResources().getString(R.string.not_enough_money));
            }
            // An empty shop is never left open: it is closed right after the stats are refreshed.
            refreshShop();
        }
    }

    //Refresh shop and close it
    final void refreshShop() {
        GameState state;
        if (inTutorial) {
            ((TutorialActivity) getActivity()).updateStatsDisplay();
            state = tutorialState;
        } else {
            ((GameActivity) getActivity()).updateStats();
            state = ((DragonTraderApp) getActivity().getApplication()).getGameState();
        }
        //Mark all items as not sold
        for (GameState.Item item : state.items)
            item.purchased = false;
        //Close the shop
        dismiss();
    }

    //Check that the caravan has room
    final boolean checkCaravanCapacity() {
        //Get the game state
        GameState state = ((DragonTraderApp) getActivity().getApplication()).getGameState();
        //Refuse the purchase if the caravan is full
        if (state.dangerLevel >= state.enemyBudget) {
            //Play a warning sound
            ((GameActivity) getActivity()).playSound(4);
            //Show the warning
            MessageDialog dialog = new MessageDialog();
            // The check refuses when dangerLevel has reached enemyBudget, so a value equal to the
            // limit already counts as full; for example 10 of 10 is refused and 9 of 10 is
            // allowed.
            dialog.configure(true, getString(R.string.warning), getString(R.string.CARAVAN_full), R.string.ok, MessageDialog.DialogAction.DISMISS, 0, MessageDialog.DialogAction.DISMISS,
                    R.drawable.no_wagon, 0);
            dialog.show(getActivity().getFragmentManager().beginTransaction(), getResources().getString(R.string.CARAVAN_full));
            // Returning false leaves the game state untouched, so the caller must abort the
            // purchase.
            return false;
        } else
            return true;
    }

    //Check if there's enough gold for the purchase
    boolean checkEnoughGold(int cost) {
        //Allows the purchase if there's enough gold
        if (((DragonTraderApp) getActivity().getApplication()).getGameState().gold < cost) {
            ((GameActivity) getActivity()).playSound(4);
            //Show the warning
            MessageDialog dialog = new MessageDialog();
            // A cost exactly equal to the current gold passes this check and leaves zero
            // after the purchase.
            dialog.configure(true, getString(R.string.warning), getString(R.string.not_enough_money), R.string.ok, MessageDialog.DialogAction.DISMISS, 0, MessageDialog.DialogAction.DISMISS,
                    R.drawable.no_gold, 0);
            dialog.show(getActivity().getFragmentManager().beginTransaction(), getResources().getString(R.string.not_enough_money));
            // The caller must not charge or grant the item when this returns false.
            return false;
        } else
            return true;
    }

    //Build the shop dialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Make sure the language is set
        ((DragonTraderApp) getActivity().getApplication()).applyLanguagePreference(getActivity());
        //Build the dialogue window
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //Inflate the dialog layout
        View view = View.inflate(getActivity(), R.layout.shop_dialog, null);
        //Change the font
        ((TextView) view.findViewById(R.id.textTitle)).setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());
        ((TextView) view.findViewById(R.id.shopDescriptionText)).setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());
        ((Button) view.findViewById(R.id.shopButtonOK)).setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());
        //Set the listener
        view.findViewById(R.id.shopButtonOK).setOnClickListener(new TutorialButtonListener(this));
        // The view is attached before it is filled, so the rows built by populateShopView appear
        // in this dialog.
        builder.setView(view);
        //Fill in the shop
        populateShopView(view, true);
        // The dialog only exists after the builder runs, so window flags can only be set from here
        // on.
        Dialog dialog = builder.create();
        //Restore full-screen restrictions on the new window
        if (Build.VERSION.SDK_INT >= 19)
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    getActivity().getWindow().getDecorView().getSystemUiVisibility());
        //Make the window not focusable until it is shown
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        //Add a listener
        dialog.setOnShowListener(new TradeDialogShowListener(this, dialog));
        // The window starts not focusable and TradeDialogShowListener is given the dialog, so the
        // focus handling happens once it is shown.
        return dialog;
    }

    /**
     * Runs on creation and on recreation; savedState is null on first creation, when shopId comes
     * from setShopId instead.
     */
    @Override
    public void onCreate(Bundle savedState) {
        // The superclass step runs before the fragment's own field is restored.
        super.onCreate(savedState);
        //Restore shop Id if this is a resume
        if (savedState != null)
            shopId = savedState.getInt("shopId");
    }

    //Set the shop to show
    public void setShopId(int id) {
        // Must be called before the dialog is built, because populateShopView reads shopId while
        // the dialog is created.
        shopId = id;
    }

    //Store the shop Id in case of a resume
    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        // The superclass saves its own state first, then the shop id is added under the "shopId"
        // key that the restore step reads.
        super.onSaveInstanceState(outBundle);
        //Save shop Id
        outBundle.putInt("shopId", shopId);
    }

    //Set tutorial state
    public void setTutorialState(boolean tutorialState, GameState tutorialGroundsState) {
        // Both values must be set before the dialog is built; when inTutorial is true,
        // tutorialGroundsState must not be null, since it is read in place of the game state.
        inTutorial = tutorialState;
        // Only a reference is held, so changes the shop makes go to the caller's tutorial state
        // object.
        this.tutorialState = tutorialGroundsState;
    }

    //Charge the player for a purchase
    void spendGoldAndClose(GameState state, int gold) {
        //Update the shop buttons
        if (inTutorial)
            ((TutorialActivity) getActivity()).updateShopButtons(false, false);
        else
            ((GameActivity) getActivity()).updateShopButtons(false, false);
        // With free travel each purchase is a coin flip: either it costs nothing and a message
        // says so, or the full price is charged.
        if (state.hasFreeTravel) {
            //Randomly decide on the free deal - 50/50
            Random randomDecisionMaker = new Random();
            // A fresh Random is made for each purchase, so no outcome carries over from one
            // purchase to the next.
            if (randomDecisionMaker.nextBoolean()) {
                //Tell the player the purchase is free
                MessageDialog dialog = new MessageDialog();
                dialog.configure(true, getString(R.string.challenge_title_35), getString(R.string.challenge_free_shop_35), R.string.ok, MessageDialog.DialogAction.DISMISS, 0, MessageDialog.DialogAction.DISMISS,
                        R.drawable.event_santa, 0);
                dialog.show(getActivity().getFragmentManager().beginTransaction(), getResources().getString(R.string.not_enough_money));
            } else {
                //Charge the player
                state.gold -= gold;
                ((GameActivity) getActivity()).playSound(11);
            }
        } else {
            //Charge the player
            state.gold -= gold;
            // The sound is played through whichever activity hosts the dialog, since the tutorial
            // and the main game each provide their own playSound.
            if (inTutorial)
                ((TutorialActivity) getActivity()).playSound(11);
            else
                ((GameActivity) getActivity()).playSound(11);
        }
    }

    //Add an item to the shop list if it can be bought; returns the updated item count
    private int addShopItem(GameState state, LinearLayout layout, int idx, GameState.Item item) {
        //Skip items the player already owns (unless one-time), items out of stock and sold items
        boolean alreadyOwned = state.pendingRewards.contains(item.type) && !item.unique;
        // An item with zero quantity counts as out of stock and is hidden.
        boolean canBeSold = item.maxOwned > 0;
        // Sold flags are reset for every item when the shop is closed through refreshShop, so a
        // sold item only stays hidden until then.
        boolean notSold = !item.purchased;
        // A one-time item is still listed when the player already owns one, since alreadyOwned is
        // false for it.
        boolean shouldAdd = !alreadyOwned && canBeSold && notSold;
        // idx only grows for items that are actually shown, so the returned count is 0 when
        // nothing could be listed.
        if (shouldAdd) {
            //Inflate layout
            idx++;
            // Each row gets a new view, which is why the layout is cleared before the rows are
            // rebuilt.
            View view = View.inflate(getActivity(), R.layout.shop_item, null);
            //TextViews
            TextView nameText = view.findViewById(R.id.itemNameText);
            //Item name
            nameText.setText(getString(item.nameRes));
            nameText.setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());
            TextView descText = view.findViewById(R.id.itemDescText);
            descText.setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());
            //Picture
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(item.iconRes);
            //Buy button
            Button buyButton = view.findViewById(R.id.itemBuyButton);
            // The slum fight is an action, not a purchase, so its button shows no price.
            if (item.type == GameState.ItemType.SLUM_FIGHT)
                buyButton.setText(getString(R.string.combat_fight));
            else
                buyButton.setText(getString(R.string.buy_cost, item.priceAt(state.day), getString(R.string.gold_name)));
            buyButton.setTypeface(((DragonTraderApp) getActivity().getApplication()).getTypeface());
            // The listeners read the item back from the tag, so every button carries the item it
            // sells.
            buyButton.setTag(item);
            // In the tutorial every button starts disabled, and only the ones the tutorial uses
            // are turned back on further down.
            if (inTutorial)
                buyButton.setEnabled(false);
            switch (item.type) {
                case TRADERS_RUMOR_LOW:
                    buyButton.setOnClickListener(new LowRumorClickListener(this));
                    descText.setText(getString(item.descRes));
                    break;
                case TRADERS_RUMOR:
                    buyButton.setOnClickListener(new RumorClickListener(this));
                    descText.setText(getString(item.descRes));
                    break;
                case CARAVAN:
                    buyButton.setOnClickListener(new SmallPurchaseClickListener(this));
                    //Show the caravan capacity
                    descText.setText(String.format("%1$s %2$s", getString(item.descRes), getString(R.string.CARAVAN_detail, state.dangerLevel, state.enemyBudget)));
                    break;
                case CARAVAN_BIG:
                    buyButton.setOnClickListener(new LargePurchaseClickListener(this));
                    //Show the caravan capacity
                    descText.setText(String.format("%1$s %2$s", getString(item.descRes), getString(R.string.CARAVAN_detail, state.dangerLevel, state.enemyBudget)));
                    break;
                case WEAPON_LO:
                    nameText.setText(String.format(Locale.getDefault(), "%1$s (%2$d)", getString(item.nameRes), item.maxOwned));
                    descText.setText(getString(item.descRes));
                    // WEAPON_LO is the only item the tutorial lets the player buy.
                    if (inTutorial)
                        buyButton.setEnabled(true);
                    buyButton.setOnClickListener(new WeaponBuyClickListener(this));
                    break;
                case WEAPON_MID:
                    nameText.setText(String.format(Locale.getDefault(), "%1$s (%2$d)", getString(item.nameRes), item.maxOwned));
                    //If the player has the lower grade of weapon, show the upgrade option
                    if (state.pendingRewards.contains(GameState.ItemType.WEAPON_LO)) {
                        //Deduct the value of the owned lower grade from the price
                        descText.setText(String.format("%1$s %2$s", getString(item.descRes), getText(R.string.WEAPON_ARMOR_upgrade)));
                        // The price shown is today's price minus the day-0 price of items[4]; for
                        // example 120 today minus 50 shows 70.
                        buyButton.setText(getString(R.string.buy_cost, item.priceAt(state.day) - state.items[4].priceAt(0), getString(R.string.gold_name)));
                    } else {
                        descText.setText(getString(item.descRes));
                    }
                    buyButton.setOnClickListener(new WeaponPriceClickListener(this));
                    break;
                case WEAPON_HI:
                    nameText.setText(String.format(Locale.getDefault(), "%1$s (%2$d)", getString(item.nameRes), item.maxOwned));
                    //If the player has the mid or lower grade of weapon, show the upgrade option
                    if (state.pendingRewards.contains(GameState.ItemType.WEAPON_MID)) {
                        //Deduct the value of the owned lower grade from the price
                        descText.setText(String.format("%1$s %2$s", getString(item.descRes), getText(R.string.WEAPON_ARMOR_upgrade)));
                        // The mid grade is checked first, so an owner of both grades gets the
                        // larger items[5] discount.
                        buyButton.setText(getString(R.string.buy_cost, item.priceAt(state.day) - state.items[5].priceAt(0), getString(R.string.gold_name)));
                    } else if (state.pendingRewards.contains(GameState.ItemType.WEAPON_LO)) {
                        //Deduct the value of the owned lower grade from the price
                        descText.setText(String.format("%1$s %2$s", getString(item.descRes), getText(R.string.WEAPON_ARMOR_upgrade)));
                        // Falls back to the items[4] discount when only the lowest grade is owned.
                        buyButton.setText(getString(R.string.buy_cost, item.priceAt(state.day) - state.items[4].priceAt(0), getString(R.string.gold_name)));
                    } else {
                        descText.setText(getString(item.descRes));
                    }
                    buyButton.setOnClickListener(new WeaponUpgradeClickListener(this));
                    break;
                case ARMOR_LO:
                    nameText.setText(String.format(Locale.getDefault(), "%1$s (%2$d)", getString(item.nameRes), item.maxOwned));
                    descText.setText(getString(item.descRes));
                    buyButton.setOnClickListener(new PlainItemClickListener(this));
                    break;
                case ARMOR_MID:
                    nameText.setText(String.format(Locale.getDefault(), "%1$s (%2$d)", getString(item.nameRes), item.maxOwned));
                    //If the player has the lower grade of armor, show the upgrade option
                    if (state.pendingRewards.contains(GameState.ItemType.ARMOR_LO)) {
                        //Deduct the value of the owned lower grade from the price
                        descText.setText(String.format("%1$s %2$s", getString(item.descRes), getText(R.string.WEAPON_ARMOR_upgrade)));
                        // Armor follows the weapon pattern, but the lower grade's day-0 price
                        // comes from items[7].
                        buyButton.setText(getString(R.string.buy_cost, item.priceAt(state.day) - state.items[7].priceAt(0), getString(R.string.gold_name)));
                    } else {
                        descText.setText(getString(item.descRes));
                    }
                    buyButton.setOnClickListener(new ArmorClickListener(this));
                    break;
                case ARMOR_HI:
                    nameText.setText(String.format(Locale.getDefault(), "%1$s (%2$d)", getString(item.nameRes), item.maxOwned));
                    //If the player has the mid or lower grade of armor, show the upgrade option
                    if (state.pendingRewards.contains(GameState.ItemType.ARMOR_MID)) {
                        //Deduct the value of the owned lower grade from the price
                        descText.setText(String.format("%1$s %2$s", getString(item.descRes), getText(R.string.WEAPON_ARMOR_upgrade)));
                        // Owning the mid grade takes priority, giving the items[8] discount over
                        // the items[7] one.
                        buyButton.setText(getString(R.string.buy_cost, item.priceAt(state.day) - state.items[8].priceAt(0), getString(R.string.gold_name)));
                    } else if (state.pendingRewards.contains(GameState.ItemType.ARMOR_LO)) {
                        //Deduct the value of the owned lower grade from the price
                        descText.setText(String.format("%1$s %2$s", getString(item.descRes), getText(R.string.WEAPON_ARMOR_upgrade)));
                        buyButton.setText(getString(R.string.buy_cost, item.priceAt(state.day) - state.items[7].priceAt(0), getString(R.string.gold_name)));
                    } else {
                        descText.setText(getString(item.descRes));
                    }
                    buyButton.setOnClickListener(new ArmorPriorityClickListener(this));
                    break;
                case DEMON_BANE:
                case UNDEAD_BANE:
                case HUMANOID_BANE:
                case WILDHUMANOID_BANE:
                case BEAST_BANE:
                    nameText.setText(String.format(Locale.getDefault(), "%1$s (%2$d)", getString(item.nameRes), item.maxOwned));
                    // Start city 5 adds a survival warning to the description of every bane item.
                    if (state.startCity == 5)
                        descText.setText(String.format(Locale.getDefault(), "%1$s%2$s", getString(item.descRes), getString(R.string.BANE_survival_warning)));
                    else
                        descText.setText(getString(item.descRes));
                    buyButton.setOnClickListener(new ItemAddStepListener(this));
                    break;
                case HEAL:
                    nameText.setText(String.format(Locale.getDefault(), "%1$s (%2$d)", getString(item.nameRes), item.maxOwned));
                    descText.setText(getString(item.descRes));
                    buyButton.setOnClickListener(new HealListener(this));
                    break;
                case CALENDAR:
                    buyButton.setOnClickListener(new CalendarListener(this));
                    descText.setText(getString(item.descRes));
                    break;
                case MONSTER_FRAGRANCE:
                    buyButton.setOnClickListener(new ItemBuyAltListener(this));
                    descText.setText(getString(item.descRes));
                    break;
                case INVISIBILITY:
                    nameText.setText(String.format(Locale.getDefault(), "%1$s (%2$d)", getString(item.nameRes), item.maxOwned));
                    descText.setText(getString(item.descRes));
                    buyButton.setOnClickListener(new ItemBuyListener(this));
                    break;
                case RESURRECTION:
                    nameText.setText(String.format(Locale.getDefault(), "%1$s (%2$d)", getString(item.nameRes), item.maxOwned));
                    descText.setText(getString(item.descRes));
                    buyButton.setOnClickListener(new ItemAddListener(this));
                    break;
                case BOUNTY:
                    nameText.setText(String.format(Locale.getDefault(), "%1$s (%2$d)", getString(item.nameRes), item.maxOwned));
                    descText.setText(getString(item.descRes));
                    buyButton.setOnClickListener(new ItemAddNoCountListener(this));
                    break;
                case SLUM_FIGHT:
                    buyButton.setOnClickListener(new SlumFightListener(this));
                    descText.setText(getString(item.descRes));
                    break;
                case TELEPORT:
                    nameText.setText(String.format(Locale.getDefault(), "%1$s (%2$d)", getString(item.nameRes), item.maxOwned));
                    descText.setText(getString(item.descRes));
                    buyButton.setOnClickListener(new TeleportListener(this));
                    break;
            }
            //Add the view to the layout
            layout.addView(view);
        }
        // Returns the running count whether or not this item was added, so calls can be chained
        // across items.
        return idx;
    }
}
