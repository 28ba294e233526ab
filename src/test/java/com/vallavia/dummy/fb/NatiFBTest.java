/*
 * Tests NatiFB's Facebook jobs end to end. Each test starts the activity through AppRun, sets or
 * clears the current AccessToken, and calls a NatiFB method with a Lua handle. Any screen the job
 * starts for result is then answered by feeding a LoginClient result or a protocol result intent
 * back through receiveResult. The string the handle received is read from the bridge log with
 * AppRun.luaValue. The helpers share the field a, so start must run first in every test, and tests
 * that change SDK-wide state (executor, debug logging, app id) put it back in finally blocks.
 */
package com.vallavia.dummy.fb;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.facebook.share.model.ShareLinkContent;
import com.vallavia.dummy.AppRun;
import com.vallavia.dummy.nati.NatiFB;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.Executor;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/** NatiFB jobs as Lua starts them; Facebook's screens are answered as they answer the activity. */
@RunWith(RobolectricTestRunner.class)
public class NatiFBTest {
    /**
     * Set by start and read by started, answerLogin and answerRequest, so it is null until start
     * has run.
     */
    private AppActivity a;

    /**
     * The token is set only after the activity exists, so it replaces whatever current token
     * startup left; passing null clears it.
     */
    private void start(AccessToken token) {
        // INTERNET is granted at install, as Android does for the manifest's normal permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        a = AppRun.start();
        AccessToken.setCurrentAccessToken(token);
    }

    /**
     * t becomes getToken() and user becomes getUserId(), the two values that the JSON sent to Lua
     * is compared against; the two permissions are the ones answerLogin checks the login request
     * asks for.
     */
    private static AccessToken token(String t, String user) {
        return new AccessToken(t, "100000000000000", user,
                Arrays.asList("public_profile", "email"), null, null, null, null, null, null);
    }

    /**
     * Waits, for at most waitFor's 10 s, for an activity started for result, then pops it. Peek
     * leaves it queued so the wait consumes nothing, and get removes it so the next call sees the
     * next start; if none came, get gives null and the caller fails on its fields.
     */
    private IntentForResult started() {
        AppRun.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The login screen's answer: a token, else cancel (code 0) or an error (code -1). */
    private void answerLogin(AccessToken token, int resultCode) {
        IntentForResult r = started();
        // Every login checked here must be started with request code 64206.
        assertEquals(64206, r.requestCode);
        // The result below is built from this same request object, so it answers the login that
        // was actually started.
        LoginClient.Request req = r.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable("request");
        assertTrue(req.getPermissions().containsAll(Arrays.asList("public_profile", "email")));
        // A non-null token gives a token result whatever resultCode is. With a null token,
        // RESULT_CANCELED (0) gives a cancel result and any other code gives the error result
        // "denied"; for example, answerLogin(null, RESULT_OK) in loginCancelAndError takes the
        // error branch, which Lua sees as "error".
        LoginClient.Result res = token != null ? LoginClient.Result.createTokenResult(req, token)
                : resultCode == RESULT_CANCELED ? LoginClient.Result.createCancelResult(req, null)
                : LoginClient.Result.createErrorResult(req, "denied", null);
        // receiveResult matches r.intent to the pending start, and the result rides in the extra
        // under LoginFragment.RESULT_KEY.
        shadowOf(a).receiveResult(r.intent, resultCode, new Intent().putExtra(LoginFragment.RESULT_KEY, res));
    }

    /** The game request screen's answer (results or error), as the web dialog gives it. */
    private Bundle answerRequest(Bundle results, FacebookException error) {
        IntentForResult r = started();
        // The dialog's arguments are nested: the protocol method args bundle holds a "params"
        // bundle with title, message, filters or to.
        Bundle params = r.intent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS).getBundle("params");
        // A null error answers RESULT_OK and any error answers RESULT_CANCELED, and
        // createProtocolResultIntent packs either the results or the error into the reply.
        shadowOf(a).receiveResult(r.intent, error == null ? RESULT_OK : RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(r.intent, results, error));
        return params;
    }

