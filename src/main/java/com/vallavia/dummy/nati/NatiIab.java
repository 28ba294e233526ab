/*
 * A static bridge between Lua scripts and a single shared IabCont billing controller. Each
 * Lua-facing to* method captures its arguments in final locals and hands the IabCont call to an
 * ActivityUtils runner, so the Lua caller returns before the work runs. Results flow back the
 * other way through the *BackToLua methods, which all go through callToLua. callToLua wraps a
 * callback tag and a result string in JSON and posts them to the Cocos2d-x GL thread, where the
 * Lua global nativeCallBackLua receives them.
 */
package com.vallavia.dummy.nati;

import android.app.Activity;

import com.vallavia.dummy.google.IabCont;
import com.vallavia.dummy.utils.ActivityUtils;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class NatiIab {

    /**
     * Created once when the class loads and shared by every method; nothing in this class
     * reassigns it.
     */
    private static IabCont iabCont = new IabCont();

    private static IabCont getInstance() {
        return iabCont;
    }

    public static void toInit() {
        final IabCont iab = getInstance();
        if (iab != null) {
            ActivityUtils.runOnBGThread(new Runnable() {
                @Override
                public void run() {
                    // The context is read when the task runs, not when toInit is called, and the
                    // cast requires that context to be an Activity.
                    iab.init((Activity) Cocos2dxActivity.getContext());
                }
            });
        }
    }

    public static void toLoadProductList(String skuList) {
        final IabCont iab = getInstance();
        if (iab != null) {
            // The split happens on the caller's thread, before anything is queued. "a,b,c" gives
            // three SKUs, "a, b" keeps the space in " b", "a,b," drops the trailing empty entry,
            // and "" gives one empty SKU. A null skuList throws here.
            final String[] skus = skuList.split(",");
            ActivityUtils.runOnBGThread(new Runnable() {
                @Override
                public void run() {
                    iab.loadProductList(skus);
                }
            });
        }
    }

    public static void toMakePurchase(final String orderId, final String sku, final String uid, final String channel) {
        final IabCont iab = getInstance();
        if (iab != null) {
            // Unlike the other calls, the purchase goes through the UI-thread runner, with a delay
            // of 0.
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    // The map is built inside the task, so it holds the values captured at call
                    // time; HashMap accepts null for any of them.
                    HashMap<String, String> infoMap = new HashMap<>();
                    infoMap.put("orderId", orderId);
                    infoMap.put("sku", sku);
                    infoMap.put("uid", uid);
                    infoMap.put("channel", channel);
                    iab.makePurchase(infoMap);
                }
            }, 0);
        }
    }

    public static void toConsume(final String purchaseToken) {
        final IabCont iab = getInstance();
        if (iab != null) {
            ActivityUtils.runOnBGThread(new Runnable() {
                @Override
                public void run() {
                    iab.consume(purchaseToken);
                }
            });
        }
    }

    public static void toReconnect() {
        final IabCont iab = getInstance();
        if (iab != null) {
            ActivityUtils.runOnBGThread(new Runnable() {
                @Override
                public void run() {
                    iab.reconnect();
                }
            });
        }
    }

    public static void toCheckAllUnConsumedProduct() {
        final IabCont iab = getInstance();
        if (iab != null) {
            ActivityUtils.runOnBGThread(new Runnable() {
                @Override
                public void run() {
                    iab.checkAllUnConsumedProduct();
                }
            });
        }
    }

    /**
     * Runs directly on the caller's thread, with no runner.
     */
    public static void destory() {
        IabCont iab = getInstance();
        if (iab != null) {
            iab.onDestroy();
        }
    }

    public static void connectBackToLua(final String result) {
        callToLua("connectCallBack", result);
    }

    public static void queryBackToLua(final String result) {
        callToLua("queryCallBack", result);
    }

    public static void purcBackToLua(final String result) {
        callToLua("purcCallBack", result);
    }

    public static void purcBackCheckUnConsumeBackToLua(final String result) {
        callToLua("purcCheckUnConsumeCallBack", result);
    }

    public static void consumeBackToLua(final String result) {
        callToLua("consumeCallBack", result);
    }

    public static void showLogToLua(final String result) {
        callToLua("logCallBack", result);
    }

    /**
     * For example, purcBackToLua("x") sends
     * {"method":"purcCallBack","params":"x","luaFunction":"dummy.mgr.BgtPurcCallBack"}. Because
     * params is put as a string, a JSON result arrives string-escaped inside the envelope. If
     * params is null, org.json's put removes the key instead of storing it.
     */
    private static void callToLua(final String methodName, final String params) {
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject callParams = new JSONObject();
                    callParams.put("method", methodName);
                    callParams.put("params", params);
                    callParams.put("luaFunction", "dummy.mgr.BgtPurcCallBack");
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("nativeCallBackLua", callParams.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
