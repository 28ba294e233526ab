/*
 * Tests NatiIab's billing jobs as Lua triggers them, reading every answer from the
 * nativeCallBackLua calls in the bridge log, grouped by their method field. The helper call counts
 * a method's answers before running a request and returns only the first new one, so earlier
 * answers from the same test never match. Products and paid purchases are set up with
 * BillingClient's test hooks, and a product must be loaded before it can be bought. Tests that
 * call destory check that the next job connects again before it runs.
 */
package com.vallavia.dummy.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.vallavia.dummy.AppRun;
import com.vallavia.dummy.nati.NatiIab;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NatiIab's jobs as Lua calls them, on the billing stand-in (static store: distinct ids per test). */
@RunWith(RobolectricTestRunner.class)
public class IabTest {

    /**
     * Each test gets a fresh activity and waits for toInit's connectCallBack, so it begins
     * connected.
     */
    @Before
    public void connect() {
        AppRun.start();
        call("connectCallBack", NatiIab::toInit);
    }

    /** Every params that reached nativeCallBackLua for the method, in order. */
    private static List<String> all(String method) {
        List<String> found = new ArrayList<>();
        for (String c : AppRun.lua()) {
            if (c.startsWith("callLuaGlobalFunctionWithString nativeCallBackLua ")) {
                try {
                    // The JSON starts at the first '{' of the logged call, and a body that won't
                    // parse fails the test at once.
                    JSONObject o = new JSONObject(c.substring(c.indexOf('{')));
                    if (method.equals(o.getString("method"))) {
                        found.add(o.getString("params"));
                    }
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return found;
    }

    /** Runs the request and returns the next answer for the method (null if none came). */
    private static String call(String method, Runnable request) {
        // n counts the answers so far. For example, with two earlier consumeCallBack answers n is
        // 2 and the answer returned is a.get(2); null comes back if nothing new arrives within
        // waitFor's 10 s.
        int n = all(method).size();
        request.run();
        AppRun.waitFor(() -> all(method).size() > n);
        List<String> a = all(method);
        return a.size() > n ? a.get(n) : null;
    }

    private static String load(String ids) {
        return call("queryCallBack", () -> NatiIab.toLoadProductList(ids));
    }

    private static String buy(String sku) {
        return call("purcCallBack", () -> NatiIab.toMakePurchase("ord-" + sku, sku, "uid7", "google"));
    }

    /** A paid purchase of a new product; returns its purchase JSON. */
    private static JSONObject bought(String sku) throws JSONException {
        // The product is added, loaded and marked paid before buying, which is the order the
        // purchase path needs.
        BillingClient.addProductForTest(sku, "T", "D", "$1", 1000000, "USD");
        load(sku);
        BillingClient.setNextPurchasePaidForTest();
        return new JSONArray(buy(sku)).getJSONObject(0);
    }

    private static List<String> unconsumedSkus(Runnable request) throws JSONException {
        int n = all("purcCheckUnConsumeCallBack").size();
        request.run();
        AppRun.waitFor(() -> all("purcCheckUnConsumeCallBack").size() > n);
        List<String> skus = new ArrayList<>();
        List<String> a = all("purcCheckUnConsumeCallBack");
        // Each new answer carries one purchase; the list holds every answer present once the first
        // new one has arrived.
        for (String p : a.subList(n, a.size())) {
            skus.add(new JSONObject(p).getString("skus"));
        }
        return skus;
    }

    @Test
    public void initAnswersSuccess() {
        assertEquals("success", AppRun.globalValue("connectCallBack"));
    }

    @Test
    public void loadGivesKnownProductsWithPriceFields() throws Exception {
        BillingClient.addProductForTest("ld_a", "Gems", "100 gems", "$1.99", 1990000, "USD");
        BillingClient.addProductForTest("ld_b", "Gold", "gold bag", "₩12,000", 12000000, "KRW");
        // The empty id and the unknown ld_none are dropped, so two products come back, in the
        // order asked for.
        JSONArray got = new JSONArray(load("ld_a,,ld_none,ld_b"));
        assertEquals(2, got.length());
        JSONObject a = got.getJSONObject(0);
        // priceNum is the micros price divided by 1,000,000 with the fraction dropped, so 1990000
        // gives "1", and priceDollar is the currency code.
        assertEquals("ld_a|Gems|100 gems|inapp|$1.99|1|USD", a.getString("sku") + "|" + a.getString("title") + "|"
                + a.getString("description") + "|" + a.getString("type") + "|" + a.getString("price") + "|"
                + a.getString("priceNum") + "|" + a.getString("priceDollar"));
        // For KRW, 12000000 micros gives "12".
        assertEquals("12 KRW", got.getJSONObject(1).getString("priceNum") + " " + got.getJSONObject(1).getString("priceDollar"));
        // Asking only for an unknown id answers an empty array.
        assertEquals("[]", load("ld_none"));
    }

    @Test
    public void purchaseNeedsLoadCancelsUnpaidAndReportsOwned() throws Exception {
        BillingClient.addProductForTest("pu_a", "T", "D", "$1", 1000000, "USD");
        // Buying a product that was never loaded answers "need load".
        assertEquals("need load", buy("pu_a"));
        load("pu_a");
        // Once loaded, a purchase not marked paid answers "cancel".
        assertEquals("cancel", buy("pu_a"));
        BillingClient.setNextPurchasePaidForTest();
        JSONArray paid = new JSONArray(buy("pu_a"));
        assertEquals(1, paid.length());
        JSONObject p = paid.getJSONObject(0);
        assertEquals("pu_a", p.getString("skus"));
        assertEquals(1, p.getInt("purchaseState"));
        assertEquals("1", p.getString("quantity"));
        assertTrue(p.getString("orderId").length() > 0 && p.getString("purchaseToken").length() > 0);
        JSONObject origin = new JSONObject(p.getString("originJson"));
        // The purchase keeps the user id "uid7" as account id and the order id "ord-pu_a" as
        // profile id.
        assertEquals("uid7 ord-pu_a", origin.getString("obfuscatedAccountId") + " " + origin.getString("obfuscatedProfileId"));
        // already owned: no purcCallBack, the unconsumed purchases one by one
        assertTrue(unconsumedSkus(() -> NatiIab.toMakePurchase("o2", "pu_a", "uid7", "google")).contains("pu_a"));
    }

    @Test
    public void consumeAnswersTokenThenFailed() throws Exception {
        String token = bought("co_a").getString("purchaseToken");
        assertEquals(token, call("consumeCallBack", () -> NatiIab.toConsume(token)));
        // The token is already consumed, so the second consume answers "failed".
        assertEquals("failed", call("consumeCallBack", () -> NatiIab.toConsume(token)));
    }

    @Test
    public void checkAllListsHeldPurchasesOneByOne() throws Exception {
        bought("ck_a");
        bought("ck_b");
        List<String> skus = unconsumedSkus(NatiIab::toCheckAllUnConsumedProduct);
        assertTrue(skus.toString(), skus.contains("ck_a") && skus.contains("ck_b"));
    }

    @Test
    public void reconnectAnswersReSuccessAndNeedsNewLoad() throws Exception {
        BillingClient.addProductForTest("rc_a", "T", "D", "$1", 1000000, "USD");
        load("rc_a");
        // A reconnect answers "re_success" and forgets loaded products, so buying needs a new
        // load.
        assertEquals("re_success", call("connectCallBack", NatiIab::toReconnect));
        assertEquals("need load", buy("rc_a"));
    }

    @Test
    public void afterDestoryConsumeConnectsThenRuns() throws Exception {
        String token = bought("de_a").getString("purchaseToken");
        NatiIab.destory();
        int connects = all("connectCallBack").size();
        assertEquals(token, call("consumeCallBack", () -> NatiIab.toConsume(token)));
        // After destory the consume first connects, recording "success", and then consumes.
        assertEquals("success", all("connectCallBack").get(connects));
    }

    @Test
    public void notReadyPurchaseAndCheckConnectThenRun() throws Exception {
        BillingClient.addProductForTest("nr_a", "T", "D", "$1", 1000000, "USD");
        load("nr_a");
        NatiIab.destory();
        BillingClient.setNextPurchasePaidForTest();
        assertEquals("nr_a", new JSONArray(buy("nr_a")).getJSONObject(0).getString("skus"));
        NatiIab.destory();
        int connects = all("connectCallBack").size();
        assertTrue(unconsumedSkus(NatiIab::toCheckAllUnConsumedProduct).contains("nr_a"));
        // Exactly one new connectCallBack, "success", is recorded during the check, so the
        // purchase's own reconnect had finished before it.
        assertEquals("[success]", all("connectCallBack").subList(connects, all("connectCallBack").size()).toString());
    }
}
