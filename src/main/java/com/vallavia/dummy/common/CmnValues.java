package com.vallavia.dummy.common;

/**
 * Values shared between the activity and the Nati bridges.
 */
public class CmnValues {
    /**
     * The device and user values, taken when the app starts.
     */
    public static DeviceUser device_user;

    public static boolean isFBInvitedSetUp = false;

    /**
     * The extras of the push notification that started the app: bf_push_action, bf_push_id and
     * bf_login_type.
     */
    public static String google_push_action = "";
    public static String google_push_id = "";
    public static String google_push_sid = "";

    public static String google_ad_id = "";

    /**
     * A pending dynamic link; toGetInitThings hands it to Lua once.
     */
    public static String dynamicLink = null;

    public static boolean isSendToLua = false;
}
