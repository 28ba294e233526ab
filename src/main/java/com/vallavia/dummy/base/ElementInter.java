/*
 * Element contract: accepts an assigned id, initializes, follows resume and pause, and receives
 * permission results.
 */
package com.vallavia.dummy.base;

public interface ElementInter {
    public void setId(String id);

    public void init();

    public void onResume();

    public void onPause();

    public void permissionResult(int requestCode, String[] permissions, int[] grantResults);
}
