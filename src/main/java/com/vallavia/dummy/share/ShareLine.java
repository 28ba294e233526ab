/*
 * Line share target, reached as id 2 or the name "line". share and toShare both send text through
 * an ACTION_SEND intent bound to the Line package. If startActivity throws, they report "failed"
 * through NatiShare's Line callback.
 */
package com.vallavia.dummy.share;

import android.content.Intent;
import android.text.TextUtils;

import com.vallavia.dummy.nati.NatiShare;
import com.vallavia.dummy.utils.ActivityWrapper;

import java.util.HashMap;

public class ShareLine extends ShareSuper{

    private static ShareLine instance = new ShareLine();

    public static ShareLine getInstance() {
        return instance;
    }


    /**
     * Reads only SHARE_CONTENT. An empty value prints and then returns without reporting back.
     */
    public void share(HashMap<String, String> params) {
        String shareContent = params.get(ShareSuper.SHARE_CONTENT);

        System.out.println(shareContent);

        if(TextUtils.isEmpty(shareContent)) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, shareContent);
            intent.setPackage("jp.naver.line.android");
            ActivityWrapper.getContext().startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
            NatiShare.toLuaShareToLineBack("failed", true);
        }
    }

    /**
     * Used by the name-based path in toShareToSystem. Unlike share it has no empty check, so an
     * empty message still opens Line.
     */
    @Override
    public void toShare(String msg) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            intent.setPackage("jp.naver.line.android");
            ActivityWrapper.getContext().startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
            NatiShare.toLuaShareToLineBack("failed", true);
        }
    }

    public void sharePic(HashMap<String, String> params) {

    }
}
