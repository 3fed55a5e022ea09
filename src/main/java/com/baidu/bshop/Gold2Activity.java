/*
 * Shows the gold page in a CustomWebView, with the user's ucid appended as a query parameter. Back
 * on a product detail page reloads the gold page instead of stepping back. On other pages, back
 * steps through history unless the current page is the gold page itself, and only then does it
 * close the activity.
 */
package com.baidu.bshop;

import android.os.Bundle;
import android.view.ViewGroup;

import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.utils.Util;
import com.baidu.bshop.widget.CustomWebView;

public class Gold2Activity extends BaseActivity {
    private String mUrl;
    private CustomWebView mWebView;

    @Override
    public void onBackPressed() {
        if ("/productdetail".equals(Util.getUrlLastPath(mWebView.getFinishedUrl()))) {
            mWebView.loadUrl(mUrl);
        } else if (mWebView != null && mWebView.canGoBack() && !"/goldpage".equals(Util.getUrlLastPath(mWebView.getFinishedUrl()))) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gold2);

        mWebView = (CustomWebView) findViewById(R.id.custom_wv);

        mUrl = UrlConfig.GOLD_PAGE + "?ucid=" + SPUtil.getUcid(this);
        mWebView.loadUrl(mUrl);
    }


    @Override
    protected void onDestroy() {
        // The view is detached from its parent and cleared before destroy, so the WebView is no
        // longer attached when it releases its resources.
        if (mWebView != null) {
            ViewGroup parent = ((ViewGroup) mWebView.getParent());
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

}
