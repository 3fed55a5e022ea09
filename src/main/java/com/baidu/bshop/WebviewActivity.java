/*
 * Shows the parent's web page with the title bar visible. The bar's buttons are wired to the
 * parent's back handling, to closing the page and to the page's right-button callback, and each
 * received page title updates the bar.
 */
package com.baidu.bshop;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.bshop.hybrid.HybridWebview;
import com.baidu.bshop.utils.KeyboardUtils;

/**
 * 带标题栏的网页页面，展示关闭按钮和右侧的按钮
 */
public class WebviewActivity extends WebviewFullscreenActivity {
    private static final String TAG = WebviewActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar.setVisibility(View.VISIBLE);
        titleBar.getLeftBtn().setOnClickListener(this);
        titleBar.getRightBtn().setOnClickListener(this);
        titleBar.getLeftText().setOnClickListener(this);
        titleBar.getLeftText().setText("关闭");
        // For every title, the close text is shown only when the page has history, and the right
        // button text is cleared unless the web view's isEditMenu flag is set.
        webView.setOnReceivedTitleListener(new HybridWebview.TitleListener() {
            @Override
            public void onTitleReceived(String title) {
                titleBar.setTitle(title);
                titleBar.getLeftText().setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
                if (!webView.isEditMenu) {
                    titleBar.setRightText("");
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_btn:
                // Sends only an up event, which the parent's dispatchKeyEvent acts on: the page's
                // back callback first, then web history, then finish.
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); //点击左侧按钮也模拟触发返回键效果
                break;
            case R.id.title_left_tv:
                // The close text skips web history and finishes at once after hiding the keyboard.
                KeyboardUtils.hideKeyboard(WebviewActivity.this,webView);
                finish();
                break;
            case R.id.right_btn:
                if (rightCallback != null) {
                    // Nothing happens unless a page has set rightCallback.
                    rightCallback.respond(0, null, null); //点击右侧按钮，回调，通知H5
                }
                break;
            default:
                break;
        }
    }
}
