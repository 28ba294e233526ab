/*
 * Stand-in for the Cocos2d-x engine's helper: the engine's writable folder is the app's files
 * folder.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static String getFileDirectory() {
        return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
    }
}
