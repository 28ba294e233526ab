package org.cocos2dx.lua;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

import com.vallavia.dummy.common.CmnValues;
import com.vallavia.dummy.common.DeviceUser;
import com.vallavia.dummy.fb.FBCont;
import com.vallavia.dummy.fcm.FcmCont;
import com.vallavia.dummy.image.ImageCont;
import com.vallavia.dummy.share.ShareCont;
import com.vallavia.dummy.utils.ActivityWrapper;

/**
 * The launcher activity. It registers the elements, shows the start screen until Lua closes it,
 * registers the photo picker and takes the push extras it was started with.
 */
public class AppActivity extends ActivityWrapper {

    public static StartDialog startDialog;
    public static MainHandler mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // registered before super.onCreate, which init()s them
        getElementCont().addElement("FBCont", new FBCont());
        getElementCont().addElement("ShareCont", new ShareCont(false));
        getElementCont().addElement("FcmCont", new FcmCont());
        super.onCreate(savedInstanceState);

        CmnValues.device_user = new DeviceUser(this);
        Intent intent = getIntent();
        CmnValues.google_push_action = getExtra(intent, "bf_push_action");
        CmnValues.google_push_id = getExtra(intent, "bf_push_id");
        CmnValues.google_push_sid = getExtra(intent, "bf_login_type");

        ImageCont.pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {
                // the picker's answer goes to the observers as an activity result
                if (uri != null) {
                    Intent data = new Intent();
                    data.setData(uri);
                    AppActivity.this.onActivityResult(ImageCont.NEW_PICK_REQUEST_CODE, RESULT_OK, data);
                } else {
                    AppActivity.this.onActivityResult(ImageCont.NEW_PICK_REQUEST_CODE_NULL, RESULT_CANCELED, null);
                }
            }
        });

        mainHandler = new MainHandler(this);
        startDialog = new StartDialog(this);
        startDialog.show();
    }

    private static String getExtra(Intent intent, String key) {
        String value = intent == null ? null : intent.getStringExtra(key);
        return value == null ? "" : value;
    }

    /**
     * While the setting that NatiCmn.setIsHideVirtualKey writes is on, hides the navigation keys
     * each time the window gets focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && getSharedPreferences("gameConfig", MODE_PRIVATE).getBoolean("isHideVirtualKey", false)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Hides the soft keyboard of the text being edited.
     */
    public void closeEditDialog() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
