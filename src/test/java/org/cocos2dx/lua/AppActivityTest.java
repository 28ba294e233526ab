package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.vallavia.dummy.AppRun;
import com.vallavia.dummy.R;
import com.vallavia.dummy.base.ElementObserverImpl;
import com.vallavia.dummy.common.CmnValues;
import com.vallavia.dummy.fcm.FcmCont;
import com.vallavia.dummy.image.ImageCont;
import com.vallavia.dummy.nati.NatiCmn;
import com.vallavia.dummy.nati.NatiFB;
import com.vallavia.dummy.share.ShareCont;
import com.vallavia.dummy.utils.ActivityUtils;
import com.vallavia.dummy.utils.CmnUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startShowsTheStartScreenAndRegistersTheElements() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("bf_push_action", "openRoom").putExtra("bf_push_id", "42").putExtra("bf_login_type", "fb");
        AppActivity activity = AppRun.start(push);

        assertTrue(AppActivity.startDialog.isShowing());
        assertEquals(AppActivity.startDialog, ShadowDialog.getLatestDialog());
        TextView cannotBoot = AppActivity.startDialog.findViewById(R.id.cannt_boot);
        assertEquals(activity.getString(R.string.cannotEnterRoom), cannotBoot.getText().toString());

        assertNotNull(NatiFB.getFBCont());
        assertEquals(1, activity.getElementCont().findElementByClass(ShareCont.class).size());
        assertEquals(1, activity.getElementCont().findElementByClass(FcmCont.class).size());
        assertTrue(FacebookSdk.isInitialized());
        assertNotNull(ImageCont.pickMedia);
        assertEquals("openRoom 42 fb", CmnValues.google_push_action + " " + CmnValues.google_push_id + " " + CmnValues.google_push_sid);

        NatiCmn.toLuaBack("ready", 301, false);
        assertEquals("ready", AppRun.luaValue(301));
    }

    @Test
    public void closeStartScreenWaitsForItsDelay() {
        AppRun.start();
        StartDialog early = AppActivity.startDialog;
        early.show();
        assertTrue(early.getDelayTime() > 0);
        NatiCmn.toCloseStartScreen();
        assertTrue(early.isShowing());
        assertTrue(AppRun.waitFor(() -> !early.isShowing()));

        AppRun.start();
        StartDialog late = AppActivity.startDialog;
        AppRun.waitFor(() -> late.getDelayTime() == 0);
        NatiCmn.toCloseStartScreen();
        assertFalse(late.isShowing());
        assertEquals(null, AppActivity.startDialog);

        AppRun.start();
        StartDialog fixing = AppActivity.startDialog;
        AppActivity.mainHandler.startClearFolderAndRemoveTaskTimer();
        AppRun.waitFor(() -> fixing.getDelayTime() == 0);
        NatiCmn.toCloseStartScreen();
        assertTrue(fixing.isShowing());
    }

    @Test
    public void cannotBootFixClearsFoldersRemovesTaskAndIsReportedOnceAtNextStart() throws Exception {
        AppActivity activity = AppRun.start();
        File files = activity.getFilesDir();
        for (String path : new String[] {"ud/src/a.lua", "version/v.zip", "udGame/g.lua"}) {
            new File(files, path).getParentFile().mkdirs();
            assertTrue(new File(files, path).createNewFile());
        }

        AppActivity.startDialog.findViewById(R.id.cannt_boot).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.promptTitle), shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(0);
        assertEquals("1", CmnUtils.toGetSharedString("startDialogShowSecond"));
        assertTrue(AppActivity.mainHandler.getClearFolderAndRemoveTaskTimer());

        AppRun.settle(1600);
        assertFalse(new File(files, "ud/src/a.lua").exists());
        assertFalse(new File(files, "version").exists());
        assertFalse(new File(files, "udGame").exists());
        assertTrue(activity.isFinishing());

        AppRun.start();
        ShadowLog.clear();
        NatiCmn.toCloseStartScreen();
        NatiCmn.toCloseStartScreen();
        int reports = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            reports += item.throwable.getMessage().startsWith("Manual Success") ? 1 : 0;
        }
        assertEquals(1, reports);
        assertEquals("0", CmnUtils.toGetSharedString("startDialogShowSecond"));
        assertTrue(AppRun.waitFor(() -> AppActivity.startDialog == null));
    }

    @Test
    public void hideVirtualKeySettingHidesNavigationKeysFromTheNextFocus() {
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        AppRun.start();
        NatiCmn.setIsHideVirtualKey(true);
        AppActivity activity = AppRun.start();
        AppRun.controller.windowFocusChanged(true);
        assertEquals(hidden, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);

        NatiCmn.setIsHideVirtualKey(false);
        activity = AppRun.start();
        AppRun.controller.windowFocusChanged(true);
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);
    }

    @Test
    public void rotationKeepsTheActivityAndItsClosedStartScreen() {
        AppActivity activity = AppRun.start();
        AppRun.waitFor(() -> AppActivity.startDialog.getDelayTime() == 0);
        NatiCmn.toCloseStartScreen();
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = turned.screenHeightDp + 1;
        AppRun.controller.configurationChange(turned);
        assertSame(activity, AppRun.controller.get());
        assertFalse(activity.isFinishing());
        assertEquals(null, AppActivity.startDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void observerIsAddedOnceAndGetsResults() {
        AppActivity activity = AppRun.start();
        List<Integer> results = new ArrayList<>();
        ElementObserverImpl observer = new ElementObserverImpl() {
            @Override
            public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
                results.add(requestCode);
            }
        };
        activity.addObserver(observer);
        activity.addObserver(observer);
        activity.startActivityForResult(new Intent("y"), 7);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("[7]", results.toString());

        activity.removeObserver(observer);
        activity.startActivityForResult(new Intent("z"), 8);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("[7]", results.toString());
    }

    @Test
    public void runOnResumedRunsAtOnceWhileResumedElseAtNextResume() {
        AppRun.start();
        ActivityController<AppActivity> controller = AppRun.controller;
        List<String> runs = new ArrayList<>();
        ActivityUtils.runOnResumed(() -> runs.add("resumed"));
        assertEquals("[resumed]", runs.toString());

        controller.pause();
        ActivityUtils.runOnResumed(() -> runs.add("later"));
        assertEquals("[resumed]", runs.toString());
        controller.resume();
        AppRun.settle(0);
        assertEquals("[resumed, later]", runs.toString());
    }
}
