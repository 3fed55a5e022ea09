package com.baidu.yeying.kit;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native side of the customer-service page: YeYingWebViewClient turns each yeyingna:// link
 * into one of these calls. Answers go back to the page as javascript: URLs.
 */
public class YeYingJsBridge {

    private static final String TAG = "YeYingJsBridge";
    private final Activity mActivity;
    private final WebView mWebView;
    private final TextView mTitle;
    private final CharSequence mBarTitle;
    private final RelativeLayout mPicSelectorLayout;
    private final YeYingPicSelector mPicSelector;
    private final String mBaseUrl;
    /** The page's function that takes the selected picture. */
    private String mPicSelectAct;

    public YeYingJsBridge(Activity activity, WebView webView, TextView title, RelativeLayout picSelector, String baseUrl) {
        mActivity = activity;
        mWebView = webView;
        mTitle = title;
        mBarTitle = title.getText();
        mPicSelectorLayout = picSelector;
        mPicSelector = new YeYingPicSelector(picSelector, activity);
        mPicSelector.build();
        mBaseUrl = baseUrl;
    }

    /** Hands the page the base URL of the service as window.YYBaseUrl. */
    public void setYYBaseUrl() {
        mWebView.loadUrl("javascript:window.YYBaseUrl=" + JSONObject.quote(mBaseUrl));
    }

    /** The page names the actions it uses, as a JSON array. */
    public void init(String actions) throws JSONException {
        Log.i(TAG, "actions: " + new JSONArray(actions));
    }

    /** Status 1: a person has taken over the chat, and the title bar shows title. */
    public void manual(int status, String title) {
        mTitle.setText(status == 1 ? title : mBarTitle);
    }

    public void goUrl(String url) {
        mWebView.loadUrl(url);
    }

    /** Back through the page's history, then out of the page. */
    public void pageBack(long time, int step) {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            mActivity.finish();
        }
    }

    /** Shows the album / camera choice; the picture goes to the page's function picSelectAct. */
    public void selectPicture(String picSelectAct) {
        mPicSelectAct = picSelectAct;
        mPicSelectorLayout.setVisibility(View.VISIBLE);
    }

    public void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public void log(String jsLog) {
        Log.i(TAG, jsLog);
    }

    /** The album or camera answered: the picture goes to the page as Base64 JPEG. */
    void onPictureSelected(int requestCode, Intent data) {
        String picture = mPicSelector.getBase64Pic(requestCode, data);
        mWebView.loadUrl("javascript:" + mPicSelectAct + "(" + JSONObject.quote(picture) + ")");
    }
}
