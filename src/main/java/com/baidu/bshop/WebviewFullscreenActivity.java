/*
 * Hosts a hybrid web view with the title bar hidden: it loads the URL from the launching intent
 * and exposes a JS bridge to the page. Pages can register a back callback and a right-button
 * callback in the fields here. The back key hands control to the back callback first, then to web
 * history, and closes the page only when neither applies. On destroy, the web view is detached and
 * destroyed.
 */
package com.baidu.bshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.bshop.hybrid.HybridWebview;
import com.baidu.bshop.hybrid.js.HybridJsCore;
import com.baidu.bshop.hybrid.js.JsCallback;
import com.baidu.bshop.utils.AccountUtils;
import com.baidu.bshop.utils.ApiUrls;
import com.baidu.bshop.utils.KeyboardUtils;
import com.baidu.bshop.widget.TitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个页面的效果与WebviewActivity基本类似，但是没有返回按钮和标题栏
 */
public class WebviewFullscreenActivity extends BaseWebActivity implements View.OnClickListener {
    private static final String TAG = WebviewFullscreenActivity.class.getSimpleName();
    /**
     * Set through setBackCallback. While it is present, the back key only notifies the page and
     * neither goes back nor finishes.
     */
    protected JsCallback backCallback;
    /**
     * Set by RightButtonUpdater and answered by the subclass when the right button is clicked.
     */
    protected JsCallback rightCallback;
    public HybridWebview webView;
    public TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_web);
        webView = (HybridWebview) findViewById(R.id.web_view);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setVisibility(View.GONE);

        //注入JS接口
        webView.addJavascriptInterface(new HybridJsCore(this, webView), "CCAPPJS");

        Intent i = getIntent();
        if (i != null) {
            String newUrl = i.getStringExtra("url");
            String referer = i.getStringExtra("referer");
            if (!TextUtils.isEmpty(newUrl)) {
                // The value url_main is replaced by the main URL with the account ucid as a query
                // parameter; any other value is loaded as given.
                if ("url_main".equals(newUrl)) {
                    newUrl = ApiUrls.mainUrl + "?ucid=" + AccountUtils.getUcid(mContext);
                }
                // A referer extra is sent as a Referer header; without one, the URL loads with no
                // extra headers.
                if (TextUtils.isEmpty(referer)) {
                    webView.loadUrl(newUrl);
                } else {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", referer);
                    webView.loadUrl(newUrl, extraHeaders);
                }
            } else {
                // With no URL, or no intent at all, the page finishes at once.
                finish();
            }
        } else {
            finish();
        }
        // Login checking stays on unless the caller passes is_check_login as false.
        checkLogin = getIntent().getBooleanExtra("is_check_login", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When mRefresh is set, the last finished URL is loaded again once and the flag is
        // cleared.
        if (mRefresh) {
            webView.loadUrl(webView.getFinishedUrl());
            mRefresh = false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of back is handled here, and it is consumed; other keys and the key-down
        // go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    //收起键盘
                    KeyboardUtils.hideKeyboard(WebviewFullscreenActivity.this,webView);
                    if (backCallback != null) {
                        backCallback.respond(0, null, null);
                    } else if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Passing null restores the default back behaviour: web history, then finish.
     */
    public final void setBackCallback(JsCallback backCallback) {
        this.backCallback = backCallback;
    }

    @Override
    protected void onDestroy() {
        //先从父布局移除，再销毁
        if (webView != null) {
            ViewGroup parent = (ViewGroup)webView.getParent();
            if (parent != null) {
                // Detaching the web view and removing its children first leaves nothing in the
                // layout pointing at it when it is destroyed.
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }

        super.onDestroy();
    }
}
