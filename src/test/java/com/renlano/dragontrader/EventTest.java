/*
 * Each test forces one road event by giving it weight 100 and every other event weight 0, so that
 * GameActivity.advanceDay can only roll that event. The test then checks the event dialog's title,
 * presses one of its buttons and compares the game state with a serialized snapshot taken before
 * the day. In the big table test, each row carries the event index, title, setup, button and
 * check, and the loop resets the shared state before each row so one row's effects do not carry
 * into the next. Two smaller tests cover refusal without gold, the evil twin's fight and the
 * inline picture of a good.
 */
package com.renlano.dragontrader;

import static com.renlano.dragontrader.TestHelper.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.renlano.dragontrader.GameState.ItemType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/** The road's events, rolled by GameActivity.advanceDay as a day passes on a journey. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    /**
     * The checks show RIGHT taking the event's offer; LEFT, used once, leaves the salesman's goods
     * and gold as they were.
     */
    private static final int LEFT = R.id.button_left, RIGHT = R.id.button_right;

    /** The event, its title, what to set first, the button to press, the check against the state before. */
    private static Object[] row(int id, int title, Consumer<GameState> setup, int button, BiConsumer<GameState, GameState> check) {
        // The loop reads these slots back by index and casts them (0 id, 1 title, 2 setup, 3
        // button, 4 check), so this order must match those casts.
        return new Object[] {id, title, setup, button, check};
    }

    private static final int GOOD = 4;

    private static int price(GameActivity activity) {
        // The goods rows are tagged with their index as a string, so this finds the row for GOOD
        // and returns the price it shows after the day.
        return ((GoodsLayout) activity.findViewById(R.id.goods_container).findViewWithTag(Integer.toString(GOOD))).getValue();
    }

    /** Only good GOOD is traded, so the price events can only pick it. */
    private static void onlyOneGood(GameState s) {
        // Every other good becomes unavailable, leaving GOOD the only candidate when a price event
        // picks a good.
        for (int i = 0; i < s.goods.length; i++) s.goods[i].available = i == GOOD;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachEventShowsItsDialogAndItsChoicesChangeTheState() throws Exception {
        // A long game on the middle difficulty: the evil twin, tavern keeper and caravaneer exist in it.
        GameActivity a = newGame(4, 2).get();
        Object[][] table = {
                row(0, R.string.event_goods_found_title, s -> {}, RIGHT, (b, s) -> assertEquals(b.getTotal() + 1, s.getTotal())),
                row(1, R.string.event_goods_lost_title, s -> s.goodsCounts[0] = 10, RIGHT, (b, s) -> assertEquals(9, s.goodsCounts[0])),
                row(2, R.string.event_wandering_salesman_title, s -> s.goodsCounts[0] = 10, RIGHT, (b, s) -> {
                    assertEquals(9, s.goodsCounts[0]);
                    // The offer is the gold gained. For example, with minValue 10 and range 5 it
                    // must be three times a price from 10 to 14, so 30 to 42 and divisible by 3.
                    int offer = s.gold - b.gold;
                    assertTrue("three times a price of the good: " + offer, offer % 3 == 0
                            && offer / 3 >= s.goods[0].minValue && offer / 3 < s.goods[0].minValue + s.goods[0].range);
                }),
                row(2, R.string.event_wandering_salesman_title, s -> s.goodsCounts[0] = 10, LEFT, (b, s) -> {
                    assertEquals(10, s.goodsCounts[0]);
                    assertEquals(b.gold, s.gold);
                }),
                row(3, R.string.event_high_price_title, EventTest::onlyOneGood, RIGHT, (b, s) -> {
                    // With integer division, minValue 40 and range 20 give low = 40 + 60/4 + 1 =
                    // 56, so the price must be 56 to 65.
                    int low = s.goods[GOOD].minValue + 3 * s.goods[GOOD].range / 4 + 1;
                    assertTrue(price(a) >= low && price(a) < low + s.goods[GOOD].range / 2);
                }),
                row(4, R.string.event_low_price_title, EventTest::onlyOneGood, RIGHT, (b, s) -> {
                    // Here the window starts below the minimum. For example, minValue 40 and range
                    // 20 give low = 35, so the price must be 35 to 44.
                    int low = s.goods[GOOD].minValue - s.goods[GOOD].range / 4;
                    assertTrue(price(a) >= low && price(a) < low + s.goods[GOOD].range / 2);
                }),
                row(5, R.string.event_goods_not_available_title, EventTest::onlyOneGood, RIGHT, (b, s) -> assertEquals(0, price(a))),
                row(6, R.string.event_bad_weather_title, s -> {}, RIGHT, (b, s) -> assertEquals(b.day + 2, s.day)),
                row(7, R.string.event_safe_road_title, s -> {}, RIGHT, (b, s) -> assertEquals(b.day, s.day)),
                row(8, R.string.event_wandering_swordsman_title, s -> {}, RIGHT, (b, s) -> {
                    assertEquals(b.gold - 1000, s.gold);
                    assertEquals(b.travelDays + 1, s.travelDays);
                    assertTrue(s.pendingRewards.contains(ItemType.SWORDSMAN));
                    // The weight drops to 0 once the swordsman is hired, so this event cannot be
                    // rolled again.
                    assertEquals(0, s.events[8].weight);
                }),
                row(9, R.string.event_healing_pool_title, s -> s.heroRepMax = 1, RIGHT, (b, s) -> assertEquals(2, s.heroRepMax)),
                row(10, R.string.event_fall_from_horse_title, s -> s.heroRepMax = 3, RIGHT, (b, s) -> {
                    assertEquals(2, s.heroRepMax);
                    assertTrue(s.wasWounded);
                }),
                // On the last hit point the fall costs half the gold, at most 200 a day.
                row(10, R.string.event_fall_from_horse_title, s -> s.heroRepMax = 1, RIGHT, (b, s) -> {
                    assertEquals(1, s.heroRepMax);
                    // The reset gives 100000 gold, so half of it is far above the 200-per-day cap
                    // and the cap decides the loss.
                    assertEquals(b.gold - 200 * s.day, s.gold);
                }),
                row(11, R.string.event_lost_mule_title, s -> {}, RIGHT, (b, s) -> assertEquals(b.dangerLevel + 10, s.dangerLevel)),
                row(13, R.string.event_mad_alchemist_title, s -> s.goodsCounts[0] = 10, RIGHT, (b, s) -> {
                    assertEquals(9, s.goodsCounts[0]);
                    assertEquals(10, s.getTotal());
                }),
                // The keeper's daily income, 10 gold times the day, is paid from the day he is hired.
                row(16, R.string.event_tavern_keeper_title, s -> {}, RIGHT, (b, s) -> {
                    // s.day is read after the day has passed, so the income counted is the one for
                    // the day he joined.
                    assertEquals(b.gold - 40000 + 10 * s.day, s.gold);
                    assertTrue(s.pendingRewards.contains(ItemType.TAVERN_KEEPER));
                    assertEquals(0, s.events[16].weight);
                }),
                row(17, R.string.event_caravaneer_title, s -> {}, RIGHT, (b, s) -> {
                    assertEquals(b.gold - 40000, s.gold);
                    assertEquals(b.dangerLevel + 100, s.dangerLevel);
                    assertEquals(b.enemyBudget + 100, s.enemyBudget);
                    assertTrue(s.pendingRewards.contains(ItemType.CARAVANEER));
                }),
        };
        for (Object[] r : table) {
            int id = (int) r[0];
            GameState s = state();
            // 100000 gold covers every offer in the table, and day 1 keeps the day-based amounts
            // (fall loss, keeper income) small and known.
            s.day = 1;
            s.gold = 100000;
            // Cargo starts empty, so the counts a setup writes are the only goods held, and event
            // 0's extra good shows as total + 1.
            java.util.Arrays.fill(s.goodsCounts, 0);
            s.pendingRewards.clear();
            // All goods are made available here first, so a setup such as onlyOneGood is the only
            // thing that narrows them.
            for (GameState.Goods g : s.goods) g.available = true;
            ((Consumer<GameState>) r[2]).accept(s);
            // Weights are set after the setup, so no setup can bring another event back into the
            // roll.
            for (int i = 0; i < s.events.length; i++) s.events[i].weight = i == id ? 100 : 0;
            // The snapshot must be a deep copy taken before advanceDay, because the day changes s
            // in place and the check compares the two.
            GameState before = copy(s);

            a.advanceDay(false);
            EventDialogFragment event = shown(a, EventDialogFragment.class);
            String title = a.getString((int) r[1]);
            assertEquals("event " + id, title, ((TextView) event.getDialog().findViewById(R.id.title_text)).getText().toString());
            click(event.getDialog().findViewById((int) r[3]));
            // After the click, no event dialog may still be shown.
            assertNull(title + " closes", shown(a, EventDialogFragment.class));
            ((BiConsumer<GameState, GameState>) r[4]).accept(before, s);
        }
    }

    @Test
    public void offersRefuseWithoutGoldAndTheEvilTwinIsFought() {
        GameActivity a = newGame(4, 2).get();
        GameState s = state();
        // 1000 gold is below the caravaneer's 40000, so accepting must show the not-enough-money
        // message and leave gold and rewards unchanged.
        s.gold = 1000;
        for (int i = 0; i < s.events.length; i++) s.events[i].weight = i == 17 ? 100 : 0;
        a.advanceDay(false);
        click(shown(a, EventDialogFragment.class).getDialog().findViewById(RIGHT));
        assertEquals(a.getString(R.string.not_enough_money), message(a));
        assertEquals(1000, s.gold);
        assertFalse(s.pendingRewards.contains(ItemType.CARAVANEER));

        // Event 15 is forced next. Accepting it opens a CombatDialog whose enemy text names the
        // evil twin.
        for (int i = 0; i < s.events.length; i++) s.events[i].weight = i == 15 ? 100 : 0;
        a.advanceDay(false);
        click(shown(a, EventDialogFragment.class).getDialog().findViewById(RIGHT));
        assertEquals(a.getString(R.string.enemy_evil_twin),
                ((TextView) shown(a, CombatDialog.class).getDialog().findViewById(R.id.EnemyTextView)).getText().toString());
    }

    @Test
    public void theGoodInAnEventTextShowsAsItsPicture() {
        GameActivity a = newGame(4, 2).get();
        // Good 3 is the only good held, so it is the one the salesman's text names, and the check
        // expects its picture, named goods3, inline in the text.
        state().goodsCounts[3] = 5;
        for (int i = 0; i < state().events.length; i++) state().events[i].weight = i == 2 ? 100 : 0;
        a.advanceDay(false);
        assertEquals("goods3", inlineImage(shown(a, EventDialogFragment.class).getDialog().findViewById(R.id.edTextView)));
    }

    /**
     * Copies through Java serialization, so GameState and everything it holds must be
     * Serializable. Later changes to s do not reach the copy.
     */
    private static GameState copy(GameState s) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(s);
        }
        return (GameState) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
}
