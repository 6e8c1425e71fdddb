/*
 * Drives the game screen as a player would, with simulated touches and dialog buttons: buying and
 * selling, travel, road events, the last day, the loan, stats, the quest city, price colours, and
 * leaving and resuming a game. Dialogs are looked up by a fragment tag taken from a string
 * resource. Touches are built as MotionEvents, and the main looper is advanced around them so that
 * the 500 ms double-click guards and long-press timing are cleared or hit on purpose. The
 * controller and activity fields are shared by the helpers and are replaced whenever a test
 * restarts or recreates the screen.
 */
package com.renlano.dragontrader;

import static com.renlano.dragontrader.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The game screen's jobs (issue 5): market, travel, last day, loan, stats, save and resume. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * Kept so that a test can pause, stop, destroy and recreate the activity; both fields are
     * reassigned when that happens.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    /** A new 20-day game on the second difficulty, on the game screen as the home screen starts it. */
    private GameState newGameScreen() {
        controller = newGame(1, 2);
        activity = controller.get();
        return state();
    }

    @Test
    public void buyingAndSellingChangeGoldAndCargoByTheShownPriceWithinGoldAndWagon() {
        GameState s = newGameScreen();
        GoodsLayout row = row(0);
        View buy = row.findViewById(R.id.buy), sell = row.findViewById(R.id.sell);
        // The price is read from the row's text rather than from the state, so every check uses
        // the price the player sees.
        int price = shownPrice(row);
        assertEquals(100, s.gold);

        // tap → BuySellDialog offers what the gold pays for → OK
        tap(buy);
        // Integer division gives the count the gold pays for. For example, a price of 30 gives 3
        // with 10 gold left.
        int n = 100 / price;
        assertEquals(String.valueOf(n), text(inDialog(R.string.buy, R.id.editTextBuySell)));
        click(inDialog(R.string.buy, R.id.buttonOK));
        assertNull(dialogOf(R.string.buy));
        assertEquals(100 - n * price, s.gold);
        assertEquals(n, s.goodsCounts[0]);
        assertEquals(String.valueOf(s.gold), text(R.id.goldAmount));
        assertEquals(n + "/" + s.dangerLevel, text(R.id.goodsWagonAmount));
        assertEquals(String.valueOf(n), text(row.findViewById(R.id.qty)));
        // the gold left buys no more: the button is off and a tap opens nothing
        assertFalse(buy.isEnabled());
        tap(buy);
        assertNull(dialogOf(R.string.buy));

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
        // 50 is more than the 2 held, so the sale is held to 2 and the cargo ends at 0.
        type(inDialog(R.string.sell, R.id.editTextBuySell), "50");
        click(inDialog(R.string.sell, R.id.buttonOK));
        assertEquals(0, s.goodsCounts[0]);
        // Each unit was bought and sold at the same shown price, so the gold returns to its
        // earlier amount.
        assertEquals(gold + n * price, s.gold);

        // with gold to spare the wagon is the limit: the dialog offers the free room, long press fills it
        s.gold = 100000;
        // The state was edited directly, so the screen is refreshed before the buttons and dialogs
        // read it.
        activity.updateStats();
        s.goodsCounts[1] = 10;
        activity.updateGoodsAmounts();
        tap(buy);
        // The wagon holds dangerLevel units and 10 are taken by good 1, so the free room is
        // dangerLevel - 10.
        assertEquals(String.valueOf(s.dangerLevel - 10), text(inDialog(R.string.buy, R.id.editTextBuySell)));
        click(inDialog(R.string.buy, R.id.buttonCancel));
        assertEquals(0, s.goodsCounts[0]);
        // a typed quantity buys exactly that many at the shown price
        tap(buy);
        type(inDialog(R.string.buy, R.id.editTextBuySell), "3");
        click(inDialog(R.string.buy, R.id.buttonOK));
        assertEquals(3, s.goodsCounts[0]);
        assertEquals(100000 - 3 * price, s.gold);
        longPress(buy);
        // The long press fills the room left after the 3 already bought, so the total equals the
        // free room.
        assertEquals(s.dangerLevel - 10, s.goodsCounts[0]);
        assertEquals(100000 - (s.dangerLevel - 10) * price, s.gold);
        assertFalse(buy.isEnabled());
        // With the wagon full, a double tap buys nothing more.
        doubleTap(buy);
        assertEquals(s.dangerLevel - 10, s.goodsCounts[0]);
    }

    /** Types the digits into the emptied field as the keyboard does. */
    private static void type(View field, String digits) {
        ((TextView) field).setText("");
        for (char digit : digits.toCharArray())
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
    }

    @Test
    public void buySellDialogWithoutAParsableQuantityTradesWhatTheSeekBarShows() {
        GameState s = newGameScreen();
        s.gold = 100000;
        activity.updateStats();
        tap(row(0).findViewById(R.id.buy));
        ((android.widget.SeekBar) inDialog(R.string.buy, R.id.seekBar)).setProgress(4);
        // Seek bar progress 4 shows a quantity of 5, so the quantity is one more than the
        // progress.
        assertEquals("5", text(inDialog(R.string.buy, R.id.editTextBuySell)));
        ((TextView) inDialog(R.string.buy, R.id.editTextBuySell)).setText("");
        click(inDialog(R.string.buy, R.id.buttonOK));
        assertEquals(5, s.goodsCounts[0]);
    }

    @Test
    public void travellingMovesToTheChosenCityAndEndsTheDay() {
        GameState s = newGameScreen();
        click(activity.findViewById(R.id.travelButton));
        assertFalse(inDialog(R.string.travel, R.id.buttonCity0).isEnabled()); // here already
        click(inDialog(R.string.travel, R.id.buttonCity2));
        assertNull(dialogOf(R.string.travel));
        // deaths takes the index of the chosen city, 2.
        assertEquals(2, s.deaths);
        assertEquals(1, s.day);
        assertEquals(activity.getString(R.string.city2), text(R.id.cityTextView));
        assertEquals("1/20", text(R.id.dayAmount));
        assertEquals(R.drawable.city_low2, imageRes(R.id.imageBG));
        // end of day: the day's XP, and the loan grows toward its target
        assertEquals(PlayerLevelUtilities.getDailyXP(2), s.xpGained);
        // After one day the loan has grown above its starting amount.
        assertTrue(s.funds > s.baseFunds);
        assertEquals(String.valueOf(s.funds), text(R.id.loanAmount));
    }

    @Test
    public void anEventOnTheRoadEndsTheDayWhenItIsClosed() {
        GameState s = newGameScreen();
        // Only event 7's weight is raised; the other weights keep their values from the new game.
        s.events[7].weight = 100; // the safe road: the day does not pass
        travelTo(R.id.buttonCity3);
        // While the event dialog is open, the city line reads as travelling.
        assertEquals(activity.getString(R.string.travel), text(R.id.cityTextView)); // on the road
        click(inDialog(R.string.event, R.id.button_right));
        assertNull(dialogOf(R.string.event));
        // The safe road keeps the day at 0, yet the day's XP is still granted when the dialog
        // closes.
        assertEquals(0, s.day);
        assertEquals(PlayerLevelUtilities.getDailyXP(2), s.xpGained);
        assertEquals(R.drawable.city_low3, imageRes(R.id.imageBG));
        assertEquals(String.valueOf(s.funds), text(R.id.loanAmount));
    }

    @Test
    public void theLastDayEndsTheGameOnTheEndingScreen() {
        GameState s = newGameScreen();
        // Travelling from maxDays - 1 reaches the last day, where the travel button becomes the
        // finish button.
        s.day = s.maxDays - 1;
        travelTo(R.id.buttonCity1);
        assertEquals(activity.getString(R.string.finish), text(R.id.travelButton));
        // goods still carried are sold at the shown price; too weak to fight, the loan goes to the dragon
        s.gold = 20000;
        s.goodsCounts[8] = 3;
        int price = row(8).getValue();
        click(activity.findViewById(R.id.travelButton));
        // For example, a price of 100 for good 8 and a 12500 target give 20000 + 300 - 12500 =
        // 7800.
        assertEquals(20000 + 3 * price - s.targetFunds, s.gold);
        click(inDialog(R.string.dragon_killed_take_loan, R.id.button_right));
        Intent ending = shadowOf(activity).getNextStartedActivity();
        assertEquals(EndingScreenActivity.class.getName(), ending.getComponent().getClassName());
        // The default passed is true, so false proves the flag was written when the game ended.
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("ongoing_game", true));
        // The ending screen is built from the started intent and must accept it without finishing
        // at once.
        EndingScreenActivity end = Robolectric.buildActivity(EndingScreenActivity.class, ending).setup().get();
        assertFalse(end.isFinishing());
    }

    @Test
    public void theLoanIsPaidAfterConfirmingAndRefusedWithoutTheGold() {
        GameState s = newGameScreen();
        // 100 gold cannot pay a 1000 loan, so the dialog offers only an OK.
        click(activity.findViewById(R.id.loanButton)); // 100 gold do not pay 1000: only an OK
        assertEquals(activity.getString(R.string.loan_pay_no_gold), text(inDialog(R.string.loan_pay, R.id.sdTextView)));
        click(inDialog(R.string.loan_pay, R.id.button_right));
        assertNull(dialogOf(R.string.loan_pay));
        assertEquals(100, s.gold);
        assertTrue(activity.findViewById(R.id.loanButton).isEnabled());

        s.gold = 5000;
        click(activity.findViewById(R.id.loanButton));
        click(inDialog(R.string.loan_pay_question, R.id.button_right)); // yes
        // The receipt appears under the same question tag, so the second right press closes it.
        click(inDialog(R.string.loan_pay_question, R.id.button_right)); // the dragon's receipt
        // 5000 gold pays the 1000 loan, leaving 4000, and the loan button is then disabled.
        assertEquals(4000, s.gold);
        assertEquals(0, s.targetFunds);
        assertEquals("0", text(R.id.loanAmount));
        assertFalse(activity.findViewById(R.id.loanButton).isEnabled());
        assertEquals("4000", text(R.id.goldAmount));
    }

    @Test
    public void theStatsDialogListsWhatWasBought() {
        GameState s = newGameScreen();
        // Enables both shop buttons directly instead of waiting for the day's roll.
        activity.updateShopButtons(true, true); // the day's coin opened the mages' guild
        click(activity.findViewById(R.id.shopButton1));
        View shop = dialogOf(R.string.shop1).getDialog().findViewById(R.id.shopItemsLayout);
        clickBuyButtonOf(shop, activity.getString(R.string.INVISIBILITY));
        assertTrue(s.pendingRewards.contains(GameState.ItemType.INVISIBILITY));

        click(activity.findViewById(R.id.statsButton));
        assertEquals(List.of(activity.getString(R.string.INVISIBILITY)), statsRows());
        click(inDialog(R.string.statistics, R.id.buttonOK));
        assertNull(dialogOf(R.string.statistics));
    }

    @Test
    public void statsGroupCaravansAfterTheOtherRewardsShowTheCalendarAndHideAnEmptyList() {
        GameState s = newGameScreen();
        click(activity.findViewById(R.id.statsButton));
        // With nothing bought, the items list is hidden.
        assertEquals(View.GONE, inDialog(R.string.statistics, R.id.itemsLayout).getVisibility());
        click(inDialog(R.string.statistics, R.id.buttonOK));

        s.pendingRewards.add(GameState.ItemType.CARAVAN);
        s.pendingRewards.add(GameState.ItemType.CALENDAR); // bought in challenge 32: not in items[]
        s.pendingRewards.add(GameState.ItemType.CARAVAN);
        s.pendingRewards.add(GameState.ItemType.CARAVAN_BIG);
        click(activity.findViewById(R.id.statsButton));
        // The calendar comes first although it was added second; the two CARAVANs merge into one
        // row with a count, followed by CARAVAN_BIG.
        assertEquals(List.of(activity.getString(R.string.CALENDAR),
                activity.getString(R.string.CARAVAN) + " (2)",
                activity.getString(R.string.CARAVAN_BIG)), statsRows());
    }

    @Test
    public void aGameLeftAndResumedIsTheSameGame() {
        GameState s = newGameScreen();
        // Buys one unit and travels, so the saved game differs from a fresh one.
        doubleTap(row(0).findViewById(R.id.buy));
        travelTo(R.id.buttonCity4);
        String[] shown = screen();

        activity.onBackPressed(); // back: home, and onPause saves
        assertEquals(HomeScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(app().loadGameState()); // Continue reloads the file
        // Continue builds a new GameState from the file instead of reusing the old object.
        assertNotSame(s, state());
        assertEquals(1, state().goodsCounts[0]);
        controller = startGameScreen(true);
        activity = controller.get();
        assertArrayEquals(shown, screen());

        // A configuration recreate must also keep what the screen shows.
        controller.recreate();
        activity = controller.get();
        assertArrayEquals(shown, screen());
    }

    @Test
    public void goodsPriceColoursMarkTheTopAndBottomFifthOfTheRange() {
        newGameScreen();
        GoodsLayout row = row(8); // min 68, range 64: red from 119, green up to 80
        TextView value = row.findViewById(R.id.value);
        // 119 and 80 are the edges of the red and green bands; 118 and 0 stay black.
        int[][] cases = {{119, R.color.colorRed}, {118, R.color.colorBlack},
                {80, R.color.colorGreen}, {0, R.color.colorBlack}};
        for (int[] c : cases) {
            row.setValue(c[0]);
            assertEquals(String.valueOf(c[0]), activity.getColor(c[1]), value.getCurrentTextColor());
            // setValue also stores the price in goodsPrices.
            assertEquals(c[0], state().goodsPrices[8]);
        }
        // The last value set in the loop was 0, which is shown as a dash.
        assertEquals("-", value.getText().toString());
        row.setValue(100);
        assertEquals("100 (100)", value.getText().toString()); // price (mean)
    }

    @Test
    public void theQuestCityIsOfferedFromDayFourToItsLastDayAndShowsItsRowsOnTheSecondVisit() {
        GameState s = newGameScreen();
        // Each questButtonVisibility call leaves the travel dialog open, and the click then
        // travels with it, alternating cities 1 and 0 because the current city's button is
        // disabled.
        for (int day = 0; day < 4; day++) {
            assertEquals(View.GONE, questButtonVisibility());
            click(inDialog(R.string.travel, day % 2 == 0 ? R.id.buttonCity1 : R.id.buttonCity0));
        }
        assertEquals(View.GONE, questButtonVisibility()); // day 4: set up on leaving it
        click(inDialog(R.string.travel, R.id.buttonCity1));
        assertEquals(View.VISIBLE, questButtonVisibility());
        // City 5 is the quest city, and deaths takes its index, 5.
        click(inDialog(R.string.travel, R.id.buttonCity5));
        assertEquals(5, s.deaths);
        assertEquals(activity.getString(R.string.quest), text(R.id.cityTextView));
        assertEquals(R.drawable.quest_00_city, imageRes(R.id.imageBG));
        // On the first visit the request rows stay hidden; they appear on the second.
        assertEquals(View.GONE, activity.findViewById(R.id.quest_request_row_01).getVisibility());
        travelTo(R.id.buttonCity2);
        travelTo(R.id.buttonCity5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quest_request_row_01).getVisibility());
        assertEquals(View.GONE, row(0).getVisibility());
        // a tap on a quest row gives nothing of a good not held
        tap(activity.findViewById(R.id.quest_request_row_01).findViewById(R.id.give));
        assertEquals(0, s.goodsCounts[0]);
        assertFalse(inDialogAfterTravelButton(R.id.buttonCity5).isEnabled());
        click(inDialog(R.string.travel, R.id.buttonCity0));
        assertEquals(View.VISIBLE, row(0).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.quest_request_row_01).getVisibility());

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
        // The current city's button is disabled here too, and exactly one of cities 0 to 4 stays
        // open.
        assertFalse(inDialogAfterTravelButton(R.id.buttonCity0).isEnabled()); // the current city
        int open = 0;
        for (int id : new int[] {R.id.buttonCity0, R.id.buttonCity1, R.id.buttonCity2, R.id.buttonCity3, R.id.buttonCity4})
            if (inDialog(R.string.travel, id).isEnabled()) open++;
        assertEquals(1, open);
        dismissTravel();
        s.hasEvilTwin = false;
        // never in a playground, survival or challenge game
        s.progress.targetMet = false;
        // Each row is route, startCity and challengeNumber: a playground route 0, survival start
        // city 5, and challenge 3.
        int[][] modes = {{0, 1, -1}, {2, 5, -1}, {2, 1, 3}};
        for (int[] m : modes) {
            s.route = m[0];
            s.startCity = m[1];
            s.challengeNumber = m[2];
            assertEquals(View.GONE, questButtonVisibility());
            dismissTravel();
        }
    }

    /**
     * Leaves the travel dialog open; callers must click a city or call dismissTravel.
     */
    private int questButtonVisibility() {
        return inDialogAfterTravelButton(R.id.buttonCity5).getVisibility();
    }

    private void dismissTravel() {
        // Idling the looper lets the fragment's removal finish before the next dialog lookup.
        dialogOf(R.string.travel).dismiss();
        idle();
    }

    private int imageRes(int id) {
        // Reads the resource id the ImageView's drawable was created from, through Robolectric's
        // shadow.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private List<String> statsRows() {
        LinearLayout items = (LinearLayout) inDialog(R.string.statistics, R.id.itemsLayout);
        // Fails unless the list is shown, then collects each row's name text in order.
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
            // startsWith lets a row match even when its name text carries more after the name. The
            // test fails if no row matches.
            if (text(item.findViewById(R.id.itemNameText)).startsWith(name)) {
                click(item.findViewById(R.id.itemBuyButton));
                return;
            }
        }
        fail(name + " not in the shop");
    }

    private AppCompatDialogFragment dialogOf(int tagRes) {
        return dialog(activity, activity.getString(tagRes));
    }

    private View inDialog(int tagRes, int id) {
        return dialogView(activity, activity.getString(tagRes), id);
    }

    private GoodsLayout row(int i) {
        return (GoodsLayout) activity.findViewById(R.id.goods_container).findViewWithTag(Integer.toString(i));
    }

    private String text(int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The price the row shows (first number of its value text). */
    private static int shownPrice(GoodsLayout row) {
        // Splits on the space so a value text such as "100 (100)" yields its price, 100.
        return Integer.parseInt(text(row.findViewById(R.id.value)).split(" ")[0]);
    }

    /** Travel button → the travel dialog's view. */
    private View inDialogAfterTravelButton(int id) {
        click(activity.findViewById(R.id.travelButton));
        return inDialog(R.string.travel, id);
    }

    /** Travel button → travel dialog → the city's button. */
    private void travelTo(int cityButtonId) {
        click(inDialogAfterTravelButton(cityButtonId));
    }

    /** Lets time pass beyond the screens' 500 ms double-click guards. */
    private static void tick() {
        // 600 ms is past the 500 ms guard, so each gesture is taken as new.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // A single pointer event at (1, 1) with no meta state; it is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, 1, 1, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(View v) {
        tick();
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
        tick();
    }

    private static void doubleTap(View v) {
        tick();
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
        // The second tap comes 100 ms after the first, well inside the 500 ms span that tick
        // otherwise clears.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
        tick();
    }

    private static void longPress(View v) {
        tick();
        touch(v, MotionEvent.ACTION_DOWN);
        // The touch is held 1000 ms before release so the view sees a long press rather than a
        // tap.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        touch(v, MotionEvent.ACTION_UP);
        tick();
    }

    /** What the game screen shows: status line, prices, quantities, shops and travel button. */
    private String[] screen() {
        List<String> l = new ArrayList<>();
        for (int id : new int[] {R.id.goldAmount, R.id.dayAmount, R.id.goodsWagonAmount, R.id.cityTextView,
                R.id.loanAmount, R.id.currHpTextView, R.id.currStrTextView, R.id.travelButton})
            l.add(text(id));
        // For each of the 9 goods rows, records the value, the quantity and whether buy and sell
        // are enabled.
        for (int i = 0; i < 9; i++)
            l.add(text(row(i).findViewById(R.id.value)) + "|" + text(row(i).findViewById(R.id.qty))
                    + "|" + row(i).findViewById(R.id.buy).isEnabled() + row(i).findViewById(R.id.sell).isEnabled());
        l.add(activity.findViewById(R.id.shopButton1).isEnabled() + "," + activity.findViewById(R.id.shopButton2).isEnabled());
        return l.toArray(new String[0]);
    }
}
