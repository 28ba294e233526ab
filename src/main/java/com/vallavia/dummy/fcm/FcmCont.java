/*
 * Requests the Firebase messaging registration token on demand and passes the outcome to Lua
 * through NatiFcm. init registers this object as an observer on the context that ActivityWrapper
 * returns. toRegister makes sure the default FirebaseApp exists and then asks for the token
 * asynchronously. On success the listener sends ("REG", true, token); on failure it sends ("REG",
 * false, the exception's message). The pause, resume and permission callbacks do nothing.
 */
package com.vallavia.dummy.fcm;

import android.content.Context;

import com.vallavia.dummy.base.ElementInter;
import com.vallavia.dummy.base.ElementObserverImpl;
import com.vallavia.dummy.nati.NatiFcm;
import com.vallavia.dummy.utils.ActivityWrapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class FcmCont extends ElementObserverImpl implements ElementInter {
    protected final String TAG = this.getClass().getSimpleName();
    protected String id;

    @Override
    public void permissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void init() {
        ActivityWrapper.getContext().addObserver(this);
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public void toRegister() {
        this.toReg(true);
    }

    private void toReg(final boolean bCheckAutoReg) {

        try {
            // getInstance throws IllegalStateException while the default app is uninitialized, so
            // the catch initializes it from the application context; with no context available,
            // initialization is skipped.
            FirebaseApp.getInstance(); // 이미 초기화된 경우 작동
        } catch (IllegalStateException e) { // 아직 인스턴스화되지 않은 경우 작동
            Context context = ActivityWrapper.getContext();
            if (context != null)
                FirebaseApp.initializeApp(context.getApplicationContext());
        }

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    NatiFcm.toLuaRegisterBack("REG", false, task.getException().getMessage());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();

                NatiFcm.toLuaRegisterBack("REG", true, token);
            }
        });

    }
}
