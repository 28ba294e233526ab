/*
 * Base class and lookup table for share targets. getBaseShareByShareId maps the numeric ids and
 * getShareObj maps lower-case names, each to the same per-class singleton. Subclasses override
 * only the methods they support; the others keep these empty defaults. The base toShare opens the
 * system chooser for plain text.
 */
package com.vallavia.dummy.share;

import android.content.Intent;
import android.text.TextUtils;

import com.vallavia.dummy.R;

import java.util.HashMap;

import org.cocos2dx.lua.AppActivity;

public class ShareSuper implements ShareInter {

    public static final String TAG = "ShareSuper";

    /**
     * Map keys that ShareCont fills and the targets read; they must match on both sides.
     */
    public static final String SHARE_TITLE = "share_title";
    public static final String SHARE_CONTENT= "share_content";
    public static final String SHARE_PIC= "share_pic";
    public static final String SHARE_URL= "share_url";

    /**
     * Callers pass these ids as shareId. A new target needs a case in getBaseShareByShareId and,
     * for string lookup, in getShareObj.
     */
    public static final int SHARE_SMS = 0;
    public static final int SHARE_FACEBOOK = 1;
    public static final int SHARE_LINE = 2;
    public static final int SHARE_FACEBOOK_INVITE = 3;
    public static final int SHARE_FB_MESSAGE = 4;
    public static final int SHARE_WHAT_APP = 5;
    public static final int SHARE_PLATFORM = 6;

    public static ShareSuper getBaseShareByShareId(int shareId) {
        switch (shareId) {
            case SHARE_SMS:
                return ShareSMS.getInstance();
            case SHARE_FACEBOOK:
                return ShareFB.getInstance();
            case SHARE_LINE:
                return ShareLine.getInstance();
            case SHARE_FACEBOOK_INVITE:
                return ShareFBInvited.getInstance();
            case SHARE_FB_MESSAGE:
                return ShareFBMsg.getInstance();
            case SHARE_WHAT_APP:
                return ShareWhatApp.getInstance();
            case SHARE_PLATFORM:
                return ShareSystem.getInstance();
        }
        return null;
    }

    /**
     * There are names for ids 0, 2, 4, 5 and 6 only, so Facebook and invite names give null.
     * Switching on a null String throws NullPointerException.
     */
    public static ShareSuper getShareObj(String shareId) {
        switch (shareId) {
            case "sms":
                return ShareSMS.getInstance();

            case "line":
                return ShareLine.getInstance();

            case "messenger":
                return ShareFBMsg.getInstance();

            case "whatsapp":
                return ShareWhatApp.getInstance();

            case "platform":
                return ShareSystem.getInstance();
        }
        return null;
    }

    public void share(HashMap<String, String> params) {

    }
    public void shareOnlyPic(HashMap<String, String> params) {

    }
    public void sharePic(HashMap<String, String> params) {

    }

    /**
     * Opens the Android chooser titled with R.string.invite_link. Empty text returns at once, and
     * a failure is only printed, with no result sent back.
     */
    public void toShare(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);
            AppActivity.getContext().startActivity(Intent.createChooser(sharingIntent, AppActivity.getContext().getString(R.string.invite_link)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
