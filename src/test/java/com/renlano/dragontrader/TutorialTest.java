/*
 * Walks the tutorial as a player does. Each test opens it from the home screen's tutorial button,
 * trades the good on the row tagged "2", travels with the tutorial's own travel dialog, buys in
 * its shop and fights its scripted combat. assertStep checks the three things that change together
 * at each step: the instruction text, the gold and the row's quantity. The expected rewards and
 * bribes are read from the first enemy of a separately initialised GameState.
 */
package com.renlano.dragontrader;

import static com.renlano.dragontrader.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlano.dragontrader.tutorial.TutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private TutorialActivity tutorial;
    private View row;

    @Before
    public void openTutorialFromHome() {
        // startHome leaves the home screen offline with its time fetch pointed at a closed port,
        // so following the button leaves only the tutorial's own work to run.
        tutorial = follow(startHome().get(), R.id.button_tutorial, TutorialActivity.class).get();
        row = tutorial.findViewById(R.id.goods_container).findViewWithTag("2");
    }

    /**
     * Unlike TestHelper.shown, this reads the text of a tutorial view by id.
     */
    private String shown(int id) {
        return ((TextView) tutorial.findViewById(id)).getText().toString();
    }

    private void assertStep(int step, String gold, String quantity) {
        assertEquals(tutorial.getString(step), shown(R.id.tutorial_text));
        assertEquals(gold, shown(R.id.goldAmount));
        assertEquals(quantity, ((TextView) row.findViewById(R.id.qty)).getText().toString());
    }

    private void travelTo(int city) {
        click(tutorial.findViewById(R.id.travelButton));
        click(dialogView(tutorial, "tutorial_travel", city));
    }

    /**
     * The given button picks the action; RunCloseEndButton then closes the finished fight, and the
     * dialog must be gone before the test goes on.
     */
    private void fight(int button) {
        click(dialogView(tutorial, "tutorial_combat", button));
        click(dialogView(tutorial, "tutorial_combat", R.id.RunCloseEndButton));
        assertFalse(showing(tutorial, "tutorial_combat"));
    }

    @Test
    public void tutorialWalksEveryStepByTapsAndSavesItsReward() {
        // The tutorial starts with 100 gold, and travel stays disabled until the first buy.
        assertStep(R.string.tutorial_step_1, "100", "0");
        assertFalse(tutorial.findViewById(R.id.travelButton).isEnabled());

        // Buy by tap: the buy dialog's OK buys 11 at 9.
        click(row.findViewById(R.id.buy));
        click(dialogView(tutorial, "buy_tutorial", R.id.buttonOK));
        // 11 at 9 costs 99, leaving 1 gold, and the buy button then disables.
        assertStep(R.string.tutorial_step_2, "1", "11");
        assertFalse(row.findViewById(R.id.buy).isEnabled());

        travelTo(R.id.buttonCity4);
        assertStep(R.string.tutorial_step_3, "1", "11");
        // The first trip moves the counter to day 1 of 20.
        assertEquals("1/20", shown(R.id.dayAmount));
        assertFalse(tutorial.findViewById(R.id.travelButton).isEnabled());

        // Sell by tap at 17.
        click(row.findViewById(R.id.sell));
        click(dialogView(tutorial, "sell_tutorial", R.id.buttonOK));
        // Selling 11 at 17 brings 187, so 1 + 187 = 188.
        assertStep(R.string.tutorial_step_4, "188", "0");

        // The shop sells its weapon, which adds a point of strength.
        click(tutorial.findViewById(R.id.shopButton1));
        String shop = tutorial.getString(R.string.shop1);
        LinearLayout items = dialogView(tutorial, shop, R.id.shopItemsLayout);
        Button weapon = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            Button buy = items.getChildAt(i).findViewById(R.id.itemBuyButton);
            // Exactly one buy button may be enabled, and it must turn out to be the low weapon.
            if (buy.isEnabled()) {
                assertNull("only the weapon can be bought", weapon);
                weapon = buy;
            }
        }
        GameState.Item item = (GameState.Item) weapon.getTag();
        assertEquals(GameState.ItemType.WEAPON_LO, item.type);
        click(weapon);
        assertStep(R.string.tutorial_step_5, String.valueOf(188 - item.priceAt(1)), "0");
        // Strength reads 3 after the weapon, which is charged its day-1 price.
        assertEquals("3", shown(R.id.currStrTextView));
        click(dialogView(tutorial, shop, R.id.shopButtonOK));
        assertFalse(showing(tutorial, shop));

        // On the road the tutorial's own fight: one scripted round wins the reward.
        travelTo(R.id.buttonCity2);
        assertEquals(tutorial.getString(R.string.tutorial_step_6),
                ((TextView) dialogView(tutorial, "tutorial_combat", R.id.CombatDescTextView)).getText().toString());
        int reward = tutorialEnemy().reward;
        fight(R.id.FightButton);
        // The won fight adds the enemy's reward to the gold left after the weapon, and the day
        // counter reaches 2.
        assertStep(R.string.tutorial_step_7, String.valueOf(188 - item.priceAt(1) + reward), "0");
        assertEquals("2/20", shown(R.id.dayAmount));

        // The last trip ends the tutorial: its reward is saved and the home screen comes back.
        click(tutorial.findViewById(R.id.travelButton));
        // The last trip shows a level-up dialog; its right button leaves for the home screen, and
        // the saved player level must then hold 50 XP.
        click(dialogView(tutorial, tutorial.getString(R.string.levelup_title), R.id.button_right));
        Intent home = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(50, ((DragonTraderApp) tutorial.getApplication()).loadPlayerLevel().getXp());
    }

    /**
     * Its first enemy supplies the reward and gold the tests expect, so those asserts hold only
     * while it matches the tutorial's fight.
     */
    private GameState.Enemy tutorialEnemy() {
        GameState state = new GameState();
        state.initGame(1, 1, 1, new boolean[20]);
        return state.enemies.get(0);
    }

    @Test
    public void longPressesTradeTheMostAndTheFightCanBeRunOrBribed() {
        // A long press trades the largest amount at once and lands on the same 11 bought, and
        // later 188 after selling, as the taps.
        assertTrue(row.findViewById(R.id.buy).performLongClick());
        assertStep(R.string.tutorial_step_2, "1", "11");
        travelTo(R.id.buttonCity4);
        assertTrue(row.findViewById(R.id.sell).performLongClick());
        assertStep(R.string.tutorial_step_4, "188", "0");
        assertTrue(tutorial.findViewById(R.id.shopButton1).isEnabled());

        // Running costs nothing and brings no reward; a bribe costs the enemy's price.
        tutorial.startCombat();
        // idle lets the combat dialog appear before fight looks it up.
        idle();
        fight(R.id.RunCloseEndButton);
        // Running leaves the gold at 188, yet the tutorial still moves to its seventh step.
        assertStep(R.string.tutorial_step_7, "188", "0");
        tutorial.startCombat();
        idle();
        fight(R.id.BribeButton);
        // Bribing also reaches step seven and costs exactly the enemy's gold.
        assertStep(R.string.tutorial_step_7, String.valueOf(188 - tutorialEnemy().gold), "0");
    }

    @Test
    public void aTutorialShopLeftEmptyByAPurchaseClosesAndTheTutorialGoesOn() {
        assertTrue(row.findViewById(R.id.buy).performLongClick());
        travelTo(R.id.buttonCity4);
        assertTrue(row.findViewById(R.id.sell).performLongClick());
        click(tutorial.findViewById(R.id.shopButton1));
        String shop = tutorial.getString(R.string.shop1);
        ShopDialogFragment dialog = dialog(tutorial, shop);
        LinearLayout items = dialogView(tutorial, shop, R.id.shopItemsLayout);
        // Every item but the weapon counts as sold, so buying the weapon leaves nothing to list.
        Button weapon = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            Button buy = items.getChildAt(i).findViewById(R.id.itemBuyButton);
            if (buy.isEnabled()) weapon = buy;
            else ((GameState.Item) buy.getTag()).purchased = true;
        }
        click(weapon);
        // Buying the last listed item closes the shop dialog by itself, and the tutorial still
        // moves to step five.
        assertFalse(showing(tutorial, shop));
        assertStep(R.string.tutorial_step_5, String.valueOf(188 - ((GameState.Item) weapon.getTag()).priceAt(1)), "0");
        // Once the shop has closed, every item of the tutorial state it held, including those
        // marked above, must read purchased false again.
        for (GameState.Item item : dialog.tutorialState.items) assertFalse(item.purchased);
    }
}
