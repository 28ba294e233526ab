/*
 * Stand-in for the Cocos2d-x engine's web view helper: it hands out the web view made last.
 */
package org.cocos2dx.lib;

public class Cocos2dxWebViewHelper {
    static Cocos2dxWebView currentWebView;

    public static Cocos2dxWebView getCurrentWebView() {
        return currentWebView;
    }
}
