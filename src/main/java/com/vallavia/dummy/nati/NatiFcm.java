package com.vallavia.dummy.nati;

import android.util.Log;

import com.vallavia.dummy.base.ElementInter;
import com.vallavia.dummy.fcm.FcmCont;
import com.vallavia.dummy.utils.ActivityUtils;
import com.vallavia.dummy.utils.ActivityWrapper;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between Lua and the push element. The int field holds a Lua function handle, and
 * -1 means no handle is held.
 */
public class NatiFcm {

    private static final String TAG = NatiFcm.class.getSimpleName();

    private static int nativeRegisterBack = -1;

    /**
     * Returns the first FcmCont registered in the current context's element container, or null.
     */
    public static FcmCont getFcmCont() {
        if (ActivityWrapper.getContext() != null) {
            List<ElementInter> list = ActivityWrapper.getContext().getElementCont().findElementByClass(FcmCont.class);
            if (list != null && list.size() > 0) {
                return (FcmCont) list.get(0);
            } else {
                Log.d(TAG, "FcmCont not found");
            }
        }
        return null;
    }

    public static void setNativeRegisterBack(int back) {
        if (nativeRegisterBack != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeRegisterBack);
            nativeRegisterBack = -1;
        }
        nativeRegisterBack = back;
    }

    /**
     * Stores the callback, then asks FcmCont for the push token on the UI thread. The token comes
     * back through toLuaRegisterBack.
     */
    public static void toRegister(int back) {
        setNativeRegisterBack(back);
        final FcmCont cont = getFcmCont();
        if (cont != null) {
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    cont.toRegister();
                }
            }, 50);
        }
    }

    /**
     * Delivers {"tag","success","value"} to the callback on the GL thread once the activity is
     * resumed; value is the token, or the failure's message.
     */
    public static void toLuaRegisterBack(String tag, boolean success, String value) {
        Log.d(TAG, "toLuaRegisterBack " + tag + " " + success + " " + value);
        final JSONObject obj = new JSONObject();
        try {
            obj.put("tag", tag);
            obj.put("success", success);
            obj.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ActivityUtils.runOnResumed(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (nativeRegisterBack != -1) {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeRegisterBack, obj.toString());
                        }
                    }
                });
            }
        });
    }
}
