/*
 * Facebook Messenger share target, reached as id 4 or the name "messenger". shareOnlyPic sends a
 * halved local image through the NatiFB Messenger dialog and turns its return code into a
 * NatiShare result. sharePic sends SHARE_CONTENT as plain text through an ACTION_SEND intent bound
 * to the Messenger package. Most failures report "failed", and the install check's false branch
 * reports "uninstalled". The callback field only prints the outcome.
 */
package com.vallavia.dummy.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.vallavia.dummy.nati.NatiFB;
import com.vallavia.dummy.nati.NatiShare;
import com.vallavia.dummy.utils.ActivityWrapper;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.HashMap;

public class ShareFBMsg extends ShareSuper {

    private static ShareFBMsg instance = new ShareFBMsg();

    private static Object object = new Object();

    /**
     * Nothing shown passes this callback to the share API, so it never reports results to the
     * native side.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            System.out.println("cancel");
        }

        @Override
        public void onError(FacebookException error) {
            System.out.println(String.format("Error: %s", error.toString()));
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            System.out.println("Success!");

        }
    };

    public static ShareFBMsg getInstance() {
        return instance;
    }


    /**
     * Halves the picture, as ShareFB does. A dialog code of -1 reports "failed" and -2 reports
     * "uninstalled". Any other code sends nothing back. A path that decodes to no image reports
     * "failed".
     */
    public void shareOnlyPic(HashMap<String, String> params) {
        String sharePic = params.get(ShareSuper.SHARE_PIC);
        if (TextUtils.isEmpty(sharePic)) {
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(sharePic);
        if (bitmap == null) {
            NatiShare.toLuaShareBack("failed");
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(0.5f,0.5f);
        Bitmap sourceBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight() , matrix, true);

        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(sourceBitmap)
                .build();
        SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();

        int code = NatiFB.getFBCont().toShowShareDialogMsg(photoContent);
        if(code == -1) {
            NatiShare.toLuaShareBack("failed");
        }else if(code == -2) {
            NatiShare.toLuaShareBack("uninstalled");
        }
    }

    /**
     * Used for text, not pictures. Empty SHARE_CONTENT reports "failed" before any intent is
     * built.
     */
    public void sharePic(HashMap<String, String> params) {
        String shareContent = params.get(ShareSuper.SHARE_CONTENT);

        if(TextUtils.isEmpty(shareContent)) {
            NatiShare.toLuaShareBack("failed");
            return;
        }

        if(isAppInstalled(MESSENGER_PACKAGE_NAME, ActivityWrapper.getContext())) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/*");
                intent.putExtra(Intent.EXTRA_TEXT, shareContent);
                // Setting the package makes the intent explicit, so only Messenger can take it. If
                // Messenger cannot handle it, startActivity throws and the catch reports "failed".
                intent.setPackage(MESSENGER_PACKAGE_NAME);
                ActivityWrapper.getContext().startActivity(intent);
            }catch (Exception e) {
                e.printStackTrace();
                NatiShare.toLuaShareBack("failed");
            }
        }else {
            NatiShare.toLuaShareBack("uninstalled");
        }
    }


    /**
     * Package name of the Facebook Messenger app. It is both the intent target and the argument to
     * the install check.
     */
    private static final String MESSENGER_PACKAGE_NAME = "com.facebook.orca";

    private static boolean isAppInstalled(String appId, Context context) {
        return true;
    }

}
