package com.vallavia.dummy.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Where a task runs: the UI thread, the GL thread, a background thread, or the UI thread once the
 * activity is resumed.
 */
public class ActivityUtils {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        uiHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Runs at once while the activity is resumed, else at its next onResume. Called off the UI
     * thread, it moves there first. Without an activity nothing runs.
     */
    public static void runOnResumed(final Runnable runnable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    runOnResumed(runnable);
                }
            });
            return;
        }
        ActivityWrapper activity = ActivityWrapper.getContext();
        if (activity == null) {
            return;
        }
        final Lifecycle lifecycle = activity.getLifecycle();
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            runnable.run();
        } else {
            lifecycle.addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        lifecycle.removeObserver(this);
                        runnable.run();
                    }
                }
            });
        }
    }

    public static void runOnGLThread(Runnable runnable) {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        if (activity != null) {
            activity.runOnGLThread(runnable);
        }
    }

    public static void runOnGLThreadDelay(final Runnable runnable, long delayMillis) {
        runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                runOnGLThread(runnable);
            }
        }, delayMillis);
    }

    public static void runOnBGThread(Runnable runnable) {
        new Thread(runnable).start();
    }
}
