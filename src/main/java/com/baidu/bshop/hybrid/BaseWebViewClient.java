package com.baidu.bshop.hybrid;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * The base of the hybrid pages' WebViewClient; a subclass names the Activity that shows the page.
 */
public class BaseWebViewClient extends WebViewClient {

    protected Activity getActivity() {
        return null;
    }
}
