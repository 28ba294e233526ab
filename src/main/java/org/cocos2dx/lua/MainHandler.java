package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vallavia.dummy.nati.NatiCmn;

/**
 * The activity's main-thread handler. Its clear-folder-and-remove-task timer clears the downloaded
 * folders and removes the app's task, after the prompt has been read.
 */
public class MainHandler extends Handler {

    private static final long CLEAR_FOLDER_DELAY = 1500;

    private final Activity activity;
    private boolean clearFolderAndRemoveTaskTimer = false;

    public MainHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    /**
     * True from the start of the timer on.
     */
    public boolean getClearFolderAndRemoveTaskTimer() {
        return clearFolderAndRemoveTaskTimer;
    }

    public void startClearFolderAndRemoveTaskTimer() {
        if (clearFolderAndRemoveTaskTimer) {
            return;
        }
        clearFolderAndRemoveTaskTimer = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                NatiCmn.toDeleteAllExistUdFolder();
                NatiCmn.toDeleteAllExistUdGameFolder();
                activity.finishAndRemoveTask();
            }
        }, CLEAR_FOLDER_DELAY);
    }
}
