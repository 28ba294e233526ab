/*
 * Drives the image pick flow under Robolectric. NatiImage.toApply starts the system photo picker,
 * and the test answers it through the activity shadow. The code then either scales the picked file
 * into a JPEG in the cache folder, or starts uCrop and saves uCrop's output, and it reports the
 * saved path or "error" to Lua, which the test reads with AppRun.luaValue. The helpers write real
 * image files, play the picker's answer, and inspect the saved JPEG's size and first quantizer.
 * One test checks the sample-size rule in CmnUtils on its own.
 */
package com.vallavia.dummy.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;

import com.vallavia.dummy.AppRun;
import com.vallavia.dummy.nati.NatiImage;
import com.vallavia.dummy.utils.CmnUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;

/** Lua picks an image through the photo picker, optionally crops it with uCrop, and gets its path. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    /**
     * Activity under test, set by each test that calls AppRun.start. It must be set before image
     * or pick run, because both read its cache folder or its shadow.
     */
    private AppActivity a;

    /** A real image file of the given size, written as the picker's or the crop screen's app would. */
    private Uri image(String name, int w, int h, Bitmap.CompressFormat format) throws Exception {
        // A leading slash marks an absolute path, which is used to write at the crop output uri's
        // own path; any other name is placed in the activity's cache folder.
        File f = name.startsWith("/") ? new File(name) : new File(a.getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A solid fill gives the encoder real pixels; no assertion depends on the colour.
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 90 matters only for JPEG, since PNG ignores it.
            b.compress(format, 90, out);
        }
        return Uri.fromFile(f);
    }

    /** Lua's call, and the picker's answer: the picked uri, or nothing picked (null). */
    private IntentForResult pick(int handle, boolean crop, Uri picked) {
        // The arguments are the Lua handle and whether to crop; the third is passed true in every
        // call here. The picker must be started before toApply returns, because the next line
        // reads it at once.
        NatiImage.toApply(handle, crop, true);
        IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        // Confirms the request went out as a photo picker intent.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        // A null pick becomes a cancel with no data intent, which is how the picker reports that
        // the user backed out.
        shadowOf(a).receiveResult(picker.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
        // The picked file is handled after the result is delivered, so queued work is given time
        // to finish before anything is read.
        AppRun.settle(50);
        // Gives the uCrop screen when cropping, or null when the picked image was saved straight
        // away.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Checks the file at Lua's path is a JPEG in the cache folder of that size; gives its first luminance quantizer. */
    private int savedJpeg(String path, int w, int h) throws Exception {
        File f = new File(path);
        // The saved file must sit directly in the cache folder, not in a subfolder.
        assertEquals(a.getCacheDir(), f.getParentFile());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Reads only the header, so the size is known without allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        assertEquals(w + "x" + h, o.outWidth + "x" + o.outHeight);
        byte[] b = Files.readAllBytes(f.toPath());
        // FF D8 is the JPEG start-of-image marker, so PNG input must have been re-encoded.
        assertTrue((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8);
        // Scans for FF DB, the define-quantization-table marker. The loop stops five bytes short
        // of the end so that b[i + 5] stays inside the array.
        for (int i = 2; i < b.length - 5; i++) {
            if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xff) == 0xdb) {
                // Skips the two marker bytes, the two length bytes and the precision and table-id
                // byte, which lands on the table's first value.
                return b[i + 5] & 0xff; // 16 scaled by the quality: 10 at 70, 1 at 100
            }
        }
        throw new AssertionError("no quantization table");
    }

    /**
     * Non-crop path: a 3000x1600 PNG comes back at 1500x800 with quantizer 10, which is quality
     * 70. Crop path: uCrop is asked for a square of at most 200x200, and its 180x180 output is
     * saved again with quantizer 1.
     */
    @Test
    public void pickedImageIsScaledOrCroppedAndSavedForLua() throws Exception {
        a = AppRun.start();
        // Null here means no crop screen followed the pick.
        assertNull(pick(1601, false, image("big.png", 3000, 1600, Bitmap.CompressFormat.PNG)));
        assertEquals(10, savedJpeg(AppRun.luaValue(1601), 1500, 800));

        Uri small = image("small.jpg", 300, 180, Bitmap.CompressFormat.JPEG);
        IntentForResult crop = pick(1602, true, small);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(small, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // The zero defaults make a missing extra fail the check instead of passing it.
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        assertEquals(200, crop.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        assertEquals(200, crop.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The output uri is chosen by the code; the test writes a file there to play the crop
        // screen's result.
        image(out.getPath(), 180, 180, Bitmap.CompressFormat.JPEG); // the crop screen's output, at its quality 90
        // Nothing may reach Lua for 1602 before the crop result arrives. The surrounding spaces
        // keep a longer handle such as 16021 from matching.
        assertFalse(AppRun.lua().toString().contains(" 1602 "));
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        // Quantizer 1 means quality 100, so the saved file is a fresh encode, not the crop file as
        // it was written at 90.
        assertEquals(1, savedJpeg(AppRun.luaValue(1602), 180, 180));
    }

    @Test
    public void sampleSizeIsLargestPowerOfTwoKeepingBothSidesAtLeast1024x512() {
        // Each case is width, height and expected size. 2048x1024 halves to exactly 1024x512,
        // giving 2, while 2047x1023 would fall below and stays at 1. For 8000x1030 the height
        // decides: 1030/4 drops under 512, so the size stays 2. For 9000x6000, a width of 9000/8
        // is still at least 1024, so the size reaches 8.
        int[][] cases = {{300, 180, 1}, {1024, 512, 1}, {2047, 1023, 1}, {2048, 1024, 2}, {3000, 1600, 2},
                {8000, 1030, 2}, {4096, 2048, 4}, {9000, 6000, 8}};
        for (int[] c : cases) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.outWidth = c[0];
            o.outHeight = c[1];
            // The size is used as the message so a failure names the pair that broke.
            assertEquals(c[0] + "x" + c[1], c[2], CmnUtils.calculateInSampleSize(o, 1024, 512));
        }
    }

    /**
     * Four failures are checked: no launcher, data that is not an image, a crop output that was
     * never written, and a cancelled pick. The first three answer Lua "error"; the cancel answers
     * nothing.
     */
    @Test
    public void errorsReachLuaAsError() throws Exception {
        a = AppRun.start();
        // pickMedia is static, so the finally block restores it to keep the null from leaking into
        // later tests in the same process.
        ActivityResultLauncher<PickVisualMediaRequest> kept = ImageCont.pickMedia;
        ImageCont.pickMedia = null;
        try {
            NatiImage.toApply(1611, false, true);
            assertEquals("error", AppRun.luaValue(1611));
            assertNull(shadowOf(a).getNextStartedActivityForResult());
        } finally {
            ImageCont.pickMedia = kept;
        }
        ShadowBitmapFactory.setAllowInvalidImageData(false); // the decoder answers null for non-image data, as Android's does
        File text = new File(a.getCacheDir(), "not-an-image.jpg");
        Files.write(text.toPath(), "not an image".getBytes());
        // The picker accepts any uri; the failure comes only when decoding the text file yields
        // null.
        pick(1612, false, Uri.fromFile(text));
        assertEquals("error", AppRun.luaValue(1612));

        IntentForResult crop = pick(1613, true, image("s.png", 64, 64, Bitmap.CompressFormat.PNG));
        // An OK result pointing at the output uri, where no file was ever written.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI,
                crop.intent.<Uri>getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)));
        assertEquals("error", AppRun.luaValue(1613));

        assertNull(pick(1614, false, null));
        // Waits longer than pick's own wait, so a late answer to the cancel would have time to
        // show up before the check.
        AppRun.settle(500);
        assertFalse(AppRun.lua().toString().contains(" 1614 "));
    }
}
