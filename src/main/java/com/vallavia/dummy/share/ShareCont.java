/*
 * Collects share requests from the native bridge and either routes them to a share target or
 * reduces an image for sharing. Facebook link shares go straight to the NatiFB dialog. The other
 * share calls fill a map keyed by ShareSuper's SHARE_ constants and pass it to the singleton that
 * ShareSuper returns for an id or name. toShareToSystem parses a JSON request and sends any
 * failure back through NatiShare. toCompressBitmap shrinks an image with calculateInSampleSize and
 * then a Matrix, writes a JPEG, and reports the new path or "failed".
 */
package com.vallavia.dummy.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.vallavia.dummy.base.ElementInter;
import com.vallavia.dummy.nati.NatiFB;
import com.vallavia.dummy.nati.NatiShare;
import com.vallavia.dummy.utils.CmnUtils;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareCont implements ElementInter{

    private static final String TAG = "ShareCont";

    private boolean isDebug = false;

    public ShareCont(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * shareUrl becomes the content URL, so it has to be a complete URL. When the dialog cannot show
     * link content, nothing happens and no result is reported.
     */
    public void toShowFBShare(String shareUrl) {

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareUrl))
                    .build();
            NatiFB.getFBCont().toShowShareDialog(linkContent);
        }
    }

    /**
     * Puts the same string under both SHARE_CONTENT and SHARE_URL, because ShareLine.share reads
     * only SHARE_CONTENT as the text it sends.
     */
    public void toShowLineShare(String shareUrl) {
        ShareSuper shareInterBase = ShareSuper.getBaseShareByShareId(ShareSuper.SHARE_LINE);
        HashMap<String, String> params = new HashMap<>();
        params.put(ShareSuper.SHARE_CONTENT, shareUrl);
        params.put(ShareSuper.SHARE_URL, shareUrl);
        if(shareInterBase!=null) {
            shareInterBase.share(params);
        }else {
            System.out.println("分享失败");
        }
    }

    //WhatsApp(WAPP)分享
    public void toShowWAPPShare(String shareUrl) {
        ShareSuper shareInterBase = ShareSuper.getBaseShareByShareId(ShareSuper.SHARE_WHAT_APP);
        HashMap<String, String> params = new HashMap<>();
        params.put(ShareSuper.SHARE_CONTENT, shareUrl);
        params.put(ShareSuper.SHARE_URL, shareUrl);

        // Prints the whole map, so both keys appear in the log.
        System.out.println("wap share url" + params);

        if(shareInterBase!=null) {
            shareInterBase.share(params);
        }else {
            System.out.println("分享失败");
        }
    }

    /**
     * shareId must be one of the ShareSuper ids 0–6. Any other value gives null, which is only
     * logged.
     */
    public void toShowPhotoShare(String shareTitle, String shareContent, String sharePic, int shareId, String shareUrl) {

        ShareSuper shareInterBase = ShareSuper.getBaseShareByShareId(shareId);
        HashMap<String, String> params = new HashMap<>();
        params.put(ShareSuper.SHARE_TITLE, shareTitle);
        params.put(ShareSuper.SHARE_CONTENT, shareContent);
        params.put(ShareSuper.SHARE_PIC, sharePic);
        params.put(ShareSuper.SHARE_URL, shareUrl);
        if(shareInterBase!=null) {
            // Calls sharePic, not share. ShareLine and ShareSMS give that method an empty body, so
            // ids 0 and 2 send nothing here.
            shareInterBase.sharePic(params);
        }else {
            System.out.println("分享失败");
        }
    }

    /**
     * Needs all five keys. A missing key makes getString or getInt throw JSONException, which is
     * only printed, so no result goes back in that case.
     */
    public void toShareToSystem(String dataJson) {
        try {

            JSONObject obj = new JSONObject(dataJson);

            String shareType = obj.getString("shareType");
            String shareUrl = obj.getString("url");
            String shareMsg = obj.getString("content");
            String shareCode = obj.getString("shortLink");
            int shareUseUrlShort = obj.getInt("toShortLink");

            // With toShortLink 1 the short link is added to the message, e.g. content "Join me at
            // " and shortLink "abc" give "Join me at abc". The url value is only checked for
            // emptiness.
            if (shareUseUrlShort == 1) {
                if (TextUtils.isEmpty(shareCode) || TextUtils.isEmpty(shareType) || TextUtils.isEmpty(shareUrl)) {
                    NatiShare.toLuaShareToSystemBack("failed", true);
                    return;
                }
                shareMsg += shareCode;
            }

            // "platform" skips the install check. Any other type goes to CmnUtils.isAppInstalled
            // unchanged and then to the name lookup in getShareObj, which returns null for names
            // it has no case for.
            if (shareType.equals("platform") || CmnUtils.isAppInstalled(shareType)) {
                ShareSuper shareBase = ShareSuper.getShareObj(shareType);
                if (shareBase != null) {
                    shareBase.toShare(shareMsg);
                }else {
                    NatiShare.toLuaShareToSystemBack("failed", true);
                }
            }else {
                NatiShare.toLuaShareToSystemBack("uninstalled", true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs its arguments; no target is called.
     */
    public void toShowTestShare(String sharePic, String shareUrl, int shareId) {
        Log.i(TAG, "showTestShare, content:" + sharePic + ";url:" + shareUrl + ";shareId:" + shareId);
    }

    /**
     * Only SHARE_PIC is set. ShareLine, ShareSMS, ShareSystem and ShareFBInvited inherit the empty
     * shareOnlyPic from ShareSuper, so those ids do nothing here.
     */
    public void toShowOnlyPhotoShare(String sharePic, int shareId) {
        ShareSuper shareInterBase = ShareSuper.getBaseShareByShareId(shareId);
        HashMap<String, String> params = new HashMap<>();
        params.put(ShareSuper.SHARE_PIC, sharePic);
        if(shareInterBase!=null) {
            shareInterBase.shareOnlyPic(params);
        }else {
            System.out.println("分享失败");
        }
    }

    /**
     * The ElementInter lifecycle hooks have empty bodies; the class keeps no state for them to
     * update.
     */
    @Override
    public void init() {

    }

    @Override
    public void setId(String id) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void permissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Works from the bounds that a decode with inJustDecodeBounds fills in. For a 3840x2160 image
     * and a 960x504 target, heightRatio is round(4.29) = 4 and widthRatio is 4, so 4 is returned.
     * An image already within both limits gets 1. BitmapFactory rounds values that are not powers
     * of two down to a power of two.
     */
    public int calculateInSampleSize(        BitmapFactory.Options options,
                                             double reqWidth, double reqHeight) {
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * An empty path returns without any callback. A file that does not decode gives a null bitmap,
     * and the NullPointerException from getWidth is caught and reported as "failed".
     */
    public void toCompressBitmap(String imagePath) {

        if(TextUtils.isEmpty(imagePath)){
            return;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the bounds that the sample size is computed from.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            options.inJustDecodeBounds = false;

            /**调用上面的calculateInSampleSize方法来计算inSampleSize的大小**/
            options.inSampleSize = calculateInSampleSize(options, 960, 504);

            Bitmap defaultBitmap = BitmapFactory.decodeFile(imagePath, options);	 //defaultBitmap 即是采样后的Bitmap

            Matrix matrix = new Matrix();
            // Continuing the 1920x1080 case: sample size 2 gives 960x540, so scaleX is 1.0 and
            // scaleY is about 0.933.
            float matrixScaleX = 960/(float)defaultBitmap.getWidth();
            float matrixScaleY = 504/(float)defaultBitmap.getHeight();


            // 按较小的比例缩放，且不放大
            float matrixScale;
            // The smaller factor wins, so both sides fit in 960x504, and the cap at 1 keeps small
            // images from being enlarged. Here 0.933 gives about 896x504.
            if(matrixScaleX<matrixScaleY){
                matrixScale = Math.min(matrixScaleX, 1);
            }else {
                matrixScale = Math.min(matrixScaleY, 1);
            }
            matrix.setScale(matrixScale,matrixScale);
            Bitmap bitmap = Bitmap.createBitmap(defaultBitmap, 0, 0, defaultBitmap.getWidth(),defaultBitmap.getHeight() , matrix, true);

            // The source file is removed before the output is written. With a ".png" path the JPEG
            // goes to a new ".jpg" name; any other path is overwritten in place with JPEG data.
            File f = new File(imagePath);
            f.delete();

            // String.replace changes every ".png" in the path, including one inside a directory
            // name.
            imagePath = imagePath.replace(".png", ".jpg");
            FileOutputStream out = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            bitmap.recycle();
            out.flush();
            out.close();

            NatiShare.toLuaCompressBitmapBack(imagePath);


        }catch (Exception e) {
            e.printStackTrace();
            NatiShare.toLuaCompressBitmapBack("failed");
        }
    }

}
