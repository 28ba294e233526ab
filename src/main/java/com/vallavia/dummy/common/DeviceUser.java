/*
 * Builds one snapshot of device, app, network and locale values for the caller to read through
 * getters. Field initializers take what needs no context: Build values, the default locale,
 * storage state and the time zone. The constructor then fills the rest, mostly through CmnUtils.
 * Each risky read sits in its own try block, so one failure leaves only its own fields at their
 * initial values. The constructor needs a running ActivityWrapper, because the shared-preference
 * reads for guid, fuid and uniqueId go through ActivityWrapper.getContext(), not through the
 * context passed in.
 */
package com.vallavia.dummy.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.vallavia.dummy.R;
import com.vallavia.dummy.utils.CmnUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * The device and user values that Lua gets at start, read from the device when it is made.
 * Values that a permission or the API level withholds are "".
 */
public class DeviceUser {
    private String rat = "";
    private String imei;
    private String osv = Build.VERSION.RELEASE;
    private String net = "";
    private String operator = "";
    private String imsi = "";
    /**
     * Android has withheld the MAC address from apps since 6.0.
     */
    private String mac = "";
    private String phoneNumber = "";
    private String version;
    private String versionCode = "";
    private String locale = Locale.getDefault().toString();
    private String build_id = Build.ID;
    private String appid;
    private String appkey;
    private String apiInfo = String.valueOf(Build.VERSION.SDK_INT);
    private String model = Build.MODEL;
    /**
     * Read once at construction, so a card mounted or removed later is not reflected.
     */
    private boolean supportSDCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    private String uniqueId;
    private String androidId;
    private String deviceId;
    private String guid;
    private String fuid;
    private String iconName = "";
    /**
     * True from API 29 (Android 10) up, the same level at which CmnUtils starts returning "" for
     * imei and deviceId.
     */
    private boolean android10 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    private String language;
    private String country;
    private String timeZone = CmnUtils.toGetTimeZone();

    public DeviceUser(Context context) {
        imei = CmnUtils.toGetImei(context);
        androidId = CmnUtils.toGetAndroidId(context);
        deviceId = CmnUtils.toGetDeviceId(context);
        version = CmnUtils.toGetGameVersion(context);
        versionCode = CmnUtils.toGetBuildInfo(context);
        appid = context.getString(R.string.app_id);
        appkey = context.getString(R.string.google_api_key);
        language = CmnUtils.toGetGameLanguage(context);
        country = CmnUtils.toGetGameCountry(context);
        // Only read here; a key that was never stored gives "".
        guid = CmnUtils.toGetSharedString("guid");
        fuid = CmnUtils.toGetSharedString("fuid");
        uniqueId = CmnUtils.toGetSharedString("uniqueId");
        // The first run finds "" and stores a random UUID; later instances read it back, so the id
        // stays fixed until the app's data is cleared.
        if (uniqueId.isEmpty()) {
            uniqueId = UUID.randomUUID().toString();
            CmnUtils.toPutSharedString("uniqueId", uniqueId);
        }
        try {
            // Resolves the launcher icon's resource id to its entry name, for example
            // "ic_launcher" for @mipmap/ic_launcher; a failure leaves "".
            iconName = context.getResources().getResourceEntryName(context.getApplicationInfo().icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // getActiveNetworkInfo gives null with no connection, which leaves net and rat as "".
            // Otherwise net gets the type name, such as "WIFI" or "MOBILE", and rat the subtype
            // name, such as "LTE".
            if (info != null) {
                net = orEmpty(info.getTypeName());
                rat = orEmpty(info.getSubtypeName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The three reads run in order and share one catch. So if getLine1Number throws for
            // lack of permission, operator is already set and imsi stays "".
            operator = orEmpty(tm.getNetworkOperatorName());
            phoneNumber = orEmpty(tm.getLine1Number());
            imsi = orEmpty(tm.getSubscriberId());
        } catch (Exception e) {
            // withheld without the phone-state permission
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getRat() { return rat; }
    public String getImei() { return imei; }
    public String getOsv() { return osv; }
    public String getNet() { return net; }
    public String getOperator() { return operator; }
    public String getImsi() { return imsi; }
    public String getMac() { return mac; }
    public String getPhoneNumber() { return phoneNumber; }
    public String getVersion() { return version; }
    public String getVersionCode() { return versionCode; }
    public String getLocale() { return locale; }
    public String getBuild_id() { return build_id; }
    public String getAppid() { return appid; }
    public String getAppkey() { return appkey; }
    public String getApiInfo() { return apiInfo; }
    public String getModel() { return model; }
    public boolean isSupportSDCard() { return supportSDCard; }
    public String getUniqueId() { return uniqueId; }
    public String getAndroidId() { return androidId; }
    public String getDeviceId() { return deviceId; }
    public String getGuid() { return guid; }
    public String getFuid() { return fuid; }
    public String getIconName() { return iconName; }
    public boolean isAndroid10() { return android10; }
    public String getLanguage() { return language; }
    public String getCountry() { return country; }
    public String getTimeZone() { return timeZone; }

    @Override
    public String toString() {
        // Build.MANUFACTURER is read here rather than stored; imei, imsi, phoneNumber, deviceId
        // and mac are left out.
        return "device: " + Build.MANUFACTURER + " " + model + ", android " + osv + " (api " + apiInfo + ")"
                + ", app " + version + " (" + versionCode + ")"
                + ", locale " + locale + ", time zone " + timeZone
                + ", net " + net + " " + rat + ", operator " + operator
                + ", sd card " + (supportSDCard ? "yes" : "no")
                + ", uniqueId " + uniqueId + ", androidId " + androidId
                + ", guid " + guid + ", fuid " + fuid;
    }
}
