// Stand-in for the Buongiorno billing wrapper's helper: a billing service that answers UNPAID.
// It offers the products in skuDetails (empty unless a test adds some), reports the purchases in
// ownedPurchases (empty unless a test adds some), and never completes a purchase.
package com.buongiorno.wrapper.billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingHelper {

    /** Products the store offers; starts empty. */
    public static final List<SkuDetail> skuDetails = Collections.synchronizedList(new ArrayList<SkuDetail>());

    /** Products the user owns; starts empty, and no purchase ever adds to it. */
    public static final List<SkuDetail> ownedPurchases = Collections.synchronizedList(new ArrayList<SkuDetail>());

    private static volatile String requestedProductId;

    private BillingHelper() {
    }

    /** Authenticates the user; the answer is always "not subscribed". Null is ignored. */
    public static void doAuthActions(SubscriberDetails details) {
        if (details != null) {
            details.subscribed = false;
        }
    }

    /** Records the product the next billing screen is asked to sell; the other values are not used. */
    public static void setInfo(int version, String appId, String productId, String productType, String secret) {
        requestedProductId = productId;
    }

    /** The product id last given to setInfo, or null. */
    public static String getRequestedProductId() {
        return requestedProductId;
    }

    /** A copy of the products on offer. */
    public static ArrayList<SkuDetail> getSkuDetails(String appId) {
        synchronized (skuDetails) {
            return new ArrayList<SkuDetail>(skuDetails);
        }
    }

    /** A copy of the purchases the user owns. */
    public static ArrayList<SkuDetail> getPurchases(String appId) {
        synchronized (ownedPurchases) {
            return new ArrayList<SkuDetail>(ownedPurchases);
        }
    }

    /** Consumes an owned purchase with the given product id; false when none is owned. */
    public static boolean consumePurchase(String appId, String productId) {
        synchronized (ownedPurchases) {
            for (SkuDetail detail : ownedPurchases) {
                if (detail.productId != null && detail.productId.equals(productId)) {
                    ownedPurchases.remove(detail);
                    return true;
                }
            }
            return false;
        }
    }
}
