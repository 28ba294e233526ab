/*
 * System chooser target, reached as id 6 or "platform". It shares plain text through
 * Intent.createChooser and, unlike the base toShare, reports failures back through NatiShare.
 */
package com.vallavia.dummy.share;

import android.content.Intent;
import android.text.TextUtils;

import com.vallavia.dummy.R;
import com.vallavia.dummy.nati.NatiShare;

import java.util.HashMap;

import org.cocos2dx.lua.AppActivity;

public class ShareSystem extends ShareSuper{

    public static final String TAG = "ShareSystem";

    private static ShareSystem instance = new ShareSystem();

    public static ShareSystem getInstance() {
        return instance;
    }

    /**
     * Takes SHARE_CONTENT and hands it to toShare, so both entry points behave the same.
     */
    public void share(HashMap<String, String> params) {
        String shareContent = params.get(ShareSuper.SHARE_CONTENT);

        if (TextUtils.isEmpty(shareContent)) {
            return;
        }

        toShare(shareContent);
    }

    @Override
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
            // This report of "failed" is the only difference from the inherited toShare.
            NatiShare.toLuaShareToSystemBack("failed", true);
        }
    }
}
