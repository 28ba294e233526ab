package com.vallavia.dummy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Test helpers: start the app as Android starts it, let its threads and timers run, and read what
 * reached Lua through the bridge stand-in's log.
 */
public final class AppRun {
    private AppRun() {}

    public static ActivityController<AppActivity> controller;

    public static AppActivity start() {
        return start(null);
    }

    /** Starts AppActivity with the intent that Android hands it (null: the launcher's). */
    public static AppActivity start(Intent intent) {
        // no Google Play services here: the advertising id service can't be bound, as on such a device
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        settle(100);
        return controller.get();
    }

    /** Runs the main looper, moving its clock on, for about the given time. */
    public static void settle(long millis) {
        for (long t = 0; t <= millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(2);
        }
    }

    /** Runs the main looper until the condition holds, for 10 s at the most. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            settle(0);
            sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Every bridge call so far, as logged: "callLuaFunctionWithString <handle> <value>", ... */
    public static List<String> lua() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** The value a Lua function handle was called with, waiting for it; null when none came. */
    public static String luaValue(int handle) {
        String prefix = "callLuaFunctionWithString " + handle + " ";
        String[] found = new String[1];
        waitFor(() -> {
            for (String call : lua()) {
                if (call.startsWith(prefix)) {
                    found[0] = call.substring(prefix.length());
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The params of the last nativeCallBackLua call for the method, waiting for it. */
    public static String globalValue(String method) {
        String[] found = new String[1];
        waitFor(() -> {
            for (String call : lua()) {
                if (call.startsWith("callLuaGlobalFunctionWithString nativeCallBackLua ")) {
                    try {
                        org.json.JSONObject obj = new org.json.JSONObject(call.substring(call.indexOf('{')));
                        if (method.equals(obj.getString("method"))) {
                            found[0] = obj.getString("params");
                        }
                    } catch (org.json.JSONException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
