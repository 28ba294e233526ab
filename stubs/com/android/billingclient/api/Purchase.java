/*
 * Stand-in for Google Play Billing (see BillingClient): a paid purchase held by the store.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String orderId;
    private final String packageName;
    private final String productId;
    private final long purchaseTime;
    private final String purchaseToken;
    private final String originalJson;

    Purchase(String orderId, String packageName, String productId, long purchaseTime, String purchaseToken, String accountId, String profileId) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", 0);
            json.put("purchaseToken", purchaseToken);
            json.put("obfuscatedAccountId", accountId);
            json.put("obfuscatedProfileId", profileId);
            json.put("quantity", 1);
            json.put("acknowledged", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.originalJson = json.toString();
    }

    public String getDeveloperPayload() {
        return "";
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * 1: purchased.
     */
    public int getPurchaseState() {
        return 1;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * The stand-in store signs nothing.
     */
    public String getSignature() {
        return "";
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getQuantity() {
        return 1;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<String>();
        skus.add(productId);
        return skus;
    }

    public List<String> getProducts() {
        return getSkus();
    }
}
