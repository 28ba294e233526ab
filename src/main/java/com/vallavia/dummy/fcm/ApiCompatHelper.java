/*
 * Builds a NotificationChannel from an id, display name and importance; FcmService calls it on API
 * 26 and later.
 */
package com.vallavia.dummy.fcm;

import android.app.NotificationChannel;

final class ApiCompatHelper {

    static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
}
