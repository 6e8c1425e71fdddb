/*
 * Drives the home screen's store panel through clicks: listing products, picking one, buying,
 * listing purchases, consuming and opening subscription management. BillingHelper's product and
 * ownership lists are static, so setUp clears them before each test and adds two products, one
 * in-app and one subscription; the tests then check the helper's state, the started intents and
 * the toasts.
 */
package com.renlano.dragontrader;

import static com.renlano.dragontrader.TestHelper.click;
import static com.renlano.dragontrader.TestHelper.idle;
import static com.renlano.dragontrader.TestHelper.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.BillingHelper;
import com.buongiorno.wrapper.billing.SkuDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The home screen's store panel on the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Before
    public void setUp() {
        // Static lists outlive a test, so they are emptied first.
        BillingHelper.skuDetails.clear();
        BillingHelper.ownedPurchases.clear();
        BillingHelper.setInfo(0, null, null, null, null);
        BillingHelper.skuDetails.add(new SkuDetail("gold_pack", "inapp", "Gold pack"));
        BillingHelper.skuDetails.add(new SkuDetail("premium", "subs", "Premium"));
    }

    @Test
    public void pickedProductBoughtEndsUnpaidWithNothingOwned() {
        HomeScreenActivity home = startHome().get();
        ListView list = home.findViewById(R.id.billing_list);
        // Fills the shared list view with the products.
        click(home.findViewById(R.id.billing_skus));
        assertEquals(2, list.getAdapter().getCount());
        pick(list, 1);
        // Position 1 is the subscription product, in the order setUp added them.
        assertEquals("premium", home.skuDetail.productId);

        click(home.findViewById(R.id.billing_buy));
        IntentForResult buy = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BillingActivity_.class.getName(), buy.intent.getComponent().getClassName());
        assertEquals("premium", BillingHelper.getRequestedProductId());
        // The purchase screen returns cancelled, so nothing becomes owned; idle runs the work the
        // result posts.
        shadowOf(home).receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
        idle();

        click(home.findViewById(R.id.billing_purchases));
        assertEquals(0, list.getAdapter().getCount());

        click(home.findViewById(R.id.billing_manage_subs));
        Intent subs = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, subs.getAction());
        // Subscription management opens a view intent on the store's subscriptions page.
        assertTrue(subs.getDataString().contains("subscriptions"));
    }

    @Test
    public void consumeIsRefusedForWhatIsNotOwned() {
        HomeScreenActivity home = startHome().get();
        ListView list = home.findViewById(R.id.billing_list);
        click(home.findViewById(R.id.billing_skus));
        pick(list, 0);
        click(home.findViewById(R.id.billing_consume));
        assertEquals(home.getString(R.string.billing_not_owned, "Gold pack"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        // Owned only through the test's own call: then it is used up.
        BillingHelper.ownedPurchases.add(new SkuDetail("gold_pack", "inapp", "Gold pack"));
        click(home.findViewById(R.id.billing_skus));
        pick(list, 0);
        click(home.findViewById(R.id.billing_consume));
        assertEquals(home.getString(R.string.billing_consumed, "Gold pack"), ShadowToast.getTextOfLatestToast());
        // Consuming removes the product from the owned list.
        assertTrue(BillingHelper.ownedPurchases.isEmpty());
    }

    @Test
    public void buyAndConsumeWithNothingPickedDoNothing() {
        BillingHelper.ownedPurchases.add(new SkuDetail("gold_pack", "inapp", "Gold pack"));
        HomeScreenActivity home = startHome().get();
        click(home.findViewById(R.id.billing_skus));
        click(home.findViewById(R.id.billing_buy));
        click(home.findViewById(R.id.billing_consume));
        // With no product picked, buy starts no activity and requests no product, and consume
        // removes nothing and shows no toast.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertNull(BillingHelper.getRequestedProductId());
        assertEquals(1, BillingHelper.ownedPurchases.size());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private static void pick(ListView list, int position) {
        // Robolectric's ListView shadow needs the item views created before it can click a
        // position.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
    }
}
