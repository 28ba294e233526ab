/*
 * Tests the push side. NatiFcm.toRegister answers a Lua handle with JSON tagged "REG" that holds
 * success and a value, either the token or an error message. FcmService sends a new token to the
 * handle set by setNativeRegisterBack. A data message with content becomes a notification whose
 * tap intent restarts AppActivity with the push data, and NatiCmn.toGetInitThings reports that
 * data back. FirebaseApp instances are cleared where a test depends on how Firebase gets set up.
 */
package com.vallavia.dummy.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.vallavia.dummy.AppRun;
import com.vallavia.dummy.R;
import com.vallavia.dummy.nati.NatiCmn;
import com.vallavia.dummy.nati.NatiFcm;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FcmTest {

    /**
     * Registers, waits for the handle's answer, and checks its tag; the caller checks success and
     * value.
     */
    private static JSONObject reg(int handle) throws Exception {
        NatiFcm.toRegister(handle);
        String v = AppRun.luaValue(handle);
        assertNotNull(v);
        JSONObject o = new JSONObject(v);
        assertEquals("REG", o.getString("tag"));
        return o;
    }

    @Test
    public void registerAnswersTokenOfThisInstall() throws Exception {
        AppRun.start();
        FirebaseApp.clearInstancesForTest(); // FcmCont sets it up from the app's resources
        JSONObject o = reg(9101);
        assertTrue(o.getBoolean("success"));
        String token = o.getString("value");
        assertTrue(token, token.contains("100000000000"));
        // A second registration answers the same token as the first.
        assertEquals(token, reg(9102).getString("value"));
    }

    @Test
    public void registerFailsWithMessageWhenFirebaseNotSetUp() throws Exception {
        AppRun.start();
        Context app = AppRun.controller.get().getApplicationContext();
        FirebaseApp.clearInstancesForTest();
        try {
            // Options with no sender id: registration must fail with success false and an error
            // message naming the sender id.
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setApiKey("k").build());
            JSONObject o = reg(9103);
            assertFalse(o.getBoolean("success"));
            assertTrue(o.getString("value").contains("sender id"));
        } finally {
            // Clearing again keeps this half-set-up app away from later tests.
            FirebaseApp.clearInstancesForTest();
        }
    }

    @Test
    public void newTokenReachesLua() throws Exception {
        AppRun.start();
        // The handle must be set before onNewToken, which forwards the token to it.
        NatiFcm.setNativeRegisterBack(9104);
        Robolectric.setupService(FcmService.class).onNewToken("tok-9104");
        JSONObject o = new JSONObject(AppRun.luaValue(9104));
        assertEquals("REG", o.getString("tag"));
        assertTrue(o.getBoolean("success"));
        assertEquals("tok-9104", o.getString("value"));
    }

    @Test
    public void messageWithContentPostsNotificationOpeningApp() throws Exception {
        AppRun.start();
        FcmService service = Robolectric.setupService(FcmService.class);
        service.onMessageReceived(new RemoteMessage.Builder("x")
                .addData("content", "hello").addData("action", "gift").addData("loginType", "fb").build());
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        String channel = service.getString(R.string.default_notification_channel_id);
        assertEquals(channel, n.getChannelId());
        assertNotNull(nm.getNotificationChannel(channel));
        assertEquals("Dummy", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        // a second push: each notification opens the app with its own data
        service.onMessageReceived(new RemoteMessage.Builder("x")
                .addData("content", "guild war").addData("action", "guild").addData("id", "7").build());
        assertEquals(2, shadowOf(nm).size());
        // The first push carries no id, so google_id is expected as "0".
        assertOpensWith(n, "gift", "0", "fb");
        // The second push has no loginType, so google_sid is "".
        assertOpensWith(shadowOf(nm).getNotification(1), "guild", "7", "");
    }

    private static void assertOpensWith(Notification n, String action, String id, String sid) throws Exception {
        // The PendingIntent's saved intent must target AppActivity.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        // Relaunching with that intent runs onCreate, which copies its push extras into CmnValues
        // for toGetInitThings.
        AppRun.start(intent);
        JSONObject init = new JSONObject(NatiCmn.toGetInitThings());
        assertEquals(action, init.getString("google_action"));
        assertEquals(id, init.getString("google_id"));
        assertEquals(sid, init.getString("google_sid"));
    }

    @Test
    public void messageWithoutContentOrDataPostsNothing() {
        AppRun.start();
        FcmService service = Robolectric.setupService(FcmService.class);
        // These three cases cover empty content, missing content, and no data at all, and none of
        // them may post.
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("content", "").addData("id", "5").build());
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("id", "5").build());
        service.onMessageReceived(new RemoteMessage.Builder("x").build());
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }
}
