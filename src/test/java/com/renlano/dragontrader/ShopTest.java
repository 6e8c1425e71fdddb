/*
 * Drives the game screen's shop dialogs the way a player does. Each test starts a fresh game
 * through TestHelper and adjusts fields of the shared GameState. It then opens a shop with
 * openShop and taps the buy buttons that buyButton finds by their item tag. The assertions read
 * the same GameState back, so gold, counts and stats are checked against the state the dialog
 * changed, not only against the screen. Refused purchases are checked for the message shown and
 * for state left as it was.
 */
package com.renlano.dragontrader;

import static com.renlano.dragontrader.TestHelper.*;
import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.Button;

import com.renlano.dragontrader.GameState.ItemType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buying in the cities' shops, opened from the game screen's shop buttons. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /** Opens the shop behind button 1 or 2 of the given city, with both shops open today. */
    private static ShopDialogFragment openShop(GameActivity activity, int city, int button) {
        // The city is chosen by writing it into deaths before the buttons are refreshed, so the
        // dialog the click opens belongs to that city.
        state().deaths = city;
        // Both flags true enable both shop buttons, so either of them can be clicked regardless of
        // the day's rules.
        activity.updateShopButtons(true, true);
        click(activity.findViewById(button == 1 ? R.id.shopButton1 : R.id.shopButton2));
        // shown returns the newest added ShopDialogFragment, so a click that opened nothing fails
        // here instead of later on a null dialog.
        ShopDialogFragment shop = shown(activity, ShopDialogFragment.class);
        assertNotNull(shop);
        return shop;
    }

    /** The buy button of the listed item of that type, or null when the shop does not list it. */
    private static Button buyButton(ShopDialogFragment shop, ItemType type) {
        ViewGroup rows = shop.getDialog().findViewById(R.id.shopItemsLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            Button button = rows.getChildAt(i).findViewById(R.id.itemBuyButton);
            // Each row's buy button carries its GameState.Item as tag and the first matching type
            // wins; a null result is how the tests prove an item has left the list.
            if (((GameState.Item) button.getTag()).type == type) return button;
        }
        return null;
    }

    @Test
    public void stockItemTakesTodaysPriceAndCountsDown() {
        GameActivity activity = newGame(2, 2).get();
        GameState s = state();
        s.day = 5;
        s.gold = 5000;
        // heroRepMax is lowered to 1 so the heal has something to restore; after the purchase it
        // must equal guildRepMax.
        s.heroRepMax = 1;
        GameState.Item heal = s.items[11];
        int price = heal.priceAt(5);
        // Guards the test itself: if both days gave the same price, a shop charging the day-0
        // price would pass the label and gold checks unnoticed.
        assertNotEquals(heal.priceAt(0), price);
        ShopDialogFragment temple = openShop(activity, 1, 2);
        Button buy = buyButton(temple, ItemType.HEAL);
        assertEquals(activity.getString(R.string.buy_cost, price, activity.getString(R.string.gold_name)), buy.getText().toString());

        click(buy);
        assertEquals(5000 - price, s.gold);
        assertEquals(s.guildRepMax, s.heroRepMax);
        assertEquals(4, heal.maxOwned);
        // Any purchase disables the shop buttons, here checked on button 1 although the buy was
        // made in shop 2.
        assertFalse("a purchase closes both shops", activity.findViewById(R.id.shopButton1).isEnabled());

        // At full hit points the healer refuses and charges nothing.
        click(buyButton(temple, ItemType.HEAL));
        assertEquals(activity.getString(R.string.HEAL_maxed), message(activity));
        assertEquals(5000 - price, s.gold);
        assertEquals(4, heal.maxOwned);
    }

    @Test
    public void oneTimeItemIsOwnedAndNoLongerListed() {
        GameActivity activity = newGame(2, 2).get();
        GameState s = state();
        s.gold = 5000;
        ShopDialogFragment temple = openShop(activity, 1, 2);
        click(buyButton(temple, ItemType.RESURRECTION));
        // The day is never moved here, so the day-0 price is charged, and the item is recorded in
        // pendingRewards rather than applied.
        assertEquals(5000 - s.items[16].priceAt(0), s.gold);
        assertTrue(s.pendingRewards.contains(ItemType.RESURRECTION));
        // The open dialog's list is rebuilt after the purchase, so the owned item no longer has a
        // row.
        assertNull(buyButton(temple, ItemType.RESURRECTION));
    }

    @Test
    public void weaponAndArmourUpgradesPayTheDifferenceAndRaiseStats() {
        GameActivity activity = newGame(2, 2).get();
        GameState s = state();
        s.day = 3;
        s.gold = 50000;
        ShopDialogFragment heroes = openShop(activity, 0, 2);
        int gold = s.gold;
        click(buyButton(heroes, ItemType.WEAPON_LO));
        // The low weapon costs today's price and raises travelDays to 3, from the 2 that the
        // refused-purchase test shows a new game of this kind keeps.
        assertEquals(gold -= s.items[4].priceAt(3), s.gold);
        assertEquals(3, s.travelDays);
        assertNull(buyButton(heroes, ItemType.WEAPON_LO));

        // An upgrade charges the new weapon's price today minus the old one's day-0 price: a mid
        // weapon at 700 on day 3 over a low weapon whose day-0 price was 250 makes the button read
        // 450.
        int upgrade = s.items[5].priceAt(3) - s.items[4].priceAt(0);
        Button mid = buyButton(heroes, ItemType.WEAPON_MID);
        assertEquals(activity.getString(R.string.buy_cost, upgrade, activity.getString(R.string.gold_name)), mid.getText().toString());
        click(mid);
        assertEquals(gold -= upgrade, s.gold);
        // The upgrade raises travelDays one step more, to 4.
        assertEquals(4, s.travelDays);

        click(buyButton(heroes, ItemType.ARMOR_LO));
        assertEquals(gold -= s.items[7].priceAt(3), s.gold);
        // Low armour sets both maxima to 4; the high armour upgrade, charged by the same
        // difference rule, sets them to 6.
        assertEquals(4, s.guildRepMax);
        assertEquals(4, s.heroRepMax);
        click(buyButton(heroes, ItemType.ARMOR_HI));
        assertEquals(gold - (s.items[9].priceAt(3) - s.items[7].priceAt(0)), s.gold);
        assertEquals(6, s.guildRepMax);
        assertEquals(6, s.heroRepMax);
    }

    @Test
    public void caravansAddCapacityUpToTheLimit() {
        GameActivity activity = newGame(2, 2).get();
        GameState s = state();
        s.gold = 50000;
        ShopDialogFragment merchants = openShop(activity, 1, 1);
        // The plain caravan must add exactly 10 to dangerLevel.
        int capacity = s.dangerLevel;
        click(buyButton(merchants, ItemType.CARAVAN));
        assertEquals(50000 - s.items[2].priceAt(0), s.gold);
        assertEquals(capacity + 10, s.dangerLevel);

        // Starting 5 below enemyBudget, the big caravan must stop at enemyBudget rather than go
        // past it.
        s.dangerLevel = s.enemyBudget - 5;
        click(buyButton(merchants, ItemType.CARAVAN_BIG));
        assertEquals(s.enemyBudget, s.dangerLevel);

        // A full wagon refuses the next caravan and keeps the gold.
        int gold = s.gold;
        click(buyButton(merchants, ItemType.CARAVAN));
        assertEquals(activity.getString(R.string.CARAVAN_full), message(activity));
        assertEquals(gold, s.gold);
        assertEquals(s.enemyBudget, s.dangerLevel);
    }

    @Test
    public void rumourNamesAGoodWhosePriceRisesNextAndOnlyOneRumourAtATime() {
        GameActivity activity = newGame(2, 2).get();
        GameState s = state();
        s.gold = 50000;
        // Only the first good is traded, so the rumour can only be about good 0.
        for (int i = 1; i < s.goods.length; i++) s.goods[i].available = false;
        ShopDialogFragment merchants = openShop(activity, 1, 1);
        click(buyButton(merchants, ItemType.TRADERS_RUMOR));
        assertEquals(50000 - s.items[3].priceAt(0), s.gold);
        // Buying a rumour sets minRoundsLeft to 0; the day advance below turns it to -1.
        assertEquals(0, s.minRoundsLeft);
        // The message's inline image must be the only good left tradable, proving the rumour named
        // it.
        assertEquals("goods0", inlineImage(shown(activity, MessageDialog.class).getDialog().findViewById(R.id.sdTextView)));

        // A pending rumour about good 0 still blocks another one, of either kind, at no charge.
        int gold = s.gold;
        click(buyButton(merchants, ItemType.TRADERS_RUMOR_LOW));
        assertEquals(activity.getString(R.string.TRADERS_RUMOR_rumor_no), message(activity));
        assertEquals(gold, s.gold);
        // The refused low rumour leaves sellPriceLimit at -1.
        assertEquals(-1, s.sellPriceLimit);

        // The next market shows the good at its mean price times the buy factor.
        activity.advanceDay(true);
        GoodsLayout row = activity.findViewById(R.id.goods_container).findViewWithTag("0");
        // Integer division comes before the factor: minValue 10 and range 5 give (20 + 5) / 2 =
        // 12, and a factor of 1.5 then gives 18 after the cast.
        assertEquals((int) (((2 * s.goods[0].minValue + s.goods[0].range) / 2) * s.buyPriceFactor), row.getValue());
        assertEquals(-1, s.minRoundsLeft);
    }

    @Test
    public void calendarDoublesPricesAndDropsFourGoods() {
        // With challenge 32 the state holds a calendarItem, and that very object must be the tag
        // of the first row's button.
        GameActivity activity = newChallenge(32).get();
        GameState s = state();
        s.gold = 5000;
        s.day = 3;
        // Base values are copied before the purchase so the doubling can be checked good by good.
        int[] min = new int[s.goods.length], range = new int[s.goods.length];
        for (int i = 0; i < s.goods.length; i++) {
            min[i] = s.goods[i].minValue;
            range[i] = s.goods[i].range;
        }
        ShopDialogFragment merchants = openShop(activity, 1, 1);
        ViewGroup rows = merchants.getDialog().findViewById(R.id.shopItemsLayout);
        assertSame(s.calendarItem, rows.getChildAt(0).findViewById(R.id.itemBuyButton).getTag());
        int price = s.calendarItem.priceAt(3);

        click(buyButton(merchants, ItemType.CALENDAR));
        assertEquals(5000 - price, s.gold);
        assertEquals(activity.getString(R.string.CALENDAR_msg), message(activity));
        assertTrue(s.pendingRewards.contains(ItemType.CALENDAR));
        assertNull(s.calendarItem);
        assertNull(buyButton(merchants, ItemType.CALENDAR));
        for (int i = 0; i < s.goods.length; i++) {
            // The last four goods must stop being tradable while the rest stay tradable, and each
            // minValue and range is doubled exactly, so 12 and 6 become 24 and 12.
            assertEquals(i < s.goods.length - 4, s.goods[i].available);
            assertEquals(2 * min[i], s.goods[i].minValue);
            assertEquals(2 * range[i], s.goods[i].range);
        }
    }

    @Test
    public void notEnoughGoldRefusesThePurchase() {
        GameActivity activity = newGame(2, 2).get();
        GameState s = state();
        // Gold is one short of the low weapon's day-0 price, the smallest shortfall that must
        // still be refused.
        s.gold = s.items[4].priceAt(0) - 1;
        ShopDialogFragment heroes = openShop(activity, 0, 2);
        click(buyButton(heroes, ItemType.WEAPON_LO));
        assertEquals(activity.getString(R.string.not_enough_money), message(activity));
        assertEquals(s.items[4].priceAt(0) - 1, s.gold);
        // Nothing of the purchase is applied: travelDays keeps its 2, no reward is pending and the
        // item stays listed.
        assertEquals(2, s.travelDays);
        assertFalse(s.pendingRewards.contains(ItemType.WEAPON_LO));
        assertNotNull(buyButton(heroes, ItemType.WEAPON_LO));
        assertTrue("a refused purchase leaves the shops open", activity.findViewById(R.id.shopButton1).isEnabled());
    }
}
