/*
 * Requests only the permissions of a group that are still missing. Before asking, it stores an
 * asked flag for each permission under "permAsked_" in CmnUtils's shared preferences. hasForbid
 * needs that flag, since shouldShowRequestPermissionRationale is false both for a permission never
 * asked and for one the user blocked. Answers come back to ActivityWrapper's
 * onRequestPermissionsResult, which passes them to the elements with the requestCode given here.
 */
package com.vallavia.dummy.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Permission checks and requests for Lua. A check gives 1 when every permission of the group is
 * granted, else 0. A "has forbid" check gives 1 when the user was asked and chose not to be asked
 * again (the system no longer shows the request), else 0.
 */
public class PermUtils {

    private static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String ASKED_KEY = "permAsked_";

    /**
     * An empty group gives 1.
     */
    private static int check(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return 0;
            }
        }
        return 1;
    }

    private static void request(Activity activity, String[] permissions, int requestCode) {
        // If every permission is already granted, no request is made, so no permission result
        // arrives.
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // The flag is set when the permission is asked for, whatever the user then
                // answers, and nothing in this class clears it.
                CmnUtils.toPutSharedString(ASKED_KEY + permission, "1");
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    private static int hasForbid(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // Example: asked once and denied, the system still shows the rationale, so 0. Denied
            // with don't ask again, the rationale is false and the flag is "1", so 1. Never asked,
            // the flag is "", so 0. One such permission in the group is enough for 1.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && "1".equals(CmnUtils.toGetSharedString(ASKED_KEY + permission))
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return 1;
            }
        }
        return 0;
    }

    public static int checkContainPhoneState(Context context) {
        return check(context, PHONE_STATE);
    }

    public static void openPhoneState(Activity activity, int requestCode) {
        request(activity, PHONE_STATE, requestCode);
    }

    public static int checkContainExternalStorateState(Context context) {
        return check(context, STORAGE);
    }

    public static void openExternalStorageState(Activity activity, int requestCode) {
        request(activity, STORAGE, requestCode);
    }

    /**
     * Asks for every permission of the app that is not granted yet, notifications included from
     * Android 13.
     */
    public static void checkAllPermission(Activity activity, int requestCode) {
        List<String> all = new ArrayList<String>(Arrays.asList(PHONE_STATE));
        all.addAll(Arrays.asList(STORAGE));
        // POST_NOTIFICATIONS is a runtime permission only from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            all.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        request(activity, all.toArray(new String[0]), requestCode);
    }

    public static int checkContainStorageStateHasForbid(Activity activity) {
        return hasForbid(activity, STORAGE);
    }

    public static int checkContainPhoneStateHasForbid(Activity activity) {
        return hasForbid(activity, PHONE_STATE);
    }
}
