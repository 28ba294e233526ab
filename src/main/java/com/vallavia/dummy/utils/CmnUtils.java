/*
 * Static helpers for device identifiers, package and resource values, locale, a private key-value
 * store, bitmap files, web view screenshots, installed-app checks and link building. The getters
 * return "" instead of null or an exception where a value can't be read. Several methods ignore
 * their context argument or take none and go through ActivityWrapper.getContext() instead, so they
 * need the activity to exist. The shared-preference pair backs DeviceUser's uniqueId and
 * PermUtils's asked flags.
 */
package com.vallavia.dummy.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.facebook.FacebookSdk;
import com.vallavia.dummy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxWebView;

/**
 * Device, app and file helpers for the Nati bridges.
 */
public class CmnUtils {

    /**
     * One preference file holds every key, so keys from different callers must not clash.
     */
    private static final String SHARED_NAME = "cmnShared";

    public static String toGetSharedString(String key) {
        // A key that was never stored gives "", so a stored "" looks the same as a missing key.
        return ActivityWrapper.getContext().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void toPutSharedString(String key, String value) {
        // commit() writes synchronously, so the value is on disk when this returns; the calling
        // thread blocks meanwhile.
        ActivityWrapper.getContext().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * The version name, or "" when it can't be read.
     */
    public static String toGetGameVersion(Context context) {
        try {
            String versionName = getPackageInfo(context).versionName;
            // versionName is null when the manifest sets none.
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static boolean hasPhoneState(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * From Android 10 (API 29) apps can't read the IMEI or the device id, and before it they need
     * the phone-state permission: then "" is given.
     */
    public static String toGetImei(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !hasPhoneState(context)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists from API 26 (Android 8.0); older levels fall back to getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // A SecurityException or any other failure also gives "".
            return "";
        }
    }

    public static String toGetDeviceId(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !hasPhoneState(context)) {
            return "";
        }
        try {
            String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (Exception e) {
            return "";
        }
    }

    public static String toGetAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * The largest power of two that keeps both sides at least as large as the requested ones.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // outWidth and outHeight must already be filled, as by a decode with inJustDecodeBounds.
        // Example: a 4000x3000 image with 1000x750 requested gives halves of 2000x1500. Size 1
        // passes, so 2; 1000>=1000 and 750>=750 pass, so 4; then 500<1000 stops the loop. The
        // result is 4, giving a 1000x750 decode.
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        int inSampleSize = 1;
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Writes the bitmap as a PNG in the cache folder and returns its path, or null.
     */
    public static String toSaveToSD(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The millisecond timestamp in the name gives each call its own file in the app's cache
        // folder.
        File file = new File(ActivityWrapper.getContext().getCacheDir(), "screenshot" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The whole page of the web view, drawn at the screen's width.
     */
    public static Bitmap toWebViewScreenShot(Context context, Cocos2dxWebView webView) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The width is forced to the screen width while the height is left unspecified, so the web
        // view reports its full content height.
        webView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The bitmap is at least one screen tall; at 4 bytes a pixel, a 1080x5000 page needs
        // 21,600,000 bytes.
        int height = Math.max(webView.getMeasuredHeight(), context.getResources().getDisplayMetrics().heightPixels);
        webView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Takes a package name, or a share type for the app that serves it ("sms": any app that takes
     * an smsto: intent).
     */
    public static boolean isAppInstalled(String packageName) {
        Context context = ActivityWrapper.getContext();
        PackageManager pm = context.getPackageManager();
        // Four share types are mapped. Three become package names, and "sms" alone checks for an
        // intent handler instead of a package. Any other string is used as a package name.
        switch (packageName) {
            case "sms":
                return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).resolveActivity(pm) != null;
            case "line":
                packageName = "jp.naver.line.android";
                break;
            case "messenger":
                packageName = "com.facebook.orca";
                break;
            case "whatsapp":
                packageName = "com.whatsapp";
                break;
        }
        try {
            // Flags 0 because only existence matters; NameNotFoundException means the app is not
            // installed.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The long link under the domain prefix that opens the url in this app.
     */
    public static Uri toGenerateContentLink(String url, String domainPrefix) {
        String prefix = domainPrefix.contains("://") ? domainPrefix : "https://" + domainPrefix;
        return Uri.parse(prefix).buildUpon()
                .appendQueryParameter("link", url)
                .appendQueryParameter("apn", ActivityWrapper.getContext().getPackageName())
                .build();
    }

    public static String toGetPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The version code.
     */
    public static String toGetBuildInfo(Context context) {
        try {
            // The int versionCode as text; "" on failure.
            return String.valueOf(getPackageInfo(context).versionCode);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String toGetFBAppId(Context context) {
        return context.getString(R.string.app_id);
    }

    /**
     * The application id that the Facebook SDK uses now.
     */
    public static String toGetFBShareAppId(Context context) {
        // Can differ from toGetFBAppId, which reads the resource, if the SDK's id is set another
        // way at runtime.
        return FacebookSdk.getApplicationId();
    }

    public static String toGetFBAppName(Context context) {
        return context.getString(R.string.facebook_app_name);
    }

    public static String toGetGooglePushId(Context context) {
        return context.getString(R.string.gcm_defaultSenderId);
    }

    public static String toGetGooglePayCode(Context context) {
        return context.getString(R.string.google_billing_code);
    }

    public static String toGetGameLanguage(Context context) {
        // The context is unused. The default locale gives a language code such as "en", and
        // toGetGameCountry gives a country code such as "US", or "" when the locale has none.
        return Locale.getDefault().getLanguage();
    }

    public static String toGetGameCountry(Context context) {
        return Locale.getDefault().getCountry();
    }

    public static String toGetTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
