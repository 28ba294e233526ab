/*
 * Stand-in for Google Play Billing (see BillingClient): told when a consume ends.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
