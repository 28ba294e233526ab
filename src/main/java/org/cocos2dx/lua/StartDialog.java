package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.vallavia.dummy.R;
import com.vallavia.dummy.utils.CmnUtils;

/**
 * The start screen, shown over the game until Lua closes it. It stays at least MIN_SHOW_TIME ms.
 * Its "can't boot" view offers the manual fix: the downloaded folders are cleared and the task is
 * removed, so that the next start is a fresh one.
 */
public class StartDialog extends Dialog {

    private static final long MIN_SHOW_TIME = 1000;

    private long showTime;

    public StartDialog(final AppActivity activity) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        setContentView(R.layout.start_screen);
        setCancelable(false);
        findViewById(R.id.cannt_boot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.promptTitle)
                        .setMessage(R.string.promptContent)
                        .setPositiveButton(R.string.promptCertain, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CmnUtils.toPutSharedString("startDialogShowSecond", "1");
                                Toast.makeText(activity, R.string.promptReboot, Toast.LENGTH_LONG).show();
                                AppActivity.mainHandler.startClearFolderAndRemoveTaskTimer();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }

    @Override
    public void show() {
        showTime = System.currentTimeMillis();
        super.show();
    }

    /**
     * How long the start screen has shown.
     */
    public long getDistantStartTime(long now) {
        return now - showTime;
    }

    /**
     * How much longer the start screen has to show.
     */
    public long getDelayTime() {
        return Math.max(0, MIN_SHOW_TIME - getDistantStartTime(System.currentTimeMillis()));
    }
}
