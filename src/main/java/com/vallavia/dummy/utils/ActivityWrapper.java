/*
 * The app's Cocos2dx activity, which calls super in each lifecycle callback and then fans the
 * event out to the registered elements and observers. Other classes reach the running instance
 * through the static getContext(), which returns null whenever the Cocos2dx context is missing or
 * is not this subclass. Elements live in one ElementCont per activity. Observers are kept in a
 * copy-on-write list, so each dispatch loop walks a snapshot and an observer may add or remove
 * observers inside a callback without breaking the loop.
 */
package com.vallavia.dummy.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vallavia.dummy.base.ElementCont;
import com.vallavia.dummy.base.ElementInter;
import com.vallavia.dummy.base.ElementNotifier;
import com.vallavia.dummy.base.ElementObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Holds the elements and the observers of the running activity. Elements are init()ed in onCreate
 * before the observers get onCreate; lifecycle callbacks and activity results go to the
 * observers, and onResume, onPause and permission results to the elements.
 */
public class ActivityWrapper extends Cocos2dxActivity implements ElementNotifier {

    private final ElementCont elementCont = new ElementCont();
    private final List<ElementObserver> observers = new CopyOnWriteArrayList<ElementObserver>();

    /**
     * Callers such as CmnUtils dereference the result directly and throw NullPointerException when
     * it is null.
     */
    public static ActivityWrapper getContext() {
        Context context = Cocos2dxActivity.getContext();
        return context instanceof ActivityWrapper ? (ActivityWrapper) context : null;
    }

    public ElementCont getElementCont() {
        return elementCont;
    }

    @Override
    public void addObserver(ElementObserver observer) {
        // Null observers and ones already present (by equals) are ignored, so each observer gets
        // each event once.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void removeObserver(ElementObserver observer) {
        // Removing an observer that is not registered does nothing.
        observers.remove(observer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() runs before the observer loop, and the loop's snapshot is taken after it, so an
        // observer added during init() still receives this onCreate.
        elementCont.init();
        for (ElementObserver observer : observers) {
            observer.onCreate(this, savedInstanceState);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (ElementObserver observer : observers) {
            observer.onRestart(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ElementObserver observer : observers) {
            observer.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Elements are told before observers, on resume and on pause alike.
        for (ElementInter element : elementCont.findElementByClass(ElementInter.class)) {
            element.onResume();
        }
        for (ElementObserver observer : observers) {
            observer.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ElementInter element : elementCont.findElementByClass(ElementInter.class)) {
            element.onPause();
        }
        for (ElementObserver observer : observers) {
            observer.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ElementObserver observer : observers) {
            observer.onStop(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (ElementObserver observer : observers) {
            observer.onSaveInstanceState(this, outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        for (ElementObserver observer : observers) {
            observer.onRestoreInstanceState(this, savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ElementObserver observer : observers) {
            observer.onDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every observer gets every result, so each must match its own requestCode.
        for (ElementObserver observer : observers) {
            observer.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go only to elements, never to observers. Every element receives each
        // one, so each must filter by requestCode.
        for (ElementInter element : elementCont.findElementByClass(ElementInter.class)) {
            element.permissionResult(requestCode, permissions, grantResults);
        }
    }
}
