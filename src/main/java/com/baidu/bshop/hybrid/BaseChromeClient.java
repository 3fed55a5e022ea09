package com.baidu.bshop.hybrid;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * The base of the hybrid pages' WebChromeClient. openFileChooser is the file chooser that WebViews
 * before Android 5.0 call (5.0 and later call onShowFileChooser).
 */
public class BaseChromeClient extends WebChromeClient {

    public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {
    }
}
