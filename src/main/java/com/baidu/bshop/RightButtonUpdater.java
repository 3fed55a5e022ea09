/*
 * Applies a page's request for a right title-bar button: when run it marks the web view as having
 * an edit menu, shows the given text and stores the callback that the button's click will answer.
 */
package com.baidu.bshop;

import com.baidu.bshop.hybrid.js.JsCallback;

public final class RightButtonUpdater implements Runnable {
    final WebviewFullscreenActivity activity;
    final String title;
    final JsCallback callback;

    public RightButtonUpdater(WebviewFullscreenActivity activity,
                              String title,
                              JsCallback callback) {
        this.activity = activity;
        this.title = title;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.activity.webView.setIsEditMenu(true);
        this.activity.titleBar.setRightText(this.title);
        this.activity.rightCallback = this.callback;
    }
}
