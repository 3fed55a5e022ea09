/*
 * A WebView subclass with the three standard constructors and no added behaviour, so it can be
 * built in code or inflated from layouts.
 */
package com.baidu.yeying.kit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class YeYingWebView extends WebView {

    public YeYingWebView(Context context) {
        super(context);
    }

    public YeYingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YeYingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
