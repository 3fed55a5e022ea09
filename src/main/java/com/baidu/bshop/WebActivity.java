/*
 * Shows a web page in a CustomWebView under a TitleBar, taking the URL and an optional referer
 * from the launching Intent's extras. onCreate binds the views and closes the screen if no URL was
 * given. It then copies each page title into the bar and loads the URL, adding a Referer header
 * only when one was passed. Back presses, from the system or from the bar's left button, step back
 * through the web history before closing, and onDestroy tears the web view down.
 */
package com.baidu.bshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.widget.CustomWebView;
import com.baidu.bshop.widget.TitleBar;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseActivity {

    public static final String URL = "url";
    public static final String LEFT_RES = "leftRes";
    public static final String TITLE = "title";
    public static final String BG_COLOR = "bgColor";
    public static final String SHOW_LINE = "showLine";
    public static final String REFERER = "referer";

    private CustomWebView mWebView;
    TitleBar mTitleBar;

    @Override
    public void onBackPressed() {

        // With history, for example after following two links, each press steps back one page; the
        // activity closes only when no history is left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    static final String TAG = WebActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity_view);
        this.mTitleBar = findViewById(R.id.title_bar);
        this.mWebView = (CustomWebView) findViewById(R.id.web_activity_view_webview);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            // finish() only schedules the close, so the return is what stops the rest of onCreate
            // from running without a URL.
            return;
        }
        String url = intent.getStringExtra(URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        mWebView.setOnReceivedTitleListener(new CustomWebView.OnReceivedTitleListener() {
            @Override
            public void onReceivedTitle(String title) {
                LogUtils.i(TAG, "title:" + title);
                mTitleBar.setTitle(title);
            }
        });

        // Routed through onBackPressed so the bar's button follows the same history rule as the
        // hardware key.
        mTitleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String referer = intent.getStringExtra(REFERER);
        if (TextUtils.isEmpty(referer)) {
            mWebView.loadUrl(url);
        } else {
            // The extra is sent as the HTTP "Referer" header of this load, through the loadUrl
            // overload that takes extra headers.
            Map<String, String> refererMap = new HashMap<>();
            refererMap.put("Referer", referer);
            mWebView.loadUrl(url, refererMap);
        }

    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The view is detached from its parent before its children are cleared and it is
            // destroyed; super.onDestroy runs last.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
