/*
 * Sends text to WhatsApp: share takes the content param and passes it to toShare, which starts a
 * text/plain send intent limited to the WhatsApp package. A failure to start it is reported to Lua
 * through NatiShare.
 */
package com.vallavia.dummy.share;

import android.content.Intent;
import android.text.TextUtils;

import com.vallavia.dummy.nati.NatiShare;
import com.vallavia.dummy.utils.ActivityWrapper;

import java.util.HashMap;

/**
 * Target for id 5 and for the "whatsapp" key.
 */
public class ShareWhatApp extends ShareSuper {

    private static ShareWhatApp instance = new ShareWhatApp();

    public static ShareWhatApp getInstance() {
        return instance;
    }

    public void share(HashMap<String, String> params) {
        String shareContent = params.get(ShareSuper.SHARE_CONTENT);

        // Missing or empty content returns quietly, with nothing sent to Lua.
        if (TextUtils.isEmpty(shareContent)) {
            return;
        }

        toShare(shareContent);
    }

    /**
     * Called from toShareToSystem.
     */
    @Override
    public void toShare(String msg) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            // With the package set, startActivity throws when WhatsApp isn't installed, and the
            // catch then reports "failed".
            intent.setPackage("com.whatsapp");
            ActivityWrapper.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            NatiShare.toLuaShareToWAPPBack("failed", true);
        }
    }
}
