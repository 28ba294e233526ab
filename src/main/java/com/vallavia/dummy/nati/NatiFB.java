/*
 * Connects Lua script code in a Cocos2d-x game to an FBCont controller element and carries results
 * back to Lua. Each request method called from Lua first stores the Lua function handle it was
 * given in a per-operation static slot, releasing any handle held there before. It then looks up
 * the FBCont through getFBCont and runs the matching call on the UI thread after a 50 ms delay.
 * The toLua...Back methods take a result string, wait until the activity is resumed, and pass it
 * on the GL thread to whatever handle is in the slot at that moment. The only shared state is the
 * nine static handle fields, which releaseMethods clears together.
 */
package com.vallavia.dummy.nati;

import android.util.Log;

import com.vallavia.dummy.base.ElementInter;
import com.vallavia.dummy.fb.FBCont;
import com.vallavia.dummy.utils.ActivityUtils;
import com.vallavia.dummy.utils.ActivityWrapper;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Everything here is static, so each slot is process-wide: a handle registered by one Lua caller
 * replaces the one any other caller registered for the same operation.
 */
public class NatiFB {

    private static final String TAG = NatiFB.class.getSimpleName();

    //lua回调注册
    private static int nativeLoginBack = -1;
    /**
     * -1 marks an empty slot; the setters test for it before releasing, the dispatchers test for
     * it before calling into Lua, and releaseMethods writes it back after releasing.
     */
    private static int nativeInviteFriendsBack = -1;
    private static int nativeInviteFriendsInGameBack = -1;
    private static int nativeSendInviteBack = -1;
    private static int nativeGetCurTokenBack = -1;
    private static int nativeGetTokenNotAuthenBack = -1;
    private static int nativeGetTokenAuthenBack = -1;
    private static int nativeShareBack = -1;
    private static int nativeGetRequestIdBack = -1;

    /**
     * Returns null in two cases: no current context, which is silent, or a context whose element
     * container holds no FBCont, which is logged; every caller checks for null and then does
     * nothing.
     */
    public static FBCont getFBCont() {
        if (ActivityWrapper.getContext() != null) {
            // If several elements match the class, only the first in the returned list is used, so
            // list order decides which controller receives the calls.
            List<ElementInter> list = ActivityWrapper.getContext().getElementCont().findElementByClass(FBCont.class);
            if (list != null && list.size() > 0) {
                return (FBCont) list.get(0);
            } else {
                Log.d(TAG, "FBCont not found");
            }
        }
        return null;
    }


