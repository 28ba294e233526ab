/*
 * Keeps one Lua function reference for image results and delivers picker output to it.
 * setNativeBack installs or clears that reference. toApply forwards a request to ImageCont, and
 * toLuaBack later sends the result string to whatever reference is installed.
 */
package com.vallavia.dummy.nati;

import android.util.Log;

import com.vallavia.dummy.image.ImageCont;
import com.vallavia.dummy.utils.ActivityUtils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class NatiImage {
    public static final String TAG = "NatiImage";
    /**
     * Holds a Cocos2dxLuaJavaBridge function handle; -1 means none is registered.
     */
    private static int nativeBack = -1;

    /**
     * The old handle is released before it is replaced, so a handle is never released twice. For
     * example, setNativeBack(7) followed by setNativeBack(-1) releases 7 and leaves the slot at
     * -1.
     */
    public static void setNativeBack(int callBack) {
        if (nativeBack != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeBack);
            nativeBack = -1;
        }
        if (callBack != -1) {
            nativeBack = callBack;
        }
    }

    /**
     * The nativeBack parameter shadows the field; it is passed straight to ImageCont and does not
     * change the stored handle.
     */
    public static void toApply(final int nativeBack, final boolean isCrop , final boolean useNewPicker) {
        ImageCont.toApply(nativeBack,isCrop,useNewPicker);
    }

    public static void toLuaBack(final String result,  final int delayTime) {
        Log.d(TAG, "toLuaBack result = " + result);
        // This early check runs on the caller's thread. The inner tasks check again because the
        // slot can change before they run.
        if (nativeBack == -1) {
            Log.d(TAG, "toLuaBack result = " + result + " nativeBack == -1 ");
            return;
        }
        // Delivery waits until the activity is resumed, then runs on the GL thread. nativeBack is
        // read when the inner task runs, so a later setNativeBack changes who receives the result,
        // and a slot cleared meanwhile receives nothing.
        ActivityUtils.runOnResumed(new Runnable() {
            public void run() {
                // A delayTime of 0 or less means no delay.
                if (delayTime > 0) {
                    ActivityUtils.runOnGLThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeBack != -1)
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeBack, result);
                        }
                    }, delayTime);

                } else {
                    ActivityUtils.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeBack != -1)
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeBack, result);
                        }
                    });
                }
            }

        });

    }

}
