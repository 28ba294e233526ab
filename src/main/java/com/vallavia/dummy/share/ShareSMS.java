/*
 * SMS share target, reached as id 0 or "sms". It opens the messaging app with a prepared body and
 * no recipient.
 */
package com.vallavia.dummy.share;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vallavia.dummy.utils.ActivityWrapper;

import java.util.HashMap;

public class ShareSMS extends ShareSuper{


    private static ShareSMS instance = new ShareSMS();

    public static ShareSMS getInstance(){
        return instance;
    }

    public void share(HashMap<String, String> params) {
        String shareContent = params.get(ShareSuper.SHARE_CONTENT);

        if(TextUtils.isEmpty(shareContent)) {
            return;
        }

        try {
            // The bare "smsto:" URI leaves the recipient for the user to pick. The text goes in
            // the "sms_body" extra that messaging apps read. Failures are only printed.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            sendIntent.putExtra("sms_body", shareContent);
            ActivityWrapper.getContext().startActivity(sendIntent);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sharePic(HashMap<String, String> params) {

    }
}
