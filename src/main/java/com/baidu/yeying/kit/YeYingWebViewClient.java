package com.baidu.yeying.kit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;

public class YeYingWebViewClient extends WebViewClient {

    private YeYingJsBridge jsBridge;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view,url,favicon);
        // Runs at the start of each page load, before the page's content arrives.
        jsBridge.setYYBaseUrl();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    public void setJsBridge(YeYingJsBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True tells the WebView not to load the URL itself; each recognised yeyingna action keeps
        // this value.
        boolean result = true;
        Uri uri = Uri.parse(url);
        if (!"yeyingna".equals(uri.getScheme())) {
            result = super.shouldOverrideUrlLoading(view, url);
        } else {
            try {
                if (url.startsWith("yeyingna://init?")) {
                    String actions = uri.getQueryParameter("actions");
                    jsBridge.init(actions);
                } else if (url.startsWith("yeyingna://manual?")) {
                    String status = uri.getQueryParameter("status");
                    String title = uri.getQueryParameter("title");
                    // A missing or non-numeric status makes parseInt throw NumberFormatException,
                    // which is caught below.
                    jsBridge.manual(Integer.parseInt(status), title);
                } else if (url.startsWith("yeyingna://goUrl?")) {
                    String surl = uri.getQueryParameter("url");
                    jsBridge.goUrl(surl);
                } else if (url.startsWith("yeyingna://pageBack?")) {
                    jsBridge.pageBack(0L, 0);
                } else if (url.startsWith("yeyingna://selectPicture?")) {
                    String picSelectAct = uri.getQueryParameter("picSelectAct");
                    jsBridge.selectPicture(picSelectAct);
                }else if (url.startsWith("yeyingna://copyText?")) {
                    String text = uri.getQueryParameter("text");
                    jsBridge.copyText(text);
                }else if (url.startsWith("yeyingna://log?")) {
                    String log = uri.getQueryParameter("jsLog");
                    jsBridge.log(log);
                }  else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
            } catch (JSONException | NumberFormatException e) {
                result = super.shouldOverrideUrlLoading(view, url);
            }
        }
        return result;
    }
}
