/*
 * Wraps the Play Billing client so the Lua layer can load one-time products, buy and consume them,
 * and list purchased but unconsumed items, with every result and log line sent back as a string
 * through NatiIab. init builds the client with a purchase listener and connects. makePurchase,
 * consume and checkAllUnConsumedProduct reconnect through setUpConnection when the client is not
 * ready, passing a status code that picks the action to run once the connection is ready. Product
 * details fetched by queryProduct are cached in skuDetailMap, and buyProduct can launch only
 * products found there, so a load must come before a purchase. Purchase outcomes arrive later in
 * the listener built by init, not from buyProduct.
 */
package com.vallavia.dummy.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.vallavia.dummy.nati.NatiIab;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IabCont {

    private static final String LOG_NAME = "IabCont";
    /**
     * Set by init; buyProduct launches the billing flow on this activity.
     */
    private Activity m_activity;

    /**
     * Stays null when init gets a null activity; each method that uses it logs and returns early
     * while it is null.
     */
    private BillingClient billingClient;
    private PurchasesUpdatedListener purchaseUpdatedListener;

    /**
     * Holds the single purchase token handed to setUpConnection when consume must connect first.
     */
    private ArrayList<String> paramsArray;
    private HashMap<String, String> paramsHashMap = new HashMap<>();
    /**
     * Maps product id to ProductDetails; filled by successful queries, replaced by an empty map in
     * reconnect, and required by buyProduct for the requested id.
     */
    private HashMap<String, ProductDetails> skuDetailMap = new HashMap<>();

    // in app Billing status
    private static final int IN_APP_BILLING_STATUS_NORMAL = 0; // 연결끊어진 상태이거나 초기상태
    /**
     * These codes are passed to setUpConnection to choose what runs after a successful connection;
     * no field keeps a current status.
     */
    private static final int IN_APP_BILLING_STATUS_LOAD = 1;  // 로딩진행중
    private static final int IN_APP_BILLING_STATUS_PURC = 2; // 결제 진행 중
    private static final int IN_APP_BILLING_STATUS_CONSUME = 3; // 소모 진행 중
    private static final int IN_APP_BILLING_STATUS_RECONNECT = 4; // reconnect 중
    private static final int IN_APP_BILLING_STATUS_CHECK_ALL_NOT_CONSUME = 5; // 미소모 상품 리스트 응답 받아야함.

    // 연결 콜백 상태
    private static final int CONNECT_CALL_BACK_STATUS_SUCCESS = 1;
    /**
     * connectCallBack turns these into the strings "success", "re_success" and "failed" for Lua.
     */
    private static final int CONNECT_CALL_BACK_STATUS_RE_SUCC = 2; // reconnect
    private static final int CONNECT_CALL_BACK_STATUS_FAILED = 0;

    // 조회 콜백 상태
    private static final int QUERY_CALL_BACK_STATUS_SUCCESS = 1;
    /**
     * A successful query sends the product JSON array, and a failed one sends the literal
     * "failed".
     */
    private static final int QUERY_CALL_BACK_STATUS_FAILED = 0;

    // 구매 콜백 상태
    private static final int PURC_CALL_BACK_STATUS_SUCCESS = 1;
    /**
     * purchaseCallBack turns these into strings for Lua; SUC_CHECK_NOT_CONSUME goes through a
     * separate NatiIab method with one purchase's JSON.
     */
    private static final int PURC_CALL_BACK_STATUS_NEED_LOAD = -1;
    private static final int PURC_CALL_BACK_STATUS_FAILED = 0;
    private static final int PURC_CALL_BACK_STATUS_USER_CANCEL = -2; // 사용자가 취소함
    private static final int PURC_CALL_BACK_STATUS_USER_DISCON = -3; // 서비스 접속 끊김
    private static final int PURC_CALL_BACK_STATUS_SUC_CHECK_NOT_CONSUME = 2;  // 성공하면서 미소비 상품 확인하라는 것.

    // 소모 콜백 상태
    private static final int CONSUME_CALL_BACK_STATUS_SUCCESS = 1;
    /**
     * A successful consume reports the purchase token, and a failed one reports "failed".
     */
    private static final int CONSUME_CALL_BACK_STATUS_FAILED = 0;



    /**
     * Pending purchases are enabled for one-time products, and the listener forwards every
     * purchase in an OK result without checking its state, so a pending one (purchaseState 2) also
     * reaches Lua as a success.
     */
    public void init(Activity activity){
        showLog("init()");
        m_activity = activity;

        try {
            if (activity != null) {
                // 구매가 발생한 경우 업데이트 신호를 받는 리스너를 지정해준다.
                this.billingClient = BillingClient
                        .newBuilder(activity)
                        .setListener(new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) { // 상품 구매를 성공하면, 여기에 리스트를 받는다.
                                // An OK result with a null list sends nothing to Lua.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {  /// 购买成功
                                    if (list != null) {
                                        JSONArray jsonArray = new JSONArray();
                                        for (Purchase purchase : list) {
                                            // A purchase whose JSON fails to build is printed and
                                            // left out, while the others in the list are still
                                            // sent.
                                            try {
                                                JSONObject jsonObject = new JSONObject();
                                                String devePayLoad = purchase.getDeveloperPayload();
                                                String orderId = purchase.getOrderId();
                                                String originJson = purchase.getOriginalJson();
                                                String packageName = purchase.getPackageName();
                                                int purcState = purchase.getPurchaseState();
                                                String purcToken = purchase.getPurchaseToken();
                                                String sign = purchase.getSignature();
                                                long purcTime = purchase.getPurchaseTime();
                                                int quantity = purchase.getQuantity();
                                                ArrayList<String> skus = purchase.getSkus();
                                                StringBuffer sb = new StringBuffer();
                                                // Joins the product ids with ";" and no trailing
                                                // separator, so ["gem_100", "gem_500"] becomes
                                                // "gem_100;gem_500".
                                                for (int i = 0; i < skus.size(); i++) {
                                                    if (i != skus.size() - 1) {
                                                        sb.append(skus.get(i) + ";");
                                                    } else {
                                                        sb.append(skus.get(i));
                                                    }
                                                }

                                                jsonObject.put("developPayload", devePayLoad);
                                                jsonObject.put("orderId", orderId);
                                                jsonObject.put("originJson", originJson);
                                                jsonObject.put("packageName", packageName);
                                                jsonObject.put("purchaseState", purcState); // 0 未知 ，1 已经支付， 2 for pending
                                                jsonObject.put("purchaseToken", purcToken); // 必用key 去consume
                                                // Signature, time and quantity are sent as strings,
                                                // while purchaseState stays a number.
                                                jsonObject.put("signature", sign + "");
                                                jsonObject.put("purchaseTime", purcTime + "");
                                                jsonObject.put("quantity", quantity + "");
                                                jsonObject.put("skus", sb.toString());
                                                jsonArray.put(jsonObject);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        showLog("buy product the detail is " + jsonArray.toString());
                                        // All purchases from one update go to Lua together as a
                                        // single JSON array string.
                                        purchaseCallBack(PURC_CALL_BACK_STATUS_SUCCESS, jsonArray.toString());
                                    }

                                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) { // 用户取消
                                    showLog("buy product user cancel.");
                                    purchaseCallBack(PURC_CALL_BACK_STATUS_USER_CANCEL, null);

                                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                    // already owned: report the unconsumed purchases
                                    showLog("buy product but it has already owned");

                                    // An already-owned item sends no purchase callback here;
                                    // instead each unconsumed purchased item is reported
                                    // separately, and the client reconnects first if it is not
                                    // ready.
                                    checkAllUnConsumedProduct();

                                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                                    showLog("buy product but the service disconnect");
                                    purchaseCallBack(PURC_CALL_BACK_STATUS_USER_DISCON, null);

                                } else {
                                    showLog("buy product but response is " + billingResult.getResponseCode());
                                    purchaseCallBack(PURC_CALL_BACK_STATUS_FAILED, null);
                                }
                            }
                        })
                        .enablePendingPurchases(
                                PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .build()
                        )
                        .build();
            }
            // connect billing subsystem
            setUpConnection(IN_APP_BILLING_STATUS_NORMAL, null, null);

        } catch (Exception e) {
            // Any exception while building or connecting is only printed, so billingClient can
            // remain null.
            e.printStackTrace();
        }
    }

    /**
     * Starts an asynchronous connection. Once setup returns OK and the client is ready, it tells
     * Lua about the connection and then runs the deferred action chosen by inAppBillingStatus:
     * LOAD queries params, PURC buys with hashMapParams, CONSUME consumes params.get(0), and
     * CHECK_ALL lists unconsumed purchases; RECONNECT and NORMAL do nothing more. A failed setup
     * or a later disconnect only sends "failed", the deferred action is dropped, and nothing
     * retries.
     */
    private void setUpConnection(int inAppBillingStatus, ArrayList<String> params, HashMap<String, String> hashMapParams) {
        if (billingClient == null) {
            showLog("billingClient is null, please check");
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) { // ok 表示准备就绪
                    showLog("connect finished");

                    // OK from setup while the client is not ready sends no callback to Lua at all.
                    if (billingClient.isReady()) {  // 还得是经过验证的 可用Engine 才行。
                        showLog("billing is ready");
                        // Only the RECONNECT status reports "re_success"; every other status
                        // reports "success".
                        if (inAppBillingStatus == IN_APP_BILLING_STATUS_RECONNECT) {
                            connectCallBack(CONNECT_CALL_BACK_STATUS_RE_SUCC);
                        }else{
                            connectCallBack(CONNECT_CALL_BACK_STATUS_SUCCESS);
                        }

                        // 服务已经启动，判断当前的 会话是场景
                        if (inAppBillingStatus == IN_APP_BILLING_STATUS_LOAD) { // it should be load
                            if (params != null && params.size() > 0) {
                                showLog("connect need load");
                                queryProduct(params);
                            } else {
                                showLog("connect need load, but params is null");
                            }
                        } else if (inAppBillingStatus == IN_APP_BILLING_STATUS_PURC) { // 需要purchase
                            if (hashMapParams != null) {
                                showLog("connect need purchase");
                                buyProduct(hashMapParams);
                            } else {
                                showLog("connect need purchase, but params is null");
                            }
                        } else if (inAppBillingStatus == IN_APP_BILLING_STATUS_CONSUME){ // consume 需要
                            if (params != null && params.size() > 0) {
                                showLog("connect need consume");
                                // Only the first token in params is consumed.
                                consumeByToken(params.get(0));
                            } else {
                                showLog("connect need consume, but params is null");
                            }
                        } else if (inAppBillingStatus == IN_APP_BILLING_STATUS_RECONNECT ){
                            // reconnect has already emptied the product cache and nothing is
                            // reloaded here, so products must be loaded again before a purchase
                            // can launch.
                            showLog("reconnect need reload Product");
                        } else if (inAppBillingStatus == IN_APP_BILLING_STATUS_CHECK_ALL_NOT_CONSUME){// check all uncosume products
                            showLog("connect need check All not consume product");
                            checkAllUnConsumedProduct();
                        } else { // not need load
                            showLog("connect not need anything");
                        }
                    }else {
                        showLog("connect finish but also not ready");
                    }

                } else {
                    showLog("connect failed::: responseCode = " + billingResult.getResponseCode());
                    connectCallBack(CONNECT_CALL_BACK_STATUS_FAILED);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                showLog("connect failed");
                connectCallBack(CONNECT_CALL_BACK_STATUS_FAILED);
            }
        });
    }

    /**
     * Codes other than the three connection codes are ignored without any callback.
     */
    private static void connectCallBack(int callBackType){
        if (callBackType == CONNECT_CALL_BACK_STATUS_FAILED){
            NatiIab.connectBackToLua("failed");
        }else if (callBackType == CONNECT_CALL_BACK_STATUS_SUCCESS){
            NatiIab.connectBackToLua("success");
        } else if (callBackType == CONNECT_CALL_BACK_STATUS_RE_SUCC){
            NatiIab.connectBackToLua("re_success");
        }
    }


    public void onDestroy(){
        // Ends the billing connection; any exception is printed and swallowed.
        try {
            if (billingClient != null) {
                billingClient.endConnection();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Skips empty ids and queries the rest, so {"a", "", "b"} queries a and b; null ids pass
     * through and queryProduct drops them. Unlike makePurchase and consume, a client that is not
     * ready makes this return with no log, no reconnect and no callback.
     */
    public void loadProductList(String[] productIds){
        showLog("loadProductList()");
        if (billingClient == null) {
            showLog("billingClient is null(load productList()), please check?");
            return;
        }

        if (productIds == null || productIds.length <= 0) {
            showLog("loadProductList() skuList is null or skuList is a null array.");
            return;
        }
        if (billingClient.isReady()) {
            ArrayList<String> productIdList = new ArrayList<>();
            for (int i = 0; i < productIds.length; i++) {
                if (!"".equals(productIds[i])) {
                    productIdList.add(productIds[i]);
                }
            }
            queryProduct(productIdList);
        }
    }

    /**
     * Queries every non-null id as an INAPP product, caches each returned ProductDetails, and
     * sends Lua a JSON array with description, sku, title, type, price, priceNum and priceDollar
     * for each item.
     */
    private void queryProduct(ArrayList<String> productLists){
        if (productLists == null || productLists.size() <= 0) {
            showLog("queryProduct but the skuLists is null");
            return;
        }

        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (int i = 0; i < productLists.size(); i++) {
            if (productLists.get(i) != null) {
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productLists.get(i))
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                );
            }
        }

        try {
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult detailsResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) { // 成功获取

                                JSONArray jsonArray = new JSONArray();
                                // Every returned item is cached, even when its JSON entry fails to
                                // build.
                                for (ProductDetails skuDetail : detailsResult.getProductDetailsList()) {
                                    if (skuDetail != null) {
                                        skuDetailMap.put(skuDetail.getProductId(), skuDetail);

                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("description", skuDetail.getDescription());
                                            jsonObject.put("sku", skuDetail.getProductId());
                                            jsonObject.put("title", skuDetail.getTitle());
                                            jsonObject.put("type", skuDetail.getProductType());
                                            // If reading the one-time offer throws, the exception
                                            // is caught and that item is left out of the JSON
                                            // while staying in the cache.
                                            jsonObject.put("price", skuDetail.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                            // Long division of micros by 1,000,000 drops the
                                            // fraction, so 1,990,000 micros gives 1 and
                                            // 1,200,000,000 micros gives 1200.
                                            jsonObject.put("priceNum", skuDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / (1000 * 1000));
                                            // Despite the key name, this holds the ISO 4217
                                            // currency code of the price, whatever the currency.
                                            jsonObject.put("priceDollar", skuDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());

                                            jsonArray.put(jsonObject);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                String resultDetail = jsonArray.toString();
                                showLog("query successfully. The result is " + resultDetail);
                                // With no items returned, Lua receives "[]".
                                queryCallBack(QUERY_CALL_BACK_STATUS_SUCCESS, resultDetail);
                            } else {  // 获取 失败

                                String reason = billingResult.getDebugMessage();
                                showLog("query is failed. The msg is " + reason);
                                // Lua has to tell this literal "failed" apart from a JSON array by
                                // its value.
                                queryCallBack(QUERY_CALL_BACK_STATUS_FAILED, null);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void queryCallBack(int callBackType, String productInfo){
        if (callBackType == QUERY_CALL_BACK_STATUS_FAILED){
            NatiIab.queryBackToLua("failed");
        }else if (callBackType == QUERY_CALL_BACK_STATUS_SUCCESS){
            NatiIab.queryBackToLua(productInfo);
        }
    }


    /**
     * Expects the keys "orderId", "sku" and "uid". When the client is not ready, it connects and
     * buys after the connection succeeds; if the connection fails, Lua gets only the connect
     * "failed" and no purchase callback.
     */
    public void makePurchase(HashMap<String, String> mParams){
        showLog("makePurchase()");
        if (billingClient == null) {
            showLog("billingClient is null(make Purchase), please check?");
            return;
        }

        if (mParams == null) {
            showLog("purchaseParams is null.");
            return;
        }

        if (billingClient.isReady()) {
            buyProduct(mParams);
        } else {
            paramsHashMap = mParams;
            setUpConnection(IN_APP_BILLING_STATUS_PURC, null, mParams);
        }
    }

    /**
     * Launches the billing flow for a cached product, passing uid as the account id and orderId as
     * the profile id of the flow; the outcome reaches Lua through the listener built in init.
     */
    private void buyProduct(HashMap<String, String> purchaseParams){
        try {
            String orderId = purchaseParams.get("orderId");
            String productId = purchaseParams.get("sku");
            String accountId = purchaseParams.get("uid");

            // A product not yet cached, for example before any load or after reconnect, sends
            // "need load" instead of launching.
            if (skuDetailMap == null || skuDetailMap.get(productId) == null) {
                showLog("buyProduct but skuDetail is null need reload product");
                purchaseCallBack(PURC_CALL_BACK_STATUS_NEED_LOAD, null);
                return;
            }

            ProductDetails params = skuDetailMap.get(productId);
            m_activity.setIntent(new Intent());
            ImmutableList productDetailsParamsList =
                     ImmutableList.of(
                             BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(params)
                                            .build()
                    );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(accountId)
                    .setObfuscatedProfileId(orderId)
                    .build();
            // The returned result is only logged; the purchase outcome reaches Lua through the
            // listener.
            BillingResult billingResult = billingClient.launchBillingFlow(m_activity, billingFlowParams);
            showLog("billingResult buyProduct() --->" + billingResult.toString());

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building or launching the flow sends "failed".
            purchaseCallBack(PURC_CALL_BACK_STATUS_FAILED, null);
        }
    }

    /**
     * SUCCESS forwards the JSON array of the update, and SUC_CHECK_NOT_CONSUME forwards one
     * purchase's JSON object through its own NatiIab method; the remaining codes become fixed
     * strings.
     */
    private static void purchaseCallBack(int callBackType, String productDetail){
        if (callBackType == PURC_CALL_BACK_STATUS_FAILED){
            NatiIab.purcBackToLua("failed");
        }else if (callBackType == PURC_CALL_BACK_STATUS_NEED_LOAD){
            NatiIab.purcBackToLua("need load");
        }else if (callBackType == PURC_CALL_BACK_STATUS_SUCCESS){
            NatiIab.purcBackToLua(productDetail);
        }else if (callBackType == PURC_CALL_BACK_STATUS_USER_CANCEL){
            NatiIab.purcBackToLua("cancel");
        }else if(callBackType == PURC_CALL_BACK_STATUS_USER_DISCON){
            NatiIab.purcBackToLua("disconnect");
        }else if (callBackType == PURC_CALL_BACK_STATUS_SUC_CHECK_NOT_CONSUME){
            NatiIab.purcBackCheckUnConsumeBackToLua(productDetail);
        }
    }

    /**
     * A token that is null or only whitespace is rejected with just a log line. When the client is
     * not ready, the token is kept in paramsArray and consumed after the connection succeeds.
     */
    public void consume(String purchaseToken){
        showLog("consume()");
        if (billingClient == null) {
            showLog("billingClient is null(consume), please check?");
            return;
        }

        if (purchaseToken == null || purchaseToken.trim().length() <= 0) {
            showLog("purchaseToken is null or purchaseToken is a null String.");
            return;
        }

        if (billingClient.isReady()) {
            consumeByToken(purchaseToken);
        } else {
            paramsArray = new ArrayList<>();
            paramsArray.add(purchaseToken);
            setUpConnection(IN_APP_BILLING_STATUS_CONSUME, paramsArray, null);
        }
    }

    /**
     * Consumes asynchronously; success reports the requested token back to Lua, and failure
     * reports "failed" along with the logged code and message.
     */
    private void consumeByToken(String purchaseToken){
        showLog("consumeByToken()" + purchaseToken);
        // 异步的
        try {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken).build();
            billingClient.consumeAsync(
                    consumeParams,
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String consumedToken) {
                            try {
                                if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    showLog("consume success" + purchaseToken);

                                    consumeCallBack(CONSUME_CALL_BACK_STATUS_SUCCESS, purchaseToken);
                                }else {
                                    String errMessage = billingResult.getDebugMessage();
                                    showLog("consume failed, the error code is" + billingResult.getResponseCode());
                                    showLog("consume failed, the reason is " + errMessage);

                                    consumeCallBack(CONSUME_CALL_BACK_STATUS_FAILED, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void consumeCallBack (int callBackType, String purchaseToken){
        if (callBackType == CONSUME_CALL_BACK_STATUS_FAILED){
            NatiIab.consumeBackToLua("failed");
        }else if (callBackType == CONSUME_CALL_BACK_STATUS_SUCCESS){
            NatiIab.consumeBackToLua(purchaseToken);
        }
    }

    /**
     * Every message goes to logcat under the "IabCont" tag and is also sent to Lua.
     */
    private void showLog(String msg) {
        Log.i(LOG_NAME, msg);
        NatiIab.showLogToLua(msg);
    }


    // Reports every purchased but unconsumed product to lua.
    public void checkAllUnConsumedProduct(){

        // Queries the owned INAPP purchases and sends each purchased one to Lua as its own JSON
        // object; consuming them is left to Lua.
        if (billingClient == null) {
            showLog("billingClient is null(check All consume Products), not init?");
            return;
        }

        if (billingClient.isReady()) {

            try {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                billingClient.queryPurchasesAsync(
                        queryPurchasesParams,
                        new PurchasesResponseListener() {
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                // process returned purchase list
                                if (purchases != null) {
                                    // 后续的 消耗 交给 lua层；

                                    showLog("check All UnConsumeProduct list is not null");
                                    // Each purchased item gets a separate callback, so three owned
                                    // items produce three Lua calls, and an empty list produces
                                    // none.
                                    for (int i = 0; i < purchases.size(); i++) {
                                        showLog("check uncosume product need reconsume" + i);
                                        try {
                                            Purchase purchase = purchases.get(i);
                                            // State 1 is PURCHASED, so pending or unspecified
                                            // purchases are only logged and skipped here.
                                            if (purchase != null && purchase.getPurchaseState() == 1) {

                                                String devePayLoad = purchase.getDeveloperPayload();
                                                String orderId = purchase.getOrderId();
                                                String originJson = purchase.getOriginalJson();
                                                String packageName = purchase.getPackageName();
                                                int purcState = purchase.getPurchaseState();
                                                String purcToken = purchase.getPurchaseToken();
                                                String sign = purchase.getSignature();
                                                long purcTime = purchase.getPurchaseTime();
                                                int quantity = purchase.getQuantity();
                                                // Only the first product id of the purchase goes
                                                // into "skus", whereas the purchase listener joins
                                                // all the ids.
                                                String sku = purchase.getProducts().get(0);

                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("developPayload", devePayLoad);
                                                jsonObject.put("orderId", orderId);
                                                jsonObject.put("originJson", originJson);
                                                jsonObject.put("packageName", packageName);
                                                jsonObject.put("purchaseState", purcState); // 0 未知 ，1 已经支付， 2 for pending
                                                jsonObject.put("purchaseToken", purcToken); // 必用key 去consume
                                                jsonObject.put("signature", sign + "");
                                                jsonObject.put("purchaseTime", purcTime + "");
                                                jsonObject.put("quantity", quantity + "");
                                                jsonObject.put("skus", sku);

                                                purchaseCallBack(PURC_CALL_BACK_STATUS_SUC_CHECK_NOT_CONSUME, jsonObject.toString()); // 给lua端处理

                                            } else {
                                                showLog("check not consume error purchase");
                                            }
                                        } catch (Exception e) {
                                            showLog("check not consume call back Exception>>>" + e.toString());
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                showLog("Exception>>>" + e.toString());
                e.printStackTrace();
            }
        } else {  // 需要重联 再check
            // Connects with the CHECK_ALL status, so setUpConnection calls this method again once
            // the client is ready; if the connection fails, the check ends with only "failed".
            setUpConnection(IN_APP_BILLING_STATUS_CHECK_ALL_NOT_CONSUME, null, null);
        }
    }



    /**
     * Empties the product cache and starts a new connection even when the client is already ready.
     * Lua gets "re_success" on success, but makePurchase returns "need load" until loadProductList
     * fills the cache again.
     */
    public void reconnect(){
        showLog("reconnect()");
        skuDetailMap = new HashMap<>();
        setUpConnection(IN_APP_BILLING_STATUS_RECONNECT, null, null);
    }

}
