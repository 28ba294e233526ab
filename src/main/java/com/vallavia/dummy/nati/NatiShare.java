/*
 * Bridges Lua share requests to the ShareCont registered on the activity's element container and
 * returns results to Lua callbacks. Each to* entry point first stores the Lua callback handle in
 * one of five static slots. It then looks up ShareCont and posts the share call through the
 * UI-thread runner with a 50 ms delay. The toLua*Back methods deliver results: they wait for a
 * resumed activity, move to the GL thread, and call the slot's function only if the slot is still
 * set at that moment. The Facebook, test, photo and photo-only shares all use nativeShareBack, so
 * a newer request of any of these kinds replaces the callback of an earlier pending one.
 */
package com.vallavia.dummy.nati;

import android.util.Log;

import com.vallavia.dummy.base.ElementInter;
import com.vallavia.dummy.share.ShareCont;
import com.vallavia.dummy.utils.ActivityUtils;
import com.vallavia.dummy.utils.ActivityWrapper;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class NatiShare {

    private static final String TAG = "NatiShare";

    /**
     * Each slot holds a Cocos2dxLuaJavaBridge function handle, with -1 meaning empty. A stored
     * handle is released through releaseLuaFunction when its slot is overwritten.
     */
    static private int nativeShareBack = -1;
    static private int nativeShareToLineBack = -1;
    static private int nativeShareToSystemBack = -1;
    static private int nativeShareToWAPPBack = -1;
    static private int nativeCompressBack = -1;


    /**
     * Returns the first ShareCont found on the element container, or null if there is none.
     * ActivityWrapper.getContext() must be non-null here because its result is dereferenced
     * directly.
     */
    private static ShareCont getShareCont() {
        List<ElementInter> shareConts = ActivityWrapper.getContext().getElementCont().findElementByClass(ShareCont.class);
        if(shareConts != null && shareConts.size() > 0){
            return (ShareCont)shareConts.get(0);
        }else{
            Log.d(TAG,"ShareCont not found");
            return null;
        }
    }

    public static void toShowFBShare(final String shareUrl, int luaCallBack) {
        // The callback is stored before the lookup, so it stays registered even when no ShareCont
        // is found and the share is skipped.
        setNativeShareBack(luaCallBack);
        final ShareCont shareCont = getShareCont();
        if (shareCont != null) {
            // shareUrl is final so the delayed task can read it; the share runs about 50 ms after
            // this method returns.
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    shareCont.toShowFBShare(shareUrl);
                }
            }, 50);
        }
    }

    public static void toShowLineShare(final String shareTexAndUrl, int luaCallBack) {
        setNativeShareToLineBack(luaCallBack);
        final ShareCont shareCont = getShareCont();
        if (shareCont != null) {
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    shareCont.toShowLineShare(shareTexAndUrl);
                }
            }, 50);


        }
    }

    /**
     * Same flow as the Line share, but it uses the WAPP slot.
     */
    public static void toShowWAPPShare(final String shareUrl, int luaCallBack) {
        setNativeShareToWAPPBack(luaCallBack);
        final ShareCont shareCont = getShareCont();
        if (shareCont != null) {
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    shareCont.toShowWAPPShare(shareUrl);
                }
            }, 50);
        }
    }

    /**
     * Same flow, using the system-share slot.
     */
    public static void toShareToSystem(final String shareContent, int luaCallBack) {
        setNativeShareToSytemBack(luaCallBack);
        final ShareCont shareCont = getShareCont();
        if (shareCont != null) {
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    shareCont.toShareToSystem(shareContent);
                }
            }, 50);
        }
    }

    /**
     * shareId comes first here but is passed last to ShareCont.toShowTestShare. The result comes
     * back through toLuaShareBack.
     */
    public static void toShowTestShare(final int shareId, final String shareTitle, final String shareContent, int luaCallBack) {
        setNativeShareToOtherBack(luaCallBack);
        final ShareCont shareCont = getShareCont();
        if (shareCont != null) {
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    shareCont.toShowTestShare(shareTitle, shareContent, shareId);
                }
            }, 50);
        }
    }

    /**
     * The parameter order is reordered for ShareCont to title, content, picture, id, url;
     * luaCallBack sits between sharePic and shareUrl in this signature.
     */
    public static void toShowSharePic(final int shareId, final String shareTitle, final String shareContent, final String sharePic, int luaCallBack,final String shareUrl) {
        setNativeShareToOtherBack(luaCallBack);
        final ShareCont shareCont = getShareCont();
        if (shareCont != null) {
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    shareCont.toShowPhotoShare(shareTitle, shareContent, sharePic, shareId,shareUrl);
                }
            }, 50);
        }
    }

    /**
     * Uses the shared nativeShareBack slot, so its result arrives through toLuaShareBack.
     */
    public static void toShowShareOnlyPic(final int shareId, final String sharePicName, int luaCallBack) {
        setNativeShareToOtherBack(luaCallBack);
        final ShareCont shareCont = getShareCont();
        if (shareCont != null) {
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    shareCont.toShowOnlyPhotoShare(sharePicName, shareId);
                }
            }, 50);
        }
    }

    /**
     * Has its own slot, so a compression request does not replace a pending share callback.
     */
    public static void toCompressBitmap(final String picName, int luaCallBack) {
        setCompressPicResultCallBack(luaCallBack);
        final ShareCont shareCont = getShareCont();
        if (shareCont != null) {
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    shareCont.toCompressBitmap(picName);
                }
            }, 50);
        }
    }

    /**
     * Passing -1 clears the slot without storing anything.
     */
    public static void setNativeShareBack(int callBack) {
        if (nativeShareBack != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeShareBack);
            nativeShareBack = -1;
        }
        if (callBack != -1) {
            nativeShareBack = callBack;
        }
    }

    /**
     * Assigns callBack unconditionally, unlike setNativeShareBack; because -1 means empty, passing
     * -1 still leaves the slot cleared.
     */
    public static void setNativeShareToLineBack(int callBack) {
        if (nativeShareToLineBack != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeShareToLineBack);
            nativeShareToLineBack = -1;
        }
        nativeShareToLineBack = callBack;
    }


    public static void setNativeShareToWAPPBack(int callBack) {
        if (nativeShareToWAPPBack != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeShareToWAPPBack);
            nativeShareToWAPPBack = -1;
        }
        nativeShareToWAPPBack = callBack;
    }

    public static void setNativeShareToSytemBack(int callBack) {
        if (nativeShareToSystemBack != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeShareToSystemBack);
            nativeShareToSystemBack = -1;
        }
        nativeShareToSystemBack = callBack;
    }

    /**
     * Writes nativeShareBack, exactly as setNativeShareBack does, so the two setters are
     * interchangeable.
     */
    public static void setNativeShareToOtherBack(int callBack) {
        if (nativeShareBack != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeShareBack);
            nativeShareBack = -1;
        }
        if (callBack != -1) {
            nativeShareBack = callBack;
        }
    }

    /**
     * Same release-then-assign pattern as the Line setter, applied to the compression slot.
     */
    public static void setCompressPicResultCallBack(int callBack) {
        if (nativeCompressBack != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeCompressBack);
            nativeCompressBack = -1;
        }
        nativeCompressBack = callBack;
    }

    /**
     * There is no early return for an empty slot; the slot is checked only when delivery runs.
     * When isMainThread is false, the result goes to the GL thread as soon as the activity
     * resumes. When it is true, the result is dropped if ActivityWrapper.getContext() is null, and
     * is otherwise sent to the GL thread with a 50 ms delay.
     */
    public static void toLuaShareToLineBack(final String resultCodeStr, final boolean isMainThread) {

        // Logs the calling thread's id, which helps when checking the isMainThread flag the caller
        // passed.
        Log.d(TAG,"toLuaShareToLineBack " + Thread.currentThread().getId());

        if (!isMainThread) {
            ActivityUtils.runOnResumed(new Runnable() {
                public void run() {
                    ActivityUtils.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeShareToLineBack != -1) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeShareToLineBack, resultCodeStr);
                            }
                        }
                    });
                }
            });
        } else {
            if (ActivityWrapper.getContext() != null) {
                ActivityUtils.runOnResumed(new Runnable() {
                    public void run() {
                        ActivityUtils.runOnGLThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                if (nativeShareToLineBack != -1) {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeShareToLineBack, resultCodeStr);
                                }
                            }
                        }, 50);
                    }
                });
            }
        }

    }

    /**
     * Same two delivery paths as toLuaShareToLineBack, reading the WAPP slot.
     */
    public static void toLuaShareToWAPPBack(final String resultCodeStr, final boolean isMainThread) {

        Log.d(TAG,"toLuaShareToWAPPBack " + resultCodeStr);

        if (!isMainThread) {
            ActivityUtils.runOnResumed(new Runnable() {
                public void run() {
                    ActivityUtils.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeShareToWAPPBack != -1) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeShareToWAPPBack, resultCodeStr);
                            }
                        }
                    });
                }
            });
        } else {
            if (ActivityWrapper.getContext() != null) {
                ActivityUtils.runOnResumed(new Runnable() {
                    public void run() {
                        ActivityUtils.runOnGLThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                if (nativeShareToWAPPBack != -1) {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeShareToWAPPBack, resultCodeStr);
                                }
                            }
                        }, 50);
                    }
                });
            }
        }

    }

    /**
     * Same two delivery paths, reading the system-share slot. Nothing is logged here.
     */
    public static void toLuaShareToSystemBack(final String result, boolean isMainThread) {
        if (!isMainThread) {
            ActivityUtils.runOnResumed(new Runnable() {
                public void run() {
                    ActivityUtils.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeShareToSystemBack != -1) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeShareToSystemBack, result);
                            }
                        }
                    });
                }
            });

        } else {
            if (ActivityWrapper.getContext() != null) {
                ActivityUtils.runOnResumed(new Runnable() {
                    public void run() {
                        ActivityUtils.runOnGLThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                if (nativeShareToSystemBack != -1) {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeShareToSystemBack, result);
                                }
                            }
                        }, 50);
                    }
                });
            }
        }
    }

    /**
     * Delivers results for every share that writes nativeShareBack. The slot is checked on the
     * caller's thread and again on the GL thread, because it may be replaced or cleared in
     * between.
     */
    public static void toLuaShareBack(final String resultCodeStr) {
        Log.d(TAG,"toLuaShareBack resultCodeStr:" + resultCodeStr);
        if(nativeShareBack == -1){
            return;
        }
        ActivityUtils.runOnResumed(new Runnable() {
            public void run() {
                ActivityUtils.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (nativeShareBack != -1) {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeShareBack, resultCodeStr);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same double check as toLuaShareBack, applied to the compression slot.
     */
    public static void toLuaCompressBitmapBack(final String resultCodeStr) {
        Log.d(TAG,"toLuaCompressBitmapBack resultCodeStr:" + resultCodeStr);
        if (nativeCompressBack == -1) {
            return;
        }
        ActivityUtils.runOnResumed(new Runnable() {
            public void run() {
                ActivityUtils.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (nativeCompressBack != -1) {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeCompressBack, resultCodeStr);
                        }
                    }
                });
            }
        });
    }

}
