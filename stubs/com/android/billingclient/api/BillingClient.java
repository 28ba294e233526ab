/*
 * Stand-in for Google Play Billing, the app store's billing service, which is not rebuilt here.
 * Its store knows no products until a test's own call adds some (addProductForTest), and the
 * buyer pays for nothing: every purchase answers USER_CANCELED, unless a test's own call has set
 * the next one to be paid (setNextPurchasePaidForTest). A paid purchase is held, purchased and
 * unconsumed, until it is consumed by its token. Answers reach the listeners on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, ProductDetails> products = new LinkedHashMap<String, ProductDetails>();
    private static final Map<String, Purchase> heldPurchases = new LinkedHashMap<String, Purchase>();
    private static boolean nextPurchasePaid = false;

    /**
     * For tests only: the store gets a one-time product.
     */
    public static synchronized void addProductForTest(String productId, String title, String description,
                                                      String formattedPrice, long priceAmountMicros, String currencyCode) {
        products.put(productId, new ProductDetails(productId, ProductType.INAPP, title, description,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, currencyCode)));
    }

    /**
     * For tests only: the buyer pays for the next purchase.
     */
    public static synchronized void setNextPurchasePaidForTest() {
        nextPurchasePaid = true;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final BillingResult billingResult = ready ? result(BillingResponseCode.OK, "") : disconnected();
        final List<ProductDetails> found = new ArrayList<ProductDetails>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = products.get(product.productId);
                if (ready && details != null && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(billingResult, new QueryProductDetailsResult(found));
            }
        });
    }

    /**
     * Opens no screen: the stand-in buyer answers at once through the purchases listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        final BillingResult answer;
        final List<Purchase> purchases = new ArrayList<Purchase>();
        synchronized (BillingClient.class) {
            if (!products.containsKey(productId)) {
                answer = result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase.");
            } else if (findHeld(productId) != null) {
                answer = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            } else if (nextPurchasePaid) {
                nextPurchasePaid = false;
                String token = UUID.randomUUID().toString();
                Purchase purchase = new Purchase("GPA." + token.substring(0, 18), context.getPackageName(), productId,
                        System.currentTimeMillis(), token, params.obfuscatedAccountId, params.obfuscatedProfileId);
                heldPurchases.put(token, purchase);
                purchases.add(purchase);
                answer = result(BillingResponseCode.OK, "");
            } else {
                answer = result(BillingResponseCode.USER_CANCELED, "The buyer did not pay.");
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(answer, answer.getResponseCode() == BillingResponseCode.OK ? purchases : null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    private static Purchase findHeld(String productId) {
        for (Purchase purchase : heldPurchases.values()) {
            if (purchase.getProducts().contains(productId)) {
                return purchase;
            }
        }
        return null;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final BillingResult answer;
        synchronized (BillingClient.class) {
            if (!ready) {
                answer = disconnected();
            } else if (heldPurchases.remove(params.purchaseToken) != null) {
                answer = result(BillingResponseCode.OK, "");
            } else {
                answer = result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase has this token.");
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(answer, params.purchaseToken);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final BillingResult answer = ready ? result(BillingResponseCode.OK, "") : disconnected();
        final List<Purchase> purchases = new ArrayList<Purchase>();
        synchronized (BillingClient.class) {
            if (ready && ProductType.INAPP.equals(params.productType)) {
                purchases.addAll(heldPurchases.values());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(answer, purchases);
            }
        });
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "The client is not connected.");
    }
}
