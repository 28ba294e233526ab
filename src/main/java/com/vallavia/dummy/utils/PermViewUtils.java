package com.vallavia.dummy.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's page in the system settings, where its permissions are changed.
 */
public class PermViewUtils {

    public static void goToPermissions() {
        ActivityWrapper context = ActivityWrapper.getContext();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
