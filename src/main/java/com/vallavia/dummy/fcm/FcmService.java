/*
 * Turns incoming data messages into notifications that, when tapped, open AppActivity with the
 * push's action, id and login type as extras, and passes refreshed registration tokens to Lua.
 * onMessageReceived forwards only messages that carry data. sendNotification builds the intent, a
 * PendingIntent and the notification, and on API 26 and later creates the channel before posting.
 * notificationId serves as both the PendingIntent request code and the notification id, and it
 * rises by one for each posted notification, so successive pushes from one service instance do not
 * replace each other.
 */
package com.vallavia.dummy.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.vallavia.dummy.R;
import com.vallavia.dummy.nati.NatiFcm;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.cocos2dx.lua.AppActivity;

public class FcmService extends FirebaseMessagingService {
    public static final String TAG = "FcmService";
    /**
     * Starts at 0 for each service instance; only sendNotification reads it, and it increments it
     * only at the final notify call.
     */
    public int notificationId = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages whose data map is empty, such as notification-only payloads, produce nothing
        // here.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "fcm_debug Message data payload: " + remoteMessage.getData());

            sendNotification(remoteMessage.getData());

        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d(TAG, "fcm_debug Refreshed token: " + token);

        // Sends the same "REG" callback that FcmCont sends after getToken, so Lua can receive a
        // token from either path, more than once.
        NatiFcm.toLuaRegisterBack("REG", true, token);
    }

    /**
     * Reads the keys "content", "action", "id" and "loginType" from the data map; only content is
     * required.
     */
    private void sendNotification(Map<String, String> data) {

        String content = data.get("content");
        String action = data.get("action");
        String id = data.get("id");
        String loginType = data.get("loginType");

        // A missing or empty content ends the method with no notification and no other effect.
        if (content == null || content.equals("")) return;

        // A missing or empty id becomes "0", while a missing action or loginType is still put as
        // an extra with a null value.
        if (id == null || id.equals("")) id = "0";

        Intent intent = new Intent(this, AppActivity.class);
        // CLEAR_TOP makes a tap on the notification reuse an AppActivity already in the task,
        // removing the activities above it, rather than stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("bf_push_action", action);
        intent.putExtra("bf_push_id", id);
        intent.putExtra("bf_login_type", loginType);

        PendingIntent pendingIntent = null;
        // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used there.
        // Lower versions use FLAG_ONE_SHOT, which lets the intent fire only once. The request code is
        // the notification's id and FLAG_UPDATE_CURRENT is set, so each notification opens with its own extras.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // 31 이상
            pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        final String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int nSmallIcon = R.drawable.icon;
        // API 24 and 25 use R.drawable.push as the small icon; every other version uses
        // R.drawable.icon.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.N) { // android 7.1 or 7.0 uses a separate small icon
            nSmallIcon = R.drawable.push;
        }
        // The title is the app name and the text is the content; auto-cancel removes the
        // notification on tap, and the vibration pattern {100,100} waits 100 ms and then vibrates
        // for 100 ms.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(nSmallIcon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(content)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{100,100})
                .setShowWhen(true);

        // decodeResource returns null when the drawable cannot be decoded as a bitmap, and in that
        // case the large icon is left unset.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon );
        if ( null != bm )
            notificationBuilder.setLargeIcon(bm);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every notification with a fixed title and default
            // importance; repeating the call for an existing id still leaves a single channel.
            NotificationChannel channel = ApiCompatHelper.createChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Post-increment: the first notification is posted with id 0, matching request code 0, and
        // the next one uses 1.
        notificationManager.notify(notificationId++, notificationBuilder.build());
    }


}
