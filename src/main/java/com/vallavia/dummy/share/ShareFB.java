/*
 * Facebook share target, reached through ShareSuper as id 1. It has three modes. share publishes a
 * photo from an image URL through ShareApi. shareOnlyPic decodes a local file, halves it and opens
 * the NatiFB share dialog. sharePic opens that dialog with link content. Only a bitmap that fails
 * to decode in shareOnlyPic reports back through NatiShare; the ShareApi callback only prints.
 */
package com.vallavia.dummy.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import com.vallavia.dummy.nati.NatiFB;
import com.vallavia.dummy.nati.NatiShare;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareFB extends ShareSuper {

    private static ShareFB instance = new ShareFB();

    public static ShareFB getInstance() {
        return instance;
    }

    /**
     * Passed only to ShareApi.share. It prints cancel, error or success and sends nothing back to
     * NatiShare.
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

    /**
     * SHARE_PIC is parsed as a URI for setImageUrl, so it must be a URL, not a local path. An
     * empty value returns with no callback.
     */
    public void share(HashMap<String, String> params) {
        String sharePic = params.get(ShareSuper.SHARE_PIC);
        if (TextUtils.isEmpty(sharePic)) {
            return;
        }

        try {
            SharePhoto sharePhoto = new SharePhoto.Builder()
                    .setImageUrl(Uri.parse(sharePic))
                    .build();
            ArrayList<SharePhoto> photos = new ArrayList<>();
            photos.add(sharePhoto);

            SharePhotoContent photoContent = new SharePhotoContent.Builder().setPhotos(photos).build();
            ShareApi.share(photoContent, shareCallback);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * SHARE_PIC is a local file path. Both sides are halved before the dialog opens, e.g.
     * 1080x1920 becomes 540x960. A path that decodes to no image reports "failed".
     */
    public void shareOnlyPic(HashMap<String, String> params) {
        String sharePic = params.get(ShareSuper.SHARE_PIC);
        System.out.println(sharePic);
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
        NatiFB.getFBCont().toShowShareDialog(photoContent);
    }


    /**
     * Only SHARE_URL is used. Title, content and picture are read but do not go into the link
     * content.
     */
    public void sharePic(HashMap<String, String> params) {
        String sharePic = params.get(ShareSuper.SHARE_PIC);
        String shareTitle = params.get(ShareSuper.SHARE_TITLE);
        String shareContent = params.get(ShareSuper.SHARE_CONTENT);
        String shareUrl = params.get(ShareSuper.SHARE_URL);

        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareUrl))
                .build();
        NatiFB.getFBCont().toShowShareDialog(linkContent);
    }
}
