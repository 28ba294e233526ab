/*
 * Stand-in for Firebase Cloud Messaging, Google's push service, which needs Google Play services
 * and Google's push servers. It issues this app's push token itself: one token an install, made
 * from the app's sender id and an id kept in the app's preferences.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Fails with a message when Firebase is not set up for the app: no default app, or no sender
     * id.
     */
    public Task<String> getToken() {
        FirebaseApp app;
        try {
            app = FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            return Tasks.forException(e);
        }
        String senderId = app.getOptions().getGcmSenderId();
        if (senderId == null || senderId.isEmpty()) {
            return Tasks.forException(new IllegalStateException("Firebase is not set up for messaging: no sender id"));
        }
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        String installId = prefs.getString("installId", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("installId", installId).commit();
        }
        return Tasks.forResult(installId + ":" + senderId + ":" + UUID.nameUUIDFromBytes((senderId + installId).getBytes()));
    }
}
