package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.vallavia.dummy.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does (README: "Start the app"): launches AppActivity, lets its main
 * thread run, and prints what the start screen shows and what reached Lua.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        TextView cannotBoot = AppActivity.startDialog.findViewById(R.id.cannt_boot);
        System.out.println("start screen showing: " + AppActivity.startDialog.isShowing());
        System.out.println("start screen text: " + cannotBoot.getText());
        System.out.println("reached Lua:" + (ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG).isEmpty() ? " nothing yet" : ""));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            System.out.println("  " + item.msg);
        }
    }
}
