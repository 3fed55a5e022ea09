/*
 * Hosts the gold page in a CustomWebView under a yellow title bar whose title follows the page
 * titles the web view reports. Each reported title is pushed onto mTitles. Back steps the web view
 * back and pops one title to reveal the previous one. The help button opens the help page in
 * WebActivity.
 */
package com.baidu.bshop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.Mtj;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.CustomWebView;
import com.baidu.bshop.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class GoldActivity extends BaseActivity implements View.OnClickListener {

    private boolean isClicked;
    TitleBar mTitleBar;
    List<String> mTitles;
    private CustomWebView mWebView;

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            // For example, with titles [A, B, C], back removes C and shows B. With one title or
            // none, the title is cleared instead.
            if (mTitles != null && mTitles.size() > 1) {
                mTitles.remove(mTitles.size() - 1);
                String title = mTitles.get(mTitles.size() - 1);
                mTitleBar.setTitle(title);
            } else {
                mTitleBar.setTitle("");
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View view) {
        // While isClicked is set, both title buttons are ignored, so repeated taps open the help
        // page only once until onResume resets the flag.
        if (!isClicked) {
            switch (view.getId()) {
                case R.id.left_btn:
                    onBackPressed();
                    break;
                case R.id.right_btn:
                    isClicked = true;
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", UrlConfig.GOLD_HELP + "?ucid=" + SPUtil.getUcid(mContext));
                    startActivity(intent);
                    Mtj.onEvent(mContext, "Gold", "金币页面中的帮助页");
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold);
        mTitleBar = (TitleBar) findViewById(R.id.custom_titleBar);
        mWebView = (CustomWebView) findViewById(R.id.custom_wv);
        mTitleBar.setTitleBarBackColor(getResources().getColor(R.color.global_yellow_color));
        mTitleBar.setBottomLineIsVisible(false);
        mTitleBar.setLeftRes(R.drawable.gold_left);
        mTitleBar.setRightRes(R.drawable.question);
        mTitleBar.getLeftBtn().setOnClickListener(this);
        mTitleBar.getRightBtn().setOnClickListener(this);
        mTitleBar.getRightBtn().setVisibility(View.VISIBLE);
        mTitleBar.setTitleColor(Color.WHITE);
        mTitles = new ArrayList();
        mWebView.setOnReceivedTitleListener(new CustomWebView.OnReceivedTitleListener() {
            public void onReceivedTitle(String title) {
                LogUtils.i(TAG, "title:" + title);
                mTitleBar.setTitle(title);
                mTitles.add(title);
            }
        });
        mWebView.loadUrl(UrlConfig.GOLD_PAGE + "?ucid=" + SPUtil.getUcid(this));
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

    @Override
    protected void onResume() {
        super.onResume();
        // Resumption after returning from the help page reopens the buttons.
        isClicked = false;
    }
}
