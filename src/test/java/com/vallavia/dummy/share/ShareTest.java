/*
 * Drives NatiShare's calls against a started AppActivity. It covers text shares to LINE, WhatsApp,
 * Messenger and the system chooser, Facebook dialogs answered through the SDK's protocol intents,
 * and bitmap compression. Each answer is read back from Lua as "success", "cancel", "failed",
 * "uninstalled" or a file path. The helpers install packages in the shadow package manager, fetch
 * the next started intent after a wait, answer the Facebook dialog, and write PNG files. The last
 * test checks the share-id table and the sample-size rule directly.
 */
package com.vallavia.dummy.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import com.facebook.AccessToken;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.vallavia.dummy.AppRun;
import com.vallavia.dummy.nati.NatiShare;
import java.io.File;
import java.io.FileOutputStream;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Set fresh in setUp before each test.
     */
    private AppActivity a;

    @Before
    public void setUp() {
        a = AppRun.start();
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(a.getPackageManager()).installPackage(info);
    }

    /**
     * Waits first because shares are not started at once; returns null when nothing was started.
     */
    private Intent next() {
        AppRun.settle(100);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * A null pkg asserts that no package is set, which is the case for the intent inside a
     * chooser.
     */
    private void checkText(Intent i, String pkg, String text) {
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals(pkg, i.getPackage());
        assertEquals(text, i.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Hands in the Facebook web dialog's answer (a post id, or null: cancelled); gives its params. */
    private Bundle fbAnswer(String postId) {
        // A null id answers RESULT_CANCELED with a cancel exception; any other id answers
        // RESULT_OK carrying post_id. The params are read from the request the code sent, so
        // callers can check the link or media it asked to share.
        AppRun.settle(100);
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        Bundle res = new Bundle();
        res.putString("post_id", postId);
        shadowOf(a).receiveResult(r.intent, postId == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(r.intent, res, postId == null ? new FacebookOperationCanceledException() : null));
        return r.intent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS).getBundle("params");
    }

    private void setToken() {
        // Makes the user count as logged in, so the Facebook dialog starts with no login screen
        // before it.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", FacebookSdk.getApplicationId(), "u1", null, null, null, null, null, null, null));
    }

    private String picture(int w, int h) throws Exception {
        // Named by width so that two pictures in one test don't overwrite each other.
        File f = new File(a.getCacheDir(), "pic" + w + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    private static String json(String type, String content, String shortLink) {
        // Single-quoted keys and values, which org.json accepts. The shared text is expected to be
        // content followed directly by shortLink.
        return "{shareType:'" + type + "',url:'u',content:'" + content + "',shortLink:'" + shortLink + "',toShortLink:1}";
    }

    /**
     * LINE need not be installed for the intent to start. With checkActivities on, starting an
     * intent that has no target fails, and the code answers Lua "failed".
     */
    @Test
    public void lineShare() {
        NatiShare.toShowLineShare("see https://x.io", 10);
        checkText(next(), "jp.naver.line.android", "see https://x.io");
        shadowOf(a.getApplication()).checkActivities(true);
        NatiShare.toShowLineShare("again", 10);
        assertEquals("failed", AppRun.luaValue(10));
    }

    @Test
    public void whatsAppShare() {
        NatiShare.toShowWAPPShare("see https://x.io", 11);
        checkText(next(), "com.whatsapp", "see https://x.io");
        shadowOf(a.getApplication()).checkActivities(true);
        NatiShare.toShowWAPPShare("again", 11);
        assertEquals("failed", AppRun.luaValue(11));
    }

    /**
     * The sms case needs a real ACTION_SENDTO handler for smsto, so one is registered. sms,
     * messenger and platform arrive wrapped in a chooser, whose inner intent carries the text.
     */
    @Test
    public void shareToSystemOpensEachTarget() throws Exception {
        install("jp.naver.line.android");
        install("com.facebook.orca");
        install("com.whatsapp");
        ComponentName sms = new ComponentName("org.sms", "org.sms.Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("smsto");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(sms);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(sms, filter);
        String[][] cases = {{"sms", null}, {"line", "jp.naver.line.android"}, {"messenger", null},
                {"whatsapp", "com.whatsapp"}, {"platform", null}};
        for (String[] c : cases) {
            NatiShare.toShareToSystem(json(c[0], "Join me ", "xyz"), 12);
            Intent i = next();
            if (c[1] == null) {
                assertEquals(c[0], Intent.ACTION_CHOOSER, i.getAction());
                i = i.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            checkText(i, c[1], "Join me xyz");
        }
        // A successful share sends no answer for 12; the trailing space avoids matching a longer
        // handle.
        assertFalse(AppRun.lua().toString().contains("WithString 12 "));
    }

    /**
     * With nothing installed, sms and whatsapp answer "uninstalled", and platform with an empty
     * shortLink answers "failed".
     */
    @Test
    public void shareToSystemAnswers() {
        NatiShare.toShareToSystem(json("sms", "a", "b"), 13);
        assertEquals("uninstalled", AppRun.luaValue(13));
        NatiShare.toShareToSystem(json("whatsapp", "a", "b"), 14);
        assertEquals("uninstalled", AppRun.luaValue(14));
        // an installed package that no target serves
        NatiShare.toShareToSystem(json(a.getPackageName(), "a", "b"), 15);
        assertEquals("failed", AppRun.luaValue(15));
        NatiShare.toShareToSystem(json("platform", "a", ""), 16);
        assertEquals("failed", AppRun.luaValue(16));
    }

    @Test
    public void fbShareAfterLogin() {
        AccessToken.setCurrentAccessToken(null);
        NatiShare.toShowFBShare("https://x.io/room", 20);
        AppRun.settle(100);
        IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        LoginClient.Request req = login.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("tok", req.getApplicationId(), "u1", req.getPermissions(), null, null, null, null, null, null);
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(req, token)));
        assertEquals("https://x.io/room", fbAnswer("p1").getString("link"));
        assertEquals("success", AppRun.luaValue(20));
    }

    @Test
    public void sharePic() {
        setToken();
        NatiShare.toShowSharePic(1, "title", "text", "pic", 21, "https://x.io/r");
        assertEquals("https://x.io/r", fbAnswer(null).getString("link"));
        assertEquals("cancel", AppRun.luaValue(21));
        NatiShare.toShowSharePic(4, "title", "text", "pic", 22, "https://x.io/r");
        checkText(next(), "com.facebook.orca", "text");
        NatiShare.toShowSharePic(4, "title", "", "pic", 22, "https://x.io/r");
        assertEquals("failed", AppRun.luaValue(22));
    }

    @Test
    public void shareOnlyPic() throws Exception {
        setToken();
        String pic = picture(200, 100);
        NatiShare.toShowShareOnlyPic(1, pic, 23);
        assertTrue(fbAnswer("p2").containsKey("media"));
        assertEquals("success", AppRun.luaValue(23));
        NatiShare.toShowShareOnlyPic(4, pic, 24);
        assertEquals("uninstalled", AppRun.luaValue(24));
        installMessengerWithShareProtocol();
        NatiShare.toShowShareOnlyPic(4, pic, 25);
        // Messenger's dialog takes links, not photos
        assertEquals("failed", AppRun.luaValue(25));
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a device
        NatiShare.toShowShareOnlyPic(1, pic + ".gone", 29);
        assertEquals("failed", AppRun.luaValue(29));
        NatiShare.toShowShareOnlyPic(4, pic + ".gone", 30);
        assertEquals("failed", AppRun.luaValue(30));
    }

    /** Messenger whose platform provider answers its protocol versions, on an emulator-like debug build. */
    private void installMessengerWithShareProtocol() {
        ShadowBuild.setBrand("generic"); // with a debuggable app, the SDK skips Messenger's signature check
        a.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // The authority the SDK queries for Messenger's supported protocol versions.
        String authority = "com.facebook.orca.provider.PlatformProvider";
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.packageName = "com.facebook.orca";
        PackageInfo info = new PackageInfo();
        info.packageName = provider.packageName;
        info.providers = new ProviderInfo[] {provider};
        shadowOf(a.getPackageManager()).installPackage(info);
        // Registers Versions under that authority so the SDK's query reaches it.
        Robolectric.buildContentProvider(Versions.class).create(authority);
    }

    /**
     * Answers every query with the same two rows in one version column, which the SDK reads as
     * Messenger's protocol versions; its writes change nothing.
     */
    public static class Versions extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"version"});
            c.addRow(new Object[] {20140204});
            c.addRow(new Object[] {20170417});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void testShareOnlyLogs() {
        // Only logs: the second argument is logged as content and the third as url.
        NatiShare.toShowTestShare(3, "t", "c", 26);
        AppRun.settle(100);
        assertEquals("showTestShare, content:t;url:c;shareId:3", ShadowLog.getLogsForTag("ShareCont").get(0).msg);
    }

    @Test
    public void compressBitmap() throws Exception {
        String pic = picture(1920, 1080);
        NatiShare.toCompressBitmap(pic, 27);
        String path = AppRun.luaValue(27);
        assertEquals(pic.replace(".png", ".jpg"), path);
        assertFalse(new File(pic).exists());
        byte[] jpeg = java.nio.file.Files.readAllBytes(new File(path).toPath());
        // 0xD8 is the second byte of the JPEG start marker.
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap b = BitmapFactory.decodeFile(path);
        assertEquals(896, b.getWidth());
        assertEquals(504, b.getHeight());
        // decoded at half size, which already fits
        NatiShare.toCompressBitmap(picture(1900, 1000), 31);
        b = BitmapFactory.decodeFile(AppRun.luaValue(31));
        assertEquals(950, b.getWidth());
        assertEquals(500, b.getHeight());
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a device
        // The first compress deleted this PNG, so reusing its path fails.
        NatiShare.toCompressBitmap(pic, 28);
        assertEquals("failed", AppRun.luaValue(28));
    }

    @Test
    public void rules() {
        ShareCont cont = new ShareCont(false);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 1920;
        o.outHeight = 1008;
        assertEquals(2, cont.calculateInSampleSize(o, 960, 504));
        o.outWidth = 1500;
        o.outHeight = 600;
        assertEquals(1, cont.calculateInSampleSize(o, 960, 504));
        Class<?>[] byId = {ShareSMS.class, ShareFB.class, ShareLine.class, ShareFBInvited.class,
                ShareFBMsg.class, ShareWhatApp.class, ShareSystem.class};
        String[] names = {"sms", null, "line", null, "messenger", "whatsapp", "platform"};
        for (int id = 0; id < byId.length; id++) {
            assertEquals(byId[id], ShareSuper.getBaseShareByShareId(id).getClass());
            if (names[id] != null) {
                assertSame(ShareSuper.getBaseShareByShareId(id), ShareSuper.getShareObj(names[id]));
            }
        }
        assertNull(ShareSuper.getBaseShareByShareId(7));
        assertNull(ShareSuper.getShareObj("facebook"));
    }
}
