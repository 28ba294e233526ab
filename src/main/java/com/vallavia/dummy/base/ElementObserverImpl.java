/*
 * Empty implementation of every ElementObserver callback, so a subclass overrides only the events
 * it needs and can be used wherever an ElementObserver is expected.
 */
package com.vallavia.dummy.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ElementObserverImpl implements ElementObserver{
    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Activity context, Bundle savedInstanceState) {
    }

    @Override
    public void onRestart(Activity context) {
    }

    @Override
    public void onStart(Activity context) {
    }

    @Override
    public void onResume(Activity context) {
    }

    @Override
    public void onPause(Activity context) {
    }

    @Override
    public void onStop(Activity context) {
    }

    /**
     * Writes nothing into the Bundle, so an observer that must keep state across recreation has to
     * override both this and onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Activity context, Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Activity context, Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy(Activity context) {
    }
}
