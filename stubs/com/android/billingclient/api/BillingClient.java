// Stand-in for the Play billing service, which can't be had here: there is no store, so nothing is
// ever bought and every answer is unpaid. Only a test's own call to setOwnedForTest marks a product.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class BillingClient {

    public interface PurchasesListener {
        void onPurchasesResult(boolean owned);
    }

    static final Set<String> owned = new HashSet<String>();

    public static void setOwnedForTest(String productId, boolean isOwned) {
        if (isOwned) owned.add(productId); else owned.remove(productId);
    }

    public void queryPurchases(String productId, PurchasesListener listener) {
        listener.onPurchasesResult(owned.contains(productId));
    }

    /** No store to buy from: the flow ends at once with what is already owned. */
    public void launchPurchaseFlow(Activity activity, String productId, PurchasesListener listener) {
        listener.onPurchasesResult(owned.contains(productId));
    }
}
