/*
 * Stand-in for Firebase Crashlytics, Google's crash-report service, which needs Google's servers.
 * A report and its custom keys go to the Android log (tag "FirebaseCrashlytics").
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new LinkedHashMap<String, String>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void recordException(Throwable throwable) {
        Log.e(TAG, "non-fatal report " + customKeys, throwable);
    }
}
