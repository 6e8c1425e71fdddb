package com.renlano.dragontrader;

import static com.renlano.dragontrader.GameScreenHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The game screen's jobs (issue 5): market, travel, last day, loan, stats, save and resume. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private final GameScreenHelper g = new GameScreenHelper();

    @Test
    public void buyingAndSellingChangeGoldAndCargoByTheShownPriceWithinGoldAndWagon() {
        GameState s = g.newGame(1, 2).state();
        GoodsLayout row = g.row(0);
        View buy = row.findViewById(R.id.buy), sell = row.findViewById(R.id.sell);
        int price = shownPrice(row);
        assertEquals(100, s.gold);

        // tap → BuySellDialog offers what the gold pays for → OK
        tap(buy);
        int n = 100 / price;
        assertEquals(String.valueOf(n), text(g.inDialog(R.string.buy, R.id.editTextBuySell)));
        click(g.inDialog(R.string.buy, R.id.buttonOK));
        assertNull(g.dialog(R.string.buy));
        assertEquals(100 - n * price, s.gold);
        assertEquals(n, s.goodsCounts[0]);
        assertEquals(String.valueOf(s.gold), g.text(R.id.goldAmount));
        assertEquals(n + "/" + s.dangerLevel, g.text(R.id.goodsWagonAmount));
        assertEquals(String.valueOf(n), text(row.findViewById(R.id.qty)));
        // the gold left buys no more: the button is off and a tap opens nothing
        assertFalse(buy.isEnabled());
        tap(buy);
        assertNull(g.dialog(R.string.buy));

        // double tap sells one, long press sells the rest
        int gold = s.gold;
        doubleTap(sell);
        assertEquals(gold + price, s.gold);
        assertEquals(n - 1, s.goodsCounts[0]);
        longPress(sell);
        assertEquals(gold + n * price, s.gold);
        assertEquals(0, s.goodsCounts[0]);
        assertFalse(sell.isEnabled());

        // sell dialog: tap → OK sells what is held; a typed quantity above it is held to it
        doubleTap(buy);
        doubleTap(buy);
        assertEquals(2, s.goodsCounts[0]);
        tap(sell);
        ((TextView) g.inDialog(R.string.sell, R.id.editTextBuySell)).setText("50");
        click(g.inDialog(R.string.sell, R.id.buttonOK));
        assertEquals(0, s.goodsCounts[0]);
        assertEquals(gold + n * price, s.gold);

        // with gold to spare the wagon is the limit: the dialog offers the free room, long press fills it
        s.gold = 100000;
        g.activity.updateStats();
        s.goodsCounts[1] = 10;
        g.activity.updateGoodsAmounts();
        tap(buy);
        assertEquals(String.valueOf(s.dangerLevel - 10), text(g.inDialog(R.string.buy, R.id.editTextBuySell)));
        click(g.inDialog(R.string.buy, R.id.buttonCancel));
        assertEquals(0, s.goodsCounts[0]);
        longPress(buy);
        assertEquals(s.dangerLevel - 10, s.goodsCounts[0]);
        assertEquals(100000 - (s.dangerLevel - 10) * price, s.gold);
        assertFalse(buy.isEnabled());
        doubleTap(buy);
        assertEquals(s.dangerLevel - 10, s.goodsCounts[0]);
    }

    @Test
    public void buySellDialogWithoutAParsableQuantityTradesWhatTheSeekBarShows() {
        GameState s = g.newGame(1, 2).state();
        s.gold = 100000;
        g.activity.updateStats();
        tap(g.row(0).findViewById(R.id.buy));
        ((android.widget.SeekBar) g.inDialog(R.string.buy, R.id.seekBar)).setProgress(4);
        assertEquals("5", text(g.inDialog(R.string.buy, R.id.editTextBuySell)));
        ((TextView) g.inDialog(R.string.buy, R.id.editTextBuySell)).setText("");
        click(g.inDialog(R.string.buy, R.id.buttonOK));
        assertEquals(5, s.goodsCounts[0]);
    }

    @Test
    public void travellingMovesToTheChosenCityAndEndsTheDay() {
        GameState s = g.newGame(1, 2).state();
        g.click(R.id.travelButton);
        assertFalse(g.inDialog(R.string.travel, R.id.buttonCity0).isEnabled()); // here already
        click(g.inDialog(R.string.travel, R.id.buttonCity2));
        assertNull(g.dialog(R.string.travel));
        assertEquals(2, s.deaths);
        assertEquals(1, s.day);
        assertEquals(g.activity.getString(R.string.city2), g.text(R.id.cityTextView));
        assertEquals("1/20", g.text(R.id.dayAmount));
        assertEquals(R.drawable.city_low2, imageRes(R.id.imageBG));
        // end of day: the day's XP, and the loan grows toward its target
        assertEquals(PlayerLevelUtilities.getDailyXP(2), s.xpGained);
        assertTrue(s.funds > s.baseFunds);
        assertEquals(String.valueOf(s.funds), g.text(R.id.loanAmount));
    }

    @Test
    public void anEventOnTheRoadEndsTheDayWhenItIsClosed() {
        GameState s = g.newGame(1, 2).state();
        s.day = s.maxDays - 1;
        s.events[7].weight = 100; // the safe road: the day does not pass
        g.travelTo(R.id.buttonCity3);
        assertEquals(g.activity.getString(R.string.travel), g.text(R.id.cityTextView)); // on the road
        click(g.inDialog(R.string.event, R.id.button_right));
        assertNull(g.dialog(R.string.event));
        assertEquals(s.maxDays - 1, s.day);
        assertEquals(PlayerLevelUtilities.getDailyXP(2), s.xpGained);
        assertEquals(R.drawable.city_low3, imageRes(R.id.imageBG));
        assertEquals(String.valueOf(s.funds), g.text(R.id.loanAmount));

        s.events[7].weight = 0;
        s.events[0].weight = 100; // goods found, then the last day: the travel button finishes
        g.travelTo(R.id.buttonCity1);
        click(g.inDialog(R.string.event, R.id.button_right));
        assertEquals(s.maxDays, s.day);
        assertEquals(2 * PlayerLevelUtilities.getDailyXP(2), s.xpGained);
        assertEquals(g.activity.getString(R.string.finish), g.text(R.id.travelButton));
    }

    @Test
    public void theLastDayEndsTheGameOnTheEndingScreen() {
        GameState s = g.newGame(1, 2).state();
        s.day = s.maxDays - 1;
        g.travelTo(R.id.buttonCity1);
        assertEquals(g.activity.getString(R.string.finish), g.text(R.id.travelButton));
        // goods still carried are sold at the shown price; too weak to fight, the loan goes to the dragon
        s.gold = 20000;
        s.goodsCounts[8] = 3;
        int price = g.row(8).getValue();
        g.click(R.id.travelButton);
        assertEquals(20000 + 3 * price - s.targetFunds, s.gold);
        click(g.inDialog(R.string.dragon_killed_take_loan, R.id.button_right));
        Intent ending = shadowOf(g.activity).getNextStartedActivity();
        assertEquals(EndingScreenActivity.class.getName(), ending.getComponent().getClassName());
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(g.app).getBoolean("ongoing_game", true));
        EndingScreenActivity end = Robolectric.buildActivity(EndingScreenActivity.class, ending).setup().get();
        assertFalse(end.isFinishing());
    }

    @Test
    public void theLoanIsPaidAfterConfirmingAndRefusedWithoutTheGold() {
        GameState s = g.newGame(1, 2).state();
        g.click(R.id.loanButton); // 100 gold do not pay 1000: only an OK
        assertEquals(g.activity.getString(R.string.loan_pay_no_gold), text(g.inDialog(R.string.loan_pay, R.id.sdTextView)));
        click(g.inDialog(R.string.loan_pay, R.id.button_right));
        assertNull(g.dialog(R.string.loan_pay));
        assertEquals(100, s.gold);
        assertTrue(g.activity.findViewById(R.id.loanButton).isEnabled());

        s.gold = 5000;
        g.click(R.id.loanButton);
        click(g.inDialog(R.string.loan_pay_question, R.id.button_right)); // yes
        click(g.inDialog(R.string.loan_pay_question, R.id.button_right)); // the dragon's receipt
        assertEquals(4000, s.gold);
        assertEquals(0, s.targetFunds);
        assertEquals("0", g.text(R.id.loanAmount));
        assertFalse(g.activity.findViewById(R.id.loanButton).isEnabled());
        assertEquals("4000", g.text(R.id.goldAmount));
    }

    @Test
    public void theStatsDialogListsWhatWasBought() {
        GameState s = g.newGame(1, 2).state();
        g.activity.updateShopButtons(true, true); // the day's coin opened the mages' guild
        g.click(R.id.shopButton1);
        View shop = g.dialog(R.string.shop1).aa().findViewById(R.id.shopItemsLayout);
        clickBuyButtonOf(shop, g.activity.getString(R.string.INVISIBILITY));
        assertTrue(s.pendingRewards.contains(GameState.ItemType.INVISIBILITY));

        g.click(R.id.statsButton);
        assertEquals(List.of(g.activity.getString(R.string.INVISIBILITY)), statsRows());
        click(g.inDialog(R.string.statistics, R.id.buttonOK));
        assertNull(g.dialog(R.string.statistics));
    }

    @Test
    public void statsGroupCaravansAfterTheOtherRewardsShowTheCalendarAndHideAnEmptyList() {
        GameState s = g.newGame(1, 2).state();
        g.click(R.id.statsButton);
        assertEquals(View.GONE, g.inDialog(R.string.statistics, R.id.itemsLayout).getVisibility());
        click(g.inDialog(R.string.statistics, R.id.buttonOK));

        s.pendingRewards.add(GameState.ItemType.CARAVAN);
        s.pendingRewards.add(GameState.ItemType.CALENDAR); // bought in challenge 32: not in items[]
        s.pendingRewards.add(GameState.ItemType.CARAVAN);
        s.pendingRewards.add(GameState.ItemType.CARAVAN_BIG);
        g.click(R.id.statsButton);
        assertEquals(List.of(g.activity.getString(R.string.CALENDAR),
                g.activity.getString(R.string.CARAVAN) + " (2)",
                g.activity.getString(R.string.CARAVAN_BIG)), statsRows());
    }

    @Test
    public void aGameLeftAndResumedIsTheSameGame() {
        GameState s = g.newGame(1, 2).state();
        doubleTap(g.row(0).findViewById(R.id.buy));
        g.travelTo(R.id.buttonCity4);
        String[] shown = screen();

        g.activity.onBackPressed(); // back: home, and onPause saves
        assertEquals(HomeScreenActivity.class.getName(),
                shadowOf(g.activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(g.activity.isFinishing());
        g.controller.pause().stop().destroy();
        assertTrue(g.app.loadGameState()); // Continue reloads the file
        assertNotSame(s, g.state());
        assertEquals(1, g.state().goodsCounts[0]);
        g.launch(true);
        assertArrayEquals(shown, screen());

        g.controller.recreate();
        g.activity = g.controller.get();
        assertArrayEquals(shown, screen());
    }

    @Test
    public void goodsPriceColoursMarkTheTopAndBottomFifthOfTheRange() {
        g.newGame(1, 2);
        GoodsLayout row = g.row(8); // min 68, range 64: red from 119, green up to 80
        TextView value = row.findViewById(R.id.value);
        int[][] cases = {{119, R.color.colorRed}, {118, R.color.colorBlack}, {81, R.color.colorBlack},
                {80, R.color.colorGreen}, {0, R.color.colorBlack}};
        for (int[] c : cases) {
            row.setValue(c[0]);
            assertEquals(String.valueOf(c[0]), g.activity.getColor(c[1]), value.getCurrentTextColor());
            assertEquals(c[0], g.state().goodsPrices[8]);
        }
        assertEquals("-", value.getText().toString());
        row.setValue(100);
        assertEquals("100 (100)", value.getText().toString()); // price (mean)
    }

    @Test
    public void theQuestCityIsOfferedFromDayFourToItsLastDayAndShowsItsRowsOnTheSecondVisit() {
        GameState s = g.newGame(1, 2).state();
        for (int day = 0; day < 4; day++) {
            assertEquals(View.GONE, questButtonVisibility());
            click(g.inDialog(R.string.travel, day % 2 == 0 ? R.id.buttonCity1 : R.id.buttonCity0));
        }
        assertEquals(View.GONE, questButtonVisibility()); // day 4: set up on leaving it
        click(g.inDialog(R.string.travel, R.id.buttonCity1));
        assertEquals(View.VISIBLE, questButtonVisibility());
        click(g.inDialog(R.string.travel, R.id.buttonCity5));
        assertEquals(5, s.deaths);
        assertEquals(g.activity.getString(R.string.quest), g.text(R.id.cityTextView));
        assertEquals(R.drawable.quest_00_city, imageRes(R.id.imageBG));
        assertEquals(View.GONE, g.activity.findViewById(R.id.quest_request_row_01).getVisibility());
        g.travelTo(R.id.buttonCity2);
        g.travelTo(R.id.buttonCity5);
        assertEquals(View.VISIBLE, g.activity.findViewById(R.id.quest_request_row_01).getVisibility());
        assertEquals(View.GONE, g.row(0).getVisibility());
        assertFalse(g.inDialogAfterTravelButton(R.id.buttonCity5).isEnabled());
        click(g.inDialog(R.string.travel, R.id.buttonCity0));
        assertEquals(View.VISIBLE, g.row(0).getVisibility());
        assertEquals(View.GONE, g.activity.findViewById(R.id.quest_request_row_01).getVisibility());

        // up to the quest's last day (12), or later while a target is still to be met
        s.day = s.progress.finalDay;
        assertEquals(View.GONE, questButtonVisibility());
        dismissTravel();
        s.progress.hasTarget = true;
        assertEquals(View.VISIBLE, questButtonVisibility());
        dismissTravel();
        s.progress.targetMet = true;
        assertEquals(View.GONE, questButtonVisibility());
        dismissTravel();
        // an evil twin leaves one other city of 0-4 open
        s.hasEvilTwin = true;
        assertFalse(g.inDialogAfterTravelButton(R.id.buttonCity0).isEnabled()); // the current city
        int open = 0;
        for (int id : new int[] {R.id.buttonCity0, R.id.buttonCity1, R.id.buttonCity2, R.id.buttonCity3, R.id.buttonCity4})
            if (g.inDialog(R.string.travel, id).isEnabled()) open++;
        assertEquals(1, open);
        dismissTravel();
        s.hasEvilTwin = false;
        // never in a playground, survival or challenge game
        s.progress.targetMet = false;
        int[][] modes = {{0, 1, -1}, {2, 5, -1}, {2, 1, 3}};
        for (int[] m : modes) {
            s.route = m[0];
            s.startCity = m[1];
            s.challengeNumber = m[2];
            assertEquals(View.GONE, questButtonVisibility());
            dismissTravel();
        }
    }

    private int questButtonVisibility() {
        return g.inDialogAfterTravelButton(R.id.buttonCity5).getVisibility();
    }

    private void dismissTravel() {
        g.dialog(R.string.travel).Z();
        idle();
    }

    private int imageRes(int id) {
        return shadowOf(((ImageView) g.activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private List<String> statsRows() {
        LinearLayout items = (LinearLayout) g.inDialog(R.string.statistics, R.id.itemsLayout);
        assertEquals(View.VISIBLE, items.getVisibility());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++)
            rows.add(text(items.getChildAt(i).findViewById(R.id.itemNameText)));
        return rows;
    }

    private static void clickBuyButtonOf(View list, String name) {
        LinearLayout items = (LinearLayout) list;
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (text(item.findViewById(R.id.itemNameText)).startsWith(name)) {
                click(item.findViewById(R.id.itemBuyButton));
                return;
            }
        }
        fail(name + " not in the shop");
    }

    /** What the game screen shows: status line, prices, quantities, shops and travel button. */
    private String[] screen() {
        List<String> l = new ArrayList<>();
        for (int id : new int[] {R.id.goldAmount, R.id.dayAmount, R.id.goodsWagonAmount, R.id.cityTextView,
                R.id.loanAmount, R.id.currHpTextView, R.id.currStrTextView, R.id.travelButton})
            l.add(g.text(id));
        for (int i = 0; i < 9; i++)
            l.add(text(g.row(i).findViewById(R.id.value)) + "|" + text(g.row(i).findViewById(R.id.qty))
                    + "|" + g.row(i).findViewById(R.id.buy).isEnabled() + g.row(i).findViewById(R.id.sell).isEnabled());
        l.add(g.activity.findViewById(R.id.shopButton1).isEnabled() + "," + g.activity.findViewById(R.id.shopButton2).isEnabled());
        return l.toArray(new String[0]);
    }
}
