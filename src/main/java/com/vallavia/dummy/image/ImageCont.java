/*
 * Lets a user pick an image from the device, optionally crop it to a square, and hands the path of
 * a JPEG saved in the app cache back to Lua through NatiImage.toLuaBack. toApply stores the
 * callback and crop flag, registers the observer, then launches either the pickMedia photo picker
 * or an ACTION_GET_CONTENT chooser. The observer receives the result: cropping goes through
 * startCrop and a second UCrop result, while plain picks go through toPickUpResult,
 * toSaveFileToCache and toSavePic. The static fields carry state between the launch and the later
 * result, so only one pick should be in flight at a time.
 */
package com.vallavia.dummy.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.vallavia.dummy.base.ElementObserver;
import com.vallavia.dummy.base.ElementObserverImpl;
import com.vallavia.dummy.nati.NatiCmn;
import com.vallavia.dummy.nati.NatiImage;
import com.vallavia.dummy.utils.ActivityUtils;
import com.vallavia.dummy.utils.ActivityWrapper;
import com.vallavia.dummy.utils.CmnUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageCont {
    private static final String TAG = "ImageCont";
    /**
     * Path of the last JPEG written by toSavePic; it is cleared to null when saving throws, and it
     * is reported to Lua on success.
     */
    private static String resultFileName;
    /**
     * Set by toApply and read later by the observer, to choose between crop and plain save, and by
     * toSavePic, to choose the JPEG quality.
     */
    private static boolean bIsCrop;
    /**
     * Cache copy of the picked image made by toPickUpResult; it is a fallback path reported to Lua
     * when resultFileName is null.
     */
    private static File tempFile;

    /**
     * Results under NEW_PICK_REQUEST_CODE are rewritten by the observer into a successful
     * PICK_IMAGE_REQUEST_CODE result.
     */
    public static final int NEW_PICK_REQUEST_CODE = 9634580;
    public static final int NEW_PICK_REQUEST_CODE_NULL = 9634581;

    private static final int PICK_IMAGE_REQUEST_CODE = 9634579;
    private static final int CROP_REQUEST_CODE = 9634578;
    private static final int PICK_UP_PIC_REQUEST_CODE = 1000001;

    /**
     * bIsCrop 是否是头像修改
     */
    public static void toApply(final int nativeBack, final boolean _bIsCrop, final boolean useNewPicker) {
        NatiImage.setNativeBack(nativeBack);
        bIsCrop = _bIsCrop;
        ActivityWrapper.getContext().addObserver(observer);
        if (useNewPicker) {
            toDoNewPickInfo();
        } else {
            // From Android 13 (TIRAMISU) upward, the photo picker is used even when useNewPicker
            // is false; older versions fall back to the content chooser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                toDoNewPickInfo();
            } else {
                if (!isSDCARDMounted()) {
                    NatiImage.toLuaBack("nosdcard", 0);
                    return;
                }
                final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
                ActivityWrapper.getContext().addObserver(observer);
                // The chooser is launched 50 ms later on the UI thread, and the context is fetched
                // again there because it may be gone by then.
                ActivityUtils.runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        final ActivityWrapper context = ActivityWrapper.getContext();
                        if (context != null) {
                            context.startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
                        }
                    }
                }, 50);
            }
        }
    }

    private static void toDoNewPickInfo() {
        // pickMedia has to be assigned from outside before this runs; otherwise Lua gets "error"
        // with code -1 instead of a picker.
        if (pickMedia != null) {
            pickMedia.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        } else {
            NatiImage.toLuaBack("error", -1);
        }
    }

    private static final ElementObserver observer = new ElementObserverImpl() {
        @Override
        public void onActivityResult(final Activity currentActivity, int requestCode, int resultCode, final Intent intent) {
            // A missing intent only records a statistic and returns, so Lua receives no callback
            // for such results.
            if (intent == null) {
                if (requestCode == PICK_IMAGE_REQUEST_CODE) {
                    NatiCmn.toUmengStatisticMap("PickImageKey", "error", "pickNull");
                } else if (requestCode == UCrop.REQUEST_CROP && resultCode != UCrop.RESULT_ERROR) {
                    NatiCmn.toUmengStatisticMap("PickImageKey", "error", "cropNull");
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    NatiCmn.toUmengStatisticMap("PickImageKey", "error", "cropError");
                }
                return;
            }

            // This branch treats every photo-picker result as RESULT_OK, whatever resultCode
            // actually arrived.
            if (requestCode == NEW_PICK_REQUEST_CODE) {
                requestCode = PICK_IMAGE_REQUEST_CODE;
                resultCode = Activity.RESULT_OK;
            }
            // A cancelled or failed result other than those above is ignored without notifying
            // Lua.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (requestCode == PICK_IMAGE_REQUEST_CODE) {
                final Uri selectedUri = intent.getData();
                if (selectedUri == null) {
                    Log.w(TAG, "cannot retrieve selected image");
                    NatiCmn.toUmengStatisticMap("PickImageKey", "error", "Uri null");
                    NatiImage.toLuaBack("error", 0);
                    return;
                }
                // In crop mode, Lua is told nothing yet on success; the path arrives later through
                // the UCrop.REQUEST_CROP branch.
                if (bIsCrop) {
                    if (!startCrop(currentActivity, selectedUri)) {
                        NatiImage.toLuaBack("error", 0);
                        NatiCmn.toUmengStatisticMap("PickImageKey", "error", "startCrop");
                    }
                } else {
                    if (!toPickUpResult(selectedUri)) {
                        Log.i(TAG, "DDDDDDDDDDDDDDDDDDDDDDDDDDD0");
                        NatiImage.toLuaBack("error", 0);
                        NatiCmn.toUmengStatisticMap("PickImageKey", "error", "pickUp");
                        return;
                    }
                    // Once toPickUpResult succeeds, toSavePic has just set resultFileName, so the
                    // tempFile fallback is normally not used.
                    NatiImage.toLuaBack(resultFileName != null ? resultFileName : tempFile.getAbsolutePath(), 300);
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // The cropped file is decoded and re-encoded by toSavePic into a new cache file,
                // so Lua receives that file's path rather than UCrop's output. Any exception, such
                // as a stream that cannot be opened, is reported as "error".
                Uri resultUri = UCrop.getOutput(intent);
                try {
                    InputStream imgStream = ActivityWrapper.getContext().getContentResolver().openInputStream(resultUri);
                    Bitmap bitmap = BitmapFactory.decodeStream(imgStream);
                    imgStream.close();
                    if (toSavePic(bitmap) && resultFileName != null) {
                        NatiImage.toLuaBack(resultFileName, 300);
                    } else {
                        Log.w(TAG, "onActivityResult crop head image not found!");
                        NatiCmn.toUmengStatisticMap("PickImageKey", "error", "ImgNotFound");
                        NatiImage.toLuaBack("error", 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w(TAG, "onActivityResult exception crop head image not found!");
                    NatiCmn.toUmengStatisticMap("PickImageKey", "error", "ImgNotFound");
                    NatiImage.toLuaBack("error", 0);
                }
            }
        }
    };

    private static Uri toGetTempFileUri() {
        // The name is unique per millisecond; a leftover file with the same name is deleted. The
        // file itself is created later by whoever writes to it. Returns null if the cache dir
        // lookup throws.
        String strFileName = "temp_image" + System.currentTimeMillis() + ".jpg";
        Uri uri = null;
        try {
            File dir = ActivityWrapper.getContext().getCacheDir();
            File file = new File(dir, strFileName);
            if (file.exists()) {
                file.delete();
            }
            uri = Uri.fromFile(file);
            Log.d(TAG, "getTempFileUri file" + uri.getPath() + " path = " + uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "getTempFileUri create temp file error!");
        }
        return uri;
    }

    /**
     * 跳转到裁剪页面
     */
    private static boolean startCrop(final Activity currentActivity, Uri uri) {
        final Uri tempUri = toGetTempFileUri();
        if (tempUri == null) {
            return false;
        }
        // The crop is fixed at a 1:1 ratio with at most 200×200 pixels, written as JPEG at quality
        // 90 to the temp Uri, and free-style cropping is disabled.
        UCrop crop = UCrop.of(uri, tempUri).withAspectRatio(1.f, 1.f).withMaxResultSize(200, 200);
        final UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(90);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        crop.withOptions(options);
        crop.start(currentActivity);
        // True only means the crop screen was started; its outcome comes back to the observer.
        return true;
    }

    /**
     * 保存图片otherwise
     */
    private static boolean toPickUpResult(Uri uri) {
        try {
            // 创建临时文件
            final Uri uriTmp = toGetTempFileUri();
            if (uriTmp != null) {
                // If no temp Uri could be made, tempFile keeps its earlier value; a null tempFile
                // makes the FileOutputStream constructor throw, and the catch below turns that
                // into false.
                tempFile = new File(uriTmp.getPath());
            }
            // Both streams are closed however the copy ends.
            try (InputStream is = ActivityWrapper.getContext().getContentResolver().openInputStream(uri);
                 FileOutputStream fos = new FileOutputStream(tempFile)) {
                // Copies the content stream into the temp file in 1 KB chunks until read returns
                // -1.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            }

            if (tempFile != null && tempFile.exists() && tempFile.isFile()) {
                return toSaveFileToCache(tempFile.getAbsolutePath());
            } else {
                Log.d(TAG, "onActivityResult temp head image not found!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean toSaveFileToCache(String _strPath) {
        Log.d(TAG, "saveFileToCache path = " + _strPath);

        final File file = new File(_strPath);
        if (!file.exists()) {
            return false;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, without allocating pixels, so the
        // sample size can be computed from the real dimensions.
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(_strPath, opts);
        opts.inSampleSize = CmnUtils.calculateInSampleSize(opts, 1024, 512);
        opts.inJustDecodeBounds = false;
        // The second decode returns a subsampled bitmap, or null if the file is not a decodable
        // image, in which case toSavePic returns false.
        bitmap = BitmapFactory.decodeFile(_strPath, opts);
        return toSavePic(bitmap);

    }

    private static boolean isSDCARDMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean toSavePic(Bitmap bitmap) {
        boolean bOk = false;
        if (bitmap == null) {
            Log.d(TAG, "savePic bitmap is null");
            return bOk;
        }

        try {
            // Cropped images, already at most 200×200, are kept at full quality 100, while plain
            // picks use 70 to shrink the file.
            int nQuality = bIsCrop ? 100 : 70;
            String strFileName = "temp_image" + System.currentTimeMillis() + ".jpg";
            File file = new File(ActivityWrapper.getContext().getCacheDir(), strFileName);
            if (file.exists()) {
                Log.i(TAG, "savePic tempFile exists delete it!");
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            Log.i(TAG, "savePic strFileName path = " + file.getPath());
            // resultFileName is set before compressing, and it is reset to null only by the two
            // catch blocks.
            resultFileName = file.getAbsolutePath();
            bitmap.compress(Bitmap.CompressFormat.JPEG, nQuality, out);
            out.flush();
            out.close();
            bOk = true;
            Log.i(TAG, "savePic save pic OK!");
        } catch (FileNotFoundException e) {
            Log.i(TAG, "savePic FileNotFoundException");
            resultFileName = null;
            e.printStackTrace();
        } catch (IOException e) {
            Log.i(TAG, "savePic IOException");
            resultFileName = null;
            e.printStackTrace();
        }
        return bOk;
    }

    public static ActivityResultLauncher<PickVisualMediaRequest> pickMedia;

}
