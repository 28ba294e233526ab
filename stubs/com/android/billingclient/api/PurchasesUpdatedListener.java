/*
 * Stand-in for Google Play Billing (see BillingClient): told when a purchase ends.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