    @Test
    public void loginLogsOutHeldTokenAndAnswersJson() {
        start(token("old", "u0"));
        NatiFB.toLogin(101);
        AppRun.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        // This runs once the login start is seen and finds no current token, so the held token was
        // dropped before the screen opened.
        assertNull(AccessToken.getCurrentAccessToken());
        answerLogin(token("tok1", "u1"), RESULT_OK);
        // Login answers the key userId before token, while toGetCurToken answers token before
        // userId, and these comparisons are exact string matches.
        assertEquals("{\"userId\":\"u1\",\"token\":\"tok1\"}", AppRun.luaValue(101));
        assertEquals("tok1", AccessToken.getCurrentAccessToken().getToken());
    }

    @Test
    public void loginCancelAndError() {
        start(null);
        NatiFB.toLogin(111);
        answerLogin(null, RESULT_CANCELED);
        assertEquals("cancel", AppRun.luaValue(111));
        NatiFB.toLogin(112);
        // A null token with RESULT_OK goes to answerLogin's error branch.
        answerLogin(null, RESULT_OK);
        assertEquals("error", AppRun.luaValue(112));
    }

    @Test
    public void logoutClearsToken() {
        start(token("tok2", "u2"));
        NatiFB.toLogout();
        // waitFor lets posted main-looper work run before the token is checked.
        assertTrue(AppRun.waitFor(() -> AccessToken.getCurrentAccessToken() == null));
    }

    @Test
    public void curTokenAtOnceWhenHeld() {
        start(token("tok3", "u3"));
        NatiFB.toGetCurToken(121);
        assertEquals("{\"token\":\"tok3\",\"userId\":\"u3\"}", AppRun.luaValue(121));
        // With a token held the answer comes straight from it: no login screen was queued.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void tokenNotAuthenWithAndWithoutToken() {
        start(null);
        NatiFB.toGetTokenNotAuthen(131);
        // toGetTokenNotAuthen never opens a login: without a token both fields are empty strings,
        // and once a token is set directly it is answered.
        assertEquals("{\"token\":\"\",\"userId\":\"\"}", AppRun.luaValue(131));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        AccessToken.setCurrentAccessToken(token("tok4", "u4"));
        NatiFB.toGetTokenNotAuthen(132);
        assertEquals("{\"token\":\"tok4\",\"userId\":\"u4\"}", AppRun.luaValue(132));
    }

    @Test
    public void authenAnswersThroughItsCallback() {
        start(null);
        NatiFB.toLogin(141);
        NatiFB.toAuthenFBToken(142);
        // Lets both requests reach the SDK before the single login is answered.
        AppRun.settle(100);
        answerLogin(token("tok5", "u5"), RESULT_OK);
        assertEquals("{\"userId\":\"u5\",\"token\":\"tok5\"}", AppRun.luaValue(142));
        // lua().toString() joins the logged calls, and " 141 " with its spaces matches the handle
        // only where it sits between the method name and the value, so this proves the login call
        // got no answer.
        assertFalse(AppRun.lua().toString().contains(" 141 "));
    }

