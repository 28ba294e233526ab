/*
 * Stand-in for the Cocos2d-x engine's web view: a plain WebView that, once made, is the engine's
 * current web view.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.webkit.WebView;

public class Cocos2dxWebView extends WebView {
    public Cocos2dxWebView(Context context) {
        super(context);
        Cocos2dxWebViewHelper.currentWebView = this;
    }
}
