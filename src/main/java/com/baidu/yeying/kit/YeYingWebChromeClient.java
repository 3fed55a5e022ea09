/*
 * Passes a "go back" signal from page console output to the JS bridge on older Android versions,
 * and leaves every other callback to default handling. Console messages still reach the default
 * handler after the check.
 */
package com.baidu.yeying.kit;

import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class YeYingWebChromeClient extends WebChromeClient {

    private YeYingJsBridge jsBridge = null;

    public YeYingWebChromeClient() {
    }

    public YeYingWebChromeClient(YeYingJsBridge bridge) {
        jsBridge = bridge;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String resultFromJS = consoleMessage.message();
        // Only on API 18 and below is a console message containing "na.goBack" treated as a back
        // request. With the no-argument constructor the bridge is null, so nothing happens.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (resultFromJS.contains("na.goBack") && jsBridge != null) {
                jsBridge.pageBack(0L, 0);
            }
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