    /** One login answers one pending request: token request, then share, then authorisation. */
    @Test
    public void loginServesPendingRequestsInOrder() {
        start(null);
        NatiFB.toAuthenFBToken(151);
        AppRun.settle(100);
        // No token is held, so the share also waits for a login and queues between the
        // authorisation and the token request.
        NatiFB.getFBCont().toShowShareDialog(new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://example.com/p")).build());
        NatiFB.toGetCurToken(152);
        AppRun.settle(100);
        // The first login answers the token request 152, although it was made last.
        answerLogin(token("t6", "u6"), RESULT_OK);
        assertEquals("{\"userId\":\"u6\",\"token\":\"t6\"}", AppRun.luaValue(152));
        answerLogin(token("t7", "u7"), RESULT_OK);
        AppRun.settle(100);
        // the share dialog opens now; the authorisation still waits
        assertEquals("FacebookDialogFragment", started().intent.getAction());
        assertFalse(AppRun.lua().toString().contains(" 151 "));
        answerLogin(token("t8", "u8"), RESULT_OK);
        // Only the third login reaches the authorisation, in line with the order in this test's
        // comment.
        assertEquals("{\"userId\":\"u8\",\"token\":\"t8\"}", AppRun.luaValue(151));
        // a token request's cancel answers "" to it
        AccessToken.setCurrentAccessToken(null);
        // With the token cleared, toGetCurToken cannot answer at once and starts a login.
        NatiFB.toGetCurToken(153);
        answerLogin(null, RESULT_CANCELED);
        assertEquals("", AppRun.luaValue(153));
    }

    @Test
    public void friendListsFailOffline() {
        start(token("tok9", "u9"));
        NatiFB.toGetInviteFriends(161, 5);
        NatiFB.toGetInviteFriendsInGame(162, 5);
        // Both friend list requests end in an error response in this environment, and each handle
        // receives "failed".
        assertEquals("failed", AppRun.luaValue(161));
        assertEquals("failed", AppRun.luaValue(162));
    }

    /** Graph's answer handed to each request's callback as the SDK would, built from raw JSON. */
    @Test
    public void friendListJsonKeepsRowsWithoutPicture() throws Exception {
        start(token("tok10", "u10"));
        List<Runnable> tasks = new ArrayList<>();
        Executor executor = FacebookSdk.getExecutor();
        // Tasks are only collected, so the Graph requests are built but never sent; the real
        // executor is restored in finally for later code.
        FacebookSdk.setExecutor(tasks::add);
        try {
            NatiFB.toGetInviteFriends(171, 7);
            NatiFB.toGetInviteFriendsInGame(172, 7);
            // Lets NatiFB hand both requests to the executor before the tasks are searched.
            AppRun.settle(100);
        } finally {
            FacebookSdk.setExecutor(executor);
        }
        // Three rows: one complete, one with no picture, and one with a picture that has no data
        // and no name.
        String body = "{\"data\":[{\"id\":\"1\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"p1\"}}},"
                + "{\"id\":\"2\",\"name\":\"Bo\"},{\"id\":\"3\",\"picture\":{}}]}";
        Set<String> paths = new HashSet<>();
        // each AsyncTask's future holds its GraphRequestAsyncTask as the outer instance
        for (Runnable task : tasks) for (Field f : task.getClass().getDeclaredFields()) {
            // trySetAccessible is false for fields the module system won't open, and those fields,
            // like those not holding a GraphRequestAsyncTask, are skipped.
            if (!f.trySetAccessible() || !(f.get(task) instanceof GraphRequestAsyncTask)) continue;
            GraphRequest req = ((GraphRequestAsyncTask) f.get(task)).getRequests().get(0);
            paths.add(req.getGraphPath());
            // The limit is the 7 given to both calls, and the request runs with the token held at
            // start.
            assertEquals(7, req.getParameters().getInt("limit"));
            assertEquals("id,name,picture", req.getParameters().getString("fields"));
            assertEquals("tok10", req.getAccessToken().getToken());
            // The callback gets the raw body as if the SDK had received it, so each handle's
            // answer is built from these three rows.
            req.getCallback().onCompleted(new GraphResponse(req, null, body, new JSONObject(body)));
        }
        // A set, so the order in which the tasks were queued does not matter.
        assertEquals(new HashSet<>(Arrays.asList("me/friends", "me/invitable_friends")), paths);
        // Row 2 keeps no url key, and row 3 gets name "" and no url because its picture has no
        // data.
        String rows = "[{\"id\":\"1\",\"name\":\"Ann\",\"url\":\"p1\"},{\"id\":\"2\",\"name\":\"Bo\"},"
                + "{\"id\":\"3\",\"name\":\"\"}]";
        assertEquals(rows, AppRun.luaValue(171));
        assertEquals(rows, AppRun.luaValue(172));
    }

    @Test
    public void sendInviteAnswersRequestIdAndCount() {
        start(null);
        NatiFB.toSendInvite("Title", "Come play", 181);
        Bundle res = new Bundle();
        res.putString("request", "r1");
        res.putString("to[0]", "11");
        res.putString("to[1]", "12");
        // Three recipients under indexed keys to[0] to to[2], so Lua receives toIdNums "3" beside
        // the request id "r1".
        res.putString("to[2]", "13");
        Bundle params = answerRequest(res, null);
        assertEquals("Title", params.getString("title"));
        assertEquals("Come play", params.getString("message"));
        assertEquals("app_non_users", params.getString("filters"));
        assertEquals("{\"requestId\":\"r1\",\"toIdNums\":\"3\"}", AppRun.luaValue(181));
    }

    @Test
    public void sendInviteForIdsAnswersCanceledAndFailed() {
        start(null);
        NatiFB.toSendInviteForIds("obj", "[\"21\",\"22\"]", "T", "M", 191);
        Bundle params = answerRequest(null, new FacebookOperationCanceledException());
        // The JSON array of ids is sent as one comma-joined string.
        assertEquals("21,22", params.getString("to"));
        assertEquals("T", params.getString("title"));
        // A FacebookOperationCanceledException answers "canceled", while the plain
        // FacebookException below answers "failed".
        assertEquals("canceled", AppRun.luaValue(191));
        NatiFB.toSendInvitesInGameForIds("obj", "[\"23\"]", "T2", "M2", 192);
        assertEquals("23", answerRequest(null, new FacebookException("x")).getString("to"));
        assertEquals("failed", AppRun.luaValue(192));
    }

    @Test
    public void purcLogLogsPurchase() {
        start(null);
        FacebookSdk.setIsDebugEnabled(true);
        // Debug mode together with APP_EVENTS logging makes the SDK write the logs searched below.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        try {
            NatiFB.toPurcLog("4.99", "coins_100", "USD");
            // Flushing uploads the queued events now instead of waiting for the SDK's own
            // schedule.
            AppEventsLogger.newLogger(a).flush();
            // the SDK logs each upload of its queued events once it has been sent
            assertTrue(AppRun.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(item ->
                    item.msg.startsWith("Flush completed") && item.msg.contains("\"fb_content\": \"coins_100\"")
                            && item.msg.contains("\"_eventName\": \"fb_mobile_purchase\""))));
        } finally {
            FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);
            FacebookSdk.setIsDebugEnabled(false);
        }
        String event = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The last created purchase event wins, and event stays "" if none was logged, so
            // every check below would fail.
            if (item.msg.startsWith("Created app event") && item.msg.contains("fb_mobile_purchase")) event = item.msg;
        }
        // The price string "4.99" must arrive as the number _valueToSum 4.99, and the sku as
        // fb_content.
        for (String part : new String[] {"\"fb_currency\":\"USD\"", "\"fb_content\":\"coins_100\"",
                "\"fb_content_type\":\"product\"", "\"_valueToSum\":4.99"}) {
            assertTrue(event, event.contains(part));
        }
    }

    @Test
    public void reInitSetsAppIdAndIgnoresBlank() {
        start(null);
        // The starting id is saved so that finally can restore it for later tests.
        String id = FacebookSdk.getApplicationId();
        try {
            NatiFB.toReInitFB("200000000000002");
            assertEquals("200000000000002", FacebookSdk.getApplicationId());
            // A blank id made of spaces leaves the current one in place.
            NatiFB.toReInitFB("  ");
            assertEquals("200000000000002", FacebookSdk.getApplicationId());
        } finally {
            NatiFB.toReInitFB(id);
        }
    }
}
