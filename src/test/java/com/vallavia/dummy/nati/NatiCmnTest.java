/*
 * Exercises NatiCmn's static bridge calls against a started AppActivity. The calls covered are
 * startup file housekeeping keyed to version.dat, app and device values, the clipboard, package
 * checks, SMS and Facebook page intents, preferences, permissions, restart, text fitting, version
 * comparison, error reports, short links and a web view screenshot. Each test starts the activity
 * first with AppRun.start. Results are read as return values, from Robolectric shadows, or as
 * answers handed to Lua and read back through AppRun.luaValue.
 */
package com.vallavia.dummy.nati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.vallavia.dummy.AppRun;
import com.vallavia.dummy.utils.CmnUtils;
import com.vallavia.dummy.utils.FilUtils;

import java.io.File;
import java.security.Permission;

import org.cocos2dx.lib.Cocos2dxWebView;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class NatiCmnTest {

    /**
     * No folders are made here, so the nested paths rely on FilUtils.writeString to create them.
     */
    private static File make(File dir, String path, String content) {
        File file = new File(dir, path);
        FilUtils.writeString(file.getPath(), content);
        return file;
    }

    /**
     * With no version.dat, the first call records the current version, deletes loose scripts under
     * ud and the zips under version, and keeps the games conf. In ud.config it drops src/a.lua
     * from the list, keeps the GameConfig entries, and raises "0" from 1 to 2. A second call at
     * the same version leaves a new loose file alone, while an older version.dat runs the cleanup
     * again.
     */
    @Test
    public void initThingsKeepsFoldersByVersionAndHandsTheDeviceValues() throws Exception {
        AppActivity activity = AppRun.start();
        File files = activity.getFilesDir();
        File kept = make(files, "ud/src/dummy/games/BgtGamesConf.lua", "conf");
        File config = make(files, "ud/ud.config", "{\"0\":1,\"0_lua\":[\"src/GameConfig.lua\",\"src/a.lua\",\"b/GameConfig.luac\"]}");
        File loose = make(files, "ud/src/a.lua", "a");
        File archive = make(files, "version/1.zip", "z");

        JSONObject init = new JSONObject(NatiCmn.toGetInitThings());
        assertEquals("1.0.0", FilUtils.readFileByLines(files + "/version.dat", ""));
        assertFalse(loose.exists() || archive.exists());
        assertTrue(kept.exists());
        JSONObject conf = new JSONObject(FilUtils.readFileByLinesOriginally(config.getPath()));
        // org.json writes "/" inside strings as "\/", so the expected text carries the escapes.
        assertEquals("[\"src\\/GameConfig.lua\",\"b\\/GameConfig.luac\"]", conf.getJSONArray("0_lua").toString());
        assertEquals(2, conf.getInt("0"));
        assertEquals("1.0.0", init.getString("version"));
        assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), init.getString("api"));
        // The first-start flag comes back as the string "1", not as a boolean.
        assertEquals("1", init.getString("isFirstStart"));

        // Recreates the loose file to show that the same recorded version does not delete it
        // again.
        make(files, "ud/src/a.lua", "a");
        NatiCmn.toGetInitThings();
        assertTrue(new File(files, "ud/src/a.lua").exists());

        // An older recorded version makes the next call clean up and then write the current
        // version back.
        FilUtils.writeString(files + "/version.dat", "0.9.0\n");
        NatiCmn.toGetInitThings();
        assertFalse(new File(files, "ud/src/a.lua").exists());
        assertEquals("1.0.0", FilUtils.readFileByLines(files + "/version.dat", ""));
    }

    @Test
    public void versionInfoFontSizeAndFolderDelete() throws Exception {
        AppActivity activity = AppRun.start();
        assertEquals("1.0.0", NatiCmn.toGetAppVersion());
        JSONObject info = new JSONObject(NatiCmn.toGetVersionInfo(""));
        assertEquals("com.vallavia.dummy", info.getString("packageName"));
        assertEquals("100000000000000", info.getString("fbAppId"));
        assertEquals("100000000000000", info.getString("fbShareAppId"));
        assertEquals("100000000000", info.getString("pushId"));
        // The system font size comes back as the string "1.0" under the default configuration.
        assertEquals("1.0", NatiCmn.toGetSystemFontSize());

        // The two getParentFile calls climb from y.lua to udGame, so the delete must remove a
        // folder that still holds a subfolder and a file.
        File folder = make(activity.getFilesDir(), "udGame/x/y.lua", "y").getParentFile().getParentFile();
        NatiCmn.toDeleteAllNeedThings(folder.getPath());
        assertFalse(folder.exists());
    }

    @Test
    public void deviceCalls() {
        AppActivity activity = AppRun.start();
        NatiCmn.toVibrate(120);
        // The vibrator shadow records the length of the last vibration.
        assertEquals(120, ((ShadowVibrator) shadowOf(activity.getSystemService(android.os.Vibrator.class))).getMilliseconds());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", NatiCmn.toGetAndroidId());
        assertEquals("", NatiCmn.toGetImei());
        // Both identifiers come back as empty strings here, not null.
        assertEquals("", NatiCmn.toGetDeviceId());

        // Surrounding spaces are trimmed before copying. The copy is queued, hence the wait before
        // reading the clipboard.
        NatiCmn.toCopyToBoard("  room 7 ");
        AppRun.settle(100);
        assertEquals("room 7", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        // Only installing the package through the shadow package manager changes the answer.
        assertFalse(NatiCmn.isAppInstalled("com.example.chat"));
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        shadowOf(activity.getPackageManager()).installPackage(chat);
        assertTrue(NatiCmn.isAppInstalled("com.example.chat"));

        // An empty number starts nothing. So only the second call queues an SMS intent, and the
        // null check that follows proves the first added none.
        NatiCmn.toAwakeMsgIntent("", "hi");
        NatiCmn.toAwakeMsgIntent("5551234", "hi");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        // Data and body are joined so that one assertion covers both.
        assertEquals("smsto:5551234 hi", sms.getData() + " " + sms.getStringExtra("sms_body"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertEquals(1, NatiCmn.toJumpToFansUrl("123"));
        assertEquals("fb://page/123", shadowOf(activity).getNextStartedActivity().getDataString());

        NatiCmn.setIsHideVirtualKey(true);
        assertTrue(activity.getSharedPreferences("gameConfig", Context.MODE_PRIVATE).getBoolean("isHideVirtualKey", false));

        // The first call marks the start as seen, so the second answers false.
        assertTrue(NatiCmn.isFirstStart());
        assertFalse(NatiCmn.isFirstStart());

        NatiCmn.toPutSharedString("guid", "g-1");
        assertEquals("g-1", CmnUtils.toGetSharedString("guid"));

        // The keyboard must first be shown for a focused view attached to the window; otherwise
        // the hide call would prove nothing.
        EditText edit = new EditText(activity);
        activity.getWindow().addContentView(edit, new android.view.ViewGroup.LayoutParams(100, 100));
        edit.requestFocus();
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        imm.showSoftInput(edit, 0);
        NatiCmn.toHideEditDialog();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    /**
     * toRestartApp is expected to start the launcher activity in a fresh task and kill the
     * process, and both are observed through shadows instead of happening.
     */
    @Test
    public void restartStartsTheLauncherInANewTaskAndEndsTheProcess() {
        AppActivity activity = AppRun.start();
        SecurityManager before = System.getSecurityManager();
        // Any System.exit becomes a SecurityException instead of ending the test JVM.
        // checkPermission is left empty so every other check is allowed, including the reset in
        // finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            NatiCmn.toRestartApp();
        } finally {
            // Restoring the previous manager keeps the exit trap from affecting later tests.
            System.setSecurityManager(before);
        }
        // The restart is started from the application, so it is read from the application's
        // shadow, not the activity's.
        Intent restart = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
        // Masks to the two flags so that other flags on the intent don't matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * The check answers 0 until the permission is granted, then 1. toGetPhoneNoShow is 0 before
     * asking, 1 after a request while the permission is still missing, and 0 again once it is
     * granted.
     */
    @Test
    public void permissionsCheckAskAndNeverAskAgain() {
        AppActivity activity = AppRun.start();
        assertEquals(0, NatiCmn.toCheckContainPhoneState());
        assertEquals(0, NatiCmn.toGetPhoneNoShow());
        // 11 is the request code passed through to the permission request.
        NatiCmn.toOpenPhoneState(11);
        assertEquals("[" + Manifest.permission.READ_PHONE_STATE + "]",
                java.util.Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(1, NatiCmn.toGetPhoneNoShow());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(1, NatiCmn.toCheckContainPhoneState());
        assertEquals(0, NatiCmn.toGetPhoneNoShow());

        assertEquals(0, NatiCmn.toCheckContainSdcardState());
        NatiCmn.toOpenSdcardState(12);
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(1, NatiCmn.toGetStoNoShow());

        // One call requests three permissions at once.
        NatiCmn.toCheckAllPermission(13);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        NatiCmn.toGoToSetting();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Opens this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.vallavia.dummy", settings.getAction() + " " + settings.getData());
    }

    /**
     * A Paint at text size 20 measures the same strings the method fits, so the expected widths
     * follow whatever font metrics Robolectric reports.
     */
    @Test
    public void fixedWidthTextAndVersionCompare() {
        AppRun.start();
        Paint paint = new Paint();
        paint.setTextSize(20);
        // A two-letter string comes back whole even at a width of 1.
        assertEquals("Hi", NatiCmn.toGetFixedWidthText("", 20, "Hi", 1));
        assertEquals("Hello", NatiCmn.toGetFixedWidthText("", 20, "Hello", 1000));
        // A width that only fits "H.." yields the empty string rather than that cut.
        assertEquals("", NatiCmn.toGetFixedWidthText("", 20, "Hello", (int) paint.measureText("H..")));
        // One pixel more than the width of "Hel.." gives exactly that cut; a null first argument
        // is accepted.
        int width = (int) paint.measureText("Hel..") + 1;
        assertEquals("Hel..", NatiCmn.toGetFixedWidthText(null, 20, "Hello", width));

        // Missing parts count as equal ("1.2" equals "1.2.0"), parts compare as numbers so 10
        // beats 9, and "2a" compares equal to "2".
        assertEquals(0, NatiCmn.toCompareVersion("1.2", "1.2.0"));
        assertEquals(1, NatiCmn.toCompareVersion("1.10", "1.9"));
        assertEquals(-1, NatiCmn.toCompareVersion("1.2.3", "1.3"));
        assertEquals(0, NatiCmn.toCompareVersion("2a", "2"));
    }

    @Test
    public void errorReportGoesToCrashlyticsWithTheVersion() {
        AppRun.start();
        NatiCmn.toUmengError("");
        NatiCmn.toUmengError("lua: attempt to index nil");
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseCrashlytics").size());
        ShadowLog.LogItem report = ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0);
        assertEquals("lua: attempt to index nil", report.throwable.getMessage());
        assertTrue(report.msg.contains("version=1.0.0"));
    }

    @Test
    public void shortLinkReachesLuaOnceAndIsReleased() throws Exception {
        AppRun.start();
        String link = "{\"domainName\":\"dummy.page.link\",\"url\":\"https://example.com/room?id=3\"}";
        // The same url asked twice must give the same generated link.
        NatiCmn.toGetShortLink(link, 401);
        NatiCmn.toGetShortLink(link, 402);
        // A missing url and an empty url both answer "{}".
        NatiCmn.toGetShortLink("{\"domainName\":\"dummy.page.link\"}", 403);
        NatiCmn.toGetShortLink("{\"domainName\":\"dummy.page.link\",\"url\":\"\"}", 404);
        String url = new JSONObject(AppRun.luaValue(401)).getString("url");
        assertTrue(url.startsWith("https://dummy.page.link/"));
        assertNotEquals("https://dummy.page.link/", url);
        assertEquals(url, new JSONObject(AppRun.luaValue(402)).getString("url"));
        assertEquals("{}", AppRun.luaValue(403));
        assertEquals("{}", AppRun.luaValue(404));
        // The Lua function for 401 must be released after its answer is delivered.
        assertTrue(AppRun.lua().contains("releaseLuaFunction 401"));
    }

    @Test
    public void screenShotOfTheWebViewComesBackAsJpeg() {
        AppActivity activity = AppRun.start();
        // A web view with content exists before the shot is taken.
        new Cocos2dxWebView(activity).loadData("<p>rank</p>", "text/html", "utf-8");
        NatiCmn.toAllScreenShot(501);
        String path = AppRun.luaValue(501);
        assertTrue(path, path.endsWith(".jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A width above zero proves the file decoded; the shot is bounded by 960x504.
        assertTrue(options.outWidth > 0 && options.outWidth <= 960 && options.outHeight <= 504);
    }
}
