package com.android.billingclient.api;

import java.util.List;

/** Test-only: the store answers a purchase flow, which the billing stand-in never does itself. */
public class PurchaseDelivery {
    public static void deliver(BillingClient client, int responseCode, List<Purchase> purchases) {
        client.listener.onPurchasesUpdated(new BillingResult(responseCode), purchases);
    }
}