    /**
     * The replace step releases the old Lua function before storing the new id; if back equals the
     * id already held, that id is released first and then stored again.
     */
    public static void setNativeLoginBack(int back) {
        if (nativeLoginBack != -1) {
            //lua的回调只能释放以后重新注册
            Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeLoginBack);
            nativeLoginBack = -1;
        }
        nativeLoginBack = back;
    }

    public static void setNativeInviteBack(int back){
        if (nativeInviteFriendsBack != -1) {
            //lua的回调只能释放以后重新注册
            Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeInviteFriendsBack);
            nativeInviteFriendsBack = -1;
        }
        nativeInviteFriendsBack = back;
    }

    public static void setNativeInviteInGameBack(int back){
        if (nativeInviteFriendsInGameBack != -1) {
            //lua的回调只能释放以后重新注册
            Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeInviteFriendsInGameBack);
            nativeInviteFriendsInGameBack = -1;
        }
        nativeInviteFriendsInGameBack = back;
    }

    public static void setNativeSendInvitesBack(int back){
        if (nativeSendInviteBack != -1) {
            //lua的回调只能释放以后重新注册
            Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeSendInviteBack);
            nativeSendInviteBack = -1;
        }
        nativeSendInviteBack = back;
    }

    public static void setNativeGetCurTokenBack(int back){
        if (nativeGetCurTokenBack != -1) {
            //lua的回调只能释放以后重新注册
            Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeGetCurTokenBack);
            nativeGetCurTokenBack = -1;
        }
        nativeGetCurTokenBack = back;
    }

    public static void setNativeTokenNotAuthenBack(int back){
        if (nativeGetTokenNotAuthenBack != -1) {
            //lua的回调只能释放以后重新注册
            Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeGetTokenNotAuthenBack);
            nativeGetTokenNotAuthenBack = -1;
        }
        nativeGetTokenNotAuthenBack = back;
    }

    public static void setNativeAuthenFBBack(int back){
        if (nativeGetTokenAuthenBack != -1) {
            //lua的回调只能释放以后重新注册
            Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeGetTokenAuthenBack);
            nativeGetTokenAuthenBack = -1;
        }
        nativeGetTokenAuthenBack = back;
    }

    /**
     * Uses the same release-then-store pattern as the setters above, but for the share slot, which
     * releaseMethods also clears.
     */
    public static void setShareFeedResultCallback(int back){
        if (nativeShareBack != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeShareBack);
            nativeShareBack = -1;
        }
        nativeShareBack = back;
    }

    /**
     * Same pattern for the request-id slot; the caller gives up any handle stored here earlier.
     */
    public static void setGetRequestIdResultCallback(int back){
        if (nativeGetRequestIdBack != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeGetRequestIdBack);
            nativeGetRequestIdBack = -1;
        }
        nativeGetRequestIdBack = back;
    }

    /**
     * The callback is stored before the controller lookup, so it stays registered even when no
     * FBCont is found and no login is started.
     */
    public static void toLogin(int back) {
        setNativeLoginBack(back);
        final FBCont cont = getFBCont();
        if (cont != null) {
            // The 50 ms delay and the hop to the UI thread apply to the controller call only; the
            // handle was already stored synchronously on the calling thread.
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "cont login begin");
                    cont.toLogin();
                    Log.d(TAG, "cont login end");
                }
            }, 50);
        }else {
            Log.d(TAG, "cont = null");
        }
    }

    /**
     * Registers no callback, so nothing reports the logout's result back to Lua through this
     * class.
     */
    public static void toLogout() {
        final FBCont cont = getFBCont();
        if (cont != null) {
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "cont logout begin");
                    cont.toLogout();
                    Log.d(TAG, "cont logout end");
                }
            }, 50);
        }
    }

    /**
     * count goes to toGetInvitableFriends unchanged; it is captured as final so the delayed
     * runnable can read it.
     */
    public static void toGetInviteFriends(int back, final int count){
        setNativeInviteBack(back);
        final FBCont cont = getFBCont();
        if (cont != null) {
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "plugin toGetInvitableFriends begin");
                    cont.toGetInvitableFriends(count);
                    Log.d(TAG, "plugin toGetInvitableFriends end");
                }
            }, 50);
        }
    }

    /**
     * Fills the in-game invite slot, which toLuaInviteInGameBack reads, and leaves the slot used
     * by toGetInviteFriends alone.
     */
    public static void toGetInviteFriendsInGame(int back, final int count){
        setNativeInviteInGameBack(back);
        final FBCont cont = getFBCont();
        if (cont != null) {
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "plugin toGetInvitableFriendsInGame begin");
                    cont.toGetInvitableFriendsInGame(count);
                    Log.d(TAG, "plugin toGetInvitableFriendsInGame end");
                }
            }, 50);
        }
    }

    /**
     * Calls the two-argument toSendInvite with the users and content strings exactly as Lua passed
     * them.
     */
    public static void toSendInvite(final String users, final String content,int back){
        setNativeSendInvitesBack(back);
        final FBCont cont = getFBCont();
        if(cont != null){
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "plugin toSendInvite begin");
                    cont.toSendInvite(users,content);
                    Log.d(TAG, "plugin toSendInvite end");
                }
            },50);
        }
    }

    // the first argument is accepted from lua but not used
    public static void toSendInviteForIds(String objectId, final String FBids, final String title,final String msg,int back) {
        // This method, toSendInvite and toSendInvitesInGameForIds all write the same send-invite
        // slot, so whichever ran last owns the callback that toLuaSendInviteBack reaches.
        setNativeSendInvitesBack(back);
        final FBCont cont = getFBCont();
        if (cont != null) {
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "plugin sendInvites begin");
                    // Calls the three-argument toSendInvite overload, passing the id list, title
                    // and message.
                    cont.toSendInvite(FBids,title,msg);
                    Log.d(TAG, "plugin sendInvites end");
                }
            }, 50);
        }
    }

    // the first argument is accepted from lua but not used
    public static void toSendInvitesInGameForIds(String objectId,final String FBIds,final String title,final String message,int back) {
        setNativeSendInvitesBack(back);
        final FBCont cont = getFBCont();
        if (cont != null) {
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "plugin toSendInvitesInGameForIds begin");
                    // Uses the same three-argument overload as toSendInviteForIds, so the in-game
                    // and regular id-based invites reach the controller by one path and differ
                    // only in their log text.
                    cont.toSendInvite(FBIds,title,message);
                    Log.d(TAG, "plugin toSendInvitesInGameForIds end");
                }
            }, 50);
        }
    }

    /**
     * The three token requests follow the same store-then-post pattern but log nothing, so their
     * progress shows only in whatever FBCont itself logs.
     */
    public static void toGetCurToken(int back) {
        setNativeGetCurTokenBack(back);
        final FBCont cont = getFBCont();
        if (cont != null) {
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    cont.toGetCurToken();
                }
            }, 50);
        }
    }

    public static void toGetTokenNotAuthen(int back) {
        setNativeTokenNotAuthenBack(back);
        final FBCont cont = getFBCont();
        if (cont != null) {
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    cont.toGetTokenNotAuthen();
                }
            }, 50);
        }
    }

    public static void toAuthenFBToken(int back) {
        setNativeAuthenFBBack(back);
        final FBCont cont = getFBCont();
        if (cont != null) {
            ActivityUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    cont.toAuthenFBToken();
                }
            }, 50);
        }
    }

    /**
     * Runs synchronously on the caller's thread with no delay or UI-thread hop, and registers no
     * callback; when no FBCont exists the purchase data is dropped.
     */
    public static void toPurcLog(final String price, final String productId, final String currency){
        FBCont cont = getFBCont();
        if (cont != null){
            cont.toPurcLog(price,productId,currency);
        }
    }

    /**
     * Like toPurcLog, this calls the controller directly on the calling thread and reports nothing
     * back to Lua.
     */
    public static void toReInitFB(final String string){
        FBCont cont = getFBCont();
        if(cont != null){
            cont.toReInitFB(string);
        }
    }

    /**
     * The flag picks the delivery path. When true, the result reaches Lua only once an activity
     * context exists and it has resumed, and then after a further 50 ms on the GL thread. When
     * false, the context check and the delay are skipped, but delivery still waits for the resumed
     * state.
     */
    public static void toLuaLoginBack(final String loginJson, boolean runOnGLThread) {
        // Logs the caller's thread id, which shows which thread the result arrived on before it is
        // moved to the GL thread.
        Log.d(TAG, "toLuaLoginBack " + Thread.currentThread().getId());
        if (runOnGLThread) {
            // Without a context the result is dropped silently; only this branch makes the check.
            if (ActivityWrapper.getContext() != null) {
                // Delivery is queued twice: first until the activity resumes, then onto the GL
                // thread, so a result that arrives while paused is held until the game returns.
                ActivityUtils.runOnResumed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtils.runOnGLThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                // The slot is read when the runnable runs, not when the result
                                // arrived. If the handle was replaced meanwhile, the new handle
                                // receives this result; if it was cleared, the result is dropped.
                                if (nativeLoginBack != -1) {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeLoginBack, loginJson);
                                }
                            }
                        }, 50);
                    }
                });

            }
        } else {
            // Same two-stage queueing as above, without the 50 ms GL-thread delay and without the
            // context check.
            ActivityUtils.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeLoginBack != -1) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeLoginBack, loginJson);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Delivers to the regular invite-friends slot filled by toGetInviteFriends, through the same
     * two-path queueing as toLuaLoginBack.
     */
    public static void toluaInviteBack(final String result,boolean runOnGLThread){
        Log.d(TAG, "toluaInviteBack " + Thread.currentThread().getId());
        if (runOnGLThread) {
            if (ActivityWrapper.getContext() != null) {
                ActivityUtils.runOnResumed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtils.runOnGLThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                if (nativeInviteFriendsBack != -1) {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeInviteFriendsBack, result);
                                }
                            }
                        }, 50);
                    }
                });

            }
        } else {
            ActivityUtils.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeInviteFriendsBack != -1) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeInviteFriendsBack, result);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Delivers to the in-game invite slot; apart from that slot it mirrors toluaInviteBack step
     * for step.
     */
    public static void toLuaInviteInGameBack(final String result,boolean runOnGLThread){
        Log.d(TAG, "toluaInviteInGameBack " + Thread.currentThread().getId());
        if (runOnGLThread) {
            if (ActivityWrapper.getContext() != null) {
                ActivityUtils.runOnResumed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtils.runOnGLThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                if (nativeInviteFriendsInGameBack != -1) {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeInviteFriendsInGameBack, result);
                                }
                            }
                        }, 50);
                    }
                });

            }
        } else {
            ActivityUtils.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeInviteFriendsInGameBack != -1) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeInviteFriendsInGameBack, result);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Delivers to the send-invite slot, which three request methods share, so the result goes to
     * whichever of them registered last.
     */
    public static void toLuaSendInviteBack(final String result,boolean runOnGLThread){
        Log.d(TAG, "toLuaInviteBack " + Thread.currentThread().getId());
        if (runOnGLThread) {
            if (ActivityWrapper.getContext() != null) {
                ActivityUtils.runOnResumed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtils.runOnGLThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                if (nativeSendInviteBack != -1) {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeSendInviteBack, result);
                                }
                            }
                        }, 50);
                    }
                });

            }
        } else {
            ActivityUtils.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeSendInviteBack != -1) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeSendInviteBack, result);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Token results follow the same resume-then-GL path but skip the thread-id log the other
     * dispatchers write.
     */
    public static void toLuaGetCurTokenBack(final String result,boolean runOnGLThread){
        if (runOnGLThread) {
            if (ActivityWrapper.getContext() != null) {
                ActivityUtils.runOnResumed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtils.runOnGLThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                if (nativeGetCurTokenBack != -1) {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeGetCurTokenBack, result);
                                }
                            }
                        }, 50);
                    }
                });

            }
        } else {
            ActivityUtils.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeGetCurTokenBack != -1) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeGetCurTokenBack, result);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Delivers to the slot set by toGetTokenNotAuthen; the structure is the same as
     * toLuaGetCurTokenBack.
     */
    public static void toLuaGetTokenNotAuthenBack(final String result,boolean runOnGLThread){
        if (runOnGLThread) {
            if (ActivityWrapper.getContext() != null) {
                ActivityUtils.runOnResumed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtils.runOnGLThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                if (nativeGetTokenNotAuthenBack != -1) {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeGetTokenNotAuthenBack, result);
                                }
                            }
                        }, 50);
                    }
                });

            }
        } else {
            ActivityUtils.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeGetTokenNotAuthenBack != -1) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeGetTokenNotAuthenBack, result);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Delivers to the slot set by toAuthenFBToken through setNativeAuthenFBBack, with the same two
     * delivery paths.
     */
    public static void toLuaAuthenFBTokenBack(final String result,boolean runOnGLThread){
        if (runOnGLThread) {
            if (ActivityWrapper.getContext() != null) {
                ActivityUtils.runOnResumed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtils.runOnGLThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                if (nativeGetTokenAuthenBack != -1) {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeGetTokenAuthenBack, result);
                                }
                            }
                        }, 50);
                    }
                });

            }
        } else {
            ActivityUtils.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeGetTokenAuthenBack != -1) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nativeGetTokenAuthenBack, result);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Clearing is posted to the GL thread, the same thread the dispatchers call Lua on, so a
     * release does not run in the middle of a delivery that is already executing there.
     */
    public static void releaseMethods() {
        ActivityUtils.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The whole release depends on the login slot alone. If login was never
                // registered, or was already cleared, none of the other eight slots is touched,
                // even when they hold handles.
                if (nativeLoginBack != -1) {
                    // Once the gate passes, all nine stored ids go to releaseLuaFunction in turn,
                    // whatever each one holds.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeLoginBack);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeSendInviteBack);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeInviteFriendsBack);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeShareBack);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeGetRequestIdBack);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeInviteFriendsInGameBack);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeGetCurTokenBack);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeGetTokenNotAuthenBack);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(nativeGetTokenAuthenBack);
                    // Resetting all nine fields after the releases makes later setters skip their
                    // release step and later dispatchers drop their results until Lua registers
                    // new handles.
                    nativeLoginBack = -1;
                    nativeSendInviteBack = -1;
                    nativeInviteFriendsBack = -1;
                    nativeShareBack = -1;
                    nativeGetRequestIdBack = -1;
                    nativeInviteFriendsInGameBack = -1;
                    nativeGetCurTokenBack = -1;
                    nativeGetTokenAuthenBack = -1;
                    nativeGetTokenNotAuthenBack = -1;
                }
            }
        });
    }

}
