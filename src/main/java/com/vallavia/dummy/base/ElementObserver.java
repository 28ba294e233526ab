/*
 * Callbacks for Activity lifecycle, result and state-saving events, each given the Activity it
 * concerns so one observer can serve several activities.
 */
package com.vallavia.dummy.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface ElementObserver {
    /**
     * Receives the request and result codes with the returned Intent, as in
     * Activity.onActivityResult.
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);
    public void onCreate(Activity context, Bundle savedInstanceState);
    public void onRestart(Activity context);
    public void onStart(Activity context);
    public void onResume(Activity context);
    public void onPause(Activity context);
    public void onStop(Activity context);
    public void onSaveInstanceState(Activity context, Bundle outstate);
    public void onRestoreInstanceState(Activity context, Bundle savedInstanceState);
    public void onDestroy(Activity context);
}
