/*
 * Loads the page given in the "url" extra into a CustomWebView under a TitleBar whose title
 * follows each page title the web view reports. The activity finishes at once if it has no intent
 * or the URL is empty. Back, from the hardware key or the title bar's left button, steps back
 * through web history unless the last finished page is one of two paths, in which case the
 * activity closes.
 */
package com.baidu.bshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.Util;
import com.baidu.bshop.widget.CustomWebView;
import com.baidu.bshop.widget.CustomWebView.OnReceivedTitleListener;
import com.baidu.bshop.widget.TitleBar;

public class CashLoanActivity extends BaseActivity {
    static final String TAG = CashLoanActivity.class.getSimpleName();
    /**
     * Intent extra key that callers must fill with a non-empty URL.
     */
    public static final String URL = "url";

    TitleBar mTitleBar;
    private CustomWebView mWebView;

    public void hideTitleBar() {
        mTitleBar.setVisibility(View.GONE);
    }

    public void showTitleBar() {
        mTitleBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Goes back in web history only when history exists and the current page is not one that
        // must close the activity.
        if (mWebView != null && mWebView.canGoBack() && !isNeedFinish()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_loan);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mWebView = (CustomWebView) findViewById(R.id.webview);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String url = intent.getStringExtra(URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mWebView.setOnReceivedTitleListener(new OnReceivedTitleListener() {

            @Override
            public void onReceivedTitle(String title) {
                LogUtils.i(TAG, "title:" + title);
                mTitleBar.setTitle(title);
            }
        });
        // Routes the title-bar button through onBackPressed so both back paths follow the same
        // rule.
        mTitleBar.getLeftBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The web view is detached from its parent before destroy so no layout still holds it.
            ViewGroup view = (ViewGroup) mWebView.getParent();
            if (view != null) {
                view.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * When Util.getUrlLastPath of the last finished URL returns "/cashcodepage" or
     * "/activatepage", back closes the activity instead of stepping back.
     */
    private boolean isNeedFinish() {
        return "/cashcodepage".equals(Util.getUrlLastPath(mWebView.getFinishedUrl()))
                || "/activatepage".equals(Util.getUrlLastPath(mWebView.getFinishedUrl()));
    }
}
